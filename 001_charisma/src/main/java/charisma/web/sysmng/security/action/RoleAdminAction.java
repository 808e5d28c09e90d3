package charisma.web.sysmng.security.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.security.model.SecurityResManager;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.sysmng.sysuser.action.WorkGroupAdminAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The role lists' (sysmng.31, .38) row operation (op): delete, the role subSys.roleID with its
 * permission and user links. Through SecurityResManager, to the message page with the count.
 */
public class RoleAdminAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		if (!"delete".equals(WorkGroupAdminAction.param(request, "op")))
			throw new CharismaException(7, "角色不支持操作" + request.getParameter("op") + "！");
		int count = new SecurityResManager(session).deleteRole(WorkGroupAdminAction.param(request, "subSys"),
				Integer.parseInt(WorkGroupAdminAction.param(request, "roleID")));
		ActionResult result = new ActionResult();
		result.setActMessage("角色：" + count + "条记录已删除！");
		return result;
	}
}
