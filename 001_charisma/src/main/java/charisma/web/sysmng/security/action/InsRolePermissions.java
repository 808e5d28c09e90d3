/*
 * Adds permissions to a role. It reads the subsystem and role ID from cnd_subsys and cnd_roleid
 * and the permission IDs from the col_permissionid values, then hands them to
 * SecurityResManager.insertRolePermissions. Both conditions and at least one permission are
 * required before anything is written.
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

public class InsRolePermissions extends AbstractAction {

	public InsRolePermissions() {
	}

	public ActionResult perform(
			HttpServletRequest request, HttpServletResponse response,
			AppSession appSession) throws CharismaException {
		String sSubSys = RequestUtil.getParamValue(request, "cnd_subsys");
		String sRoleID = RequestUtil.getParamValue(request, "cnd_roleid");

		// Checks presence only. cnd_roleid must also parse as an int below, for example "5" gives
		// role 5.
		if (sSubSys == null || sRoleID == null) {
			throw new CharismaException(7,
					"表单中必须含有参数cnd_subsys,cnd_roleid!");
		}

		int iRoleID = Integer.parseInt(sRoleID);

		//权限标识
		String[] sPermIDs = RequestUtil.getParamValues(request,
				"col_permissionid");
		if (sPermIDs == null || sPermIDs.length == 0) {
			throw new CharismaException(2, "您没有设定要添加的权限！");
		}

		int[] iPermIDs = ArrayHelper.objArr2IntArr(sPermIDs);
		SecurityResManager secProxy = new SecurityResManager(appSession);
		secProxy.insertRolePermissions(sSubSys, iRoleID, iPermIDs);
		ActionResult result = new ActionResult();
		result.setActMessage("保存成功！");
		return result;
	}

}
