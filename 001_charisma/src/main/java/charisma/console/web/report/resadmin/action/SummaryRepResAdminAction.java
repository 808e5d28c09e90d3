package charisma.console.web.report.resadmin.action;

import charisma.console.report.summaryrep.model.SummaryRepResAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The report designer's deletes of a summary report (op) of the report subSys.repID: delete, the
 * summary report with its cache, rows, columns, cells, heads/foots and edit permission; deleteRow
 * (srRowID), deleteColumn (srColID), deleteGridHd (hdRowID), one part with its cells. Through
 * SummaryRepResAdmin, with the count as the message.
 */
public class SummaryRepResAdminAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String op = RequestUtil.getParamValue(request, "op");
		String subSys = RequestUtil.getParamValue(request, "subSys");
		int repID = Integer.parseInt(RequestUtil.getParamValue(request, "repID"));
		SummaryRepResAdmin admin = new SummaryRepResAdmin(session);
		int count;
		if ("delete".equals(op)) {
			count = admin.deleteSummaryRep(subSys, repID);
		} else if ("deleteRow".equals(op)) {
			count = admin.deleteSrRow(subSys, repID, RequestUtil.getParamValue(request, "srRowID"));
		} else if ("deleteColumn".equals(op)) {
			count = admin.deleteSrColumn(subSys, repID, RequestUtil.getParamValue(request, "srColID"));
		} else if ("deleteGridHd".equals(op)) {
			count = admin.deleteSrGridHd(subSys, repID, Integer.parseInt(RequestUtil.getParamValue(request, "hdRowID")));
		} else {
			throw new CharismaException(7, "汇总报表资源不支持操作" + op + "！");
		}
		ActionResult result = new ActionResult();
		result.setActMessage("汇总报表资源：" + count + "条记录已删除！");
		return result;
	}
}
