/*
 * Builds the HTML table rows for a report's foot area: first one row holding the RepHeadFoot
 * output for the configured foot entries, then one row with the left foot content after
 * RepExpEvaluator has replaced its expressions. The output type and white-space setters must be
 * called before output(), because their values are copied into a new RepHeadFoot on every build.
 * hasContent() reflects only the most recent output() call, so it reads false until output() has
 * run.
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

public class ReportFootUI implements WebUI {
    private int outputType = 1;
    private HttpServletRequest request = null;
    private RepResult repResult = null;
    private AppSession appSession = null;
    private boolean supportWhiteSpace = true;
    /**
     * Whether the last output() wrote any row; reset on every build.
     */
    private boolean hasContent = false;
    public ReportFootUI(HttpServletRequest request,
                          RepResult repResult,
                          AppSession appSession) {
        this.request = request;
        this.repResult = repResult;
        this.appSession = appSession;
    }
    private String buildFootHtml() throws CharismaException{
        RepInfo repInfo = repResult.getRepInfo();
        StringBuffer sb = new StringBuffer();
        // Reset first, so a build that writes no row reports false even if an earlier build wrote
        // rows.
        hasContent = false;
        // The foot entries row is added only when the foot list is non-empty; a null list counts
        // as empty.
        if(repInfo.getRepFootList() != null && repInfo.getRepFootList().size() > 0){
          RepHeadFoot repFoot = new RepHeadFoot(request, repResult, appSession);
          repFoot.setOutputType(this.outputType);
          repFoot.setSupportWhiteSpace(this.supportWhiteSpace);
          repFoot.setDispPos(2);
          sb.append("\n<tr>\n<td>");
          sb.append(repFoot.output());
          sb.append("\n</td>\n</tr>");
          hasContent = true;
        }
        // The left foot content gets its own row, after the foot entries, only when it is set.
        String leftFootDTCont = repInfo.getLFtDTCont();
        if (leftFootDTCont != null && leftFootDTCont.length() > 0) {
          sb.append("\n<tr>\n<td>");
          sb.append("\n").append(RepExpEvaluator.replaceExps(request, repResult,
            leftFootDTCont, new RepExpParams(-1, -1), appSession));
          sb.append("\n</td>\n</tr>");
          hasContent = true;
        }
        return sb.toString();
    }
    public void setSupportWhiteSpace(boolean supportWhiteSpace) {
        this.supportWhiteSpace = supportWhiteSpace;
    }
    public boolean hasContent() {
        return hasContent;
    }
    public String output() throws CharismaException{
        return buildFootHtml();
    }
    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }
}
