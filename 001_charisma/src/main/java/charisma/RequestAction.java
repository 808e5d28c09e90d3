/*
 * Base for request handlers: execute receives the request, response and action name and returns an
 * ActionResult or throws CharismaException.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.web.mvc.ActionResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RequestAction {

    public abstract ActionResult execute(HttpServletRequest req,
        HttpServletResponse resp,String actionName) throws CharismaException;
}
