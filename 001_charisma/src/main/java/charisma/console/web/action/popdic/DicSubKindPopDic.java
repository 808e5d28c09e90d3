/*
 * Redirects a dictionary-subkind popup to a console report page chosen by dicKind. Kind 4 and kind
 * 3 each open their own report, which adds a subsystem condition and runs the query immediately
 * when dicSubSys is non-blank. Any other or absent kind opens a fixed report with hidden
 * conditions for the console subsystem and dictionary subkind 1.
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

public class DicSubKindPopDic extends AbstractAction {
	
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
		
		// The prefix is empty, so the fallback URL starts with the context root just like the
		// other branches.
		String prefix = "";
		
		String urlPath ;
		String dicKind = RequestUtil.getParamValue(request, "dicKind");
		String dicSubSys = RequestUtil.getParamValue(request, "dicSubSys");
		// The match is an exact string comparison: "4" selects this branch, while "4 " or "04"
		// ends in the fallback.
		if (dicKind != null && dicKind.equals(String.valueOf(4))){
			urlPath = new StringBuffer().append(JspUtil.getContextRoot())
				.append("/sysmng.report.do?subSys=console&repID=62").toString();
			// A blank or missing subsystem leaves the report without filtering and without
			// isQuery.
			if (dicSubSys != null && dicSubSys.trim().length() > 0){
				urlPath = new StringBuffer().append(urlPath).append("&selCndID=subsys&cnd_subsys=")
					.append(dicSubSys).append("&isQuery=1").toString();
			}
		

		}else if (dicKind != null && dicKind.equals(String.valueOf(3))){
			urlPath = new StringBuffer().append(JspUtil.getContextRoot())
			.append("/sysmng.report.do?subSys=console&repID=61").toString();
			if (dicSubSys != null && dicSubSys.trim().length() > 0){
				urlPath = new StringBuffer().append(urlPath).append("&selCndID=subsys&cnd_subsys=")
					.append(dicSubSys).append("&isQuery=1").toString();
			}
		
		}else{
			// In this branch dicSubSys is never read, and the console subsystem is always used.
			urlPath = new StringBuffer().append(prefix).append(JspUtil.getContextRoot())
				.append("/sysmng.report.do?")
				.append("subSys=console&repID=53&isShowCnd=0&selCndID=subsys&cnd_subsys=console")
				.append("&selCndID=dicsubkind&cnd_dicsubkind=")
				.append(1).toString();
		}
		res.setUrlPath(urlPath);
		res.setRedirect(true);
		return res;
	}
}
