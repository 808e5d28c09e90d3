/*
 * Assembles report HTML for exporters from three pieces. getHeadHtml fetches the report's JS and
 * CSS markup, and getBodyHtml renders the current result through a ReportOutput from
 * ReportOutputFactory. getPageHtml wraps both in one complete document. setResult can swap the
 * result between calls, so one builder can render several pages while repInfo and the head stay
 * the same.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.ReportOutput;
import charisma.web.report.ReportOutputFactory;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.output.util.RepOutputUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the HTML of one report page for the exporters: the head part with the report's JS and
 * CSS definitions, the body with the report output of the current result, and a whole page that
 * holds the body in the table "repExport".
 */
public class ReportHtmlBuilder {
    /**
     * Id of the table that holds the report body in getPageHtml.
     */
    private static final String EXPORT_TABLE_ID = "repExport";

    private HttpServletRequest request = null;
    private RepInfo repInfo = null;
    private RepResult result = null;
    private AppSession session = null;
    /**
     * When true the report is output read-only, without edit fields.
     */
    private boolean forceNoEdit = false;

    public ReportHtmlBuilder(HttpServletRequest request, RepInfo repInfo,
                             RepResult result, AppSession session) {
        // Delegates with forceNoEdit false, so bodies keep whatever edit setting the result's
        // RepParams already carries.
        this(request, repInfo, result, session, false);
    }

    public ReportHtmlBuilder(HttpServletRequest request, RepInfo repInfo,
                             RepResult result, AppSession session,
                             boolean forceNoEdit) {
        this.request = request;
        this.repInfo = repInfo;
        this.result = result;
        this.session = session;
        this.forceNoEdit = forceNoEdit;
    }

    /**
     * Replaces the result, for example with the next page, so the next getBodyHtml or getPageHtml
     * renders it.
     */
    public void setResult(RepResult result) {
        this.result = result;
    }

    /**
     * The report's JS and CSS definitions marked for loading with the page.
     */
    public String getHeadHtml() throws CharismaException {
        return RepOutputUtil.getJsCssContent(request, repInfo, session);
    }

    /**
     * The report output of the current result, as the report page shows it.
     */
    public String getBodyHtml() throws CharismaException {
        if (forceNoEdit) {
            // The flag is written into the result's RepParams before the output is created, so the
            // output sees it. It is only ever set to true here; with forceNoEdit false, the
            // existing setting is left untouched.
            result.getRepParams().setForceNoEdit(true);
        }
        // A new ReportOutput is created on every call, so each body reflects the result that is
        // current at that moment.
        ReportOutput output = new ReportOutputFactory(session).createReportOutput(request, result);
        return output.output();
    }

    /**
     * A whole HTML document: the head part, then the body inside the table "repExport".
     */
    public String getPageHtml() throws CharismaException {
        StringBuffer sb = new StringBuffer();
        sb.append("<html><head>");
        // The head is built before the body. A CharismaException from either part propagates to
        // the caller, and no document is returned.
        sb.append(getHeadHtml());
        sb.append("</head><body>");
        // Zero border, spacing and padding keep the wrapper table from adding gaps of its own
        // around the report body.
        sb.append("<table id=\"").append(EXPORT_TABLE_ID)
            .append("\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
        sb.append("<tr><td>");
        sb.append(getBodyHtml());
        sb.append("</td></tr></table>");
        sb.append("</body></html>");
        return sb.toString();
    }
}
