/*
 * Renders a category/module subtree for the current user through CatModSubTreeRender, with
 * ModAdminCatFolder and ModAdminModItem building the nodes. Only output fills initJsTags, so
 * getInitJsTags and _$$4 return null until output has run.
 */
package charisma.console.web.sysres.catmod.webui;

import charisma.CatModSubTreeRender;
import charisma.SubTreeUI;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

import javax.servlet.http.HttpServletRequest;

public class ModAdminSubTree implements SubTreeUI {

	private AppSession session = null;

	private HttpServletRequest request = null;

	/**
	 * Copied into the renderer on each output call, so setOutputType has to run before output to
	 * take effect.
	 */
	private int outputType = 1;
	
	private String initJsTags = null;
	
	public ModAdminSubTree(HttpServletRequest request, AppSession session) {
		this.request = request;
		this.session = session;
	}

	public String _$$4(){
		return getInitJsTags();
	}
	
	public String getInitJsTags(){
		return initJsTags;
	}
	
	public String output() throws CharismaException {
		ModAdminCatFolder folderTheme = new ModAdminCatFolder(session);
		ModAdminModItem moduleTheme = new ModAdminModItem(session);

		CatModSubTreeRender treeRender = new CatModSubTreeRender(request,
				true, folderTheme, moduleTheme, session.getCurUserID(),
				session);
		treeRender.setUseTextLink(true);
		treeRender.setOutputType(outputType);
		// Both filters are switched off here. ModAdminTree turns off only the blank-folder filter
		// and never calls setFilterTopMenu.
		treeRender.setFilterBlankFld(false);
		treeRender.setFilterTopMenu(false);
		
		String ret = treeRender.output();
		// Read only after treeRender.output() returns, and replaced on every call.
		initJsTags = treeRender.getInitJsTags();
		return ret;
	}

	public void setOutputType(int type) {
		outputType = type;
	}
}
