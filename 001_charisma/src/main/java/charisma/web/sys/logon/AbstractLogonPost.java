/*
 * Abstract base for LogonPost handlers that redeclares doLogonPost without a body for subclasses
 * to implement.
 */
package charisma.web.sys.logon;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractLogonPost implements LogonPost {
    public abstract void doLogonPost(HttpServletRequest req, AppSession session) throws CharismaException;
}
