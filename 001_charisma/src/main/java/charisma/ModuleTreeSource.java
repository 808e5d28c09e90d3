package charisma;

import charisma.sys.exception.CharismaException;
import charisma.sysmng.catmod.tblbean.ST_MODULE;
import charisma.web.webui.tree.TreeItem;

import javax.servlet.http.HttpServletRequest;

/**
 * Supplies the tree of items for a module. Key values, request and flag configure how buildTree
 * builds it.
 */
public interface ModuleTreeSource
{
    public TreeItem buildTree(ST_MODULE module) throws CharismaException;

    public void setKeyValues(String keyValues);

    public void setRequest(HttpServletRequest request);

    public void setFlag(boolean flag);
}
