/*
 * Handles the cross-report wizard submit. It checks that subsystem and report id are present,
 * along with non-empty row, column and value expression lists. Each list is split into an array
 * and handed to CrossRepGenerator for that report. Afterwards the browser is redirected, with a
 * success message, either to the caller page named in the request or to the console report listing
 * filtered by subsystem and report id.
 */
package charisma.console.web.report.guide.action;

import charisma.CrossRepGenerator;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 交叉报表
 * 
 */
public class CrossRepGuide extends AbstractAction {
	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		ActionResult actRet = new ActionResult();
		String subSys = RequestUtil.getParamValue(request, "subSys");
		String repIDS = RequestUtil.getParamValue(request, "repID");
		if (subSys == null || repIDS == null) {
			throw new CharismaException(5,
					"交叉报表向导必须提供参数subSys及repDI!");
		}
		// A non-numeric repID makes Integer.valueOf throw NumberFormatException, which leaves
		// perform without being wrapped in CharismaException.
		int repID = Integer.valueOf(repIDS);
		
		String rowExps = RequestUtil.getParamValue(request, "rowExps");
		String colExps = RequestUtil.getParamValue(request, "colExps");
		String valExps = RequestUtil.getParamValue(request, "valExps");
		// Absent parameters raise error code 5, while present but empty ones raise code 2 below,
		// so the two cases can be told apart.
		if (rowExps == null || colExps == null || valExps == null) {
			throw new CharismaException(5,
					"交叉报表向导中必须提供参数rowExps,colExps,valExps!");
		}
		
		if (rowExps.length() == 0) {
			throw new CharismaException(2,
					"必须选择交叉报表行集!");
		}
		if (colExps.length() == 0) {
			throw new CharismaException(2,
					"必须选择交叉报表列集!");
		}
		if (valExps.length() == 0) {
			throw new CharismaException(2,
					"必须选择交叉报表值集!");
		}
		
		
		// Each expression list arrives as one string joined by ";;" and becomes an array before
		// generation.
		String[] rows = StringHelper.splitStrToArr(rowExps, ";;", true, true);
		String[] cols = StringHelper.splitStrToArr(colExps, ";;", true, true);
		String[] vals = StringHelper.splitStrToArr(valExps, ";;", true, true);
		
		//生成交叉报表相关信息
		CrossRepGenerator crossExportor = new CrossRepGenerator(appSession);
		crossExportor.generate(subSys, repID, rows, cols, vals);
		
		String callerPageURL = RequestUtil.getParamValue(request, "callerPageURL");
		String uriPath = null;
		// An empty callerPageURL counts as absent and falls back to the default listing.
		if (callerPageURL != null && callerPageURL.length()>0) {
			uriPath = RequestUtil.getStdURI(callerPageURL);
		}
		else {
			// The default target is console report 101 with its conditions hidden (isShowCnd=0),
			// filtered on the subsys and repid just generated.
			uriPath = new StringBuffer(String.valueOf(JspUtil.getContextRoot())).append("/sysmng.report.do?subSys=console&repID=101")
						.append("&isShowCnd=0&selCndID=subsys&cnd_subsys=").append(subSys)
						.append("&selCndID=repid&cnd_repid=").append(repID).toString();
		}
		actRet.setUrlPath(uriPath);
		actRet.setRedirect(true);
		actRet.setActMessage("成功生成交叉报表相关信息!");
		
		return actRet;
	}
}
