/*
 * Revokes one role in one subsystem from the users selected on the role navigation page. It passes
 * the col_userid values, together with cnd_subsys and cnd_roleid, to
 * SecurityResManager.roleNavRevokeRoles.
 */
package charisma.web.sysmng.security.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.security.model.SecurityResManager;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RoleNavRevokeRoleUsers extends AbstractAction {
	public RoleNavRevokeRoleUsers() {
	}

	public ActionResult perform(HttpServletRequest request,
								HttpServletResponse response,
								AppSession appSession) throws CharismaException {
		ActionResult result = new ActionResult();

		String[] sUserIDs = RequestUtil.getParamValues(request,"col_userid");
		// The user selection is checked before the conditions, so a request missing both reports
		// the empty selection (code 2) first.
		if (sUserIDs == null || sUserIDs.length == 0)
			throw new CharismaException(2,
										"您没有选择要撤消其角色授权的用户！");

		String sSubSys = RequestUtil.getParamValue(request, "cnd_subsys");
		String sRoleID = RequestUtil.getParamValue(request, "cnd_roleid");

		if (sSubSys == null || sSubSys.length() == 0 || sRoleID == null
			|| sRoleID.length() == 0) {
			throw new CharismaException(7,
										"撤消用户角色时,在request中没有设定参数cnd_subsys,cnd_roleid!");
		}
		// A role ID that is not a decimal integer makes parseInt throw NumberFormatException
		// rather than a CharismaException.
		int iRoleID = Integer.parseInt(sRoleID);

		SecurityResManager secProxy = new SecurityResManager(appSession);
		secProxy.roleNavRevokeRoles(sSubSys, iRoleID, sUserIDs);
		result.setActMessage("已成功了撤消了选择用户的角色！");
		return result;
	}

}
