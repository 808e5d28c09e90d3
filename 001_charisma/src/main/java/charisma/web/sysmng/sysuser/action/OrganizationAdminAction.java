package charisma.web.sysmng.sysuser.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysuser.model.OrganizationManager;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The regions and departments list's (sysmng.200) row operations (op): deleteRegion, the region
 * rgID with its parameters, departments and sub-regions; deleteDept, the department deptID with its
 * sub-departments. Through OrganizationManager, to the message page with the count.
 */
public class OrganizationAdminAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession session)
			throws CharismaException {
		String op = WorkGroupAdminAction.param(request, "op");
		OrganizationManager manager = new OrganizationManager(session);
		int count;
		if ("deleteRegion".equals(op)) {
			count = manager.deleteRegion(WorkGroupAdminAction.param(request, "rgID"));
		} else if ("deleteDept".equals(op)) {
			count = manager.deleteDept(WorkGroupAdminAction.param(request, "deptID"));
		} else {
			throw new CharismaException(7, "区域部门不支持操作" + op + "！");
		}
		ActionResult result = new ActionResult();
		result.setActMessage("区域部门：" + count + "条记录已删除！");
		return result;
	}
}
