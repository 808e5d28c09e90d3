/*
 * Work-group variant of DeleteByIdAction: its label is 工作组, and the delete count is whatever _$1
 * returns.
 */
package charisma.web.sysmng.sysuser.action;

import charisma.lIlllllIIllIIlII;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

import javax.servlet.http.HttpServletRequest;

/**
 * The work-group page's delete: the work group wgID with its members, through the work-group
 * model.
 */
public class WorkGroupAdminAction extends DeleteByIdAction {

	protected String label(HttpServletRequest request) {
		return "工作组";
	}

	protected int delete(HttpServletRequest request, AppSession session) throws CharismaException {
		// wgID must be non-blank and a decimal int; otherwise param or Integer.parseInt throws
		// before lIlllllIIllIIlII is constructed.
		return new lIlllllIIllIIlII(session)._$1(Integer.parseInt(param(request, "wgID")));
	}
}
