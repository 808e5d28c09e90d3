/*
 * Produces the HTML for a summary report's head area as one table row containing one cell, and
 * leaves the content itself to SummaryRepHeadFoot. Each output call builds a fresh view from the
 * request, result and session held since construction.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;
import charisma.web.webui.WebUI;

import javax.servlet.http.HttpServletRequest;

/**
 * Renders the summary report's head lines wrapped in a single table row and cell.
 */
public class SummaryWebUI implements WebUI
{

    private int outputType = 1;

    private HttpServletRequest request = null;

    private RepResult result = null;

    private AppSession session = null;

    private SummaryRepData summaryInfo = null;

    public SummaryWebUI(HttpServletRequest request, RepResult result, AppSession session)
    {
        this.request = request;
        this.result = result;
        this.session = session;
        // The result must carry report info; otherwise the constructor throws a
        // NullPointerException.
        this.summaryInfo = result.getRepInfo().getSummaryRepInfo();
    }

    private String buildHtml() throws CharismaException
    {
        SummaryRepHeadFoot view = new SummaryRepHeadFoot(request, result, session);
        view.setOutputType(outputType);
        view.setDispPos(1);

        StringBuffer html = new StringBuffer();
        // Only the tr and td tags are emitted around the view's output, so callers must place this
        // inside a table element.
        html.append("\n<tr>\n<td>");
        html.append("\n").append(view.output());
        html.append("\n</td>\n</tr>");

        return html.toString();
    }

    public String output() throws CharismaException
    {
        return buildHtml();
    }

    public void setOutputType(int outputType)
    {
    }
}
