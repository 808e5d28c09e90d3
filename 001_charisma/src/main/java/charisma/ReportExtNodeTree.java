/*
 * Turns the extension nodes of one report tree into tree items for the web UI. The key string
 * "subSys.repID.treeNo" picks the tree, ReportResManager loads its ST_REPTREEEXTNODE rows, and
 * each row becomes a TreeItem. Each item has an HTML-escaped label and a link to the console
 * update form, opened in the "workspace" frame.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPTREEEXTNODE;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ReportExtNodeTree extends ReportTreeBase {
	private AppSession session = null;

	public ReportExtNodeTree(HttpServletRequest request, AppSession session) {
		super(request, session);
		this.session = session;
	}

	/**
	 * 根据keyValues参数返回报表树扩展节点的树项列表。
	 * 
	 * @param keyValues
	 *            子系统ID.报表ID.树编号
	 * @return List
	 * @throws CharismaException
	 */
	public List buildResList(String keyValues) throws CharismaException {
		if (keyValues == null) {
			throw new CharismaException(5,
					"必须给定报表关键值keyValues!");
		}

		// "fin.12.3" yields subSys "fin", repID 12 and treeNo 3. Parts after the third are
		// ignored, and a non-numeric second or third part makes parseInt throw
		// NumberFormatException.
		List keyList = StringHelper.splitStr(keyValues, ".");
		if (keyList.size() < 3) {
			throw new CharismaException(7,
					"参数keyValues值格式是subSys.repID.treeNo!");
		}

		String subSys = (String) keyList.get(0);
		int repID = Integer.parseInt((String) keyList.get(1));
		int treeNo = Integer.parseInt((String) keyList.get(2));

		List treeItemList = new ArrayList();
		ReportResManager resMng = new ReportResManager(session);
		List nodeList = resMng.getRepTreeExtNodeList(subSys, repID, treeNo);
		String contextRoot = JspUtil.getContextRoot();
		for (int i = 0, size = nodeList.size(); i < size; i++) {
			ST_REPTREEEXTNODE extNode = (ST_REPTREEEXTNODE) nodeList.get(i);
			String nodeDesc = "扩展节点:" + extNode.EXTNO;
			// The label is escaped before display.
			nodeDesc = JspUtil.htmlFilter(nodeDesc);
			String targetURL = null;
			// The link carries the full key (subsystem, report, tree and extension number) as col_
			// parameters, which identifies the record to edit.
			targetURL = contextRoot
					+ "/sysmng.initUpdate.do?subSys=console"
					+ "&updateID=updRepTreeExtNode&col_SUBSYS=" + subSys
					+ "&col_REPID=" + repID + "&col_TREENO=" + treeNo
					+ "&col_EXTNO=" + extNode.EXTNO;

			treeItemList.add(new TreeItem(nodeDesc, "", targetURL, "workspace"));
		}

		return treeItemList;
	}

}
