/*
 * Builds the navigation tree entries for one cross report identified by a "subSys.repID" key. The
 * first entry is a leaf linking to the report's basic-resource edit page; four folders follow,
 * each linking to a console report that lists one kind of cross resource filtered by the same
 * subsystem and report ID. Items are returned in this fixed order, and an empty list comes back
 * when the report is not found.
 */
package charisma;

import charisma.report.model.CrossRepResManager;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CrossRepTreeBuilder extends ReportTreeBase {
	private AppSession session = null;
	
	public CrossRepTreeBuilder(HttpServletRequest request,
			AppSession appSession) {
		super(request, appSession);
		this.session = appSession;
	}
	
	/**
	 * The key is split on "."; only the first two parts are used, so "FIN.12" gives subSys "FIN"
	 * and repID 12. A non-numeric second part makes Integer.parseInt throw NumberFormatException
	 * rather than a CharismaException.
	 */
	public List buildResList(String keyValue) throws CharismaException {
		if (keyValue == null) {
			throw new CharismaException(5, 
					"必须给定报表关键值keyValues!");
		}
		List keys = StringHelper.splitStr(keyValue, ".");
		if (keys.size() < 2) {
			throw new CharismaException(7, 
					"参数keyValues值格式是subSys.repID!");
		}
		String subSys = (String)keys.get(0);
		int repID = Integer.parseInt((String)keys.get(1));
		List treeItems = new ArrayList();
		CrossRepResManager repMgr = new CrossRepResManager(session);
		ST_CROSSREP crossRep = repMgr.getCrossRep(subSys, repID);
		// An unknown report yields an empty list, not an error, so callers must handle a tree with
		// no children.
		if (crossRep == null) {
			return treeItems;
		}
		String ctxPath = JspUtil.getContextRoot();
		String text = JspUtil.htmlFilter("交叉报表基本资源");
		String url = new StringBuffer(String.valueOf(ctxPath))
				.append("/sysmng.initUpdate.do?subSys=console&updateID=updCrossRep&col_SUBSYS=")
				.append(crossRep.SUBSYS).append("&col_REPID=")
				.append(crossRep.REPID).toString();
		TreeItem leaf = new TreeItem(text, "", url, "workspace");
		treeItems.add(leaf);
		
		url = new StringBuffer(String.valueOf(ctxPath))
			.append("/sysmng.report.do?subSys=console&repID=102&isShowCnd=0&selCndID=subsys&cnd_subsys=")
			.append(subSys).append("&selCndID=repid&cnd_repid=").append(repID).toString();
		TreeFolder folder = new TreeFolder("交叉列资源", url, "workspace");
		// Children are not all shown up front; the value set next carries a numeric prefix plus
		// the same "subSys.repID" key, for whatever later loads this folder's children.
		folder.setShownAllChildren(false);
		folder.setValue("22:" + subSys + "." + repID);
		treeItems.add(folder);
		
		url = new StringBuffer(String.valueOf(ctxPath))
		.append("/sysmng.report.do?subSys=console&repID=103&isShowCnd=0&selCndID=subsys&cnd_subsys=")
		.append(subSys).append("&selCndID=repid&cnd_repid=").append(repID).toString();
		folder = new TreeFolder("交叉汇总资源", url, "workspace");
		folder.setShownAllChildren(false);
		folder.setValue("24:" + subSys + "." + repID);
		treeItems.add(folder);
		
		url = new StringBuffer(String.valueOf(ctxPath))
		.append("/sysmng.report.do?subSys=console&repID=105&isShowCnd=0&selCndID=subsys&cnd_subsys=")
		.append(subSys).append("&selCndID=repid&cnd_repid=").append(repID).toString();
		folder = new TreeFolder("交叉横向分组资源", url, "workspace");
		folder.setShownAllChildren(false);
		folder.setValue("30:" + subSys + "." + repID);
		treeItems.add(folder);
		
		url = new StringBuffer(String.valueOf(ctxPath))
		.append("/sysmng.report.do?subSys=console&repID=106&isShowCnd=0&selCndID=subsys&cnd_subsys=")
		.append(subSys).append("&selCndID=repid&cnd_repid=").append(repID).toString();
		folder = new TreeFolder("交叉分组资源", url, "workspace");
		folder.setShownAllChildren(false);
		folder.setValue("26:" + subSys + "." + repID);
		treeItems.add(folder);
		return treeItems;
	}
}
