/*
 * Entity for one page within a tab, with title, URL and JS event. TabResManager.getTabPageList
 * selects by SUBSYS and TABID and sorts by DISPNO.
 */
package charisma.webui.tab.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** 标签页页面表实体类
*/
public class ST_TABPAGE extends TableBean implements Serializable {
	
    /**
     * Here the third key field is the string TABPAGEID, so ordering comes from DISPNO, not the
     * key.
     */
    public String keyProps() {
        return "SUBSYS,TABID,TABPAGEID";
    }

    public String SUBSYS = null;

    public Integer TABID = null;

    public String TABPAGEID = null;

    public String PAGETITLE = null;

    public Integer DISPNO = null;

    public Integer LINKPID = null;

    public String PAGEURL = null;

    public String JSEVENT = null;

    public String REMARK = null;

}
