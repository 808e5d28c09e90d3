package charisma.web.sysmng.sysuser.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysuser.model.SysUserManager;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The user list's (sysmng.28) row operation (op): delete, the user userID with its quick modules,
 * roles and subsystems. Through SysUserManager, to the message page with the count.
 */
public class SysUserAdminAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		if (!"delete".equals(WorkGroupAdminAction.param(request, "op")))
			throw new CharismaException(7, "系统用户不支持操作" + request.getParameter("op") + "！");
		int count = new SysUserManager(session).deleteSysUser(WorkGroupAdminAction.param(request, "userID"));
		ActionResult result = new ActionResult();
		result.setActMessage("系统用户：" + count + "条记录已删除！");
		return result;
	}
}
