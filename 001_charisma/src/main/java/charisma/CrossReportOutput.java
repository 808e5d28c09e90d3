package charisma;

import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.common.CSSCrossHelper;
import charisma.web.report.AbstractReportOutput;
import charisma.web.report.data.CrossRepInfo;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.output.util.RepOutputUtil;
import charisma.web.util.JspUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 交叉报表（显示方式6）的输出：报表头，交叉表格，报表尾。
 */
public class CrossReportOutput extends AbstractReportOutput {
  private int outputType = 1;
  private HttpServletRequest request = null;
  private RepResult result = null;
  private AppSession session = null;

  public CrossReportOutput(HttpServletRequest request, RepResult result,
                           AppSession session) {
    this.request = request;
    this.result = result;
    this.session = session;
  }

  private String buildOutput() throws CharismaException {
    RepInfo repInfo = result.getRepInfo();
    CrossRepInfo crossRepInfo = repInfo.getCrossRepInfo();
    if (crossRepInfo == null || crossRepInfo.getCrossRep() == null) {
      throw new CharismaException(7, "报表" + repInfo.getSubSys() + "."
                                  + repInfo.getRepID() + "中没有交叉报表信息！");
    }
    ST_CROSSREP crossRep = crossRepInfo.getCrossRep();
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

    //交叉表格
    buf.append("\n<tr>\n<td>");
    String tblStyle = "";
    if (crossRep.TBLSTYLE != null && crossRep.TBLSTYLE.length() > 0) {
      tblStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(request,
          result, crossRep.TBLSTYLE, new RepExpParams(-1), session));
    }
    buf.append("\n<table").append(tblStyle).append(" class=\"repList\"")
        .append(" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"");
    if (repInfo.getReport().ISMAXWIDTH.intValue() == 1) {
      buf.append(" width=\"100%\"");
    }
    buf.append(">");
    if (repInfo.getLGridHdDTCont() != null) {
      buf.append("\n").append(RepOutputUtil.handleGridDTCont(
          RepExpEvaluator.replaceExps(request, result,
                                      repInfo.getLGridHdDTCont(),
                                      new RepExpParams(-1), session)));
    }
    CrossRepHtmlUI crossUI = new CrossRepHtmlUI(request, result, session);
    crossUI.setOutputType(outputType);
    crossUI.setWithGroupSum(crossRepInfo.getCrGrpList() != null
                            && crossRepInfo.getCrGrpList().size() > 0);
    crossUI.setWithSubTotal(crossRepInfo.getCrSumList() != null
                            && crossRepInfo.getCrSumList().size() > 0);
    buf.append(crossUI.output());
    if (repInfo.getLGridFtDTCont() != null) {
      buf.append("\n").append(RepOutputUtil.handleGridDTCont(
          RepExpEvaluator.replaceExps(request, result,
                                      repInfo.getLGridFtDTCont(),
                                      new RepExpParams(-1), session)));
    }
    buf.append("\n</table>");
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
