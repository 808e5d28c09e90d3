package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.common.CSSCrossHelper;
import charisma.web.report.AbstractReportOutput;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;

import javax.servlet.http.HttpServletRequest;

/**
 * 汇总报表（显示方式10）的输出：报表头，汇总表格，报表尾。
 */
public class SummaryReportOutput extends AbstractReportOutput {
  private int outputType = 1;
  private HttpServletRequest request = null;
  private RepResult result = null;
  private AppSession session = null;

  public SummaryReportOutput(HttpServletRequest request, RepResult result,
                             AppSession session) {
    this.request = request;
    this.result = result;
    this.session = session;
  }

  private String buildOutput() throws CharismaException {
    RepInfo repInfo = result.getRepInfo();
    if (repInfo.getSummaryRepInfo() == null) {
      throw new CharismaException(7, "报表" + repInfo.getSubSys() + "."
                                  + repInfo.getRepID() + "中没有汇总报表信息！");
    }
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

    //汇总表格
    SummaryWebUI summaryUI = new SummaryWebUI(request, result, session);
    summaryUI.setOutputType(outputType);
    buf.append(summaryUI.output());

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
