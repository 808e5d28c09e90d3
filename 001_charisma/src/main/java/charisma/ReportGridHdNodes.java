/*
 * Builds one folder for each title row of the report keyed "subSys.repID". Each row folder links
 * to the update page for that row and holds exactly one child folder, labelled 标题列. That child
 * opens report 156 with its condition panel hidden, filtered by subsys, repid and the row's
 * HDROWID. The child's value packs subSys.repID.HDROWID after a prefix, in the same dotted style
 * as the keys these builders parse.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPGRIDHD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ReportGridHdNodes extends ReportTreeBase
{
	private AppSession session = null;
    /**
     * 注入request和appSession对象
     */
    public ReportGridHdNodes(HttpServletRequest req, AppSession appSession)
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
		if(arrKey.size() < 2)
			throw new CharismaException(7, "参数keyValues值格式是subSys.repID!");

		String subSys = (String)arrKey.get(0);
		int repID = Integer.parseInt((String)arrKey.get(1));

        List childNodes = new ArrayList();

        ReportResManager m = new ReportResManager(this.session);
        List repGridHdList = m.getRepGridHdList(subSys, repID); //得到报表标题行列表
		String cxt = JspUtil.getContextRoot();

		int fldCounter = repGridHdList.size();
		for(int i = 0; i < fldCounter; i++)
		{
			// Both folders are created fresh on each pass, so no children carry over from one row
			// to the next.
			TreeFolder rowNode = null;
			TreeFolder fldNode = null;

			ST_REPGRIDHD repGridHd = (ST_REPGRIDHD)repGridHdList.get(i);

			// The label shows ROWNO, while the URL keys the row by HDROWID.
			String HdRowExp = "标题行号:" + repGridHd.ROWNO;
			HdRowExp  = JspUtil.htmlFilter(HdRowExp);
			StringBuffer sbUrl = new StringBuffer();
			sbUrl.append(cxt).append("/sysmng.initUpdate.do?subSys=console&updateID=updRepGridHd");
			sbUrl.append("&col_SUBSYS=").append(subSys).append("&col_REPID=").append(repID).append("&col_HDROWID=").append(repGridHd.HDROWID);

			rowNode = new TreeFolder(HdRowExp, sbUrl.toString(), "workspace");
			rowNode.setShownAllChildren(true);

			//标题列节点: 打开按标题行过滤的报表
			HdRowExp = "标题列";
			// A new buffer is needed because the earlier URL string has already been handed to
			// rowNode.
			sbUrl = new StringBuffer();
			sbUrl.append(cxt).append("/sysmng.report.do?subSys=console");
			sbUrl.append("&repID=");
			sbUrl.append(156).append("&isShowCnd=0");
			// selCndID is repeated once per condition, and each one is followed by its cnd_ value.
			sbUrl.append("&selCndID=subsys&cnd_subsys=").append(subSys);
			sbUrl.append("&selCndID=repid&cnd_repid=").append(repID);
			sbUrl.append("&selCndID=hdrowid&cnd_hdrowid=").append(repGridHd.HDROWID);
			fldNode = new TreeFolder(HdRowExp, sbUrl.toString(), "workspace");
			fldNode.setShownAllChildren(false);
			fldNode.setValue("33:" + subSys + "." + repID + "." + repGridHd.HDROWID);
			// The child is attached before the row folder is added, so every returned row folder
			// already holds its 标题列 child.
			rowNode.insFld(fldNode);

			childNodes.add(rowNode);
		}
        return childNodes;
    }
}
