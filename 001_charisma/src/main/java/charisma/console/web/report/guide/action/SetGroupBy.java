/*
 * Picks the next wizard step. A blank or missing repGroupBy goes straight to the initSQL path,
 * while a grouped query goes to initHaving first, since a HAVING clause applies only after
 * grouping.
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
 * 是否设置分组条件
 * 
 */
public class SetGroupBy extends AbstractAction {
	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		ActionResult actRet = new ActionResult();

		String groupBy = RequestUtil.getParamValue(request, "repGroupBy");
		
		if (groupBy == null || groupBy.trim().equals("")) {
			actRet.setUrlPathID("initSQL");
		}
		else {
			actRet.setUrlPathID("initHaving");
		}
		return actRet;
	}
}
