/*
 * Grants roles to a single user in one subsystem from the user navigation page. cnd_userid and
 * cnd_subsys name the target, and col_roleid lists the role IDs. The IDs are converted to ints and
 * passed to SecurityResManager.userNavGrantRoles.
 */
package charisma.web.sysmng.security.action;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.security.model.SecurityResManager;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserNavGrantRoles extends AbstractAction {
	public UserNavGrantRoles() {
	}

	public ActionResult perform(HttpServletRequest request,
								HttpServletResponse response,
								AppSession appSession) throws CharismaException {
		String sSubSys = RequestUtil.getParamValue(request, "cnd_subsys");
		String sUserID = RequestUtil.getParamValue(request, "cnd_userid");

		// Only null is checked here, so empty values pass through to the grant call.
		if (sSubSys == null || sUserID == null) {
			throw new CharismaException(7,
										"表单中必须含有参数cnd_subsys,cnd_userid!");
		}

		String[] sRoleIDs = RequestUtil.getParamValues(request, "col_roleid");
		if (sRoleIDs == null || sRoleIDs.length == 0) // 未设定授权角色
			throw new CharismaException(2,
										"您没有设定要授予的角色！");

		int[] iRoleIDs = ArrayHelper.objArr2IntArr(sRoleIDs);
		SecurityResManager secProxy = new SecurityResManager(appSession);
		// The argument order here is user, then subsystem, unlike the role navigation actions,
		// which pass the subsystem first.
		secProxy.userNavGrantRoles(sUserID, sSubSys, iRoleIDs);
		ActionResult result = new ActionResult();
		result.setActMessage("成功授予用户指定的角色！");
		return result;
	}
}
