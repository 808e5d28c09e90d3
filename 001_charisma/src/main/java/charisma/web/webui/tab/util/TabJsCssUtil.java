/*
 * Joins the JavaScript and CSS text attached to a TabInfo into one string that can be placed
 * straight into a JSP page. Before joining, each entry is run through embedded-expression
 * filtering against its own subsystem. The class has only static methods, and the private
 * constructor keeps it from being instantiated.
 */
package charisma.web.webui.tab.util;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.exp.WebExpUtil;
import charisma.web.webui.tab.data.TabInfo;
import charisma.webui.tab.tblbean.ST_TABJSCSS;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * tab的JavaScript、CSS的相关操作工具类
 *
 */
public class TabJsCssUtil {

    /**
     * 构造函数
     */
    private TabJsCssUtil() {
        super();
    }

    /**
     * 获取该TabInfo对象对应的，可直接添加到JSP文件中的JavaScript、CSS脚本内容
     *
     * @param request
     *            HttpServletRequest 对象
     * @param tabInfo
     *            TabInfo对象
     * @param session
     *            AppSession对象
     * @return String JavaScript、CSS脚本内容
     * @throws CharismaException
     */
    public static final String getJsCssContent(HttpServletRequest request,
            TabInfo tabInfo, AppSession session) throws CharismaException {
        List jsCssList = tabInfo.getJsCssList();
        // 获取jsCssList的大小
        int size = jsCssList.size();
        // An empty list gives an empty string rather than null, so callers can append the result
        // directly.
        if (size == 0) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < size; i++) {
            // Every list element is cast to ST_TABJSCSS, so any other element type raises
            // ClassCastException.
            ST_TABJSCSS tabJsCss = (ST_TABJSCSS) jsCssList.get(i);
            String text = tabJsCss.JSCSS;
            // 处理表达式
            text = WebExpUtil.filterEmbedExp(request, text, tabJsCss.SUBSYS,
                    session);
            // Entries are joined in list order with no separator between them, so each entry's
            // text must be complete on its own.
            buffer.append(text);
        }

        return buffer.toString();
    }

}
