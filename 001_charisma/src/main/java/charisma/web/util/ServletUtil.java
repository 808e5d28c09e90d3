/*
 * Routes an exception from a web request to the shared error page. Any Throwable other than
 * CharismaException is first wrapped in one with code 1, then stored under WebKeys.EXCEPTION_KEY
 * for the page to read.
 */
package charisma.web.util;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.LogUtil;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 系统管理WEB工具类
 * 
 */
public class ServletUtil {

	/**
	 * 处理取到的异常
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @param e
	 *            Throwable
	 */
	public static void handleException(HttpServletRequest request,
			HttpServletResponse response, Throwable e) {

		CharismaException appException = null;

		if (e instanceof CharismaException) {
			appException = (CharismaException) e;
		} else {
			appException = new CharismaException(1, "", e);
		}

		try {
			request.setAttribute(WebKeys.EXCEPTION_KEY, appException);

			// A committed response can no longer be forwarded, so the original exception is only
			// logged with AppSession "-1".
			if (!response.isCommitted()) {
				request.getRequestDispatcher(
						JspUtil.getMainWebPath() + "/syspub/error.jsp").forward(
						request, response);
			}
			else {
				LogUtil.dealErr(e, new AppSession("-1"));
			}
		} catch (Exception ex) {

			// If forwarding itself fails, the forward error is printed and the original exception
			// is still traced and logged.
			System.out.println("处理异常时发生如下错误：\r\n" + ex.getMessage());
			System.out.println("源异常详细信息:\r\n");

			e.printStackTrace();
			LogUtil.dealErr(e, new AppSession("-1"));
		}
	}
}
