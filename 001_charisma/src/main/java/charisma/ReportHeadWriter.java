/*
 * Builds the HTML rows placed above a report body. The first is a header row rendered by
 * RepHeadFoot when the report has head entries. The second holds the dynamic head content after
 * RepExpEvaluator replaces its expressions. Output type and white-space support are set before
 * output() and passed on to RepHeadFoot. Each part is a one-cell table row, so the caller supplies
 * the enclosing table, and with neither part present the result is empty.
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

public class ReportHeadWriter implements WebUI {
  //输出类型，默认为1
  private int outputType = 1;

  private HttpServletRequest request = null;
  private RepResult result = null;
  private AppSession session = null;

  //是否需要支持连续的空格
  private boolean supportWhiteSpace = true;


  public ReportHeadWriter(HttpServletRequest request, RepResult result,
                          AppSession session) {
    this.request = request;
    this.result = result;
    this.session = session;
  }

  private String buildHtml() throws CharismaException {
    RepInfo repInfo = result.getRepInfo();

    StringBuffer sb = new StringBuffer();

    //1.Head
    if (repInfo.getRepHeadList() != null &&
        repInfo.getRepHeadList().size() > 0) {
      RepHeadFoot repHeader = new RepHeadFoot(request, result, session);
      repHeader.setOutputType(outputType);
      repHeader.setSupportWhiteSpace(supportWhiteSpace);
      repHeader.setDispPos(1);
      sb.append("\n<tr>\n<td>");
      sb.append(repHeader.output());
      sb.append("\n</td>\n</tr>");
    }

    //2.表头的动态内容
    if (repInfo.getDHdDTCont() != null) {
      sb.append("\n<tr>\n<td>");
      sb.append("\n");
      sb.append(RepExpEvaluator.replaceExps(request,
                                                        result, repInfo.getDHdDTCont(),
                                                        new RepExpParams( -1), session));
      sb.append("\n</td>\n</tr>");
    }

    return sb.toString();
  }

  public void setSupportWhiteSpace(boolean supportWhiteSpace) {
    this.supportWhiteSpace = supportWhiteSpace;
  }

  /**
   * Builds new HTML on each call, so setters called before it take effect.
   */
  public String output() throws CharismaException {
    return buildHtml();
  }

  public void setOutputType(int outputType) {
    this.outputType = outputType;
  }

}
