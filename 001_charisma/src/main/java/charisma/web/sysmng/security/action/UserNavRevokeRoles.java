/*
 * Revokes roles from one user, where each selected value may belong to a different subsystem. Each
 * col_selrole value is split into parallel arrays of subsystem and role ID. Both arrays go with
 * the user ID to SecurityResManager.userNavRevokeRoles, so index i in one matches index i in the
 * other.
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

public class UserNavRevokeRoles extends AbstractAction {
	public UserNavRevokeRoles() {
	}

	public ActionResult perform(HttpServletRequest request,
								HttpServletResponse response,
								AppSession appSession) throws CharismaException {

		String sUserID = RequestUtil.getParamValue(request, "cnd_userid");
		if (sUserID == null) {
			throw new CharismaException(7,
										"取消用户角色时，request中必须含有参数cnd_userid!");
		}

		//角色选择值形如 subSys.roleID
		String[] sRoleNameColTxts = RequestUtil.getParamValues(request,
				"col_selrole");
		if (sRoleNameColTxts == null || sRoleNameColTxts.length == 0) {
			throw new CharismaException(2, "您没有选定角色！");
		}

		String[] sSubSys = new String[sRoleNameColTxts.length]; // 撤消权限	
		int[] iRoleIDs = new int[sRoleNameColTxts.length]; // 撤消权限

		for (int i = 0; i < sRoleNameColTxts.length; i++) {
			String sRoleNameColTxt = sRoleNameColTxts[i];
			// The split uses the first '.', so "sysmng.31" gives subsystem "sysmng" and role 31.
			// The text after that dot must parse as an int, so "a.b.3" fails in parseInt.
			int iIdx = sRoleNameColTxt.indexOf(".");
			if (iIdx == -1) {
				throw new CharismaException(7,
											"request中给定的角色值格式非法！");
			}

			sSubSys[i] = sRoleNameColTxt.substring(0, iIdx);
			iRoleIDs[i] = Integer.parseInt(sRoleNameColTxt.substring(iIdx + 1));
		}

		SecurityResManager secProxy = new SecurityResManager(appSession);
		secProxy.userNavRevokeRoles(sUserID, sSubSys, iRoleIDs);
		ActionResult result = new ActionResult();
		result.setActMessage("成功撤消了指定的角色！");

		return result;
	}

}
