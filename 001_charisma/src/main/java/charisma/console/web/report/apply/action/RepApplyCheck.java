/*
 * Records a review decision on a report application. repSubSys, repID and checkRst are all
 * required. A check result of 2 also requires non-empty feedback, while other results pass
 * feedback through as given, which may be null. ReportApplyAdmin.handleReportApply then applies
 * the decision. The result carries only a confirmation message.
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

public class RepApplyCheck extends AbstractAction
{
	public ActionResult perform(HttpServletRequest request,HttpServletResponse response,
		AppSession appSession)throws CharismaException
	{
		String repSubSys = RequestUtil.getParamValue(request,"repSubSys");
		String repID = RequestUtil.getParamValue(request,"repID");
		String checkRstValue = RequestUtil.getParamValue(request,"checkRst");
		String feedBack = RequestUtil.getParamValue(request,"feedBack");
		
		if(repSubSys==null || repID==null || checkRstValue==null)
			throw new CharismaException(7,"审核报表申请时必须提供参数repSubSys、repID及checkRst!");
			
		// A non-numeric checkRst throws NumberFormatException instead of a CharismaException.
		int checkRst = Integer.parseInt(checkRstValue);
		// check result 2 rejects the application and requires feedback
		if(checkRst==2 && (feedBack==null || feedBack.length()==0))
			throw new CharismaException(4,"驳回申请时，必须提供反馈信息!");
		
		// repID is parsed only here, so a bad repID fails after the feedback check has already
		// passed.
		new ReportApplyAdmin(appSession).handleReportApply(repSubSys,Integer.parseInt(repID),checkRst,feedBack);
				
		ActionResult rst = new ActionResult();
		rst.setActMessage("已成功处理完报表申请！");
		return rst;		
	}	
}
