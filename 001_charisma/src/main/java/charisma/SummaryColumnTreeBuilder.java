/*
 * Builds the tree entries for a summary report's statistic columns. buildResList splits keyValues
 * into subsystem and report ID and loads that report's column list. It emits one TreeItem per
 * column in list order, labelled with the HTML-filtered display name. Each item links to the
 * column's update page in the "workspace" target.
 */
package charisma;

import charisma.report.model.SummaryRepResManager;
import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 统计报表维护——字段定义的树构造器
 *
 */
public class SummaryColumnTreeBuilder extends ReportTreeBase {
    /**
     * Session kept here so buildResList can create the SummaryRepResManager with it.
     */
    private AppSession appSession = null;

    /**
     * Constructor
     *
     * @param httpRequest HttpServletRequest
     * @param aappSession AppSession
     */
    public SummaryColumnTreeBuilder(HttpServletRequest httpRequest,
                                    AppSession aappSession) {
        super(httpRequest, aappSession);
        appSession = aappSession;
    }

    /**
     * 取某统计报表的统计字段定义列表
     *
     * @param keyValues String         须提供subSys.repID
     * @throws CharismaException
     * @return List
     */
    public List buildResList(String keyValues) throws CharismaException {
        /* 取子系统和报表ID */
        if (keyValues == null) {
            // A null key string is rejected with code 5.
            throw new CharismaException(5,
                                        "必须给定报表关键值keyValues!");
        }

        // "abc.12" gives subsystem "abc" and report 12; fewer than two parts is rejected with code
        // 7, and any extra parts are ignored.
        List values = StringHelper.splitStr(keyValues, ".");
        if (values.size() < 2) {
            throw new CharismaException(7,
                                        "参数keyValues值格式是subSys.repID!");
        }

        String subSys = (String) values.get(0);
        // A non-integer report part throws NumberFormatException.
        int repID = Integer.parseInt((String) values.get(1));

        List treeItems = new ArrayList();
        SummaryRepResManager srMgr = new SummaryRepResManager(appSession);
        // A report with no columns yields an empty tree list.
        List srColList = srMgr.getSrColList(subSys, repID);
        String contextRoot = JspUtil.getContextRoot();

        int size = srColList.size();
        for (int i = 0; i < size; i++) {
            ST_SRCOLUMN srcol = (ST_SRCOLUMN) srColList.get(i);

            String text = JspUtil.htmlFilter(srcol.DISPNAME);
            String urlPrefix = contextRoot +
                               "/sysmng.initUpdate.do?subSys=console&updateID=updSrColumn";
            // Example: subSys "abc", repID 12, column 7 gives
            // "...&col_SUBSYS=abc&col_REPID=12&col_SRCOLID=7".
            String url = urlPrefix + "&col_SUBSYS=" + subSys + "&col_REPID=" +
                         repID + "&col_SRCOLID=" + srcol.SRCOLID;

            treeItems.add(new TreeItem(text, "", url, "workspace"));
        }

        return treeItems;
    }
}
