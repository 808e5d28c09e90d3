/*
 * Lists a report's checks as tree folders. buildResList parses keyValues as subSys.repID, reads
 * the checks through ReportResManager, and gives each check a folder that opens its edit page.
 * Under each folder sits a "校验项" child folder that opens a report-187 listing filtered to that
 * check, and carries a value for loading its items.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPCHECK;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表校验公式树
 * keyValues = subSys.repID
 */

public class ReportCheckTreeBuilder extends ReportTreeBase
{
	private AppSession appSession = null;
	
	public ReportCheckTreeBuilder(HttpServletRequest request, AppSession appSession)
	{
		super(request, appSession);
		this.appSession = appSession;
	}
	
	public List buildResList(String keyValues) throws CharismaException
	{
		if(keyValues == null) 
			throw new CharismaException(5, "必须给定报表关键值keyValues!");
		List keyValueList = StringHelper.splitStr(keyValues, ".");
		// Only two parts are needed; extra parts are ignored, and a non-numeric repID makes
		// parseInt throw NumberFormatException.
		if(keyValueList.size() < 2)
			throw new CharismaException(7, "参数keyValues值格式是subSys.repID!");
		
		String subSys = (String)keyValueList.get(0);
		int repID = Integer.parseInt((String)keyValueList.get(1));
		
		List items = new ArrayList();
				
		//读取校验列表...
		List checkList = new ReportResManager(appSession).getRepCheckList(subSys, repID);
		
		String curPath = JspUtil.getContextRoot();
		String url = null;
		String title = null;
		for(int i = 0, n = checkList.size(); i < n; i++)
		{
			ST_REPCHECK checkBean = (ST_REPCHECK)checkList.get(i);
			title = JspUtil.htmlFilter(checkBean.CHECKDESC);		
			url = curPath;
			url += "/sysmng.initUpdate.do?";
			url += "subSys=console&updateID=updRepCheck";
			url += "&col_SUBSYS=" + subSys + "&col_REPID=" + repID + "&col_CHECKID=" + checkBean.CHECKID;
			
			TreeFolder checkFolder = new TreeFolder(title, url, "workspace");
			// The check folder shows all its children, while the item folder below is set not to.
			checkFolder.setShownAllChildren(true);
			
			//校验项明细表
			url = curPath;
			url += "/sysmng.report.do?";
			url += "subSys=console&repID=187&isShowCnd=0";
			// The selCndID parameter repeats once per condition, pairing each name with its cnd_
			// value: subsystem, report and check ID.
			url += "&selCndID=subsys&cnd_subsys=" + subSys + "&selCndID=repid&cnd_repid=" + repID;
			url += "&selCndID=checkid&cnd_checkid=" + checkBean.CHECKID;
			TreeFolder checkItemFolder = new TreeFolder("校验项", url, "workspace");
			checkItemFolder.setShownAllChildren(false);
			// The part after "42:" has the subSys.repID.checkID form that
			// CheckItemTreeBuilder.buildResList parses.
			checkItemFolder.setValue("42:" + subSys + "." + repID + "." + checkBean.CHECKID);
			checkFolder.insFld(checkItemFolder);
			
			items.add(checkFolder);
		}
		
		return items;
	}		

}
