/*
 * Builds tree items that list a report's expressions, each labelled "id:description" and linked to
 * the console action for updating that expression. The report is named by a "subSys.repID" string,
 * and the session is used to load the expression list.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPEXP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Description: 报表表达式树构造器，继承于ReportTreeBase。其用于将报表表达式放在树上显示出来!
 */
public class RepExpTreeBuilder extends ReportTreeBase
{
	private AppSession session = null;
	
	public RepExpTreeBuilder(HttpServletRequest request,AppSession session)
	{
		super(request,session);
		this.session = session;
	}

	
	/**
	 * 获取报表表达式树节点！
	 * @param keyValues String
	 * @return List
	 * @throws CharismaException 
	 */
	public List buildResList(String keyValues) throws CharismaException
	{
		if(keyValues == null){
			throw new CharismaException(5,"必须给定报表关键值keyValues!");
		}
		// Only the first two dot-separated parts are read. For example, "sales.12" gives subsystem
		// sales and report 12; a non-numeric second part throws NumberFormatException.
		List keyValueList = StringHelper.splitStr(keyValues,".");
		if(keyValueList.size() < 2){
			throw new CharismaException(7,"参数keyValues值格式是subSys.repID!");
		}
		
		String subSys = (String)keyValueList.get(0);
		int repID = Integer.parseInt((String)keyValueList.get(1));
		
		List treeItemList = new ArrayList();
					
		//得到报表表达式列表
		ReportResManager repMngr = new ReportResManager(session);			
		List repExpList = repMngr.getRepExpList(subSys,repID);		
		
		String contextRoot =  JspUtil.getContextRoot();
		
		int expCount = repExpList.size();
		for(int i=0;i<expCount;i++){
			ST_REPEXP exp = (ST_REPEXP)repExpList.get(i);
			String label = (exp.EXPID)+":"+exp.EXPDESC;
			label = JspUtil.htmlFilter(label);
			// The key columns SUBSYS, REPID and EXPID are passed as col_ parameters to identify
			// the expression to edit.
			String handleUrl = contextRoot+"/sysmng.initUpdate.do?subSys=console&updateID=updRepExp&col_SUBSYS="
			+subSys+"&col_REPID="+repID+"&col_EXPID="+exp.EXPID;
			treeItemList.add(new TreeItem(label,"",handleUrl,"workspace"));
		}		

		return treeItemList;
	}
	
	
}
