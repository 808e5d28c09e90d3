/*
 * Queue entry for the category walk: a category plus the folder its own folder goes into, which is
 * null for the root.
 */
package charisma.web.sys.webui.modtree;

import charisma.sysmng.catmod.tblbean.ST_CATEGORY;
import charisma.web.webui.tree.TreeFolder;

class CatNode {
    TreeFolder folder = null;
    ST_CATEGORY category = null;

    CatNode(TreeFolder folder, ST_CATEGORY category) {
        this.folder = folder;
        this.category = category;
    }
}
