/*
 * Backs the generic delete-by-id flow for database-operation definitions: label supplies the
 * caption of the record being removed and delete removes it. Both choose their target by the same
 * test, so the caption always names the definition that is actually deleted.
 */
package charisma.console.web.dbop.action;

import charisma.console.dbop.model.InsertResAdmin;
import charisma.console.dbop.model.UpdateResAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.sysmng.sysuser.action.DeleteByIdAction;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Deletes, from a row of its list, the insert definition subSys.insertID (console.16) or the update
 * definition subSys.updateID (console.15) with its functions, data tables, scripts, events,
 * expressions, linked operations, checks, column info, tab pages and permission, through
 * InsertResAdmin or UpdateResAdmin.
 */
public class DeleteDBOpResAction extends DeleteByIdAction {

	protected String label(HttpServletRequest request) throws CharismaException {
		String subSys = RequestUtil.getParamValue(request, "subSys");
		String insertID = RequestUtil.getParamValue(request, "insertID");
		return insertID != null ? "新增资源" + subSys + "." + insertID
				: "更新资源" + subSys + "." + RequestUtil.getParamValue(request, "updateID");
	}

	protected int delete(HttpServletRequest request, AppSession session) throws CharismaException {
		String subSys = RequestUtil.getParamValue(request, "subSys");
		String insertID = RequestUtil.getParamValue(request, "insertID");
		// Only the presence of insertID decides the branch. A request without it is always an
		// update deletion, and updateID is passed on as read, even when it is absent.
		if (insertID != null)
			return new InsertResAdmin(session).deleteInsRes(subSys, insertID);
		return new UpdateResAdmin(session).deleteUpdRes(subSys, RequestUtil.getParamValue(request, "updateID"));
	}
}
