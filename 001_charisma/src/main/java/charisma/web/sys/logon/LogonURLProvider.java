/*
 * Contract for computing a logon URL from the current request; implementations may throw any
 * exception.
 */
package charisma.web.sys.logon;

import javax.servlet.http.HttpServletRequest;

public interface LogonURLProvider {
    public String getLogonURL(HttpServletRequest req) throws Exception;
}
