/*
 * Lists the summary-report columns already placed under one grid header row as tree items.
 * buildResList parses keyValues as subSys.repID.sumID and gathers the SRCOLID of each
 * header-column record. It then walks the report's full column list, keeping only columns whose ID
 * was gathered, so items follow column-list order. Each item shows "ID:display name" and links to
 * the header-column update page.
 */
package charisma;

import charisma.report.model.SummaryRepResManager;
import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRGRIDHDCOL;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 概述列树
 *
 */
public class SummaryColumnTree  extends ReportTreeBase {

	// 用户会话信息类
	private AppSession session = null;

	/**
	 * 构造函数
	 */
	public SummaryColumnTree(HttpServletRequest request, AppSession session) {
		super(request, session);
		this.session = session;
	}

	public List buildResList(String keyValues) throws CharismaException {
		if(keyValues == null)
			throw new CharismaException(5, "必须给定报表关键值keyValues!");
		List tmpList = StringHelper.splitStr(keyValues, ".");
		// Three dot-separated parts are required, as in "console.5.2"; fewer raise error 7, and
		// extra parts are ignored.
		if(tmpList.size() < 3)
			throw new CharismaException(7, "参数keyValues值格式是subSys.repID.sumID!");
		String subSys = (String) tmpList.get(0);
		int repID = Integer.parseInt((String) tmpList.get(1));
		int sumID = Integer.parseInt((String) tmpList.get(2));
		List treeItems = new ArrayList();
		SummaryRepResManager summRepResManager = new SummaryRepResManager(this.session);
		// 已设置的列ID清单
		List hdColList = summRepResManager.getSrGridHdColList(subSys, repID, sumID);
		List repColIDs = new ArrayList();
		for(int i = 0, icount = hdColList.size(); i < icount; i++) {
			ST_SRGRIDHDCOL hdCol = (ST_SRGRIDHDCOL) hdColList.get(i);
			// IDs are matched later with List.contains, that is with equals and a linear scan per
			// column; a duplicate header record adds no extra item.
			repColIDs.add(hdCol.SRCOLID);
		}
		List repColumns = summRepResManager.getSrColList(subSys, repID);
		String contextRoot = JspUtil.getContextRoot();
		for(int i = 0, icount = repColumns.size(); i < icount; i++) {
			ST_SRCOLUMN srCol = (ST_SRCOLUMN) repColumns.get(i);
			// A header entry whose ID is missing from the column list produces no item, because
			// the walk is driven by the column list.
			if(!repColIDs.contains(srCol.SRCOLID))
				continue;
			// 树项K名称
			String itemDesc = JspUtil.htmlFilter(
					new StringBuffer(String.valueOf(srCol.SRCOLID))
					.append(":").append(srCol.DISPNAME).toString());
			// 树项的URL地址
			String itemURL = new StringBuffer(String.valueOf(contextRoot))
				.append("/sysmng.initUpdate.do?subSys=console&updateID=updSrGridHdCol&col_SUBSYS=")
				.append(subSys).append("&col_REPID=")
				.append(repID).append("&col_HDROWID=")
				.append(sumID).append("&col_SRCOLID=")
				.append(srCol.SRCOLID).toString();
			// 加入树项集
			TreeItem treeItem = new TreeItem(itemDesc, "", itemURL, "workspace");
			treeItems.add(treeItem);
		}
		return treeItems;
	}
}
