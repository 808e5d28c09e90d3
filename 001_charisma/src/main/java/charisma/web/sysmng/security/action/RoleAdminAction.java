/*
 * Gives DeleteByIdAction.perform the label and the delete step for roles; perform then builds the
 * count message and clears the session's cached definitions.
 */
package charisma.web.sysmng.security.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.security.model.SecurityResManager;
import charisma.web.sysmng.sysuser.action.DeleteByIdAction;

import javax.servlet.http.HttpServletRequest;

/**
 * The role lists' (sysmng.31, .38) delete: the role subSys.roleID with its permission and user
 * links, through SecurityResManager.
 */
public class RoleAdminAction extends DeleteByIdAction {

	protected String label(HttpServletRequest request) {
		return "角色";
	}

	protected int delete(HttpServletRequest request, AppSession session) throws CharismaException {
		// Both subSys and roleID must be present and non-blank, or param refuses them; a roleID
		// that is not a decimal int makes Integer.parseInt throw NumberFormatException before
		// deleteRole runs.
		return new SecurityResManager(session).deleteRole(param(request, "subSys"), Integer.parseInt(param(request, "roleID")));
	}
}
