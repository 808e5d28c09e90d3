/*
 * Builds the category/module tree HTML for the session's current user. It wires a category
 * provider and a module-item provider, primed with that user's quick modules, into a
 * CatModTreeRender set to text links and the stored output type and tree id. getInitJsTags returns
 * null until output() has run.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.sys.webui.modtree.CatModTreeRender;
import charisma.web.util.JspUtil;

import javax.servlet.http.HttpServletRequest;

public class llIIIIIIlIIlIIII implements TreeUI {

    private AppSession session = null;
    private HttpServletRequest request = null;
    /**
     * Defaults to 1 and is passed to the renderer unchanged.
     */
    private int outputType = 1;
    /**
     * Stays -1 unless setTreeID is called before output().
     */
    private int treeID = -1;
    private String initJsTags = null;

    public llIIIIIIlIIlIIII(HttpServletRequest request, AppSession session) {
        this.request = request;
        this.session = session;
    }

    // init JS tags produced by the last output() call
    public String getInitJsTags() {
        return initJsTags;
    }

    // sets the tree id
    public void setTreeID(int treeID) {
        this.treeID = treeID;
    }

    public String output() throws CharismaException {

        CategoryTreeBuilder catmodProvider = new CategoryTreeBuilder(session);

        ModuleItemBuilder rightsProvider = new ModuleItemBuilder(
            session);
        QuickModuleBean userAuthProvider = new QuickModuleBean(
            session);

        // Quick modules must be set on the item builder before rendering so the renderer's item
        // provider already holds them.
        rightsProvider.setQuickModules(userAuthProvider.listQuickMods(session.getCurUserID()));

        CatModTreeRender catmodTreeRender = new CatModTreeRender(request,
            false, catmodProvider, rightsProvider, session.getCurUserID(),
            session);
        catmodTreeRender.setUseTextLink(true);
        catmodTreeRender.setOutputType(outputType);
        catmodTreeRender.setTreeID(treeID);
        catmodTreeRender.setFilterBlankFld(true);
        catmodTreeRender.setFilterTopMenu(false);
        // unexpanded folders load their content from QModAdminSubTreeAction
        catmodTreeRender.setSubTreeURL(JspUtil.getContextRoot() + "/sysmng.qModAdminSubTree.do");
        String catmodTreeHtml = catmodTreeRender.output();
        // Read only after output(), since the renderer produces these tags while rendering; each
        // call replaces the previous value.
        initJsTags = catmodTreeRender.getInitJsTags();
        return catmodTreeHtml;
    }

    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }
}
