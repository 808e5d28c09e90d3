/*
 * Base for request handlers: subclasses implement perform with the request, response and
 * AppSession, returning an ActionResult or throwing CharismaException.
 */
package charisma.web.mvc;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 所有Action的基类。
 */
public abstract class AbstractAction {
	
	public abstract ActionResult perform(HttpServletRequest request, 
			HttpServletResponse response, AppSession appSession)
	throws CharismaException;
}
