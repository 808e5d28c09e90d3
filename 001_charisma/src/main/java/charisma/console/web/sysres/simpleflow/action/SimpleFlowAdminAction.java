package charisma.console.web.sysres.simpleflow.action;

import charisma.TableBeanBinder;
import charisma.console.sysres.model.SimpleFlowAdmin;
import charisma.dbop.bean.DBOpData;
import charisma.dbop.bean.DBOpDatas;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBMng;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.simpleflow.tblbean.ST_SFNODE;
import charisma.sysmng.simpleflow.tblbean.ST_SIMPLEFLOW;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 简单流程及其节点的新增(op=insert，流程为col_列，节点为逐行的node_列)、修改(op=update，
 * 同新增，在一个事务中删除原流程后以原流程标识重新新增)及删除(op=delete，subSys、sfID)，
 * 由SimpleFlowAdmin完成。
 */
public class SimpleFlowAdminAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String op = RequestUtil.getParamValue(request, "op");
		SimpleFlowAdmin admin = new SimpleFlowAdmin(session);
		int count;
		if ("insert".equals(op) || "update".equals(op)) {
			ST_SIMPLEFLOW flow = (ST_SIMPLEFLOW) TableBeanBinder.bindRequest(request, ST_SIMPLEFLOW.class.getName(), "col_");
			DBOpData flowData = new DBOpData();
			flowData.setDataObj(flow);
			DBOpData nodeData = new DBOpData();
			nodeData.setDataList(TableBeanBinder.bindRequestRows(request, ST_SFNODE.class.getName(), "node_"));
			DBOpDatas datas = new DBOpDatas();
			datas.putDBOpData("flow", flowData);
			datas.putDBOpData("nodes", nodeData);
			if ("insert".equals(op)) {
				count = admin.insertSimpleFlowAndNodes(datas);
			} else {
				if (flow.SFID == null)
					throw new CharismaException(5, "修改简单流程时必须提供流程标识SFID！");
				DBMng tran = new DBMng(session);
				try {
					tran.beginTran();
					tran.connect(null, "sysmng");
					admin.setTranEnv(tran);
					admin.deleteSimpleFlow(flow.SUBSYS, flow.SFID.intValue());
					admin.setTranEnv(tran);
					count = admin.insertSimpleFlowAndNodes(datas);
					tran.commitTran();
				} finally {
					tran.disConnect();
				}
			}
		} else if ("delete".equals(op)) {
			count = admin.deleteSimpleFlow(RequestUtil.getParamValue(request, "subSys"),
					Integer.parseInt(RequestUtil.getParamValue(request, "sfID")));
		} else {
			throw new CharismaException(5, "request参数op必须为insert、update或delete！");
		}
		ActionResult ret = new ActionResult();
		ret.setActMessage("简单流程" + op + "完成，记录数：" + count);
		return ret;
	}
}
