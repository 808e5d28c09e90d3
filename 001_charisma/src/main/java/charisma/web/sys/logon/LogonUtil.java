/*
 * Sends a request on to the logon page and passes along the URL the request came from as
 * callerURL. For an absolute http address, logonAgain posts to it with a callerURL parameter.
 * Otherwise it forwards inside the web application with a callerURL request attribute. One static
 * SessionListener is shared by all callers; getLogonListener exposes it and getLononCount reads
 * its count.
 */
package charisma.web.sys.logon;

import charisma.sys.exception.CharismaException;
import charisma.web.mvc.PostURL;
import charisma.web.sys.SessionListener;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogonUtil {
    
    /**
     * One listener instance held for the life of the class and handed to every caller.
     */
    private static final SessionListener logonListener = new SessionListener();

    private LogonUtil() {

    }
        
    /**
     * Returns the fixed relative page "logon.jsp" and ignores the request, so logonAgain forwards
     * with that value.
     */
    private static String getLogonPage(HttpServletRequest request) throws CharismaException {
            return "logon.jsp";
    }
    
    public static SessionListener getLogonListener() {
        return logonListener;
    }
    
    public static int getLononCount() {
        return logonListener.getCount();
    }
    
    /**
     * The caller URL gets the query string from RequestUtil.getMyQueryString, with '?' added only
     * when that string is non-empty. Any forward failure is wrapped as CharismaException code 1.
     */
    public static void logonAgain(HttpServletRequest request,
                    HttpServletResponse response, ServletConfig config)
                    throws CharismaException {
            String myQueryString = RequestUtil.getMyQueryString(request);
            String logon = getLogonPage(request);

            if (logon.toLowerCase().trim().startsWith("http://")) {
                    PostURL postURL = new PostURL();
                    postURL.setUrl(logon);

                    String callerURL = request.getRequestURL().toString();
                    int index = callerURL.indexOf("?");

                    // Swaps any query part of the request URL for the one from RequestUtil; an
                    // empty query leaves no trailing '?'.
                    if (index > -1) {
                            callerURL = new StringBuffer(String.valueOf(callerURL.substring(0,
                                            index))).append(myQueryString.length() > 0 ? "?" : "")
                                            .append(myQueryString).toString();
                    }

                    postURL.setParam("callerURL", callerURL);
                    postURL.doPost(request, response);
            } else {
                String contextRoot = JspUtil.getContextRoot();
                // A page that starts with the context root loses it, since dispatcher paths are
                // relative to the context: "/app/logon.jsp" with root "/app" becomes "/logon.jsp".
                if (logon.startsWith(new StringBuffer(String.valueOf(contextRoot)).append("/")
                                .toString())) {
                        logon = logon.substring(contextRoot.length());
                }

                // The dispatcher needs a leading slash, so "logon.jsp" becomes "/logon.jsp".
                if (!logon.startsWith("/")) {
                        logon = new StringBuffer("/").append(logon).toString();
                }

                ((ServletRequest) request).setAttribute("callerURL",
                                new StringBuffer(String.valueOf(request.getRequestURI())).append(
                                                myQueryString.length() > 0 ? "?" : "").append(
                                                myQueryString).toString());

                try {
                        config.getServletContext().getRequestDispatcher(logon).forward(request,
                                        response);
                } catch (Exception e) {
                        throw new CharismaException(1, "", e);
                }
            }
    }
    
}
