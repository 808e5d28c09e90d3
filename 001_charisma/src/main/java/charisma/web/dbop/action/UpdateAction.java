/*
 * Updates the record described by the request through the update handler, running the
 * pre-operation, DataUpdater and the post-operation in order, and reports whether any row changed.
 * A next URL, when present, sets the target path. An isReturn of "1" with a backActURL also adds a
 * PostURL, so one result can carry both.
 */
package charisma.web.dbop.action;

import charisma.DbOpHandlerFactory;
import charisma.DataUpdater;
import charisma.UpdateStatement;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.WebDBOpKeys;
import charisma.web.dbop.engine.UpdateHandler;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.mvc.PostURL;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpdateAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		// 处理前端数据
		DbOpHandlerFactory sh = new DbOpHandlerFactory(
				appSession);
		UpdateHandler handler = sh
				.getUpdateHandler(request);

		// 得到更新数据
		UpdateStatement updData = handler
				.handle();

		// 更新之前的操作
		handler.doPreAppendOp(updData);

		// 执行更新操作
		DataUpdater updEngine = new DataUpdater(
				appSession);
		int updateRows = updEngine.execute(updData);

		handler.doPostAppendOp(updData);

		// 重定向。
		ActionResult result = new ActionResult();
		// The message depends on the row count returned by execute: 0 selects the "nothing
		// updated" text, and any other count selects the success text.
		String updateMsg = "保存成功！";
		// 假如得不到一行就是不能处理。
		if (updateRows == 0) {
			updateMsg = "未更新数据！可能您不能操作该数据或没有需要更新的数据!";
		}
		result.setActMessage(updateMsg);

		String returnURL = updData.getNextUrl();
		if (returnURL != null && returnURL.length() > 0) {
			// Unlike the insert flow, this does not return early. The redirect flag is false for a
			// URL without '?' and true with one.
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

		String needReturn = RequestUtil.getParamValue(request,
				WebDBOpKeys.UPDATE_ISRETURN_KEY);
		// Only an explicit "1" requests going back; an absent isReturn does not.
		if (needReturn != null && needReturn.equals("1")) {
			// 回到原始的页面
			String callerPageURL = RequestUtil.getParamValue(request,
					"backActURL");
			if (callerPageURL != null && !"".equals(callerPageURL)) {
				String postURL = JspUtil.handleURL(callerPageURL);

				PostURL url = new PostURL();
				url.setUrl(postURL);
				result.setPostURL(url);
			}
		}

		return result;
	}
}
