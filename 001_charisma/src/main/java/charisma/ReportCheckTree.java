/*
 * Turns the server-side condition checks of one report into tree items. buildResList parses a
 * subSys.repID key and asks ReportResManager for that report's check rows. It then maps each row
 * to a TreeItem that links to the console update form for that row.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPCNDSVRCHECK;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表检查节点树
 */
public class ReportCheckTree extends ReportTreeBase {

    private AppSession session = null;

    public ReportCheckTree(HttpServletRequest p_request, AppSession session) {
        super(p_request, session);
        this.session = session;
    }


    /**
     * 按subSys.repID格式的关键值加载报表条件服务端校验节点
     */
    public List buildResList(String keyValues) throws CharismaException {
        String subSys = null;
        int repId = 0;

        if (keyValues == null) {
            throw new CharismaException(5,
                                      "必须给定报表关键值keyValues!");
        }

        // Example: "console.12" splits into console and 12, giving subSys console and repId 12.
        // Any further parts are ignored, and a non-numeric second part makes Integer.parseInt
        // throw NumberFormatException.
        List kvList = StringHelper.splitStr(keyValues, ".");
        if (kvList.size() < 2) {
            throw new CharismaException(7,
                                      "参数keyValues值格式是subSys.repID!");
        }

        subSys = (String) kvList.get(0);
        repId = Integer.parseInt( (String) kvList.get(1));

        List valueList = new ArrayList();

        List supCndList = new ReportResManager(session).getRepCndSvrCheckList(
                subSys, repId);

        String contextPath = JspUtil.getContextRoot();

        for (int i = 0, miSupCndListSize = supCndList.size();
                         i < miSupCndListSize; i++) {
            ST_REPCNDSVRCHECK supCnd = (ST_REPCNDSVRCHECK) supCndList.get(i);

            // The label shows only the check number and is HTML-filtered before it is used as tree
            // text.
            String text = "序号:" + supCnd.CHECKNO;
            text = JspUtil.htmlFilter(text);

            // The form is addressed by the three key columns, so for subSys console, report 12 and
            // check 3 the query ends with &col_SUBSYS=console&col_REPID=12&col_CHECKNO=3.
            String url = contextPath +
                         "/sysmng.initUpdate.do?subSys=console&updateID=updRepCndSvrCheck";
            url += "&col_SUBSYS=" + supCnd.SUBSYS;
            url += "&col_REPID=" + supCnd.REPID;
            url += "&col_CHECKNO=" + supCnd.CHECKNO;

            TreeItem item = new TreeItem(text, "", url, "workspace");

            valueList.add(item);
        }

        // A report with no checks yields an empty list, not an error.
        return valueList;

    }
}
