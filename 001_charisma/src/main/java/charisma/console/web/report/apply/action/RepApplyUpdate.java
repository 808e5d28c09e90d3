/*
 * Submits an update application for a report through ReportApplyAdmin.reportApply with apply type
 * 2. It requires repSubSys and repID, and a non-numeric repID throws NumberFormatException. The
 * result carries only a message.
 */
package charisma.console.web.report.apply.action;

import charisma.console.report.model.ReportApplyAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RepApplyUpdate extends AbstractAction
{
	public ActionResult perform(HttpServletRequest request,HttpServletResponse response,
		AppSession appSession)throws CharismaException
	{
		String repSubSys = RequestUtil.getParamValue(request,"repSubSys");
		String repID = RequestUtil.getParamValue(request,"repID");
		
		if(repSubSys==null || repID==null)
			throw new CharismaException(7,"申请报表更新时必须提供参数repSubSys及repID");
				
		// apply type 2: update request
		new ReportApplyAdmin(appSession).reportApply(repSubSys,Integer.parseInt(repID),2);
				
		ActionResult rst = new ActionResult();
		rst.setActMessage("已处理了报表修改申请！");
		return rst;		
	}	
}
