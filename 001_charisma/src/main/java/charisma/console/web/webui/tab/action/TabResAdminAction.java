/*
 * Dispatches the tab resources page on op to TabResAdmin and redirects back to the page for subSys
 * with the returned count. insert packages the tab and its pages as DBOpDatas. update writes only
 * the non-key columns posted under tab_, on the row named by orig_. delete takes a numeric tabID,
 * and any other op raises CharismaException.
 */
package charisma.console.web.webui.tab.action;

import charisma.console.web.util.ResAdminRequest;
import charisma.console.webui.tab.model.TabResAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;
import charisma.webui.tab.tblbean.ST_TABPAGE;
import charisma.webui.tab.tblbean.ST_TABRES;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The tab resources page's operations (op): insert, a tab with its pages (tab_..., tabPage_...);
 * update, the tab's posted columns (tab_...) on the row of its key (orig_...); delete, the tab
 * subSys.tabID with its pages. Back to the page with the count.
 */
public class TabResAdminAction extends AbstractAction {
    public static final String PAGE = "/charisma/console/webui/tab/tabResAdmin.jsp";

    public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession session)
            throws CharismaException {
        String op = RequestUtil.getParamValue(request, "op");
        String subSys = RequestUtil.getParamValue(request, "subSys");
        TabResAdmin admin = new TabResAdmin(session);
        int count;
        if ("insert".equals(op)) {
            count = admin.insertTabAndPages(ResAdminRequest.getDBOpDatas(request, "tab", ST_TABRES.class,
                    "tabPage", ST_TABPAGE.class));
        } else if ("update".equals(op)) {
            // Bound before the orig_ row because getDataProps reads this row's key and property
            // names.
            ST_TABRES tab = (ST_TABRES) ResAdminRequest.getRow(request, "tab", ST_TABRES.class);
            // Example: posting tab_ values for the key columns and one other column passes only
            // that other column as the columns to write; the key comes from orig_.
            count = admin.updateTabRes(tab, (ST_TABRES) ResAdminRequest.getRow(request, "orig", ST_TABRES.class),
                    ResAdminRequest.getDataProps(request, "tab", tab));
        } else if ("delete".equals(op)) {
            count = admin.deleteTabRes(subSys, Integer.parseInt(RequestUtil.getParamValue(request, "tabID")));
        } else {
            throw new CharismaException(7, "标签资源不支持操作" + op + "！");
        }
        return ResAdminRequest.backToPage(PAGE, subSys, "标签资源：" + count + "条记录已保存！");
    }
}
