/*
 * Redirects the browser to report 44 of the sysmng subsystem, filtered to the current user's ID
 * with the condition panel hidden, by building the URL under the context root.
 */
package charisma.web.sysmng.quickmod.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InitQuickModAdmin extends AbstractAction{

	public InitQuickModAdmin() {
	}

	public ActionResult perform(
			HttpServletRequest request, HttpServletResponse response,
			AppSession appSession) throws CharismaException {
		ActionResult result = new ActionResult();
		
		String urlPath = JspUtil.getContextRoot();
		urlPath += "/sysmng.report.do?subSys=sysmng&repID=44&isShowCnd=0&selCndID=userid";
        // selCndID names userid as the chosen condition, and its value here is the session's
        // current user ID.
        urlPath += ("&cnd_userid=" + appSession.getCurUserID());
		
		result.setUrlPath(urlPath);
		result.setRedirect(true);

		return result;
	}
}
