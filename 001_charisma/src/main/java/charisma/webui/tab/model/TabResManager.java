package charisma.webui.tab.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.exception.CharismaException;
import charisma.webui.tab.tblbean.ST_TABFUNC;
import charisma.webui.tab.tblbean.ST_TABJSCSS;
import charisma.webui.tab.tblbean.ST_TABPAGE;
import charisma.webui.tab.tblbean.ST_TABRES;

import java.util.List;

/**
 * 标签页资源操作类
 */
public class TabResManager extends BusiBase {
    
    /**空构造方法**/
    public TabResManager() {
        super();
    }
    
    /**
     * 构造方法
     * 
     * @param session 当前会话对象
     */
    public TabResManager(AppSession session){
        super(session);
    }
    
    /**
     * 根据子系统和标签页ID得到指定TAB页的功能菜单列表。
     * 
     * @param subsys 子系统代码
     * @param tabId 标签页ID
     * @return ST_TABFUNC 标签页功能菜单实体对象List
     * @throws CharismaException 运行期异常
     */
    public List getTabFunList(String subsys, int tabId) throws CharismaException {
        ST_TABFUNC tabfunc = new ST_TABFUNC();
        tabfunc.SUBSYS = subsys;
        // tabId is an int, so TABID is never null; subsys is passed through as given.
        tabfunc.TABID = new Integer(tabId);
        // Filter on SUBSYS and TABID only; menu items come back ordered by DISPNO.
        return newDBOpUtil("sysmng").select(tabfunc, "SUBSYS,TABID", "DISPNO");
    }
    
    /**
     * 根据子系统和标签页ID得到指定TAB页引用的JS/CSS列表。
     * 
     * @param subsys 子系统代码
     * @param tabId 标签页ID
     * @return ST_TABJSCSS 标签页JS/CSS实体对象List
     * @throws CharismaException 运行期异常
     */
    public List getTabJsCssList(String subsys, int tabId) throws CharismaException {
        ST_TABJSCSS tabjscss = new ST_TABJSCSS();
        tabjscss.SUBSYS = subsys;
        tabjscss.TABID = new Integer(tabId);
        // Sorted by JSCSSNO rather than DISPNO, since ST_TABJSCSS has no DISPNO field.
        return newDBOpUtil("sysmng").select(tabjscss, "SUBSYS,TABID", "JSCSSNO");
    }
    
    /**
     * 根据子系统和标签页ID得到指定TAB页的页面列表。
     * 
     * @param subsys 子系统代码
     * @param tabId 标签页ID
     * @return ST_TABPAGE 标签页页面实体对象List
     * @throws CharismaException 运行期异常
     */
    public List getTabPageList(String subsys, int tabId) throws CharismaException {
        ST_TABPAGE tabpage = new ST_TABPAGE();
        tabpage.SUBSYS = subsys;
        tabpage.TABID = new Integer(tabId);
        // Pages sort by DISPNO, not by the TABPAGEID key column.
        return newDBOpUtil("sysmng").select(tabpage, "SUBSYS,TABID", "DISPNO");
    }
    
    /**
     * 根据子系统和标签页ID得到指定标签页资源。
     * 
     * @param subsys 子系统代码
     * @param tabId 标签页ID
     * @return ST_TABRES 标签页资源实体对象
     * @throws CharismaException 运行期异常
     */
    public ST_TABRES getTabRes(String subsys, int tabId) throws CharismaException {
        ST_TABRES tabres = new ST_TABRES();
        tabres.SUBSYS = subsys;
        tabres.TABID = new Integer(tabId);
        // SUBSYS and TABID are the whole key of ST_TABRES, so selectOne targets one row.
        return (ST_TABRES)newDBOpUtil("sysmng").selectOne(tabres);
    }
}
