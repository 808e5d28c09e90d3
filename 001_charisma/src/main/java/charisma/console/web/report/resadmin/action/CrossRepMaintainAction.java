package charisma.console.web.report.resadmin.action;

import charisma.CrossRepMaintain;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The report designer's deletes of a cross report's parts (op) of the report subSys.repID, each
 * with its dependent rows: deleteField (crFieldID), deleteSum (sumID), deleteGrp (grpLevel),
 * deleteColGrp (grpLevel), deleteGrpSum (grpLevel, sumID). Through CrossRepMaintain, with the count
 * as the message.
 */
public class CrossRepMaintainAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String op = RequestUtil.getParamValue(request, "op");
		String subSys = RequestUtil.getParamValue(request, "subSys");
		int repID = Integer.parseInt(RequestUtil.getParamValue(request, "repID"));
		CrossRepMaintain maintain = new CrossRepMaintain(session);
		int count;
		if ("deleteField".equals(op)) {
			count = maintain.deleteField(subSys, repID, RequestUtil.getParamValue(request, "crFieldID"));
		} else if ("deleteSum".equals(op)) {
			count = maintain.deleteCrSum(subSys, repID, RequestUtil.getParamValue(request, "sumID"));
		} else if ("deleteGrp".equals(op)) {
			count = maintain.deleteCrGrp(subSys, repID, grpLevel(request));
		} else if ("deleteColGrp".equals(op)) {
			count = maintain.deleteCrColGrp(subSys, repID, grpLevel(request));
		} else if ("deleteGrpSum".equals(op)) {
			count = maintain.deleteCrGrpSum(subSys, repID, grpLevel(request), RequestUtil.getParamValue(request, "sumID"));
		} else {
			throw new CharismaException(7, "交叉报表资源不支持操作" + op + "！");
		}
		ActionResult result = new ActionResult();
		result.setActMessage("交叉报表资源：" + count + "条记录已删除！");
		return result;
	}

	private int grpLevel(HttpServletRequest request) throws CharismaException {
		return Integer.parseInt(RequestUtil.getParamValue(request, "grpLevel"));
	}
}
