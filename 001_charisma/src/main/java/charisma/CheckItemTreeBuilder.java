/*
 * Lists the check items of one report check as leaf tree items. buildResList splits keyValues on
 * dots, reads the items through ReportResManager, and links each item to its edit page in the
 * "workspace" target.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPCHECKITEM;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CheckItemTreeBuilder extends ReportTreeBase
{
	private AppSession appSession = null;
	
	public CheckItemTreeBuilder(HttpServletRequest request, AppSession appSession)
	{
		super(request, appSession);
		this.appSession = appSession;		
	}
	
	public List buildResList(String keyValues) throws CharismaException
	{
		if(keyValues == null) 
			throw new CharismaException(5, "必须给定报表关键值keyValues!");
		// The expected form is subSys.repID.checkID. For example, "fin.12.C1" gives subSys "fin",
		// repID 12 and checkID "C1". Parts beyond the third are ignored, and a non-numeric repID
		// makes parseInt throw NumberFormatException.
		List keyValueList = StringHelper.splitStr(keyValues, ".");
		if(keyValueList.size() < 3)
			throw new CharismaException(7, "参数keyValues值格式是subSys.repID.sumID!");
		
		String subSys = (String)keyValueList.get(0);
		int repID = Integer.parseInt((String)keyValueList.get(1));	
		String checkID = (String)keyValueList.get(2);
		
		List items = new ArrayList();
				
		//读取校验项列表...
		List checkItemList = new ReportResManager(appSession).getRepCheckItemList(subSys, repID, checkID);
		
		String curPath = JspUtil.getContextRoot();
		String url = null;
		String title = null;
		for(int i = 0, n = checkItemList.size(); i < n; i++)
		{
			ST_REPCHECKITEM checkItemBean = (ST_REPCHECKITEM)checkItemList.get(i);
			// The title shows the item number, HTML-filtered because it is placed into page
			// markup.
			title = JspUtil.htmlFilter("序号:" + checkItemBean.ITEMNO);		
			url = curPath;
			url += "/sysmng.initUpdate.do?";
			url += "subSys=console&updateID=updRepCheckItem";
			// Each link carries all four key columns, subsystem, report, check and item number, so
			// the edit page can find exactly one item.
			url += "&col_SUBSYS=" + subSys + "&col_REPID=" + repID + "&col_CHECKID=" + checkItemBean.CHECKID + "&col_ITEMNO=" + checkItemBean.ITEMNO;
			
			TreeItem treeItem = new TreeItem(title, "", url, "workspace");
			items.add(treeItem);
		}
		
		return items;
	}
}
