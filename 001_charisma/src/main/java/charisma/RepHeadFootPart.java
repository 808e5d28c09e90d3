/*
 * Renders the report page header as HTML table rows. A non-empty header list becomes one row
 * wrapping the output of RepHeadFoot, which gets this object's output type and whitespace setting.
 * Header content, when present, becomes a second row after its expressions are replaced by
 * RepExpEvaluator. When neither is present, output returns an empty string. Nothing is cached, so
 * each output call rebuilds the rows with the current settings.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.output.RepHeadFoot;
import charisma.web.webui.WebUI;

import javax.servlet.http.HttpServletRequest;

/**
 *  Formats the report page header as table rows
 */
public class RepHeadFootPart implements WebUI
{
    /**
     * Passed unchanged to RepHeadFoot; change it with setOutputType before calling output.
     */
    private int outputType = 1;
    private HttpServletRequest request = null;
    private RepResult result = null;
    private AppSession session = null;
    private boolean supportWhiteSpace = true;

    public RepHeadFootPart(HttpServletRequest request, RepResult result,
                           AppSession session)
    {
        this.request = request;
        this.result = result;
        this.session = session;
    }

    /**
     *  Builds the table rows
     */
    private String buildOutput() throws CharismaException
    {
        RepInfo repInfo = this.result.getRepInfo();
        StringBuffer sb = new StringBuffer();
        //Page header
        if ((repInfo.getRepHeadList() != null) && (repInfo.getRepHeadList().size() > 0))
        {
            RepHeadFoot head = new RepHeadFoot(this.request, this.result, this.session);
            head.setOutputType(this.outputType);
            head.setSupportWhiteSpace(this.supportWhiteSpace);
            head.setDispPos(1);
            sb.append("\n<tr>\n<td>");
            sb.append("\n").append(head.output());
            sb.append("\n</td>\n</tr>");
        }
        // Only null is skipped here, so an empty content string still produces an empty row.
        if (repInfo.getLHdDTCont() != null)
        {
            sb.append("\n<tr>\n<td>");
            sb.append("\n").append(RepExpEvaluator.replaceExps(this.request, this.result, 
                                                                              repInfo.getLHdDTCont(), 
                                                                              new RepExpParams(
                                                                                      -1), this.session));
            sb.append("\n</td>\n</tr>");
        }
        return sb.toString();
    }

    public void setSupportWhiteSpace(boolean supportWhiteSpace)
    {
        this.supportWhiteSpace = supportWhiteSpace;
    }

    public String output() throws CharismaException
    {
        return this.buildOutput();
    }

    public void setOutputType(int outputType)
    {
        this.outputType = outputType;
    }

}
