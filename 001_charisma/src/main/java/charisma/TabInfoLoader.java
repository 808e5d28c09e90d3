/*
 * Assembles a TabInfo for one tab from TabResManager: the tab resource, its page list, its JS/CSS
 * list, and its function entries sorted by display position.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.webui.tab.data.TabInfo;
import charisma.webui.tab.model.TabResManager;
import charisma.webui.tab.tblbean.ST_TABFUNC;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class TabInfoLoader  {

    private HttpServletRequest request = null;
    private AppSession session = null;

    public TabInfoLoader(HttpServletRequest request, AppSession session) {
        this.request = request;
        this.session = session;
    }

    /**
     * 获取选项卡资源信息
     * @param subSys String 子系统号
     * @param tabID int 选项卡号
     * @throws CharismaException
     * @return TabInfo 选项卡信息
     */
    public TabInfo load(String subSys, int tabID) throws
        CharismaException {
        TabInfo tabInfo = new TabInfo();
        tabInfo.setSubSys(subSys);
        tabInfo.setTabID(tabID);
        // A single TabResManager built with the session serves every lookup below.
        TabResManager md = new TabResManager(session);

        tabInfo.setTabRes(md.getTabRes(subSys, tabID));
        tabInfo.setTabPageList(md.getTabPageList(subSys, tabID));

        List tabFuncList = md.getTabFunList(subSys, tabID);
        // The lists start empty, so a position with no entries still gets an empty list rather
        // than null.
        List topMenuFuncList = new ArrayList(0);
        List topFuncList = new ArrayList(0);
        List bottomFuncList = new ArrayList(0);
        List leftFuncList = new ArrayList(0);
        List rightFuncList = new ArrayList(0);
        int cnt = tabFuncList.size();
        // Entries go into one of five lists by DISPPOS 1 to 5, keeping their original order; an
        // entry with any other DISPPOS value is placed in no list.
        for (int i = 0; i < cnt; i++) {
            ST_TABFUNC tabFunc = (ST_TABFUNC) tabFuncList.get(i);
            if (tabFunc.DISPPOS == 1) { // 顶部功能菜单
                topMenuFuncList.add(tabFunc);
            }
            else if (tabFunc.DISPPOS == 2) { // 顶部功能链接
                topFuncList.add(tabFunc);
            }
            else if (tabFunc.DISPPOS == 3) { // 底部功能链接
                bottomFuncList.add(tabFunc);
            }
            else if (tabFunc.DISPPOS == 4) { // 左侧功能链接
                leftFuncList.add(tabFunc);
            }
            else if (tabFunc.DISPPOS == 5) { // 右侧功能链接
                rightFuncList.add(tabFunc);
            }
        }
        tabInfo.setTopMenuFuncList(topMenuFuncList);
        tabInfo.setTopFuncList(topFuncList);
        tabInfo.setBottomFuncList(bottomFuncList);
        tabInfo.setLeftFuncList(leftFuncList);
        tabInfo.setRighFuncList(rightFuncList);

        tabInfo.setJsCssList(md.getTabJsCssList(subSys, tabID));
        return tabInfo;
    }
}
