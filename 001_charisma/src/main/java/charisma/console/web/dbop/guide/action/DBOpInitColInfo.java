/*
 * Turns a request's resource object into a table name and forwards to a report that lists column
 * information for that table. perform reads subSys, opType and resObj and rejects the request if
 * any is missing. For op types 2 and 4, findClass loads resObj as a class, perform checks that it
 * extends TableBean, and an instance supplies tableName(). ColInfoManager then maps subSys and the
 * table name to the subsystem holding column info, and request attributes preset the report's ID,
 * its two filter conditions and a hidden condition panel.
 */
package charisma.console.web.dbop.guide.action;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ReflectHelper;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.ColInfoManager;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DBOpInitColInfo extends AbstractAction
{
	public ActionResult perform(HttpServletRequest request,HttpServletResponse response,
		AppSession appSession)throws CharismaException
	{
		ActionResult rst = new ActionResult();
		
		String subSys = RequestUtil.getParamValue(request,"subSys");
		String opType = RequestUtil.getParamValue(request,"opType");
		String resObj = RequestUtil.getParamValue(request,"resObj");
		
		if(subSys==null || opType==null || resObj==null)
			throw new CharismaException(7,"必须提供参数:subSys,opType,resObj!");	
		
		String tblName = resObj;
		// A non-numeric opType throws NumberFormatException here, not a CharismaException.
		int intOpType = Integer.parseInt(opType);
		// for op types 2 and 4 the resource object is a table bean class name
		if(intOpType==2 || intOpType==4)
		{
			Class tblBeanClass = findClass(resObj);
			// Testing null first keeps isAssignableFrom off a missing class, and the type test
			// runs before any instance is created.
			if(tblBeanClass==null || !TableBean.class.isAssignableFrom(tblBeanClass))
				throw new CharismaException(7,"参数resObj必须是表对象类名:"+resObj);
			TableBean tblBean = (TableBean)ReflectHelper.classNewInstance(resObj);
			tblName = tblBean.tableName();
		}
				
		// The subsystem that holds column info can differ from the requested subSys, so the report
		// filters on this value rather than on subSys.
		String colInfoSubSys = new ColInfoManager(appSession).getColInfoSubSys(subSys,tblName);
		
		request.setAttribute("reqp_subSys","console");
		request.setAttribute("reqp_repID","11");
		// The two IDs separated by | pair with the reqp_cnd_subsys and reqp_cnd_tblname attributes
		// set next.
		request.setAttribute("reqp_selCndIDs","subsys|tblname");
		request.setAttribute("reqp_cnd_subsys",colInfoSubSys);
		request.setAttribute("reqp_cnd_tblname",tblName);
		request.setAttribute("reqp_isShowCnd","0");
		
		rst.setUrlPath("sysmng.report.do");	
		
		return rst;
	}
	
	private static Class findClass(String className)
	{
		// The thread's context loader sees the web application's classes; this class's own loader
		// is the fallback when the thread has none.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if(loader==null)
			loader = DBOpInitColInfo.class.getClassLoader();
		try
		{
			// Passing false loads the class without running its static initializers, since it is
			// only being type-checked here.
			return Class.forName(className,false,loader);
		}
		catch(ClassNotFoundException e)
		{
			return null;
		}
	}
}
