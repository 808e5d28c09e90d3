/*
 * Turns a category record into a tree folder node. The title is the label and its HTML-filtered
 * form is the variable name, the category id becomes the node value, and open and close icons are
 * applied only when non-empty.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.catmod.tblbean.ST_CATEGORY;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;

//建立栏目树的文件夹结点
public class CategoryFolderBuilder extends AbstractTreeBuilder {

	private AppSession session = null;

	public CategoryFolderBuilder(AppSession session) {
		this.session = session;
	}

	public TreeFolder buildFolder(ST_CATEGORY category)	throws CharismaException {
		String url = "";
		String target = "";
		String label = category.CATTITLE;
		TreeFolder folder = null;
		// The URL and target are left empty, so the folder itself links nowhere.
		String varName = JspUtil.htmlFilter(label, false);
		folder = new TreeFolder(varName, label, url, target);
		folder.setValue(String.valueOf(category.CATID));
		// Empty icon strings are skipped, which leaves the folder's own defaults in place.
		if (category.OPENICON != null && category.OPENICON.length() > 0) {
			folder.setOpenIcon(category.OPENICON);
		}
		if (category.CLOSEICON != null && category.CLOSEICON.length() > 0) {
			folder.setCloseIcon(category.CLOSEICON);
		}
		return folder;
	}
}
