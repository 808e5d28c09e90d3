/*
 * Redirects to a role-selection report of the sysmng subsystem. It picks report 31 for a user whom
 * SysAppUtil.isSuperAdmin accepts, and report 38 for everyone else.
 */
package charisma.web.sysmng.security.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InitRoleNavSelRole extends AbstractAction {

	public InitRoleNavSelRole() {
	}

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		ActionResult result = new ActionResult();

		// String.valueOf turns a null context root into the text "null" rather than throwing.
		StringBuffer urlPath = new StringBuffer(String.valueOf(JspUtil.getContextRoot()));
		urlPath.append("/sysmng.report.do?");

		if (SysAppUtil.isSuperAdmin(appSession.getCurUserID(),appSession)) { // 系统管理员或超级用户
			urlPath.append("subSys=sysmng&repID=31");
		} else {
			urlPath.append("subSys=sysmng&repID=38");
		}
		result.setRedirect(true);
		result.setUrlPath(urlPath.toString());
		return result;
	}
}
