/*
 * Supplies the navigation tree markup, its init script, the top menu categories and the first
 * usable quick module URL, rendered through CatModTreeRender for the session user. Once a render
 * has happened, each getter returns its stored result. Until then it takes its piece from the
 * ModNavInfo cached in the session, clearing it there so it is served once, and renders only when
 * nothing is cached. Setters that really change a render option discard a previous render and stop
 * output() from reusing the session copy.
 */
package charisma.web.sys.modnav.webui;

import charisma.CategoryFolderBuilder;
import charisma.ModuleTreeItemBuilder;
import charisma.TreeUI;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CompareHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.catmod.tblbean.ST_MODULE;
import charisma.web.exp.WebExpUtil;
import charisma.web.sys.webui.modtree.CatModTreeRender;
import charisma.web.util.JspUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ModNavTree implements TreeUI {
    private AppSession session                   = null;
    private HttpServletRequest request           = null;
    private int outputType                       = 1;
    private int startCatID                       = 0;
    private String treeTags                      = null;
    private String initJsTags                    = null;
    private List topMenuCatList                  = null;
    private int treeID                           = 0;
    private String quickModURL                   = null;
    /**
     * Set only by loadTree; while it is false, the getters consult the session cache before
     * rendering.
     */
    private boolean loaded                       = false;
    private String linkTarget                    = null;
    private String linkProvider                  = null;
    private String treeResPath                   = null;
    /**
     * Cleared by the option setters, and only output() checks it before using the cached tree.
     */
    private boolean sessionCacheUsable = true;
    
    public ModNavTree(HttpServletRequest request, AppSession session) {
        this.request = request;
        this.session = session;
    }
    
    /**
     * Renders with user-level data (systemMode false) for the session's current user and stores
     * every result in fields, so later getters need no new render.
     */
    private void loadTree() throws CharismaException {    
	    CatModTreeRender render = new CatModTreeRender(request,
	                    false, 
			            new CategoryFolderBuilder(session), 
			            new ModuleTreeItemBuilder(session),
	                    session.getCurUserID(), session);
		render.setUseTextLink(true);
		render.setOutputType(outputType);
		render.setOpenFirstFolder(true);
	    render.setStartCatID(startCatID);
	    render.setTreeID(treeID);
        render.setFilterBlankFld(true);
        render.setLinkTarget(linkTarget);
        render.setLinkProvider(linkProvider);
        render.setTreeResPath(treeResPath);
        // unexpanded folders load their content from ModNavSubTreeAction
        render.setSubTreeURL(JspUtil.getContextRoot() + "/sysmng.modNavSubTree.do");
 
	    // Only a tree that starts at the root category (0) splits off the top menu categories and
	    // lists quick modules; a tree starting anywhere else shows neither.
	    if (startCatID == 0) {
	        render.setFilterTopMenu(true);
	        render.setShowQuickMod(true);
	    } else {
	        render.setFilterTopMenu(false);
	        render.setShowQuickMod(false);
	    }
	    
	    render.setFilterBlankFld(true);
        
        treeTags = render.output();
        initJsTags = render.getInitJsTags();
        topMenuCatList = render.getTopMenuCatList();
        
        List modList = render.getQuickModList();
        // Example: quick modules A (TARGET "_blank"), B (TARGET null, script URL) and C (TARGET
        // "workspace", plain URL) give C. If none qualifies, quickModURL keeps its previous value.
        if (modList != null && modList.size() > 0) {
            ST_MODULE mod = null;
            
            // first quick module that opens in the workspace and is not a script
            int size = modList.size();
            for(int i = 0; i < size; i ++) {
                ST_MODULE cur = (ST_MODULE)modList.get(i);
                
                if (cur.TARGET == null || cur.TARGET.equals("workspace")) {
		            if (!JspUtil.isScript(cur.MODURL)) {
		                mod = cur;
		                break;
		            }
		        }
            }
            
            if (mod != null) {
                String param = mod.MODURL;
                // Embedded expressions in the module URL are resolved for the module's subsystem,
                // and the result is passed through JspUtil.handleURL.
                param = JspUtil.handleURL(String.valueOf(WebExpUtil.filterEmbedExp(request, 
                                          param, mod.SUBSYS, session)));
                
                quickModURL = param;
            }
        }
        
        loaded = true;
        sessionCacheUsable = true;
    }
    
    public String getInitJsTags() {
        return initJsTags;
    }
    
    /**
     * loaded stays false after a cache hit, so the first call returns the cached list and a second
     * call finds it already nulled and loads the tree.
     */
    public List getTopMenuCatList() throws CharismaException {
        if (loaded) {
            return topMenuCatList;
        } else {
            ModNavInfo info = (ModNavInfo)request.getSession(true)
            			.getAttribute("sysmngModNavInfo");
            if (info != null) {
                List cachedMenus = info.getTopMenuCatList();
                // Taking the piece out makes the cached copy single-use; the attribute goes away
                // once the other pieces are gone too.
                info.setTopMenuCatList(null);
            
                if (info.isAllNull()) {
		            request.getSession(true).removeAttribute(
				            "sysmngModNavInfo");
		        }
                
                if (cachedMenus != null) {
                    return cachedMenus;
                }
            } 
        }
        
        loadTree();
        
        return topMenuCatList;
    }
    
    /**
     * Same take-once lookup as getTopMenuCatList, here for the quick module URL; a cached null
     * falls through to a render, which may itself leave the URL null.
     */
    public String getTopQuickModURL() throws CharismaException {
        if (loaded) {
            return quickModURL;
        } else {
            ModNavInfo info = (ModNavInfo)request.getSession(true)
            			.getAttribute("sysmngModNavInfo");
            if (info != null) {
                String cachedURL = info.getTopQuickModURL();
                info.setTopQuickModURL(null);
                
                if (info.isAllNull()) {
            		request.getSession(true).removeAttribute(
            				"sysmngModNavInfo");
            	}
                
                if (cachedURL != null) {
                    return cachedURL;
                }
            } 
        }
        
        loadTree();
        
        return quickModURL;
    }
    
    /**
     * Unlike the other getters, this one uses the cache only while sessionCacheUsable holds, so a
     * changed option forces a fresh render. The cached init script is taken along with the tree so
     * that getInitJsTags matches it.
     */
    public String output() throws CharismaException {
        if (loaded) {
            return treeTags;
        } else {
            ModNavInfo info = (ModNavInfo)request.getSession(true)
                    	.getAttribute("sysmngModNavInfo");
            if (info != null && sessionCacheUsable) {
                String cachedTree = info.getTreeTags();
                info.setTreeTags(null);
                // The init script is moved even when no cached tree exists; loadTree then
                // overwrites it.
                initJsTags = info.getInitJsTags();
                info.setInitJsTags(null);
                
                if (info.isAllNull()) {
                	request.getSession(true).removeAttribute(
                			"sysmngModNavInfo");
                }
                
                if (cachedTree != null) {
                    return cachedTree;
                }
            } 
        }
        
        loadTree();
        
        return treeTags;
    }
    
    /**
     * Each option setter compares values with CompareHelper.isEquals and invalidates only on a
     * real change, so setting the same value keeps an existing render.
     */
    public void setLinkProvider(String s) {
	    if (!CompareHelper.isEquals(linkProvider, s)) {
	        linkProvider = s;
	        loaded = false;
	        sessionCacheUsable = false;
	    }
	} 
	
	public void setLinkTarget(String s) {
	    if (!CompareHelper.isEquals(linkTarget, s)) {
	        linkTarget = s;
	        loaded = false;
	        sessionCacheUsable = false;
	    }
	}
    
    /**
     * Unlike the other setters, this one resets neither loaded nor the session cache flag, so a
     * new type takes effect only on the next render.
     */
    public void setOutputType(int i) {
        outputType = i;
    }
    
    public void setStartCatID(int i) {
        if (startCatID != i) {
        	startCatID = i;
        	loaded = false;
        	sessionCacheUsable = false;
        }
    }
    
    public void setTreeID(int i) {
        if (treeID != i) {
        	treeID = i;
        	loaded = false;
        	sessionCacheUsable = false;
        }
    }
    
    public void setTreeResPath(String s) {
        if (!CompareHelper.isEquals(treeResPath, s)) {
            treeResPath = s;
            loaded = false;
            sessionCacheUsable = false;
        }
	} 
}
