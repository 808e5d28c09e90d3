/*
 * Serializable session holder for the four pieces of a rendered navigation tree. ModNavTree reads
 * each piece once and sets it to null. When isAllNull reports that nothing is left, ModNavTree
 * removes the whole session attribute.
 */
package charisma.web.sys.modnav.webui;

import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.List;

public class ModNavInfo extends DataBean implements Serializable {
    private String treeTags = null;
    private String initJsTags = null;
    private List topMenuCatList = null;
    private String topQuickModURL = null;
    
    public ModNavInfo() {

    }
    
    public String getInitJsTags() {
        return initJsTags;
    }
    
    public List getTopMenuCatList() {
        return topMenuCatList;
    }
    
    public String getTopQuickModURL() {
        return topQuickModURL;
    }
    
    public String getTreeTags() {
        return treeTags;
    }
    
    /**
     * True only when all four fields are null; an empty list or empty string still counts as
     * present.
     */
    public boolean isAllNull() {
        return initJsTags == null && topMenuCatList == null 
        	&& topQuickModURL == null && treeTags == null;
    }
    
    public void setInitJsTags(String s) {
        this.initJsTags = s;
    }
    
    public void setTopMenuCatList(List list) {
        this.topMenuCatList = list;
    }
    
    public void setTopQuickModURL(String s) {
        this.topQuickModURL = s;
    }
    
    public void setTreeTags(String s) {
        this.treeTags = s;
    }
}
