/*
 * Renders one folder's sub tree of the module tree for the session's current user by configuring a
 * CatModSubTreeRender and calling its output. Call setOutputType before output, and read
 * getInitJsTags only after it, because output copies that value from the render.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * The sub tree of a folder that the module navigation tree (ModNavTree) left unexpanded, for the
 * session's user. Besides the sub tree parameters read by CatModSubTreeRender, the request may give
 * the link provider class (linkProvider) and the tree resource path (resPath) that the tree page
 * uses, so the sub tree links and icons match the whole tree.
 */
public class ModNavSubTree implements SubTreeUI {
    private AppSession session = null;
    private HttpServletRequest request = null;
    /**
     * Handed to the render by output; it stays 1 unless setOutputType changes it.
     */
    private int outputType = 1;
    /**
     * This stays null until output() has run.
     */
    private String initJsTags = null;

    public ModNavSubTree(HttpServletRequest request, AppSession session) {
        this.request = request;
        this.session = session;
    }

    public String getInitJsTags() {
        return initJsTags;
    }

    /**
     * Same folder and item builders and the same text-link and blank-folder settings as
     * ModNavTree, so the sub tree looks like the part of the tree it replaces.
     */
    public String output() throws CharismaException {
        CatModSubTreeRender render = new CatModSubTreeRender(request,
                false,
                new CategoryFolderBuilder(session),
                new ModuleTreeItemBuilder(session),
                session.getCurUserID(), session);
        render.setUseTextLink(true);
        render.setOutputType(outputType);
        render.setFilterTopMenu(false);
        render.setFilterBlankFld(true);
        // Each output call reads these parameters again from the request held since construction.
        render.setLinkProvider(RequestUtil.getParamValue(request, "linkProvider"));
        render.setTreeResPath(RequestUtil.getParamValue(request, "resPath"));

        String treeTags = render.output();
        // The init tags exist only after rendering.
        initJsTags = render.getInitJsTags();
        return treeTags;
    }

    /**
     * Takes effect only on the next output call.
     */
    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }
}
