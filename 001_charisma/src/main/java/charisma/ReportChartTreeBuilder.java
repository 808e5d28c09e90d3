/*
 * Builds tree folders for a report's charts from a key of the form subSys.repID. Each chart
 * returned by ReportResManager becomes a folder that links to the chart's update page. Each such
 * folder gets one child folder that links to report 113, filtered to that chart's subsystem,
 * report and chart number. The returned list holds only the top-level chart folders.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPCHART;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ReportChartTreeBuilder extends ReportTreeBase 
{

    /**
     * Session handed to ReportResManager when charts are read; it is the same object passed to the
     * superclass constructor.
     */
    private AppSession session = null;

    public ReportChartTreeBuilder(HttpServletRequest request,
                                  AppSession session) {
        super(request, session);
        this.session = session;
    }
    /**
     * 创建多轴资源树
     */
    public List buildResList(String keyValues) throws
        CharismaException {
        if (keyValues == null) {
            throw new CharismaException(5, "必须给定报表关键值keyValues!");
        }
        // Only the first two dot-separated parts are used, so "fin.12.x" gives subSys "fin" and
        // repID 12; a second part that is not an integer makes parseInt throw
        // NumberFormatException.
        List strList = StringHelper.splitStr(keyValues, ".");
        if (strList.size() < 2) { // keyValues: subSys.repID
            throw new CharismaException(7, "参数keyValues值格式是subSys.repID!");
        }
        String subSys = (String) strList.get(0);
        int repID = Integer.parseInt( (String) strList.get(1));

        List folderList = new ArrayList();
        ReportResManager sm = new ReportResManager(session);
        List chartList = sm.getRepChartList(subSys, repID);
        String ctx = JspUtil.getContextRoot();
        int cnt = chartList.size();
        for (int i = 0; i < cnt; i++) {
            ST_REPCHART chart = (ST_REPCHART) chartList.get(i);
            // The folder text is the chart number and description joined by a colon, for example
            // "2:Monthly", and is passed through JspUtil.htmlFilter because it is shown on the
            // page.
            String txt = JspUtil.htmlFilter(String.valueOf(chart.CHARTNO)
                                           + ":" + chart.CHARTDESC);
            String url = ctx +
                "/sysmng.initUpdate.do?subSys=console&updateID=updRepChart";
            url += "&col_SUBSYS=" + chart.SUBSYS;
            url += "&col_REPID=" + chart.REPID;
            url += "&col_CHARTNO=" + chart.CHARTNO;
            TreeFolder chartFld = new TreeFolder(txt, url,
                                                 "workspace");
            chartFld.setShownAllChildren(true);

            // 增加 多轴资源 子资源文件夹
            url = ctx +
                "/sysmng.report.do?subSys=console&repID=113&isShowCnd=0&selCndID=subsys";
            // The condition values are appended to the URL without encoding, one selCndID and cnd_
            // pair per filter.
            url += "&cnd_subsys=" + subSys;
            url += "&selCndID=repid&cnd_repid=" + repID;
            url += "&selCndID=chartno&cnd_chartno=" + chart.CHARTNO;
            TreeFolder chart_info_fld = new TreeFolder("多轴资源", url,
                "workspace");
            // The child folder's value is "10:" followed by subSys.repID.chartNo, for example
            // "10:fin.12.2".
            chart_info_fld.setValue("10:" +
                                    subSys + "." + repID + "." +
                                    chart.CHARTNO);
            chart_info_fld.setShownAllChildren(false);

            // 设定资源文件夹对应的 子节点
            chartFld.insFld(chart_info_fld);
            folderList.add(chartFld);
        }

        return folderList;
    }
}
