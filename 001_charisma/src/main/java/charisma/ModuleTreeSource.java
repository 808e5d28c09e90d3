package charisma;

import charisma.sys.exception.CharismaException;
import charisma.sysmng.catmod.tblbean.ST_MODULE;
import charisma.web.webui.tree.TreeItem;

import javax.servlet.http.HttpServletRequest;

/**
 * Supplies the tree item for a module. The link target, request and text-link flag configure how
 * buildItem builds it.
 */
public interface ModuleTreeSource
{
    public TreeItem buildItem(ST_MODULE module) throws CharismaException;

    public void setLinkTarget(String linkTarget);

    public void setRequest(HttpServletRequest request);

    public void setUseTextLink(boolean useTextLink);
}
