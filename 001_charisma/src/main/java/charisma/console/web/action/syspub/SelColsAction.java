/*
 * Forwards a column-selection request to the view registered under its type parameter, failing
 * with error code 5 when type is absent.
 */
package charisma.console.web.action.syspub;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SelColsAction extends AbstractAction {
	
	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSes)
			throws CharismaException {
		ActionResult res = new ActionResult();
		
		String type = RequestUtil.getParamValue(request, "type");
		// Only null is rejected, so an empty or blank type is still used as the view ID.
		if (type == null){
			throw new CharismaException(5, "request中没有找到参数:type!");
		}
		res.setUrlPathID(type);
		return res;
	}
}
