/*
 * Builds the HTML for one lazily loaded branch of the category/module tree. output() checks the
 * request parameters, loads the category and module maps through CategoryModuleBusi, and walks the
 * branch depth-first to build TreeFolder nodes and module items. The result is handed to a
 * WebSubTree for rendering. prepare() has to configure the folder and module sources before
 * buildNodes() asks them for nodes. The module counter limits how far the branch is expanded, and
 * folders beyond the limit stay collapsed for a later request.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.catmod.data.UserCatModInfo;
import charisma.sysmng.catmod.tblbean.ST_CATEGORY;
import charisma.sysmng.catmod.tblbean.ST_MODULE;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;
import charisma.web.webui.WebUI;
import charisma.web.webui.tree.TreeFolder;
import charisma.web.webui.tree.WebSubTree;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Renders the content of one category folder of the category/module tree as a sub tree, for a
 * folder the whole tree left unexpanded. The request names the folder (nodeValue, its CATID), the
 * tree (treeID), the left side of the folder's children (childLeftSide) and the last node id in use
 * (maxID). Categories and modules come from the same maps as in CatModTreeRender: the user's, or
 * all of them in systemMode. getInitJsTags holds a value only after output().
 */
public class CatModSubTreeRender implements WebUI {
    private AppSession  session            = null;
    private HttpServletRequest request     = null;
    private boolean     systemMode         = false;
    private String      userID             = null;
    private boolean     useTextLink        = true;
    private boolean     filterTopMenu      = false;
    private boolean     filterBlankFld     = false;
    private String      linkTarget         = "";
    private String      linkProvider       = null;
    private String      treeResPath        = null;
    private int         outputType         = 1;
    private String      initJsTags         = "";

    private CategoryFolderSource catFolder = null;
    private ModuleTreeSource     modItem   = null;

    /**
     * The same limit on shown modules as the default of CatModTreeRender: past it, sub folders
     * are left unexpanded again and load as sub trees of their own.
     */
    private static final int SHOW_MAX_MODS = 200;

    /**
     * Category id that queueChildren() hides unless SysAppUtil.hasDevelope() is true.
     */
    public static final int DBOP_CATID      = 7;

    public CatModSubTreeRender(HttpServletRequest request,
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
     * Both sources are required and get the request, link target and text-link flag before any
     * node is built; a missing source throws code 1.
     */
    private void prepare() throws CharismaException {
        if (catFolder == null) {
            throw new CharismaException(1,
                    "生成模块子树时必须提供CatFolder对象!");
        }

        if (modItem == null) {
            throw new CharismaException(1,
                    "生成模块子树时必须提供ModItem对象!");
        }

        catFolder.setRequest(request);
        catFolder.setLinkTarget(linkTarget);
        catFolder.setUseTextLink(useTextLink);
        modItem.setRequest(request);
        modItem.setLinkTarget(linkTarget);
        modItem.setUseTextLink(useTextLink);
    }

    // queues the sub categories of catID in list order at the front of the queue
    private void queueChildren(LinkedList pendingQueue, TreeFolder parent,
                    Integer catID, Map catGrpMap) throws CharismaException {
        // A category with no entry in the map has no sub categories and queues nothing.
        List childList = (List) catGrpMap.get(catID);
        if (childList == null) {
            return;
        }
        // Walking the list backwards while adding at the front leaves the children in list order
        // at the head of the queue, ahead of the parent's siblings. For children A, B of the root,
        // where A has A1: queue A, B; taking A queues A1, giving A1, B. That is depth-first
        // pre-order.
        for (int i = childList.size() - 1; i >= 0; i--) {
            ST_CATEGORY cat = (ST_CATEGORY) childList.get(i);
            // Category DBOP_CATID (7) is shown only when SysAppUtil.hasDevelope() is true.
            if (cat.CATID.intValue() != DBOP_CATID
                            || SysAppUtil.hasDevelope()) {
                pendingQueue.addFirst(new Object[] {parent, cat});
            }
        }
    }

    /**
     * Returns the nodes below the category: its modules first, then its sub category folders, in
     * the same depth-first order and with the same module limit as the whole tree.
     */
    private List buildNodes(Integer catID, Map catGrpMap, Map modGrpMap)
                    throws CharismaException {
        List nodes = new ArrayList();
        // The first test compares the number of parent entries in the category map with the module
        // limit, so a large category map starts with every folder collapsed.
        boolean showAllCats = catGrpMap.size() <= SHOW_MAX_MODS;
        int modCount = 0;

        // The requested category's own modules are always added in full. Their count only decides
        // whether the folders that follow are expanded.
        List docList = (List) modGrpMap.get(catID);
        if (docList != null) {
            modCount += docList.size();
            if (modCount > SHOW_MAX_MODS) {
                showAllCats = false;
            }
            for (int i = 0; i < docList.size(); i++) {
                nodes.add(modItem.buildItem((ST_MODULE) docList.get(i)));
            }
        }

        LinkedList pendingQueue = new LinkedList();
        queueChildren(pendingQueue, null, catID, catGrpMap);

        // Each entry is {parent folder or null, category}; a null parent marks a direct child of
        // the requested category.
        while (pendingQueue.size() > 0) {
            Object[] entry = (Object[]) pendingQueue.removeFirst();
            TreeFolder parent = (TreeFolder) entry[0];
            ST_CATEGORY cat = (ST_CATEGORY) entry[1];

            // A top-menu category is left out with its whole subtree.
            if (filterTopMenu && cat.ISTOPMENU.intValue() == 1) {
                continue;
            }

            TreeFolder fld = catFolder.buildFolder(cat);
            if (parent == null) {
                nodes.add(fld);
            } else {
                parent.insFld(fld);
            }

            // Once the limit is passed, every later folder is still listed but stays collapsed,
            // without its children or modules.
            if (!showAllCats) {
                fld.setShownAllChildren(false);
                continue;
            }

            queueChildren(pendingQueue, fld, cat.CATID, catGrpMap);

            docList = (List) modGrpMap.get(cat.CATID);
            if (docList != null) {
                modCount += docList.size();
                // The limit is checked after adding, so the folder that crosses it still shows all
                // its modules. Only the folders after it are collapsed.
                if (modCount > SHOW_MAX_MODS) {
                    showAllCats = false;
                }
                for (int i = 0; i < docList.size(); i++) {
                    fld.insDoc(modItem.buildItem((ST_MODULE) docList.get(i)));
                }
            }
            fld.setShownAllChildren(true);
        }

        return nodes;
    }

    public String getInitJsTags() {
        return initJsTags;
    }

    public String output() throws CharismaException {
        prepare();

        // The value is un-escaped with antiHtmlFilter() before it is checked and parsed as the
        // category id; blank throws code 7.
        String nodeValue = RequestUtil.getParamValue(request, "nodeValue");
        nodeValue = JspUtil.antiHtmlFilter(nodeValue);
        if (nodeValue == null || nodeValue.trim().length() == 0) {
            throw new CharismaException(7,
                    "处理模块子树时，未提供nodeValue关键字！");
        }

        String treeIdStr = RequestUtil.getParamValue(request, "treeID");
        if (treeIdStr == null || treeIdStr.equals("")) {
            throw new CharismaException(5,
                    "必须提供参数treeID!");
        }
        // treeID and, below, maxID and nodeValue must be decimal integers, or parsing throws.
        int treeID = Integer.parseInt(treeIdStr);

        Integer catID = new Integer(nodeValue.trim());

        CategoryModuleBusi loader = new CategoryModuleBusi(session);
        Map catGrpMap = null;
        Map modGrpMap = null;
        // System mode uses the complete category and module groupings; otherwise the user's own
        // maps are used, keyed by CATID in the same way.
        if (systemMode) {
            catGrpMap = loader.getSuperCatMap();
            modGrpMap = loader.getModuleGroups();
        } else {
            UserCatModInfo info = loader.getUserCatModInfo(userID);
            catGrpMap = info.getUserCatGrpMap();
            modGrpMap = info.getUserModGrpMap();
        }

        List treeResList = buildNodes(catID, catGrpMap, modGrpMap);

        String leftSide = RequestUtil.getParamValue(request, "childLeftSide");
        if (leftSide == null) {
            leftSide = "";
        }
        leftSide = JspUtil.antiHtmlFilter(leftSide);
        String maxID = RequestUtil.getParamValue(request, "maxID");
        if (maxID == null || maxID.trim().equals("")) {
            maxID = "0";
        }
        // New node ids continue after the ids the page already uses: maxID "37" gives 38, and a
        // missing or blank maxID gives 1.
        int startID = Integer.parseInt(maxID.trim()) + 1;

        WebSubTree subTree = new WebSubTree(request, useTextLink, treeID);
        subTree.setTreeResList(treeResList);
        subTree.setLeftSide(leftSide);
        subTree.setStartID(startID);
        subTree.setFilterBlankFld(filterBlankFld);
        subTree.setOutputType(outputType);
        subTree.setLinkProvider(linkProvider);
        subTree.setTreeResPath(treeResPath);

        String treeTags = subTree.output();

        // Init tags come from the WebSubTree and are only valid after this call.
        this.initJsTags = subTree.getInitJsTags();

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

    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }

    public void setTreeResPath(String s) {
        treeResPath = s;
    }

    public void setUseTextLink(boolean useTextLink) {
        this.useTextLink = useTextLink;
    }
}
