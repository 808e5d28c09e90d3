/*
 * Builds a tree leaf for one module record, linking to sysmng.initUpdate.do with
 * updateID=updModule keyed by subsystem and module ID. ModAdminTree and ModAdminSubTree use it as
 * the module theme. Before it goes into the item, the link passes through embedded-expression
 * filtering with the session, then through JspUtil.handleURL.
 */
package charisma.console.web.sysres.catmod.webui;

import charisma.ModuleTreeBase;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.catmod.tblbean.ST_MODULE;
import charisma.web.exp.WebExpUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

public class ModAdminModItem extends ModuleTreeBase {

	/**
	 * The session is kept for the expression filtering in getTreeItem.
	 */
	private AppSession session = null;

	public ModAdminModItem(AppSession session) {
		this.session = session;
	}

	public TreeItem buildItem(ST_MODULE module) throws CharismaException {
		return getTreeItem(module);
	}

	public TreeItem getTreeItem(ST_MODULE module) throws CharismaException {
		StringBuffer sb = new StringBuffer();
		// With SUBSYS "hr" and MODID 12 the query becomes
		// "subSys=console&updateID=updModule&col_SUBSYS=hr&col_MODID=12".
		sb.append(JspUtil.getContextRoot())
				.append("/sysmng.initUpdate.do?subSys=console")
				.append("&updateID=updModule").append("&")
				.append("col_").append("SUBSYS=")
				.append(module.SUBSYS).append("&")
				.append("col_").append("MODID=")
				.append(String.valueOf(module.MODID));

		String urlPoint = sb.toString();
		String target = "content";
		if (urlPoint != null && urlPoint.trim().length() > 0) {
			// Filtering uses the module's own subsystem, and handleURL then works on the filtered
			// result, so this order matters.
			urlPoint = WebExpUtil.filterEmbedExp(request, urlPoint,
					module.SUBSYS, session);
			urlPoint = JspUtil.handleURL(urlPoint);
		}

		// A null or empty MODICON becomes "", so TreeItem never receives null for the icon.
		String icon = "";
		if (module.MODICON != null && !module.MODICON.equals("")) {
			icon = module.MODICON;
		}

		// The label is HTML-escaped; the raw title goes in as the second argument.
		return new TreeItem(JspUtil.htmlFilter(module.MODTITLE),
				module.MODTITLE, icon, urlPoint, target);
	}

}
