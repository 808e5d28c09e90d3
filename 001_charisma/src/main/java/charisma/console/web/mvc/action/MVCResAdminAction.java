package charisma.console.web.mvc.action;

import charisma.TableBeanBinder;
import charisma.console.mvc.model.MVCResAdmin;
import charisma.mvc.tblbean.ST_MVCACTION;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * MVC动作的新增(op=insert，col_列)、修改(op=update，col_新值，orig_原主键，updProps所改的列)、
 * 删除(op=delete，subSys、actID)及其控制级别的删除(op=deleteCtrl，另加ctrlID)，由MVCResAdmin完成。
 */
public class MVCResAdminAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String op = RequestUtil.getParamValue(request, "op");
		String cls = ST_MVCACTION.class.getName();
		MVCResAdmin admin = new MVCResAdmin(session);
		int count;
		if ("insert".equals(op)) {
			count = admin.insertMVCAction((ST_MVCACTION) TableBeanBinder.bindRequest(request, cls, "col_"));
		} else if ("update".equals(op)) {
			count = admin.updateMVCAction((ST_MVCACTION) TableBeanBinder.bindRequest(request, cls, "col_"),
					(ST_MVCACTION) TableBeanBinder.bindRequest(request, cls, "orig_"),
					RequestUtil.getParamValue(request, "updProps"));
		} else if ("delete".equals(op)) {
			count = admin.deleteMVCAction(RequestUtil.getParamValue(request, "subSys"),
					RequestUtil.getParamValue(request, "actID"));
		} else if ("deleteCtrl".equals(op)) {
			count = admin.deleteMVCOpCtrl(RequestUtil.getParamValue(request, "subSys"),
					RequestUtil.getParamValue(request, "actID"), RequestUtil.getParamValue(request, "ctrlID"));
		} else {
			throw new CharismaException(5, "request参数op必须为insert、update、delete或deleteCtrl！");
		}
		ActionResult ret = new ActionResult();
		ret.setActMessage("MVC动作" + op + "完成，记录数：" + count);
		return ret;
	}
}
