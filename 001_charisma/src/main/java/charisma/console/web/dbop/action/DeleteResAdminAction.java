/*
 * Turns one post of the delete-definitions page into a single DeleteResAdmin call chosen by op.
 * ResAdminRequest binds the prefixed request parameters into ST_DELRES rows. The user then goes
 * back to the same page for the sub-system, with the row count in the message.
 */
package charisma.console.web.dbop.action;

import charisma.console.dbop.model.DeleteResAdmin;
import charisma.console.web.util.ResAdminRequest;
import charisma.dbop.tblbean.delete.ST_DELRES;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The delete definitions page's operations (op): insert, the definition's columns (col_...);
 * update, its posted columns (col_...) on the row of its key (orig_...); delete, the definition
 * subSys.deleteID. Through DeleteResAdmin, back to the page with the count.
 */
public class DeleteResAdminAction extends AbstractAction {
	public static final String PAGE = "/charisma/console/dbop/deleteResAdmin.jsp";

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String op = RequestUtil.getParamValue(request, "op");
		String subSys = RequestUtil.getParamValue(request, "subSys");
		DeleteResAdmin admin = new DeleteResAdmin(session);
		int count;
		if ("insert".equals(op)) {
			count = admin.insertDelRes((ST_DELRES) ResAdminRequest.getRow(request, "col", ST_DELRES.class));
		} else if ("update".equals(op)) {
			ST_DELRES row = (ST_DELRES) ResAdminRequest.getRow(request, "col", ST_DELRES.class);
			// The new values and the property list both come from the col_ prefix, while the
			// record to change is located by the separate orig_ row.
			count = admin.updateDelRes(row, (ST_DELRES) ResAdminRequest.getRow(request, "orig", ST_DELRES.class),
					ResAdminRequest.getDataProps(request, "col", row));
		} else if ("delete".equals(op)) {
			count = admin.deleteDelRes(subSys, RequestUtil.getParamValue(request, "deleteID"));
		} else {
			// Any other op, a missing one included, fails with code 7 before any data call. The
			// page is therefore only reached after a supported operation.
			throw new CharismaException(7, "删除资源不支持操作" + op + "！");
		}
		return ResAdminRequest.backToPage(PAGE, subSys, "删除资源：" + count + "条记录已保存！");
	}
}
