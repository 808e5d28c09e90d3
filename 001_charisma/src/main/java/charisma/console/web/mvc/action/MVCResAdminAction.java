/*
 * Runs one post of the MVC actions page through MVCResAdmin, chosen by op, with rows bound from
 * prefixed parameters by ResAdminRequest. It then returns to the same page for the sub-system with
 * the count. Deleting an action and deleting one of its controls share the action key read up
 * front.
 */
package charisma.console.web.mvc.action;

import charisma.console.mvc.model.MVCResAdmin;
import charisma.console.web.util.ResAdminRequest;
import charisma.mvc.tblbean.ST_MVCACTION;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The MVC actions page's operations (op): insert, the action's columns (col_...); update, its
 * posted columns (col_...) on the row of its key (orig_...); delete, the action subSys.actID with
 * its controls; deleteCtrl, the control ctrlID of the action. Through MVCResAdmin, back to the page
 * with the count.
 */
public class MVCResAdminAction extends AbstractAction {
	public static final String PAGE = "/charisma/console/mvc/mvcResAdmin.jsp";

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String op = RequestUtil.getParamValue(request, "op");
		String subSys = RequestUtil.getParamValue(request, "subSys");
		// actID is read for every op but used only by delete and deleteCtrl. Insert and update
		// take the action's key from the col_ row instead.
		String actID = RequestUtil.getParamValue(request, "actID");
		MVCResAdmin admin = new MVCResAdmin(session);
		int count;
		if ("insert".equals(op)) {
			count = admin.insertMVCAction((ST_MVCACTION) ResAdminRequest.getRow(request, "col", ST_MVCACTION.class));
		} else if ("update".equals(op)) {
			ST_MVCACTION row = (ST_MVCACTION) ResAdminRequest.getRow(request, "col", ST_MVCACTION.class);
			count = admin.updateMVCAction(row, (ST_MVCACTION) ResAdminRequest.getRow(request, "orig", ST_MVCACTION.class),
					ResAdminRequest.getDataProps(request, "col", row));
		} else if ("delete".equals(op)) {
			count = admin.deleteMVCAction(subSys, actID);
		} else if ("deleteCtrl".equals(op)) {
			// A control is addressed by all three keys together: subSys, actID and ctrlID.
			count = admin.deleteMVCOpCtrl(subSys, actID, RequestUtil.getParamValue(request, "ctrlID"));
		} else {
			// Any other op, including none, fails with code 7.
			throw new CharismaException(7, "MVC动作不支持操作" + op + "！");
		}
		return ResAdminRequest.backToPage(PAGE, subSys, "MVC动作：" + count + "条记录已保存！");
	}
}
