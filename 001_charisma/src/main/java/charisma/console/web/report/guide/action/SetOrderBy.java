/*
 * Joins the chosen sort columns and their directions into ORDER BY text and stores it in the
 * request attribute repOrderBy.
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
 * 设置报表排序
 * 
 */
public class SetOrderBy extends AbstractAction {
	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		ActionResult actRet = new ActionResult();
	
		String[] sortColNames = RequestUtil.getParamValues(request, "sortColName");
		String[] sortTypes = RequestUtil.getParamValues(request, "sortType");
		
		StringBuffer orderBy = new StringBuffer();
		// sortTypes is read at the same index as sortColNames, so it must be at least as long.
		for (int i=0; sortColNames!=null && i<sortColNames.length; i++) {
			// An empty column is skipped along with its sort type, and a comma is added only once
			// text exists. For example, columns (A, "", B) with types (asc, desc, desc) give "A
			// asc,B desc".
			if (sortColNames[i].equals("")) {
				continue;
			}
			orderBy.append(orderBy.length() == 0 ? "" : ",").append(sortColNames[i])
				.append(" ").append(sortTypes[i]);
		}
		
		request.setAttribute("repOrderBy", orderBy.toString());
		return actRet;
	}
}
