/*
 * Renders a category and module tree as web tree markup. output() checks and configures the two
 * item sources, then loads a parent-to-child category map and a category-to-module map,
 * system-wide or for one user, plus the user's quick modules if asked. It walks categories
 * depth-first from a start category, building folders and module items into a TreeFolder that
 * WebTree renders. The walk also pulls top menu categories out of the tree and leaves folders
 * collapsed past a module limit. The getters for the init script, quick modules and top menu list
 * reflect only the last output().
 */
package charisma.web.sys.webui.modtree;

import charisma.CategoryFolderSource;
import charisma.CategoryModuleBusi;
import charisma.ModuleTreeSource;
import charisma.QuickModuleBean;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.catmod.data.UserCatModInfo;
import charisma.sysmng.catmod.tblbean.ST_CATEGORY;
import charisma.sysmng.catmod.tblbean.ST_MODULE;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;
import charisma.web.webui.tree.TreeFolder;
import charisma.web.webui.tree.WebTree;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CatModTreeRender implements WebUI {
    private AppSession  session            = null;
    /**
     * Module limit for full expansion; once the running module count passes it, later non-root
     * folders are built but not filled.
     */
    private int         showMaxMods        = 200;

    private HttpServletRequest request     = null;
    private boolean     systemMode         = false;
    private boolean     showQuickMod       = false;
    private boolean     openFirstFolder    = false;
    private boolean     useTextLink        = true;
    private String      userID             = null;
    private String      treeResPath        = null;
    private String      linkTarget         = "";
    private String      linkProvider       = null;
    private String      subTreeURL         = null;
    private boolean     filterTopMenu      = false;
    private int         startCatID         = 0;
    private boolean     filterBlankFld     = false;
    private int         treeID             = -1;
    /**
     * Keyed by Integer category ID: catGrpMap gives the child categories (key -1 holds the
     * top-level ones), and modGrpMap gives a category's modules.
     */
    private Map         catGrpMap          = null;
    private Map         modGrpMap          = null;
    private List        quickModList       = null;
    private int			outputType			= 1;
    
    private CategoryFolderSource catFolder      = null;
    private ModuleTreeSource    modItem         = null;
    private List        topMenuCatList     = null;
    private String 		initJsTags		= "";
    
    public static final int ROOT_CATID      = 0;
    public static final int DBOP_CATID      = 7;

    /**
     * At most this many top menu categories are pulled out of the tree; later ones are rendered as
     * normal folders.
     */
    private static final int MAX_TOP_MENU_CATS = 20;
    
    public CatModTreeRender(HttpServletRequest request,
                    boolean systemMode, CategoryFolderSource catFolder,
                    ModuleTreeSource modItem, String userID, AppSession session) {
                this.request = request;
                this.systemMode = systemMode;
                this.catFolder = catFolder;
                this.modItem = modItem;
                this.userID = userID;
                this.session = session;
    }

    /**
     * Must run before the walk. It rejects missing sources, normalises a non-empty treeResPath,
     * and gives both sources the request, link target and text-link flag. It creates the top menu
     * list only when filtering is on, the only case in which buildTree uses it.
     */
    private void prepare() throws CharismaException {
		if (catFolder == null) 
		throw new CharismaException(1, 
		"生成模块树时必须提供CatFolder对象!");
		
		if (modItem == null) {
		throw new CharismaException(1, 
		"生成模块树时必须提供ModItem对象!");
		}
		
		if (treeResPath != null && treeResPath.length() > 0) {
    		treeResPath = JspUtil.handleURL(treeResPath);
    	}
		catFolder.setRequest(request);
		catFolder.setLinkTarget(linkTarget);
		catFolder.setUseTextLink(useTextLink);
		modItem.setRequest(request);
		modItem.setLinkTarget(linkTarget);
		modItem.setUseTextLink(useTextLink);
		
		if (filterTopMenu) {
		    topMenuCatList = new ArrayList();
		}
    }
    
    /**
     * A null list adds nothing; modules are inserted in list order.
     */
    private void addModules(TreeFolder fld, List docList) throws CharismaException {
		if (docList == null) return;
		int size = docList.size();
		
		ST_MODULE mod = null;
		for (int i = 0; i < size; i ++) {
		    mod = (ST_MODULE)docList.get(i);
		    fld.insDoc(modItem.buildItem(mod));
		}
    }

    // depth-first walk; once too many modules are shown, deeper folders are left collapsed
    private void buildTree(LinkedList pendingQueue, TreeFolder root) throws CharismaException {
	    CatNode parNode = null;
	    ST_CATEGORY cat = null;
	    Integer catID = null;
	    TreeFolder fld = null;
	    List childList = null;
	    List docList = null;
	    // Starts from the number of entries in catGrpMap compared with showMaxMods, so a large
	    // category map disables expansion from the outset and only the root folder is filled.
	    boolean showAllCats = catGrpMap.size() <= showMaxMods;
	    int modCount = 0;
	    
	    // The LinkedList works as a stack: children are pushed to the front, so a folder's subtree
	    // is finished before its next sibling.
	    while (pendingQueue.size() > 0) {
			parNode = (CatNode)pendingQueue.getFirst();
			fld = parNode.folder;
			cat = parNode.category;
			
			// A top menu category leaves the tree with its whole subtree: no folder is built and
			// its children are never queued.
			if (filterTopMenu && cat.CATID.intValue() != ROOT_CATID 
			    && cat.ISTOPMENU.intValue() == 1 
			    && topMenuCatList.size() < MAX_TOP_MENU_CATS) {
			        this.topMenuCatList.add(cat);
			        pendingQueue.removeFirst();
			        continue;
			}
			
			catID = cat.CATID;
			
			// A node's folder field holds the parent folder. Only the seeded root node has null,
			// and it reuses the already built root folder.
			if (fld != null) {
			    fld = catFolder.buildFolder(cat);
				parNode.folder.insFld(fld);
			} else {//root
			    fld = root;
	        }
			
			pendingQueue.removeFirst();
			
			// A collapsed folder gets no children or modules here and is marked as not showing all
			// of them.
			if (!showAllCats && fld != root) {
			    fld.setShownAllChildren(false);
			    continue;
			}
			
			childList = (List)catGrpMap.get(catID);
			
			if (childList != null) {
			    // Pushing from the last child to the first makes them pop in list order. Category
			    // DBOP_CATID (7) is kept only when SysAppUtil.hasDevelope() returns true.
			    for(int i = childList.size() - 1; i >= 0; i--) {
			        cat = (ST_CATEGORY)childList.get(i);
			      
		            if (cat.CATID.intValue() != DBOP_CATID
			                        || SysAppUtil.hasDevelope()) {
			                pendingQueue.addFirst(new CatNode(fld, cat));
			        }
		
	            }
			}
				
			// Example with showMaxMods 200: folders with 150 and then 60 modules reach 210, so
			// showAllCats turns false. The second folder still gets its 60 modules and its already
			// queued children, but each later non-root folder is left collapsed.
			docList = (List)modGrpMap.get(catID);
			if (docList != null) {
			    modCount += docList.size();
			    if (modCount > showMaxMods) {
			        showAllCats = false;
			    }
			}
			
			addModules(fld, docList);
			fld.setShownAllChildren(true);
		}
    }
    
    /**
     * Returns null when there are no quick modules, so no empty folder is added; each call builds
     * a new folder.
     */
    private TreeFolder buildQuickModFolder() throws CharismaException {
        if (quickModList == null || quickModList.size() == 0) 
            return null;
        
        TreeFolder fld = new TreeFolder("我的快捷模块", 
                        "我的快捷模块", "", "");
        
        ST_MODULE mod = null;
        
        int size = quickModList.size();
        for(int i = 0; i < size; i ++) {
            mod = (ST_MODULE)quickModList.get(i);
            fld.insDoc(modItem.buildItem(mod));
        }
        
        return fld;
    }
    
    public String getInitJsTags() {
		return initJsTags;
	}
    
    public List getQuickModList() {
        return this.quickModList;
    }
    
    public List getTopMenuCatList() {
        return this.topMenuCatList;
    }
    
    /**
     * Call the setters before this; it reads all options and sets initJsTags, quickModList and
     * topMenuCatList along the way.
     */
    public String output() throws CharismaException {        
        prepare();
        
        CategoryModuleBusi loader = new CategoryModuleBusi(session);
        
        if (systemMode) {
            catGrpMap = loader.getSuperCatMap();
            modGrpMap = loader.getModuleGroups();
        } else {
            UserCatModInfo info = loader.getUserCatModInfo(userID);
            catGrpMap = info.getUserCatGrpMap();
            modGrpMap = info.getUserModGrpMap();
        }
        
        if (showQuickMod) {
            QuickModuleBean mgr = new QuickModuleBean(session);
            quickModList = mgr.listQuickMods(userID);
        }
        
        LinkedList pendingQueue = new LinkedList();
        
        List roots = null;
        // For the root start only the first top-level category is used; both failure paths throw
        // code 7.
        if (startCatID == ROOT_CATID) {
            roots = (List)catGrpMap.get(new Integer(-1));
            if (roots == null || roots.size() == 0) {
		        throw new CharismaException(7, 
		                "顶级模块组(代码为-1)信息有误!");
		    }
		    
        } else {
            ST_CATEGORY topCat = loader.getCategory(startCatID);
            if (topCat == null) {
                throw new CharismaException(7,
                                "没有找到标识为" + startCatID + "的模块组信息!");
            }
            
            roots = new ArrayList();
            roots.add(topCat);
        }
		
		ST_CATEGORY root = (ST_CATEGORY)roots.get(0);
        TreeFolder rootFld = catFolder.buildFolder(root);
        
        // The null parent folder marks the root node for buildTree.
        pendingQueue.add(new CatNode(null, 
                        (ST_CATEGORY)roots.get(0)));
        
        // The quick module folder is inserted before the walk, so it precedes the root's category
        // folders.
        if (showQuickMod 
        	&& buildQuickModFolder() != null) {
        	rootFld.insFld(buildQuickModFolder());
        }
		
		buildTree(pendingQueue, rootFld);
		
		// WebTree receives 1 when the first folder should open and -1 otherwise.
		int nOpenFolder = -1;
		
		if (openFirstFolder) {
			nOpenFolder = 1;
		}
		
		WebTree tree = new WebTree(request, useTextLink, nOpenFolder);
		tree.setRootFolder(rootFld);
		tree.setFilterBlankFld(filterBlankFld);
        tree.setTreeID(treeID);
        tree.setTreeResPath(treeResPath);
        tree.setLinkProvider(linkProvider);
        tree.setSubTreeURL(subTreeURL);
        
        String treeTags = tree.output();
        
        // Read after tree.output() so the script matches the markup just rendered.
        this.initJsTags = tree.getInitJsTags();
        
        return treeTags;
    }
    
    public void setFilterBlankFld(boolean f) {
        this.filterBlankFld = f;
    }
    
    public void setFilterTopMenu(boolean f) {
        this.filterTopMenu = f;
    }
    
    public void setLinkProvider(String s) {
	    linkProvider = s;
	} 
	
	public void setLinkTarget(String s) {
	    linkTarget = s;
	}
	
	/**
	 * The action that loads the content of a folder the tree leaves unexpanded.
	 */
	public void setSubTreeURL(String s) {
	    subTreeURL = s;
	}
	
	public void setOpenFirstFolder(boolean b) {
		openFirstFolder = b;
	}
	
	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}
	
	public void setShowMaxMods(int nShowMaxMods) {
		showMaxMods = nShowMaxMods;
	}
    
    public void setShowQuickMod(boolean f) {
        showQuickMod = f;
    }
    
    public void setStartCatID(int n) {
        this.startCatID = n;
    }
    
    public void setTreeID(int treeID) {
	    this.treeID = treeID;
	} 
	
	public void setTreeResPath(String s) {
	    treeResPath = s;
	} 
	
	public void setUseTextLink(boolean useTextLink) {
		this.useTextLink = useTextLink;
	} 
}
