package charisma.console.web.dbop.action;

import charisma.TableBeanBinder;
import charisma.console.dbop.model.DeleteResAdmin;
import charisma.dbop.tblbean.delete.ST_DELRES;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除资源定义的新增(op=insert，col_列)、修改(op=update，col_新值，orig_原主键，updProps所改的列)
 * 及删除(op=delete，subSys、deleteID)，由DeleteResAdmin完成。
 */
public class DeleteResAdminAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String op = RequestUtil.getParamValue(request, "op");
		String cls = ST_DELRES.class.getName();
		DeleteResAdmin admin = new DeleteResAdmin(session);
		int count;
		if ("insert".equals(op)) {
			count = admin.insertDelRes((ST_DELRES) TableBeanBinder.bindRequest(request, cls, "col_"));
		} else if ("update".equals(op)) {
			count = admin.updateDelRes((ST_DELRES) TableBeanBinder.bindRequest(request, cls, "col_"),
					(ST_DELRES) TableBeanBinder.bindRequest(request, cls, "orig_"),
					RequestUtil.getParamValue(request, "updProps"));
		} else if ("delete".equals(op)) {
			count = admin.deleteDelRes(RequestUtil.getParamValue(request, "subSys"),
					RequestUtil.getParamValue(request, "deleteID"));
		} else {
			throw new CharismaException(5, "request参数op必须为insert、update或delete！");
		}
		ActionResult ret = new ActionResult();
		ret.setActMessage("删除资源定义" + op + "完成，记录数：" + count);
		return ret;
	}
}
