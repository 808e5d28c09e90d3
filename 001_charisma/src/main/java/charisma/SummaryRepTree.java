/*
 * Builds the console tree nodes for one summary report. buildResList parses the key "subSys.repID"
 * and loads the report through SummaryRepResManager. If the report exists, it returns a fixed
 * list: four leaf TreeItems linking to the report's base record and its row, column and body
 * resource listings, then two TreeFolders for the head/foot and grid head resources. Every entry
 * targets "workspace", and each URL is prefixed with the web context root.
 */
package charisma;

import charisma.report.model.SummaryRepResManager;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * keyValues格式是subSys.repID
 */
public class SummaryRepTree extends ReportTreeBase {

    private AppSession session = null;

    public SummaryRepTree(HttpServletRequest request_a, AppSession session_a) {
        super(request_a, session_a);
        session = session_a;
    }

    /**
     * A null key raises code 5, and a key with fewer than two dot-separated parts raises code 7.
     * Parts after the second are ignored, and a non-numeric second part lets Integer.parseInt
     * throw. Example: "hr.12" gives subSys "hr" and repID 12.
     */
    public List buildResList(String _repID) throws CharismaException {
        if (_repID == null) {
            throw new CharismaException(5,
                    "必须给定报表关键值keyValues!");
        }
        List arr = StringHelper.splitStr(_repID, ".");
        if (arr.size() < 2) {
            throw new CharismaException(7,
                    "参数keyValues值格式是subSys.repID!");
        }
        String subSys = (String) arr.get(0);
        int repID = Integer.parseInt((String) arr.get(1));
        List itemsList = new ArrayList();

        SummaryRepResManager manager = new SummaryRepResManager(session);
        ST_SUMMARYREP sumObj = manager.getSummaryRep(subSys, repID);
        // An unknown report yields an empty list rather than an error.
        if (sumObj == null) {
            return itemsList;
        }

        String contextRoot = JspUtil.getContextRoot();
        // Only this label goes through JspUtil.htmlFilter; the other labels are used as written.
        String itemLabel = JspUtil.htmlFilter("汇总报表基本资源");
        // The base record URL uses SUBSYS and REPID from the loaded row, while the listing URLs
        // below use the parsed key values.
        String itemUrl = new StringBuffer()
                .append(contextRoot)
                .append(
                        "/sysmng.initUpdate.do?subSys=console&updateID=updSummaryRep&col_SUBSYS=")
                .append(sumObj.SUBSYS).append("&col_REPID=").append(
                        sumObj.REPID).toString();
        TreeItem item = new TreeItem(itemLabel, "", itemUrl, "workspace");
        itemsList.add(item);
        // 行资源
        itemLabel = "汇总报表行资源";
        // Each listing URL opens a fixed console report with isShowCnd=0 and filters it by subsys
        // and repid, e.g. ...cnd_subsys=hr&selCndID=repid&cnd_repid=12.
        itemUrl = new StringBuffer()
                .append(contextRoot)
                .append(
                        "/sysmng.report.do?subSys=console&repID=179&isShowCnd=0&selCndID=subsys&cnd_subsys=")
                .append(subSys).append("&selCndID=repid&cnd_repid=").append(
                        repID).toString();
        item = new TreeItem(itemLabel, "", itemUrl, "workspace");
        itemsList.add(item);
        // 列资源
        itemLabel = "汇总报表列资源";
        itemUrl = new StringBuffer()
                .append(contextRoot)
                .append(
                        "/sysmng.report.do?subSys=console&repID=180&isShowCnd=0&selCndID=subsys&cnd_subsys=")
                .append(subSys).append("&selCndID=repid&cnd_repid=").append(
                        repID).toString();
        item = new TreeItem(itemLabel, "", itemUrl, "workspace");
        itemsList.add(item);
        // 表体元素
        itemLabel = "汇总报表表体资源";
        itemUrl = new StringBuffer()
                .append(contextRoot)
                .append(
                        "/sysmng.report.do?subSys=console&repID=181&isShowCnd=0&selCndID=subsys&cnd_subsys=")
                .append(subSys).append("&selCndID=repid&cnd_repid=").append(
                        repID).toString();
        item = new TreeItem(itemLabel, "", itemUrl, "workspace");
        itemsList.add(item);
        // 表头/表尾
        itemLabel = "表头/表尾资源";
        itemUrl = new StringBuffer()
                .append(contextRoot)
                .append(
                        "/sysmng.report.do?subSys=console&repID=182&isShowCnd=0&selCndID=subsys&cnd_subsys=")
                .append(subSys).append("&selCndID=repid&cnd_repid=").append(
                        repID).toString();
        TreeFolder newfolder = new TreeFolder(itemLabel, itemUrl, "workspace");
        newfolder.setShownAllChildren(false);
        // A folder value is a fixed number, a colon and the key, e.g. 38:hr.12. Both folders also
        // pass false to setShownAllChildren.
        String tmpValue = new StringBuffer().append("38").append(
                ":").append(subSys).append(".").append(repID).toString();
        newfolder.setValue(tmpValue);
        itemsList.add(newfolder);

        // 网格表头
        itemLabel = "网格表头资源";
        itemUrl = new StringBuffer()
                .append(contextRoot)
                .append(
                        "/sysmng.report.do?subSys=console&repID=183&isShowCnd=0&selCndID=subsys&cnd_subsys=")
                .append(subSys).append("&selCndID=repid&cnd_repid=").append(
                        repID).toString();
        newfolder = new TreeFolder(itemLabel, itemUrl, "workspace");
        newfolder.setShownAllChildren(false);
        tmpValue = new StringBuffer().append("39").append(":")
                .append(subSys).append(".").append(repID).toString();
        newfolder.setValue(tmpValue);
        itemsList.add(newfolder);

        return itemsList;
    }
}
