/*
 * Builds the WHERE condition text from the wizard's parallel condition rows and stores it in the
 * request attribute repCnd. Each row with a column name contributes opening bracket, column,
 * operator, value and closing bracket. Rows are joined by the logic operator chosen on the
 * previous written row.
 */
package charisma.console.web.report.guide.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置条件
 * 
 */
public class SetCnd extends AbstractAction {
	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		ActionResult actRet = new ActionResult();

		String[] prevBrkt = RequestUtil.getParamValues(request, "preBracket");
		String[] cndColNames = RequestUtil
				.getParamValues(request, "cndColName");
		String[] cndOpers = RequestUtil.getParamValues(request, "cndOper");
		String[] cndVals = RequestUtil.getParamValues(request, "cndVal");
		String[] posBrkt = RequestUtil.getParamValues(request, "postBracket");
		String[] logicOpers = RequestUtil.getParamValues(request, "cndLogic");

		String prefix = "";
		StringBuffer repCnd = new StringBuffer();
		// All six arrays are read at the same index, so each must be at least as long as
		// cndColNames. A missing cndColName parameter yields an empty condition.
		for (int i = 0; cndColNames != null && i < cndColNames.length; i++) {
			if (!cndColNames[i].equals("")) {
				repCnd.append(prefix).append(prevBrkt[i]).append(cndColNames[i])
						.append(" ").append(cndOpers[i]).append(" ").append(cndVals[i])
						.append(posBrkt[i]);
				// The prefix is set only after a row is written, so the last row's logic operator
				// is never used. For example, rows (a = 1, AND) and (b = 2, OR) give a = 1 AND b =
				// 2.
				prefix = new StringBuffer(" ").append(logicOpers[i]).append(" ").toString();
			}
		}
		request.setAttribute("repCnd", repCnd.toString());
		return actRet;
	}
}
