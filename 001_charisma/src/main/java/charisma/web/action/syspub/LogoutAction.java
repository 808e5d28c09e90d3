/*
 * Ends the user's HTTP session and returns an empty ActionResult, leaving navigation to that
 * result's defaults.
 */
package charisma.web.action.syspub;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogoutAction extends AbstractAction {

	public LogoutAction() {
	}

	public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession appSession)
		throws CharismaException {

		ActionResult actRst = new ActionResult();
		// Passing true creates a session when none exists, so invalidate always has one to end.
		HttpSession session = request.getSession(true);
		session.invalidate();
		return actRst;
	}

}
