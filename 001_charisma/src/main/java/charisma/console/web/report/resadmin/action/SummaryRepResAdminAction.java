/*
 * Maps op to one SummaryRepResAdmin delete on the summary report subSys.repID and returns its
 * count, overriding label and delete of DeleteByIdAction. Only op=delete removes the whole report;
 * the other ops each take the id of one row, column or grid head.
 */
package charisma.console.web.report.resadmin.action;

import charisma.console.report.summaryrep.model.SummaryRepResAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.sysmng.sysuser.action.DeleteByIdAction;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * The report designer's deletes of a summary report (op) of the report subSys.repID: delete, the
 * summary report with its cache, rows, columns, cells, heads/foots and edit permission; deleteRow
 * (srRowID), deleteColumn (srColID), deleteGridHd (hdRowID), one part with its cells. Through
 * SummaryRepResAdmin.
 */
public class SummaryRepResAdminAction extends DeleteByIdAction {

	protected String label(HttpServletRequest request) {
		return "汇总报表资源";
	}

	protected int delete(HttpServletRequest request, AppSession session) throws CharismaException {
		String op = RequestUtil.getParamValue(request, "op");
		String subSys = RequestUtil.getParamValue(request, "subSys");
		// Parsed for every op, so repID must be numeric even when only one part of the report is
		// deleted.
		int repID = Integer.parseInt(RequestUtil.getParamValue(request, "repID"));
		SummaryRepResAdmin admin = new SummaryRepResAdmin(session);
		if ("delete".equals(op))
			return admin.deleteSummaryRep(subSys, repID);
		if ("deleteRow".equals(op))
			return admin.deleteSrRow(subSys, repID, RequestUtil.getParamValue(request, "srRowID"));
		if ("deleteColumn".equals(op))
			return admin.deleteSrColumn(subSys, repID, RequestUtil.getParamValue(request, "srColID"));
		// srRowID and srColID pass on as strings, but hdRowID is parsed to an int, so it must be
		// numeric.
		if ("deleteGridHd".equals(op))
			return admin.deleteSrGridHd(subSys, repID, Integer.parseInt(RequestUtil.getParamValue(request, "hdRowID")));
		throw new CharismaException(7, "汇总报表资源不支持操作" + op + "！");
	}
}
