/*
 * Renders a container report as one HTML table string: a header block from RepHeadUI, then one row
 * holding the container data-table content after its embedded expressions are replaced, then a
 * footer block from ReportFootUI. The constructor stores the request, result and session that all
 * three parts read. setOutputType must be called before output for a non-default type, because the
 * value is copied into the header and footer only while the string is being built.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.common.CSSCrossHelper;
import charisma.web.report.AbstractReportOutput;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import javax.servlet.http.HttpServletRequest;

/**
 * 容器报表（显示方式8）的输出：报表头，容器数据表格的内容，报表尾。
 */
public class ContainerReportOutput extends AbstractReportOutput {
  private int outputType = 1;
  private HttpServletRequest request = null;
  private RepResult result = null;
  private AppSession session = null;

  public ContainerReportOutput(HttpServletRequest request, RepResult result,
                               AppSession session) {
    this.request = request;
    this.result = result;
    this.session = session;
  }

  /**
   * Fails early with error code 7 when the report defines no container data table, so no partial
   * HTML is produced.
   */
  private String buildOutput() throws CharismaException {
    RepInfo repInfo = result.getRepInfo();
    if (repInfo.getContainerDTCont() == null) {
      throw new CharismaException(7, "容器报表必须提供类型为容器的数据表格!");
    }
    // Detected once and handed to both header and footer, so the two parts agree on whitespace
    // handling.
    boolean whiteSpaceSupported = (new CSSCrossHelper(request)).supportsWhiteSpace();

    StringBuffer buf = new StringBuffer();
    buf.append("\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"");
    if (repInfo.getReport().ISMAXWIDTH.intValue() == 1) {
      buf.append(" width=\"100%\"");
    }
    buf.append(">");

    //报表头
    RepHeadUI header = new RepHeadUI(request, result, session);
    header.setOutputType(outputType);
    header.setSupportWhiteSpace(whiteSpaceSupported);
    buf.append(header.output());

    //容器内容
    buf.append("\n<tr>\n<td>");
    buf.append("\n").append(RepExpEvaluator.replaceExps(request, result,
        repInfo.getContainerDTCont(), new RepExpParams(-1), session));
    buf.append("\n</td>\n</tr>");

    //报表尾
    ReportFootUI footer = new ReportFootUI(request, result, session);
    footer.setOutputType(outputType);
    footer.setSupportWhiteSpace(whiteSpaceSupported);
    buf.append(footer.output());

    buf.append("\n</table>");
    return buf.toString();
  }

  public String output() throws CharismaException {
    return buildOutput();
  }

  public void setOutputType(int outputType) {
    this.outputType = outputType;
  }
}
