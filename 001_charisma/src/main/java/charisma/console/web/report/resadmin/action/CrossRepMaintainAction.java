/*
 * Maps the posted op to one CrossRepMaintain delete on the cross report subSys.repID and returns
 * that delete's count. label and delete override the hooks of DeleteByIdAction. Every op parses
 * repID first, so subSys and a numeric repID must always be posted, and an unknown op raises
 * CharismaException.
 */
package charisma.console.web.report.resadmin.action;

import charisma.CrossRepMaintain;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.sysmng.sysuser.action.DeleteByIdAction;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * The report designer's deletes of a cross report's parts (op) of the report subSys.repID, each
 * with its dependent rows: deleteField (crFieldID), deleteSum (sumID), deleteGrp (grpLevel),
 * deleteColGrp (grpLevel), deleteGrpSum (grpLevel, sumID). Through CrossRepMaintain.
 */
public class CrossRepMaintainAction extends DeleteByIdAction {

	protected String label(HttpServletRequest request) {
		return "交叉报表资源";
	}

	protected int delete(HttpServletRequest request, AppSession session) throws CharismaException {
		String op = RequestUtil.getParamValue(request, "op");
		String subSys = RequestUtil.getParamValue(request, "subSys");
		// Parsed before op is checked, so a non-numeric repID fails with NumberFormatException
		// even when the op is unsupported.
		int repID = Integer.parseInt(RequestUtil.getParamValue(request, "repID"));
		CrossRepMaintain maintain = new CrossRepMaintain(session);
		if ("deleteField".equals(op))
			return maintain.deleteField(subSys, repID, RequestUtil.getParamValue(request, "crFieldID"));
		if ("deleteSum".equals(op))
			return maintain.deleteCrSum(subSys, repID, RequestUtil.getParamValue(request, "sumID"));
		if ("deleteGrp".equals(op))
			return maintain.deleteCrGrp(subSys, repID, grpLevel(request));
		if ("deleteColGrp".equals(op))
			return maintain.deleteCrColGrp(subSys, repID, grpLevel(request));
		if ("deleteGrpSum".equals(op))
			return maintain.deleteCrGrpSum(subSys, repID, grpLevel(request), RequestUtil.getParamValue(request, "sumID"));
		// Reached only when op matches none of the five names; the message carries the op as it
		// was posted.
		throw new CharismaException(7, "交叉报表资源不支持操作" + op + "！");
	}

	/**
	 * Shared by the three group ops; grpLevel must be a decimal integer or parseInt throws
	 * NumberFormatException.
	 */
	private int grpLevel(HttpServletRequest request) throws CharismaException {
		return Integer.parseInt(RequestUtil.getParamValue(request, "grpLevel"));
	}
}
