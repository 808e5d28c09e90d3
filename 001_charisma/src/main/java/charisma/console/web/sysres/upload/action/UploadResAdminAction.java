/*
 * Dispatches the upload resources page on op to UploadResAdmin and redirects back to the page for
 * subSys with the returned count. insert binds one row from the col_ parameters. update binds the
 * new row from col_ and the key row from orig_, and lets getDataProps pick the columns to write.
 * delete passes uploadID as a string, and any other op raises CharismaException.
 */
package charisma.console.web.sysres.upload.action;

import charisma.console.sysres.model.UploadResAdmin;
import charisma.console.web.util.ResAdminRequest;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_UPLOADRES;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The upload resources page's operations (op): insert, the resource's columns (col_...); update,
 * its posted columns (col_...) on the row of its key (orig_...); delete, the resource
 * subSys.uploadID. Through UploadResAdmin, back to the page with the count.
 */
public class UploadResAdminAction extends AbstractAction {
	public static final String PAGE = "/charisma/console/sysres/uploadResAdmin.jsp";

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String op = RequestUtil.getParamValue(request, "op");
		String subSys = RequestUtil.getParamValue(request, "subSys");
		UploadResAdmin admin = new UploadResAdmin(session);
		int count;
		if ("insert".equals(op)) {
			count = admin.insertUploadRes((ST_UPLOADRES) ResAdminRequest.getRow(request, "col", ST_UPLOADRES.class));
		} else if ("update".equals(op)) {
			// Bound first because getDataProps needs this row for its key properties and to map
			// column names to property names.
			ST_UPLOADRES row = (ST_UPLOADRES) ResAdminRequest.getRow(request, "col", ST_UPLOADRES.class);
			count = admin.updateUploadRes(row, (ST_UPLOADRES) ResAdminRequest.getRow(request, "orig", ST_UPLOADRES.class),
					ResAdminRequest.getDataProps(request, "col", row));
		} else if ("delete".equals(op)) {
			// uploadID is passed as a string, not parsed, unlike the numeric ids of the other
			// resource actions.
			count = admin.deleteUploadRes(subSys, RequestUtil.getParamValue(request, "uploadID"));
		} else {
			throw new CharismaException(7, "上传资源不支持操作" + op + "！");
		}
		return ResAdminRequest.backToPage(PAGE, subSys, "上传资源：" + count + "条记录已保存！");
	}
}
