/*
 * Inserts the record described by the request. The insert handler produces an InsertOperationInfo,
 * then its pre-operation runs, DataInserter executes it, and the post-operation runs. Navigation
 * then takes the first option that applies: the info's next URL, the backActURL parameter, the
 * message page, or only a success message.
 */
package charisma.web.dbop.action;

import charisma.DbOpHandlerFactory;
import charisma.InsertOperationInfo;
import charisma.DataInserter;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.WebDBOpKeys;
import charisma.web.dbop.engine.InsertHandler;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.mvc.PostURL;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 该类完成报表插入操作。
 * 
 * 
 */
public class InsertAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		// 处理前端数据
		DbOpHandlerFactory sh = new DbOpHandlerFactory(
				appSession);
		InsertHandler handler = sh
				.getInsertHandler(request);

		// 得到插入数据
		InsertOperationInfo insData = handler
				.handle();

		// 插入之前的操作
		handler.doPreAppendOp(insData);

		// 执行插入操作
		DataInserter insEngine = new DataInserter(
				appSession);
		insEngine.execute(insData);

		handler.doPostAppendOp(insData);

		// 重定向。
		ActionResult result = new ActionResult();

		String returnURL = insData.getNextUrl();
		// 直接补上重定向的内容
		if (returnURL != null && returnURL.length() > 0) {
			// A next URL takes priority and returns at once. The redirect flag is false when the
			// processed URL has no '?' and true for one like "list.jsp?a=1".
			returnURL = JspUtil.urlParamEncode(JspUtil.handleURL(returnURL));
			// 如果没有问号
			if (returnURL.indexOf("?") == -1) {
				result.setRedirect(false);
			} else {
				result.setRedirect(true);
			}

			result.setUrlPath(returnURL);
			result.setAppendBackAct(true);
			return result;
		}

		// An absent isReturn or "1" means go back. Any other value, such as "0", leaves only the
		// success message on the result.
		String needReturn = RequestUtil.getParamValue(request,
				WebDBOpKeys.INSERT_ISRETURN_KEY);
		// 应该返回到原来的界面
		if (needReturn == null || needReturn.equals("1")) {
			// 回到原始的页面
			String callerPageURL = RequestUtil.getParamValue(request,
					"backActURL");
			if (callerPageURL != null && callerPageURL.length() > 0) {
				String postURL = JspUtil.handleURL(callerPageURL);

				PostURL url = new PostURL();
				url.setUrl(postURL);
				result.setPostURL(url);
			} // 如果没有backActURL，则转到输入成功页面
			else {
				// Without backActURL, the user is redirected to the message page with the success
				// text.
				result.setUrlPath("charisma/syspub/showMsg.jsp");
				result.setRedirect(true);
				result.setActMessage("保存成功!");
			}
		} else {
			result.setActMessage("保存成功!");
		}

		return result;
	}
}
