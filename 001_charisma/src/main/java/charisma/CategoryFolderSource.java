/*
 * Interface for building the tree folder that represents one category. Render classes first give
 * it the request, link target and text-link setting, then call buildFolder() for each category
 * they show.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.sysmng.catmod.tblbean.ST_CATEGORY;
import charisma.web.webui.tree.TreeFolder;

import javax.servlet.http.HttpServletRequest;

/**
 * Supplies the tree folder for a category. The category/module tree renders set the request, the
 * link target and the text-link flag before they ask for folders; ModuleTreeSource is the module
 * counterpart.
 */
public interface CategoryFolderSource
{
    public TreeFolder buildFolder(ST_CATEGORY category) throws CharismaException;

    public void setRequest(HttpServletRequest request);

    public void setLinkTarget(String linkTarget);

    public void setUseTextLink(boolean useTextLink);
}
