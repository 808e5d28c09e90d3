/*
 * Turns one category record into a tree folder node linked to sysmng.initUpdate.do with
 * updateID=updCategory, opened in the "content" target. ModAdminTree and ModAdminSubTree hand an
 * instance to their renderers as the folder theme.
 */
package charisma.console.web.sysres.catmod.webui;

import charisma.AbstractTreeBuilder;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.catmod.tblbean.ST_CATEGORY;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;

public class ModAdminCatFolder extends AbstractTreeBuilder {

	public ModAdminCatFolder(AppSession session) {

	}

	/**
	 * Delegates straight to getTreeFolder, so both entry points build identical folders.
	 */
	public TreeFolder buildFolder(ST_CATEGORY category) throws CharismaException {
		return getTreeFolder(category);
	}

	public TreeFolder getTreeFolder(ST_CATEGORY category)
			throws CharismaException {
		StringBuffer sb = new StringBuffer();
		// For CATID 7 the link ends in "...&updateID=updCategory&col_CATID=7".
		sb.append(JspUtil.getContextRoot())
				.append("/sysmng.initUpdate.do?subSys=console")
				.append("&updateID=updCategory").append("&")
				.append("col_").append("CATID=").append(String.valueOf(category.CATID));

		String urlPoint = sb.toString();
		String target = "content";
		// The label is HTML-escaped, while the raw title is passed as the second argument.
		String labelText = JspUtil.htmlFilter(category.CATTITLE);
		TreeFolder ft = new TreeFolder(labelText, category.CATTITLE, urlPoint,
				target);
		// The node value carries the category ID; an icon setter is called only when its icon is
		// neither null nor empty.
		ft.setValue(String.valueOf(category.CATID));
		if (category.OPENICON != null && category.OPENICON.length() > 0) {
			ft.setOpenIcon(category.OPENICON);
		}
		if (category.CLOSEICON != null && category.CLOSEICON.length() > 0) {
			ft.setCloseIcon(category.CLOSEICON);
		}

		return ft;
	}

}
