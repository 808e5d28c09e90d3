package charisma.console.web.dbop.action;

import charisma.console.dbop.model.InsertResAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Deletes the insert definition subSys.insertID (a row of console.16) with its functions, data
 * tables, scripts, events, expressions, linked operations, checks, column info, tab pages and
 * permission, through InsertResAdmin, and answers with the count.
 */
public class DeleteInsResAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String subSys = RequestUtil.getParamValue(request, "subSys");
		String insertID = RequestUtil.getParamValue(request, "insertID");
		int count = new InsertResAdmin(session).deleteInsRes(subSys, insertID);
		ActionResult result = new ActionResult();
		result.setActMessage("新增资源" + subSys + "." + insertID + "：" + count + "条记录已删除！");
		return result;
	}
}
