/*
 * Constant string keys that name tree values such as subtree tags, the tree id, the node value,
 * the resource path and the link provider. Being interface fields, they are implicitly public
 * static final.
 */
package charisma.web.webui.tree;

/**
 * TreeKeys接口
 */
public interface TreeKeys {

    String SUBTREE_TAGS_KEY = "treetags";

    String SUBTREE_INITJS_TAGS_KEY = "jstags";

    String TREE_ID_KEY = "treeID";

    String NODE_VALUE_KEY = "nodeValue";

    String CHILD_LEFT_SIDE_KEY = "childLeftSide";

    String FOLDER_ID_KEY = "folderID";

    String MAX_ID_KEY = "maxID";

    String RES_PATH_KEY = "resPath";

    String LINK_TARGET_KEY = "linkTarget";

    String LINK_PROVIDER_KEY = "linkProvider";
}
