/*
 * Renders the top-level category/module tree for the current user through CatModTreeRender, with
 * ModAdminCatFolder and ModAdminModItem building folders and leaves. outputType and treeID are
 * copied into the renderer at output time. initJsTags stays null until output has run.
 */
package charisma.console.web.sysres.catmod.webui;

import charisma.TreeUI;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.sys.webui.modtree.CatModTreeRender;
import charisma.web.util.JspUtil;

import javax.servlet.http.HttpServletRequest;

public class ModAdminTree implements TreeUI {

	private AppSession session = null;

	private HttpServletRequest request = null;

	/**
	 * Both this and treeID are read only inside output, so their setters have to be called before
	 * it.
	 */
	private int outputType = 1;

	/**
	 * When setTreeID is never called, -1 is passed to the renderer unchanged.
	 */
	private int treeID = -1;

	private String initJsTags = null;

	public ModAdminTree(HttpServletRequest request, AppSession session) {
		this.request = request;
		this.session = session;
	}

	public String getInitJsTags() {
		return initJsTags;
	}

	public String output() throws CharismaException {
		ModAdminCatFolder folderTheme = new ModAdminCatFolder(session);
		ModAdminModItem moduleTheme = new ModAdminModItem(session);

		CatModTreeRender treeRender = new CatModTreeRender(request, true,
				folderTheme, moduleTheme, session.getCurUserID(), session);
		treeRender.setUseTextLink(true);
		treeRender.setOutputType(outputType);
		treeRender.setTreeID(treeID);
		// Unlike ModAdminSubTree, this tree leaves setFilterTopMenu uncalled.
		treeRender.setFilterBlankFld(false);
		// unexpanded folders load their content from ModAdminSubTreeAction
		treeRender.setSubTreeURL(JspUtil.getContextRoot() + "/sysmng.modAdminSubTree.do");

		String ret = treeRender.output();
		// The tags are taken after rendering and overwritten on each output call.
		initJsTags = treeRender.getInitJsTags();
		return ret;

	}

	public void setOutputType(int type) {
		outputType = type;
	}

	public void setTreeID(int i) {
		treeID = i;
	}

}
