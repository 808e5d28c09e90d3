/*
 * Callback that receives the current request and the application session; implementations may fail
 * with CharismaException.
 */
package charisma.web.sys.logon;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

import javax.servlet.http.HttpServletRequest;

public interface LogonPost {
    public void doLogonPost(HttpServletRequest req, AppSession session) throws CharismaException;
}
