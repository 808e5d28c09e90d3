package charisma;

import charisma.sys.exception.CharismaException;
import charisma.sysmng.catmod.tblbean.ST_CATEGORY;
import charisma.web.webui.tree.TreeFolder;

import javax.servlet.http.HttpServletRequest;

/**
 * subSys and request stay null until their setters are called. enabled defaults to true.
 */
public abstract class AbstractTreeBuilder implements IlllllIlIIIllIII {

    // 子系统编号
    protected String subSys;
    // HttpServletRequest对象
    protected HttpServletRequest request;
    // 是否显示表达式的结果
    protected boolean enabled = true;
    
    public void setSubSys(String subSys) {
        this.subSys = subSys;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract TreeFolder buildFolder(ST_CATEGORY catInfo)
        throws CharismaException;

}
