/*
 * Abstract base for CategoryFolderSource implementations that turn a category record into a tree
 * folder. Subclasses read the protected link target, request and text-link flag, which callers set
 * through the setters before building.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.sysmng.catmod.tblbean.ST_CATEGORY;
import charisma.web.webui.tree.TreeFolder;

import javax.servlet.http.HttpServletRequest;

/**
 * linkTarget and request stay null until their setters are called. useTextLink defaults to true.
 */
public abstract class AbstractTreeBuilder implements CategoryFolderSource {

    // 链接目标
    protected String linkTarget;
    // HttpServletRequest对象
    protected HttpServletRequest request;
    // 是否以文本链接形式显示
    protected boolean useTextLink = true;
    
    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public void setUseTextLink(boolean useTextLink) {
        this.useTextLink = useTextLink;
    }

    /**
     * Subclasses build one folder node per category record, and nothing here checks that the
     * setters ran first.
     */
    public abstract TreeFolder buildFolder(ST_CATEGORY catInfo)
        throws CharismaException;

}
