/*
 * Turns the summary-report header and footer definitions of one report into tree items.
 * buildResList splits a key of the form subSys.repID and loads that report's definitions through
 * SummaryRepResManager. It then makes one TreeItem per definition. The label is the dictionary
 * description of the definition's type joined to its display number, and the link opens that
 * definition's update page in the workspace target. The session passed to the constructor is kept
 * for the manager and dictionary lookups.
 */
package charisma;

import charisma.report.model.SummaryRepResManager;
import charisma.report.tblbean.summaryrep.ST_SRHDFT;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DicUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 汇总报表表头表尾树
 */
public class SrHdFtTree extends ReportTreeBase {
	private AppSession session = null;

	public SrHdFtTree(HttpServletRequest request, AppSession session) {
		super(request, session);
		this.session = session;
	}

	/**
	 * keyValues格式为subSys.repID，每个表头表尾一个树项
	 */
	public List buildResList(String keyValues) throws CharismaException {
		if (keyValues == null)
			throw new CharismaException(5, "必须给定报表关键值keyValues!");
		List tmpList = StringHelper.splitStr(keyValues, ".");
		if (tmpList.size() < 2)
			throw new CharismaException(7, "参数keyValues值格式是subSys.repID!");
		String subSys = (String) tmpList.get(0);
		// Only the first two parts of the key are read. A non-numeric second part makes
		// Integer.parseInt throw NumberFormatException rather than a CharismaException.
		int repID = Integer.parseInt((String) tmpList.get(1));
		List treeItems = new ArrayList();
		List srHdFts = new SummaryRepResManager(this.session).getSrHdFtList(subSys, repID);
		String contextRoot = JspUtil.getContextRoot();
		for (int i = 0, n = srHdFts.size(); i < n; i++) {
			ST_SRHDFT srHdFt = (ST_SRHDFT) srHdFts.get(i);
			// A new DicUtil is created for each definition, and the description is looked up by
			// the definition's HDFTTYPE.
			String typeDesc = new DicUtil(this.session).getDicDesc("sysmng",
					73, srHdFt.HDFTTYPE.intValue());
			// String.valueOf prints a null description as the text "null" instead of failing. The
			// label is HTML-filtered, but the URL below is not.
			String itemDesc = JspUtil.htmlFilter(new StringBuffer(String.valueOf(typeDesc))
					.append(":").append(srHdFt.DISPNO).toString());
			// The four col_ parameters are subSys, repID, HDFTTYPE and DISPNO, which together name
			// the one definition row that the update page opens.
			String itemURL = new StringBuffer(String.valueOf(contextRoot))
				.append("/sysmng.initUpdate.do?subSys=console&updateID=updSrHdFt&col_SUBSYS=")
				.append(subSys).append("&col_REPID=")
				.append(repID).append("&col_HDFTTYPE=")
				.append(srHdFt.HDFTTYPE).append("&col_DISPNO=")
				.append(srHdFt.DISPNO).toString();
			treeItems.add(new TreeItem(itemDesc, "", itemURL, "workspace"));
		}
		return treeItems;
	}
}
