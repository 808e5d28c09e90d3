/*
 * Wraps a request and application session so that callers can get a TabInfo from a tab name and a
 * starting tab index. Each getTabInfo call builds a new TabInfoLoader from the stored pair and
 * returns what its load gives back, passing on any CharismaException.
 */
package charisma.web.webui.tab.util;

import charisma.TabInfoLoader;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.webui.tab.data.TabInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * TabInfo生成工具类，可通过tab名称，标签页初始索引值，生成对应的TabInfo对象
 *
 */
public class TabInfoProvider {

    /**
     * 构造函数
     *
     * @param request
     *            HttpServletRequest对象
     * @param session
     *            应用会话对象
     */
    public TabInfoProvider(HttpServletRequest request, AppSession session) {
        this.request = request;
        this.session = session;
    }

    /**
     * 根据tab名称，标签页初始索引值，生成对应的TabInfo对象
     *
     * @param tabName
     *            tab名称
     * @param startIndex
     *            标签页初始索引值
     * @return TabInfo对象
     * @throws CharismaException
     */
    public TabInfo getTabInfo(String tabName, int startIndex)
            throws CharismaException {

        // A new loader is built on every call, so nothing loaded is cached between calls on the
        // same provider.
        TabInfoLoader tabInfoProvider = new TabInfoLoader(this.request,this.session);
        return tabInfoProvider.load(tabName, startIndex);
    }

    /**
     * HttpServletRequest对象
     */
    private HttpServletRequest request = null;

    /**
     * AppSession对象
     */
    private AppSession session = null;
}
