/*
 * Creates a report directly from the SQL statement in repSQL, without the wizard. It fills an
 * ST_REPORT bean with subsystem, access-control flag, data source type 1 and the SQL, then
 * registers it through ReportResAdmin.addNewRep. A result of 0 leads to a popup message about the
 * license limit. Any other result is the new report id, and the browser goes to the console report
 * page filtered to it.
 */
package charisma.console.web.report.guide.action;

import charisma.console.report.model.ReportResAdmin;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 不必建向导，直接建报表即可
 * 
 */
public class SetSQL extends AbstractAction {
	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		ActionResult actRet = new ActionResult();

		String subSys = RequestUtil.getParamValue(request, "subSys");
		String repSQL = RequestUtil.getParamValue(request, "repSQL");
		String isACtrl = RequestUtil.getParamValue(request, "isACtrl");
		String repDesc = RequestUtil.getParamValue(request,"repDesc");

		// Blank SQL is turned into null, so one check rejects both missing and whitespace-only
		// input with error code 5.
		repSQL = (repSQL == null || repSQL.trim().equals("")) ? null : repSQL;
		if (repSQL == null) {
			throw new CharismaException(5,
					"request中必须提供报表SQL语句！");
		}

		ST_REPORT rep = new ST_REPORT();
		rep.SUBSYS = subSys;
		// ISACTRL is always set here: 1 when the parameter is absent or "1", and 0 for any other
		// value.
		if (isACtrl == null || isACtrl.equals("1")) {
			rep.ISACTRL = new Integer(1);
		} else {
			rep.ISACTRL = new Integer(0);
		}
		rep.DATASRCTYPE = new Integer(1); // 1-表示SQL语句直接数据源；2-存储过程
		rep.DATASRC = repSQL;
		// The description is stored trimmed and only when non-blank. Otherwise REPDESC keeps
		// whatever the new bean holds.
		if (repDesc != null && repDesc.trim().length()>0) {
			rep.REPDESC = repDesc.trim();
		}
		ReportResAdmin resAdmObj = new ReportResAdmin(appSession);
		int rstCode = resAdmObj.addNewRep(rep);
		if (rstCode == 0) {
			actRet.setUrlPath(new StringBuffer(String.valueOf(JspUtil.getContextRoot()))
					.append(JspUtil.getMainWebPath()).append("/syspub/popaction/postAction.jsp").toString());
			actRet.setActMessage("您购买的License已达到最大允许数，无法创建报表！");
			actRet.setRedirect(true);
			return actRet;
		}

		// Opens console report 1 in query mode, filtered on the subsystem and on the new report id
		// returned by addNewRep.
		actRet.setUrlPath(new StringBuffer(String.valueOf(JspUtil.getContextRoot()))
				.append("/sysmng.report.do?subSys=console&repID=1&isQuery=1")
				.append("&selCndID=subsys&cnd_subsys=").append(subSys)
				.append("&selCndID=repid&cnd_repid=").append(rstCode).toString());
		actRet.setRedirect(true);
		return actRet;
	}
}
