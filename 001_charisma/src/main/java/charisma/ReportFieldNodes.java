/*
 * Builds one leaf tree item for each field of the report keyed "subSys.repID", in the order
 * ReportResManager returns them. Each leaf shows "fieldID:dispName", filtered for HTML, and links
 * to the console update page for that field in the workspace target.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ReportFieldNodes extends ReportTreeBase
{
	private AppSession session = null;
    /**
     * 注入request和appSession对象
     */
    public ReportFieldNodes(HttpServletRequest req, AppSession appSession)
    {
    	super(req, appSession);
    	this.session = appSession;
    }
    /**
     * 构造子节点Item集合
     * @param keyValues 关键值#subSys.repID
     * @throws CharismaException
     */
    public List buildResList(String keyValues) throws CharismaException
    {
        if(keyValues == null)
        	throw new CharismaException(5, "必须给定报表关键值keyValues!");

		List arrKey = StringHelper.splitStr(keyValues, ".");
		// Fewer than two dot-separated segments are rejected; extra segments are ignored.
		if(arrKey.size() < 2)
			throw new CharismaException(7, "参数keyValues值格式是subSys.repID!");

		String subSys = (String)arrKey.get(0);
		// A non-numeric repID throws NumberFormatException from Integer.parseInt.
		int repID = Integer.parseInt((String)arrKey.get(1));

        List childNodes = new ArrayList();

        ReportResManager m = new ReportResManager(this.session);
        List fldList = m.getRepFieldList(subSys, repID); //得到报表字段列表

		String cxt = JspUtil.getContextRoot();

		int fldCounter = fldList.size();
		for(int i = 0; i < fldCounter; i++)
		{
			ST_REPFIELD repFld = (ST_REPFIELD)fldList.get(i);
			
			// Example: FIELDID "3" and DISPNAME "Amount" give "3:Amount".
			String tip = repFld.FIELDID + ":" + repFld.DISPNAME;
			tip  = JspUtil.htmlFilter(tip);
			
			StringBuffer sbUrl = new StringBuffer();
			sbUrl.append(cxt).append("/sysmng.initUpdate.do?subSys=console&updateID=updRepField");
			// These values are taken from the field row itself, not from the parsed key.
			sbUrl.append("&col_SUBSYS=").append(repFld.SUBSYS).append("&col_REPID=").append(repFld.REPID).append("&col_FIELDID=").append(repFld.FIELDID);
			
			TreeItem child = new TreeItem(tip, "", sbUrl.toString(), "workspace");
			childNodes.add(child);
		}
        return childNodes;
    }
}
