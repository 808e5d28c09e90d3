/*
 * Turns an export request into a configured exporter. getExporter reads subsystem and report ID
 * from the request and loads the RepInfo. It then evaluates the view permission and builds
 * RepParams from the paging and sub-result filter parameters. Finally it creates the RepHandler
 * chosen by exportType and hands it the report, parameters, file name and export-all flag.
 * setExportType has to be called before getExporter to pick anything other than the default type.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.WebRepConsts;
import charisma.web.report.WebRepKeys;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.util.RepInfoProvider;
import charisma.web.report.util.RepSecurityHelper;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Picks the exporter for the requested export type and prepares it with the report, the paging
 * parameters, the file name and the "export all pages" flag taken from the request.
 * Types (WebRepConsts): 0 template, 1 Excel of the report page, 2 Excel of the data, 3 HTML.
 */
public class ReportExportDispatcher {
    private HttpServletRequest request = null;
    private HttpServletResponse response = null;
    private AppSession session = null;
    /**
     * Must equal one of the four WebRepConsts export constants. Any other value makes getExporter
     * throw CharismaException code 7, and only after the report has been loaded and the parameters
     * built.
     */
    private int exportType = WebRepConsts.REP_EXPORT_EXCEL;

    public ReportExportDispatcher(HttpServletRequest request,
                                  HttpServletResponse response, AppSession session) {
        this.request = request;
        this.response = response;
        this.session = session;
    }

    /**
     * Without a call the report page is exported to Excel.
     */
    public void setExportType(int exportType) {
        this.exportType = exportType;
    }

    /**
     * The request must carry subSys and repID. The user must be allowed to view the report.
     */
    public RepHandler getExporter() throws CharismaException {
        String subSys = RequestUtil.getParamValue(request, WebRepKeys.REP_SUBSYS_KEY);
        String repIDStr = RequestUtil.getParamValue(request, WebRepKeys.REP_REPID_KEY);
        // Both parameters are required, and a missing one aborts with code 5 before any report
        // lookup.
        if (subSys == null || repIDStr == null) {
            throw new CharismaException(5, "导出报表时必须提供"
                + WebRepKeys.REP_SUBSYS_KEY + "及" + WebRepKeys.REP_REPID_KEY + "参数!");
        }
        // A non-numeric repID makes Integer.parseInt throw NumberFormatException rather than
        // CharismaException.
        int repID = Integer.parseInt(repIDStr);
        RepInfo repInfo = new RepInfoProvider(request, session).getRepInfo(subSys, repID);

        // Preview mode is on only when the parameter is exactly "1", and it feeds into the
        // permission evaluation.
        boolean isPreview = "1".equals(RequestUtil.getParamValue(request, WebRepKeys.REP_ISPREVIEW_KEY));
        boolean hasRight = RepSecurityHelper.validateRepPermission(repInfo.getReport(), isPreview, session);

        RepParams repParams = new RepParams();
        // Page number and rows per page are set only when present, so RepParams otherwise keeps
        // its own defaults. Non-numeric values throw NumberFormatException.
        String toPageNo = RequestUtil.getParamValue(request, WebRepKeys.REP_TOPAGENO_KEY);
        if (toPageNo != null) {
            repParams.setPageNo(Integer.parseInt(toPageNo));
        }
        String userPerRows = RequestUtil.getParamValue(request, WebRepKeys.REP_USER_PERROWS_KEY);
        if (userPerRows != null) {
            repParams.setPerRows(Integer.parseInt(userPerRows));
        }
        //针对树形报表的特殊处理（下级子报表的查询条件）
        String subrstFilterCnd = RequestUtil.getParamValue(request, WebRepKeys.REP_SUBRST_FILTERCND_KEY);
        // A sub-result filter also switches the sub-report type to nested. The two settings always
        // go together.
        if (subrstFilterCnd != null) {
            repParams.setSubRstFilterCnd(subrstFilterCnd);
            repParams.setSubRepType(WebRepConsts.SUBREP_TYPE_NESTED);
        }
        repParams.setFramePreview(hasRight);

        RepHandler exporter = null;
        // Every case builds its handler from the same request, response and session. All of them
        // then receive the same settings below.
        switch (exportType) {
            case WebRepConsts.REP_EXPORT_TEMPLATE:
                exporter = new TemplateReportExporter(request, response, session);
                break;
            case WebRepConsts.REP_EXPORT_EXCEL:
                exporter = new ReportExporter(request, response, session);
                break;
            case WebRepConsts.REP_EXPORT_EXCELDATA:
                exporter = new ExcelReportWriter(request, response, session);
                break;
            case WebRepConsts.REP_EXPORT_HTML:
                exporter = new HtmlReportExporter(request, response, session);
                break;
            default:
                throw new CharismaException(7, "不支持的报表导出类型:" + exportType + "!");
        }
        exporter.setRepInfo(repInfo);
        exporter.setRepParams(repParams);
        // Taken from the raw "fileName" parameter, so it is null when that parameter is absent.
        exporter.setText(RequestUtil.getParamValue(request, "fileName"));
        String isExportAll = RequestUtil.getParamValue(request, WebRepKeys.REP_EXPORT_ISALL_KEY);
        // True only for "1" or "true" in any letter case. For example, "TRUE" enables it, while
        // "yes" or a missing parameter leaves it false.
        exporter.setEnabled(isExportAll != null
            && (isExportAll.equals("1") || isExportAll.equalsIgnoreCase("true")));
        return exporter;
    }
}
