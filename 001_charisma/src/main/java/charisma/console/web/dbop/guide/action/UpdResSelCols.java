/*
 * Creates an update resource record from the columns picked in a guide form, then redirects to the
 * edit screen for that new record. perform fills an ST_UPDRES from request values, sets its type
 * and flag fields to 1, and stores dataCols either as the updatable columns or as the excluded
 * ones. It checks the length of the display-only column list before UpdateResAdmin writes the
 * record. The redirect URL keys the edit screen by the subsystem and resource ID just written.
 */
package charisma.console.web.dbop.guide.action;

import charisma.console.dbop.model.UpdateResAdmin;
import charisma.dbop.tblbean.update.ST_UPDRES;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpdResSelCols extends AbstractAction
{
	public ActionResult perform(HttpServletRequest request,HttpServletResponse response,
		AppSession appSession)throws CharismaException
	{
		ActionResult rst = new ActionResult();
		
		String subSys = RequestUtil.getParamValue(request,"subSys");
		String tblName = RequestUtil.getParamValue(request,"tblName");
		String dataColType = RequestUtil.getParamValue(request,"dataColType");
		String dataCols = RequestUtil.getParamValue(request,"dataCols");
		String dispCols = RequestUtil.getParamValue(request,"dispCols");
		String resID = RequestUtil.getParamValue(request,"resID");		
		
		ST_UPDRES st = new ST_UPDRES();
		st.SUBSYS = subSys;
		st.UPDATEID = resID;
		st.UPDTYPE = new Integer(1);
		st.RESDESC = new StringBuffer("更新").append(tblName).toString();
		st.RESOBJ = tblName;
		st.ISCHKRST = new Integer(1);
		st.ISACTRL = new Integer(1);
		st.ISSYSFMENU = new Integer(1);
		
		// "edit" makes dataCols the updatable columns, and any other value makes them the excluded
		// columns; the other field stays unset.
		if(dataColType.equals("edit"))
			st.UPDCOLS = dataCols;
		else
			st.NOUPDCOLS = dataCols;
			
		st.DISPCOLS = dispCols;
		
		// display-only columns are limited to 255 characters
		if(st.DISPCOLS!=null && st.DISPCOLS.length()>255)
			throw new CharismaException(2,"您设定的只显示列过多，只显示列用于指定只显示但不能更新的列，如果只显示列很多，可以采用报表来实现更新功能！");
		
		new UpdateResAdmin(appSession).insertUpdRes(st);		
		
		rst.setRedirect(true);
		// For subSys=abc and resID=r1 the target is
		// <root>/sysmng.initUpdate.do?subSys=console&updateID=updUpdRes&col_SUBSYS=abc&col_UPDATEID=r1.
		rst.setUrlPath(new StringBuffer(String.valueOf(JspUtil.getContextRoot())).append(
			"/sysmng.initUpdate.do?subSys=console&updateID=updUpdRes").append(
			"&col_SUBSYS=").append(subSys).append(
			"&col_UPDATEID=").append(resID).toString());
		rst.setActMessage("已成功地生成了更新资源，请作相应的调整！");
		
		return rst;
	}
}
