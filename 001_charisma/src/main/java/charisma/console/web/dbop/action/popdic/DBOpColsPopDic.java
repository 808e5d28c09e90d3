/*
 * Redirects a popup to console report 89, the report InsSelColPopDic picks when isMultiCols is
 * "1". The report is pre-filtered to one table and its owning subsystem. resObj is converted to a
 * table name, and ColInfoManager then finds the subsystem holding that table's column info,
 * starting from the requesting subsystem.
 */
package charisma.console.web.dbop.action.popdic;

import charisma.TblInfoUtil;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.ColInfoManager;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DBOpColsPopDic extends AbstractAction {
	
	/**
	 * MODEL层执行方法。
	 * @param request
	 * @param response
	 * @param appSes
	 * @return
	 * @throws CharismaException
	 */
	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSes)
			throws CharismaException {
		String subSysID = RequestUtil.getParamValue(request, "subSys");
		String resObj = RequestUtil.getParamValue(request, "resObj");
		
		// Both subSys and resObj must be present; otherwise error code 4 is raised before the
		// table lookup.
		if (subSysID == null || resObj == null){
			throw new CharismaException(4, "request中必须提供subSys及resObj参数！");
		}
		
		String tblName=TblInfoUtil.tableNameOfClass(resObj);
		
		ActionResult res = new ActionResult();
		
		//取表所属子系统
		String targSubSysID=new ColInfoManager(appSes).getColInfoSubSys(subSysID, tblName);
		// The conditions are hidden with isShowCnd=0, and the path is relative because no context
		// root is prepended.
		res.setUrlPath(new StringBuffer().append("sysmng.report.do?subSys=console&repID=89")
			.append("&isShowCnd=0&selCndID=subsys&cnd_subsys=").append(targSubSysID)
			.append("&selCndID=tblname&cnd_tblname=").append(tblName).toString());
		res.setRedirect(true);
		
		return res;
	}
}
