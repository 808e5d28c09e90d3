/*
 * Executes a combined operation: the factory builds a DbOpContext from the request and
 * MDBOpExecutor runs it, with no separate pre- or post-handler steps. The result then goes to the
 * context's next URL or back to backActURL, or else carries only a success message.
 */
package charisma.web.dbop.action;

import charisma.DbOpHandlerFactory;
import charisma.MDBOpExecutor;
import charisma.DbOpContext;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.WebDBOpKeys;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.mvc.PostURL;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MDBOpAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		DbOpHandlerFactory shh = new DbOpHandlerFactory(
				session);
		DbOpContext mdbOpData = shh
				.getDbOpContext(request);

		MDBOpExecutor opEngine = new MDBOpExecutor(
				session);
		opEngine.execute(mdbOpData);

		ActionResult result = new ActionResult();

		String backURL = mdbOpData.getNextUrl();
		if (backURL != null && backURL.length() > 0) {
			// The redirect flag is false for a processed URL without '?' and true once it has a
			// query string.
			backURL = JspUtil.urlParamEncode(JspUtil.handleURL(backURL));
			// 如果没有问号
			if (backURL.indexOf("?") == -1) {
				result.setRedirect(false);
			} else {
				result.setRedirect(true);
			}

			result.setUrlPath(backURL);
			result.setAppendBackAct(true);
			return result;
		}

		String needReturn = RequestUtil.getParamValue(request,
				WebDBOpKeys.MDBOP_ISRETURN_KEY);
		// Going back happens when isReturn is "1", or when isReturn is absent and isAllUpdate() is
		// false. An absent isReturn with an all-update operation stays and shows the message.
		if ((needReturn != null && needReturn.equals("1"))
				|| (needReturn == null && !mdbOpData.getOpInfo().isAllUpdate())) {
			String callerPageURL = RequestUtil.getParamValue(request,
					"backActURL");
			if (callerPageURL != null && callerPageURL.length() > 0) {
				String postURL = JspUtil.handleURL(callerPageURL);

				PostURL url = new PostURL();
				url.setUrl(postURL);
				result.setPostURL(url);
				// Returning here leaves the success message unset.
				return result;
			}
		}
		result.setActMessage("保存成功！");

		return result;
	}
}
