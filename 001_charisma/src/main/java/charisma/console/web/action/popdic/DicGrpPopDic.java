/*
 * Turns a popup dictionary request into a redirect to a console report page, choosing the report
 * from the dicKind parameter. Kinds 1 and 2 each open their own report, which is narrowed to
 * dicSubSys and queried at once when that value is non-blank. Any other or missing kind opens a
 * fixed report filtered to the console subsystem and dictionary subkind 2.
 */
package charisma.console.web.action.popdic;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DicGrpPopDic extends AbstractAction {
	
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
		
		// The prefix is empty, so prepending it in the fallback branch adds nothing to the URL.
		String prefix = "";
		
		String urlPath ;
		String dicKind = RequestUtil.getParamValue(request, "dicKind");
		String dicSubSys = RequestUtil.getParamValue(request, "dicSubSys");
		// The kind is compared as text, so "1" matches but " 1" or "01" falls through to the
		// fallback report.
		if (dicKind != null && dicKind.equals(String.valueOf(1))){
			urlPath = new StringBuffer().append(JspUtil.getContextRoot())
				.append("/sysmng.report.do?subSys=console&repID=55").toString();
			// Without a non-blank subsystem, the report opens unfiltered and isQuery is not set.
			if (dicSubSys != null && dicSubSys.trim().length() > 0){
				urlPath = new StringBuffer().append(urlPath).append("&selCndID=subsys&cnd_subsys=")
					.append(dicSubSys).append("&isQuery=1").toString();
			}
		
		}else if (dicKind != null && dicKind.equals(String.valueOf(2))){
			urlPath = new StringBuffer().append(JspUtil.getContextRoot())
			.append("/sysmng.report.do?subSys=console&repID=56").toString();
			if (dicSubSys != null && dicSubSys.trim().length() > 0){
				urlPath = new StringBuffer().append(urlPath).append("&selCndID=subsys&cnd_subsys=")
					.append(dicSubSys).append("&isQuery=1").toString();
			}
			
		}else{
			// The fallback hides the conditions with isShowCnd=0 and ignores dicSubSys, always
			// filtering to the console subsystem.
			urlPath = new StringBuffer().append(prefix).append(JspUtil.getContextRoot())
				.append("/sysmng.report.do?")
				.append("subSys=console&repID=53&isShowCnd=0&selCndID=subsys&cnd_subsys=console")
				.append("&selCndID=dicsubkind&cnd_dicsubkind=")
				.append(2).toString();
		}
		res.setUrlPath(urlPath);
		res.setRedirect(true);
		return res;
	}
}
