/*
 * Creates an insert resource record from the columns picked in a guide form, then redirects to the
 * edit screen for that new record. perform copies the request values into an ST_INSRES, sets its
 * type and flag fields to 1, and stores dataCols either as the inserted columns or as the excluded
 * ones, depending on dataColType. InsertResAdmin writes the record. The redirect URL keys the edit
 * screen by col_SUBSYS and col_INSERTID, the same pair just written, so that screen opens this
 * record.
 */
package charisma.console.web.dbop.guide.action;

import charisma.console.dbop.model.InsertResAdmin;
import charisma.dbop.tblbean.insert.ST_INSRES;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InsResSelCols extends AbstractAction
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
		
		ST_INSRES st = new ST_INSRES();
		st.SUBSYS = subSys;
		st.INSERTID = resID;
		// The description is the fixed prefix followed by the table name.
		st.RESDESC = new StringBuffer("新增").append(tblName).toString();
		st.INSTYPE = new Integer(1);
		st.RESOBJ = tblName;
		st.ISACTRL = new Integer(1);
		st.ISSYSFMENU = new Integer(1);
		
		// Only one of INSCOLS and NOINSCOLS is filled: "edit" makes dataCols the inserted columns,
		// and any other value makes them the excluded columns.
		if(dataColType.equals("edit"))
			st.INSCOLS = dataCols;
		else
			st.NOINSCOLS = dataCols;
			
		st.DISPCOLS = dispCols;
		
		new InsertResAdmin(appSession).insertInsRes(st);		
		
		rst.setRedirect(true);
		// For subSys=abc and resID=r1 this builds
		// <root>/sysmng.initUpdate.do?subSys=console&updateID=updInsRes&col_SUBSYS=abc&col_INSERTID=r1.
		rst.setUrlPath(new StringBuffer(String.valueOf(JspUtil.getContextRoot())).append(
			"/sysmng.initUpdate.do?subSys=console&updateID=updInsRes").append(
			"&col_SUBSYS=").append(subSys).append(
			"&col_INSERTID=").append(resID).toString());
		rst.setActMessage("已成功地生成了新增资源，请作相应的调整！");
		
		return rst;
	}
}
