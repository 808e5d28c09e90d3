/*
 * Sends the request to the "console" URL path ID or to "sysmng", depending on whether a console is
 * present and the current user may use it.
 */
package charisma.web.sysmng.ejbinfo.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InitEJBInfoAdmin extends AbstractAction {
	private static final int PERMISSION_ID = 27;

	public InitEJBInfoAdmin() {
	}

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		ActionResult result = new ActionResult();

		boolean hasConsole = SysAppUtil
				.hasConsole();
		if (hasConsole) {
			SecurityProxy sProxy = new SecurityProxy(appSession);
			// Only reached when a console exists. A user lacking permission 27 on the "console"
			// resource falls back to "sysmng", just as when there is no console.
			hasConsole = sProxy.hasPermission(appSession.getCurUserID(),
					"console", PERMISSION_ID);
		}

		if (hasConsole) {
			result.setUrlPathID("console");
		} else {
			result.setUrlPathID("sysmng");
		}

		return result;
	}
}
