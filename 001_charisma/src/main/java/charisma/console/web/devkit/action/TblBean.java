/*
 * Generates table bean source text for one table and the chosen columns, and hands it to the view
 * as the request attribute tblBean. perform takes the column-info subsystem, the first table in
 * selTbls, the comma-separated column list and an optional schema, and passes them to
 * TableBeanGenerator. The returned ActionResult has no URL path or message set here.
 */
package charisma.console.web.devkit.action;

import charisma.TableBeanGenerator;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TblBean extends AbstractAction 
{
	public ActionResult perform(HttpServletRequest request,HttpServletResponse response,
		AppSession appSession)throws CharismaException
	{
		ActionResult rst = new ActionResult();
				
		String subSys = RequestUtil.getParamValue(request,"subSys");
		
		String colInfoSubSys = RequestUtil.getParamValue(request,"colInfoSubSys");
		// A missing or empty colInfoSubSys falls back to the request's subSys.
		if(colInfoSubSys==null || colInfoSubSys.length()==0)
			colInfoSubSys = subSys;
			
		String selTbls = RequestUtil.getParamValue(request,"selTbls");
		List tblList = StringHelper.splitStr(selTbls,",",true,true);
		// Only the first entry is used, so selTbls "A,B" generates a bean for A alone.
		String tblName = (String)tblList.get(0);
		
		String selCols = RequestUtil.getParamValue(request,"selCols");
		List colList = StringHelper.splitStr(selCols,",",true,true);
		
		String selSchema = RequestUtil.getParamValue(request,"selSchema");
		// An empty schema is turned into null, so the generator never receives "" as a schema
		// name.
		if(selSchema!=null && selSchema.equals(""))
			selSchema = null;
		
		TableBeanGenerator bal = new TableBeanGenerator(appSession);
		String tblBean = bal.generateBeanSource(colInfoSubSys,selSchema,tblName,colList,true);
		request.setAttribute("tblBean",tblBean);
		
		return rst;
	}
}
