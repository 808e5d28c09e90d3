/*
 * Dispatches the simple flows page on op. insert builds DBOpDatas from the flow master row and the
 * node rows and hands them to SimpleFlowAdmin in one call; delete removes a flow by subSys and a
 * numeric sfID. Either way the returned count goes into the message of the redirect back to the
 * page for subSys. Any other op raises CharismaException.
 */
package charisma.console.web.sysres.simpleflow.action;

import charisma.console.sysres.model.SimpleFlowAdmin;
import charisma.console.web.util.ResAdminRequest;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.simpleflow.tblbean.ST_SFNODE;
import charisma.sysmng.simpleflow.tblbean.ST_SIMPLEFLOW;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The simple flows page's operations (op): insert, a flow (flow_...) with its nodes (nodes_...,
 * one value per node); delete, the flow subSys.sfID with its nodes. Through SimpleFlowAdmin, back
 * to the page with the count.
 */
public class SimpleFlowAdminAction extends AbstractAction {
	public static final String PAGE = "/charisma/console/sysres/simpleFlowAdmin.jsp";

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String op = RequestUtil.getParamValue(request, "op");
		String subSys = RequestUtil.getParamValue(request, "subSys");
		SimpleFlowAdmin admin = new SimpleFlowAdmin(session);
		int count;
		if ("insert".equals(op)) {
			// getDBOpDatas uses each label both as the request prefix and as the DBOpDatas key, so
			// renaming flow or nodes changes both.
			count = admin.insertSimpleFlowAndNodes(ResAdminRequest.getDBOpDatas(request, "flow", ST_SIMPLEFLOW.class, "nodes", ST_SFNODE.class));
		} else if ("delete".equals(op)) {
			// sfID must be numeric, or parseInt throws NumberFormatException before the model is
			// called.
			count = admin.deleteSimpleFlow(subSys, Integer.parseInt(RequestUtil.getParamValue(request, "sfID")));
		} else {
			throw new CharismaException(7, "简单流程不支持操作" + op + "！");
		}
		return ResAdminRequest.backToPage(PAGE, subSys, "简单流程：" + count + "条记录已保存！");
	}
}
