/*
 * Deletes one system user for DeleteByIdAction.perform by passing userID to
 * SysUserManager.deleteSysUser.
 */
package charisma.web.sysmng.sysuser.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysuser.model.SysUserManager;

import javax.servlet.http.HttpServletRequest;

/**
 * The user list's (sysmng.28) delete: the user userID with its quick modules, roles and
 * subsystems, through SysUserManager.
 */
public class SysUserAdminAction extends DeleteByIdAction {

	protected String label(HttpServletRequest request) {
		return "系统用户";
	}

	protected int delete(HttpServletRequest request, AppSession session) throws CharismaException {
		// userID is not parsed, so any non-blank value reaches the model; the returned count goes
		// into the message.
		return new SysUserManager(session).deleteSysUser(param(request, "userID"));
	}
}
