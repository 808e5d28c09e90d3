/*
 * Forwards a table-selection request to the view whose ID is the type parameter. A missing or
 * blank value is rejected with error code 5.
 */
package charisma.console.web.action.syspub;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SelTblsAction extends AbstractAction {
	
	/**
	 * MODEL层执行方法。
	 * @param request
	 * @param response
	 * @param appSes
	 * @return
	 * @throws CharismaException
	 */
	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSes)
			throws CharismaException {
		ActionResult res = new ActionResult();
		
		String type = RequestUtil.getParamValue(request, "type");
		// The blank check trims the value, so "  " is refused. A non-blank value is passed on as
		// read, so " tbl" keeps its leading space.
		if (type == null || type.trim().length() == 0){
			throw new CharismaException(5, "request中必须提供参数:type!");
		}
		res.setUrlPathID(type);
		return res;
	}
}
