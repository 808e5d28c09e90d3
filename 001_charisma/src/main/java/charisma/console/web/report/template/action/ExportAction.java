/*
 * Exports the template definitions of one or more reports as a single XML download. perform parses
 * the selected "subSys.reportID" values and sets the download headers. It then calls addReports,
 * which writes a charisma_reports root holding the version, the creation time and one report
 * element per pair, built by addReport. addReport loads the full template through ReportInfoLoader
 * and serialises its beans and bean lists with BeanXmlHelper. perform must set the session field
 * before addReports runs, because addReport reads it for each report.
 */
package charisma.console.web.report.template.action;

import charisma.BeanXmlHelper;
import charisma.ReportInfo;
import charisma.ReportInfoLoader;
import charisma.report.tblbean.ST_REPPRT;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.FormatHelper;
import charisma.sys.util.SysAppUtil;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 用于导出报表模板设计的信息到XML文件。
 * 
 */
public class ExportAction extends AbstractAction {
    /**
     * Holds the session of the current perform call; addReport relies on it having been assigned
     * first.
     */
    private AppSession session = null;

    /**
     * 添加所有需要导出模板的报表
     * 
     * @throws CharismaException
     */
    private void addReports(Document document, String[] subSyses, int[] repIDs) throws CharismaException {
        // A dom4j document accepts only one root element, so this method runs once per document.
        Element reportsElm = document.addElement("charisma_reports");
        reportsElm.addElement("version").addText(SysAppUtil.getVersion());
        reportsElm.addElement("createTime").addText(FormatHelper.formatDate(DateUtil.getCurDate(), "yyyy-MM-dd HH:mm"));
        // subSyses and repIDs are parallel arrays of equal length built by perform. Entry n of
        // each identifies one report, and reports appear in the XML in request order.
        for (int n = 0; n < subSyses.length; n++) {
            addReport(reportsElm, subSyses[n], repIDs[n]);
        }
    }

    /**
     * 将单个报表的模板定义写入XML。
     * 
     * @throws CharismaException
     */
    private void addReport(Element reportsElm, String subSys, int repID) throws CharismaException {
        ReportInfo reportTemplate = ReportInfoLoader.load(subSys, repID, session);
        Element elem = reportsElm.addElement("report");
        // Each report element carries its subSys and repID as its first children, followed by the
        // serialised template.
        elem.addElement("subSys").addText(subSys);
        elem.addElement("repID").addText(String.valueOf(repID));

        // The order of these writes fixes the order of child elements in the export: the main
        // report bean first, then its lists.
        BeanXmlHelper.writeBean(elem, reportTemplate.getReport(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepHdFtList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepGridHdList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepGridHdFieldList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepFieldList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepCndList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepFuncList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepUnitFuncList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepDTList(), true, true);
        ST_REPPRT repPrt = reportTemplate.getRepPrt();
        // The print settings are written only when present; the other unconditional lists are passed
        // as returned.
        if (repPrt != null) {
            BeanXmlHelper.writeBean(elem, repPrt, true, true);
        }
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepSumList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepSumFieldList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepGrpList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepGrpSumList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepGrpSumFieldList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepGrpDTList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getSubRepList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getDBOpResMapList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepChartList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepChartAxisList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepTreeList(), true, true);
        BeanXmlHelper.writeBeans(elem, reportTemplate.getRepTreeExtNodeList(), true, true);
		BeanXmlHelper.writeBeans(elem, reportTemplate.getRepJsCssList(), true, true);
		BeanXmlHelper.writeBeans(elem, reportTemplate.getRepJsEventList(), true, true);
		BeanXmlHelper.writeBeans(elem, reportTemplate.getRepExpList(), true, true);
		BeanXmlHelper.writeBeans(elem, reportTemplate.getRepExportTplList(), true, true);
		BeanXmlHelper.writeBeans(elem, reportTemplate.getRepCheckList(), true, true);
		BeanXmlHelper.writeBeans(elem, reportTemplate.getRepCheckItemList(), true, true);
		BeanXmlHelper.writeBeans(elem, reportTemplate.getRepCndSvrCheckList(), true, true);
		BeanXmlHelper.writeBeans(elem, reportTemplate.getRepScheduleList(), true, true);
        // 如果是交叉报表，将其它与交叉报表相关的表写入到XML中
        ST_CROSSREP crossRep = reportTemplate.getCrossRep();
        // The cross report lists are written only when the cross report itself is non-null.
        if (crossRep != null) {
            BeanXmlHelper.writeBean(elem, crossRep, true, true);
            BeanXmlHelper.writeBeans(elem, reportTemplate.getCrFieldList(), true, true);
            BeanXmlHelper.writeBeans(elem, reportTemplate.getCrSumList(), true, true);
            BeanXmlHelper.writeBeans(elem, reportTemplate.getCrSumFieldList(), true, true);
            BeanXmlHelper.writeBeans(elem, reportTemplate.getCrColGrpList(), true, true);
            BeanXmlHelper.writeBeans(elem, reportTemplate.getCrColSumHdList(), true, true);
            BeanXmlHelper.writeBeans(elem, reportTemplate.getCrGrpList(), true, true);
            BeanXmlHelper.writeBeans(elem, reportTemplate.getCrGrpSumList(), true, true);
            BeanXmlHelper.writeBeans(elem, reportTemplate.getCrGrpSumFieldList(), true, true);
			BeanXmlHelper.writeBeans(elem, reportTemplate.getCrGrpDTList(), true, true);
		}
		
		// 如果是汇总报表，将与汇总报表相关的表写入到XML中
		ST_SUMMARYREP summaryRep = reportTemplate.getSummaryRep();
		// The summary report lists are written only when the summary report itself is non-null.
		if (summaryRep != null) {
			BeanXmlHelper.writeBean(elem, summaryRep, true, true);
			BeanXmlHelper.writeBeans(elem, reportTemplate.getSrRowList(), true, true);
			BeanXmlHelper.writeBeans(elem, reportTemplate.getSrColList(), true, true);
			BeanXmlHelper.writeBeans(elem, reportTemplate.getSrBodyCellList(), true, true);
			BeanXmlHelper.writeBeans(elem, reportTemplate.getSrHdFtList(), true, true);
			BeanXmlHelper.writeBeans(elem, reportTemplate.getSrGridHdList(), true, true);
			BeanXmlHelper.writeBeans(elem, reportTemplate.getSrGridHdColList(), true, true);
		}
	
    }

    public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession as)
            throws CharismaException {
        session = as;
        ActionResult action = new ActionResult();
        String ID = "col_export";
        // Each value of col_export names one report as subSys.reportID, e.g. "sm.12". An empty or
        // absent selection is rejected with error code 7.
        String[] strs = RequestUtil.getParamValues(request, ID);
        if (strs == null || strs.length == 0) throw new CharismaException(7,
                "您没有选择要导出的报表模板!");
        int size = strs.length;
        String[] subSyses = new String[size];
        int[] repIDs = new int[size];
        for (int n = 0; n < strs.length; n++) {
            // A value that does not split into exactly two parts on the dot, such as "sm" or
            // "a.b.c", is rejected with error code 7 naming the bad value. A non-numeric ID part
            // fails in parseInt instead.
            List tmpList = StringHelper.splitStr(strs[n], ".", true, true);
            if (tmpList.size() != 2) throw new CharismaException(7, new StringBuffer("参数").append(
                    ID).append("的值").append(strs[n]).append("的格式不对，应为subSys.reportID!").toString());

            subSyses[n] = (String) tmpList.get(0);
            repIDs[n] = Integer.parseInt((String) tmpList.get(1));
        }

        // The content type and headers are set before getWriter is called and before anything is
        // written. The charset only applies to a writer obtained afterwards, and headers cannot
        // change once the body starts.
        response.setContentType("application/octet-stream;charset=UTF-8");

        // 文件名：report_子系统_报表ID[etc]_导出日期.xml
        String exportName = new StringBuffer("report_").append(subSyses[0]).append("_").append(repIDs[0]).append(
                subSyses.length > 1 ? "etc" : "").append("_").append(
                FormatHelper.formatDate(DateUtil.getCurDate(), "yyyy_MM_dd")).append(".xml").toString();
        response.setHeader("Content-Disposition", new StringBuffer("attachment; filename=").append(exportName).toString());

        Document document = DocumentHelper.createDocument();
        PrintWriter out = null;
        try {
            out = response.getWriter();
            // The whole document is built in memory before any XML is written, so a load failure
            // in addReport throws before output begins.
            addReports(document, subSyses, repIDs);
            // Compact format with newlines on and text trimming off keeps element text exactly as
            // written. The declared encoding matches the UTF-8 charset of the content type.
            OutputFormat format = OutputFormat.createCompactFormat();
            format.setEncoding("UTF-8");
            format.setNewlines(true);
            format.setTrimText(false);
            XMLWriter xmlWriter = new XMLWriter(out, format);
            xmlWriter.write(document);
            xmlWriter.close();
            return action;
        }
        catch (IOException ioe) {
            throw new CharismaException(6, "", ioe);
        }
    }
}
