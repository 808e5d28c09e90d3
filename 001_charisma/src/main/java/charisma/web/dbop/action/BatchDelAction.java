/*
 * Runs a batch delete built from the request. The factory's batch delete handler turns the request
 * into a DeleteRequestBean, then the handler's pre-operation runs, DataDeleter executes the bean,
 * and the post-operation follows. The result points at the bean's next URL when one is set and is
 * otherwise returned empty.
 */
package charisma.web.dbop.action;

import charisma.DbOpHandlerFactory;
import charisma.DeleteRequestBean;
import charisma.DataDeleter;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.engine.DeleteHandler;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 该类完成批量删除操作。
 * 
 */
public class BatchDelAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		// 处理前端数据
		DbOpHandlerFactory sh = new DbOpHandlerFactory(
				appSession);
		DeleteHandler handler = sh
				.getBatchDeleteHandler(request);

		// 得到删除数据
		DeleteRequestBean delData = handler
				.handle();

		// 删除之前的操作
		handler.doPreAppendOp(delData);

		// 数据删除操作
		DataDeleter delEngine = new DataDeleter(
				appSession);

        delEngine.execute(delData);

        // Runs only after execute returns, so an exception from the delete skips the
        // post-operation and propagates.
        handler.doPostAppendOp(delData);

		// 重定向回删除前的页面
		ActionResult result = new ActionResult();

		String returnURL = delData.getNextUrl();
		if (returnURL != null && returnURL.length() > 0) {
			// The redirect flag follows the processed URL: "list.jsp" gives false, and
			// "list.jsp?id=1" gives true.
			returnURL = JspUtil.urlParamEncode(JspUtil.handleURL(returnURL));
			// 如果没有问号
			if (returnURL.indexOf("?") == -1) {
				result.setRedirect(false);
			} else {
				result.setRedirect(true);
			}

			result.setUrlPath(returnURL);
			result.setAppendBackAct(true);
		}

		return result;
	}
}
