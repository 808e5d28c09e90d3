/*
 * Lists a report's header and footer entries as tree items. buildResList parses keyValues as
 * subSys.repID and loads the entries through ReportResManager. Each item is labelled with its
 * type's dictionary description and display number, and links to the update page for that entry,
 * opening in the workspace target.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPHDFT;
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
 * 报表表头表尾树
 *
 */
public class RepHdFtTree extends ReportTreeBase {

	// 用户会话信息类
	private AppSession session = null;

	/**
	 * 构造函数
	 */
	public RepHdFtTree(HttpServletRequest request, AppSession session) {
		super(request, session);
		this.session = session;
	}

	public List buildResList(String keyValues) throws CharismaException {
		// A null key raises error 5 and fewer than two dot-separated parts raise error 7; parts
		// beyond the second are ignored, so "console.12.x" still reads repID 12.
		if(keyValues == null)
			throw new CharismaException(5, "必须给定报表关键值keyValues!");
		List tmpList = StringHelper.splitStr(keyValues, ".");
		if(tmpList.size() < 2)
			throw new CharismaException(7, "参数keyValues值格式是subSys.repID!");
		String subSys = (String) tmpList.get(0);
		// A non-numeric repID throws NumberFormatException from parseInt rather than a
		// CharismaException.
		int repID = Integer.parseInt((String) tmpList.get(1));
		List treeItems = new ArrayList();
		ReportResManager repResManager = new ReportResManager(this.session);
		List repHdFts = repResManager.getRepHdFtList(subSys, repID);
		String contextRoot = JspUtil.getContextRoot();
		for(int i = 0, icount = repHdFts.size(); i < icount; i++) {
			ST_REPHDFT repHdFt = (ST_REPHDFT) repHdFts.get(i);
			// The type code is looked up in a sysmng dictionary, with a new DicUtil created for
			// each entry.
			String repHdFtTypeDesc = new DicUtil(this.session).getDicDesc("sysmng",
					73, repHdFt.HDFTTYPE.intValue());
			// 树项K名称
			String itemDesc = JspUtil.htmlFilter(
					new StringBuffer(String.valueOf(repHdFtTypeDesc))
					.append(":").append(repHdFt.DISPNO).toString());
			// 树项的URL地址
			String itemURL = new StringBuffer(String.valueOf(contextRoot))
				.append("/sysmng.initUpdate.do?subSys=console&updateID=updRepHdFt&col_SUBSYS=")
				.append(subSys).append("&col_REPID=")
				.append(repID).append("&col_HDFTTYPE=")
				.append(repHdFt.HDFTTYPE).append("&col_DISPNO=")
				.append(repHdFt.DISPNO).toString();
			// 加入树项集
			TreeItem treeItem = new TreeItem(itemDesc, "", itemURL, "workspace");
			treeItems.add(treeItem);
		}
		return treeItems;
	}
}
