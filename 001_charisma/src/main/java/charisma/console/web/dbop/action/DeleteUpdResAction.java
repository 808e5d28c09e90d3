package charisma.console.web.dbop.action;

import charisma.console.dbop.model.UpdateResAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Deletes the update definition subSys.updateID (a row of console.15) with its functions, data
 * tables, scripts, events, expressions, linked operations, checks, column info, tab pages and
 * permission, through UpdateResAdmin, and answers with the count.
 */
public class DeleteUpdResAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String subSys = RequestUtil.getParamValue(request, "subSys");
		String updateID = RequestUtil.getParamValue(request, "updateID");
		int count = new UpdateResAdmin(session).deleteUpdRes(subSys, updateID);
		ActionResult result = new ActionResult();
		result.setActMessage("更新资源" + subSys + "." + updateID + "：" + count + "条记录已删除！");
		return result;
	}
}
