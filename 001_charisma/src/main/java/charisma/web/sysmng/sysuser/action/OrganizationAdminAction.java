/*
 * Chooses between a region delete and a department delete by op and passes the id to
 * OrganizationManager; the shared perform builds the message and clears the session cache.
 */
package charisma.web.sysmng.sysuser.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysuser.model.OrganizationManager;

import javax.servlet.http.HttpServletRequest;

/**
 * The regions and departments list's (sysmng.200) deletes (op): deleteRegion, the region rgID
 * with its parameters, departments and sub-regions; deleteDept, the department deptID with its
 * sub-departments. Through OrganizationManager.
 */
public class OrganizationAdminAction extends DeleteByIdAction {

	protected String label(HttpServletRequest request) {
		return "区域部门";
	}

	protected int delete(HttpServletRequest request, AppSession session) throws CharismaException {
		// op is read through param as well, so a missing op is refused with code 5 before the
		// checks below give code 7 for unknown values.
		String op = param(request, "op");
		if ("deleteRegion".equals(op))
			return new OrganizationManager(session).deleteRegion(param(request, "rgID"));
		if ("deleteDept".equals(op))
			return new OrganizationManager(session).deleteDept(param(request, "deptID"));
		throw new CharismaException(7, "区域部门不支持操作" + op + "！");
	}
}
