/*
 * Redirects a column picker for an insert resource to a console column report. When both subSys
 * and insertID are given, InsertResManager loads the resource and its RESOBJ class is mapped to a
 * table name. The report is 89 when isMultiCols is "1" and 71 otherwise. A subsystem condition and
 * a table condition are then each added only when their value is known, and the conditions are
 * hidden only when both are present.
 */
package charisma.console.web.dbop.action.popdic;

import charisma.TblInfoUtil;
import charisma.dbop.model.InsertResManager;
import charisma.dbop.tblbean.insert.ST_INSRES;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.ColInfoManager;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InsSelColPopDic extends AbstractAction {
	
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
		ActionResult res = new ActionResult();
		
		String subSysID = RequestUtil.getParamValue(request, "subSys");
		String insResID = RequestUtil.getParamValue(request, "insertID");

		// This stays empty when either parameter is missing or no resource is found, and an empty
		// value drops the table condition below.
		String resObj = "";

		if (subSysID != null && insResID != null){
			InsertResManager manager = new InsertResManager(appSes);
			ST_INSRES insRes = manager.getInsRes(subSysID, insResID);
			if (insRes != null){
				resObj = TblInfoUtil.tableNameOfClass(insRes.RESOBJ);
			}
		}
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(new StringBuffer().append(JspUtil.getContextRoot())
			.append("/sysmng.report.do?subSys=console&repID=").toString());
		
		//表的字段Rep_ID
		int tblColRepID = 71;
		
		//表的多字段Rep_ID
		int tblMultiColRepID = 89;
		
		String isMultiCol = RequestUtil.getParamValue(request, "isMultiCols");
		// Any value other than exactly "1", including absence, selects the single-column report
		// 71.
		if (isMultiCol != null && isMultiCol.equals("1")){
			buffer.append(tblMultiColRepID);
		}else{
			buffer.append(tblColRepID);
		}
		
		//设置子系统查询条件
		if (subSysID != null){
			// The owning subsystem is resolved from the requested subsystem and the table name,
			// which may still be empty here.
			String resSubSysID = new ColInfoManager(appSes).getColInfoSubSys(subSysID, resObj);
			buffer.append(new StringBuffer().append("&selCndID=subsys&cnd_subsys=").append(resSubSysID).toString());
		}
		
		//设置表名查询条件
		if (resObj.length() > 0){
			buffer.append(new StringBuffer().append("&selCndID=tblname&cnd_tblname=").append(resObj).toString());
		}
		
		// For example, a request with subSys but no insertID yields report 71 with only a
		// subsystem condition, and the conditions stay visible.
		if (subSysID != null && resObj.length() > 0){
			buffer.append("&isShowCnd=0");
		}
		
		res.setUrlPath(buffer.toString());
		
		res.setRedirect(true);
		
		return res;
	}
}
