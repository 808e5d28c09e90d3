package charisma.console.web.sysres.upload.action;

import charisma.TableBeanBinder;
import charisma.console.sysres.model.UploadResAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_UPLOADRES;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 上传资源的新增(op=insert，col_列)、修改(op=update，col_新值，orig_原主键，updProps所改的列)
 * 及删除(op=delete，subSys、uploadID)，由UploadResAdmin完成。
 */
public class UploadResAdminAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String op = RequestUtil.getParamValue(request, "op");
		String cls = ST_UPLOADRES.class.getName();
		UploadResAdmin admin = new UploadResAdmin(session);
		int count;
		if ("insert".equals(op)) {
			count = admin.insertUploadRes((ST_UPLOADRES) TableBeanBinder.bindRequest(request, cls, "col_"));
		} else if ("update".equals(op)) {
			count = admin.updateUploadRes((ST_UPLOADRES) TableBeanBinder.bindRequest(request, cls, "col_"),
					(ST_UPLOADRES) TableBeanBinder.bindRequest(request, cls, "orig_"),
					RequestUtil.getParamValue(request, "updProps"));
		} else if ("delete".equals(op)) {
			count = admin.deleteUploadRes(RequestUtil.getParamValue(request, "subSys"),
					RequestUtil.getParamValue(request, "uploadID"));
		} else {
			throw new CharismaException(5, "request参数op必须为insert、update或delete！");
		}
		ActionResult ret = new ActionResult();
		ret.setActMessage("上传资源" + op + "完成，记录数：" + count);
		return ret;
	}
}
