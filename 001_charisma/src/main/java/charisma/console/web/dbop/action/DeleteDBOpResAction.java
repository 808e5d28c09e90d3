package charisma.console.web.dbop.action;

import charisma.console.dbop.model.InsertResAdmin;
import charisma.console.dbop.model.UpdateResAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Deletes, from a row of its list, the insert definition subSys.insertID (console.16) or the update
 * definition subSys.updateID (console.15) with its functions, data tables, scripts, events,
 * expressions, linked operations, checks, column info, tab pages and permission, through
 * InsertResAdmin or UpdateResAdmin, and answers with the count.
 */
public class DeleteDBOpResAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String subSys = RequestUtil.getParamValue(request, "subSys");
		String insertID = RequestUtil.getParamValue(request, "insertID");
		String updateID = RequestUtil.getParamValue(request, "updateID");
		String message;
		if (insertID != null) {
			message = "新增资源" + subSys + "." + insertID + "：" + new InsertResAdmin(session).deleteInsRes(subSys, insertID);
		} else {
			message = "更新资源" + subSys + "." + updateID + "：" + new UpdateResAdmin(session).deleteUpdRes(subSys, updateID);
		}
		ActionResult result = new ActionResult();
		result.setActMessage(message + "条记录已删除！");
		return result;
	}
}
