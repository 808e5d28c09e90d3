/*
 * Renders a cross-tab report as nested HTML tables. The outer table holds the header from
 * RepHeadUI, then an inner table, then the footer from ReportFootUI. The inner table holds the
 * optional grid header data table, the column headings from CrossRepHtmlUI, the body from
 * buildBody and the optional grid footer. The cross-tab result is built on demand before any of
 * this, because header, body and footer all read it from the shared RepResult. buildBody walks the
 * result rows once, interleaving row-group headers, data rows and group footers with summary rows
 * from CrossRepSumHtml at display positions 1 (before) and 2 (after).
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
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

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 交叉报表（显示方式6）的输出：报表头，交叉表格（表头、汇总行、数据行），报表尾。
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
    //交叉分析结果，报表头尾中的表达式也可能用到
    if (result.getCrossRepRst() == null) {
      // Built only when absent, so a result that a caller has already analysed is reused rather
      // than rebuilt.
      new CrossRepBuilder(session).build(request, result);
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

    //交叉表格
    buf.append("\n<tr>\n<td>");
    String tblStyle = "";
    if (crossRep.TBLSTYLE != null && crossRep.TBLSTYLE.length() > 0) {
      // The table style text may hold expressions; they are evaluated against the whole result
      // before the style is appended after "<table".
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
    // The group-sum and subtotal sections are switched on only when the cross-tab info lists at
    // least one group or summary definition.
    crossUI.setWithGroupSum(crossRepInfo.getCrGrpList() != null
                            && crossRepInfo.getCrGrpList().size() > 0);
    crossUI.setWithSubTotal(crossRepInfo.getCrSumList() != null
                            && crossRepInfo.getCrSumList().size() > 0);
    buf.append(crossUI.output());
    buf.append(buildBody(crossRep));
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

  /**
   * 交叉表格的表体：显示位置1的汇总行，数据行，显示位置2的汇总行。
   * 有行分组时，各级分组开始处输出分组头数据表格和显示位置1的分组汇总，结束处（内层在前）输出显示位置2的
   * 分组汇总和分组尾数据表格。
   */
  private String buildBody(ST_CROSSREP crossRep) throws CharismaException {
    StringBuffer buf = new StringBuffer();

    CrossRepSumHtml topSum = new CrossRepSumHtml(request, result, session);
    topSum.setOutputType(outputType);
    topSum.setDispPos(1);
    buf.append(topSum.output());

    ST_CRFIELD[] crFields = result.getCrossRepRst().getCrFields();
    List[] resultLists = result.getCrossRepRst().getResultLists();
    // The row count comes from the first crossing column's list; with no crossing columns the body
    // holds only the two summary blocks.
    int rows = resultLists.length > 0 ? resultLists[0].size() : 0;
    CrossRepDataCell cell = new CrossRepDataCell(request, result, session);
    cell.setOutputType(outputType);
    CrossRepInfo crossRepInfo = result.getRepInfo().getCrossRepInfo();
    boolean[][] grpFlags = result.getCrossRepRst().getRowGrpFlags();
    for (int i = 0; i < rows; i++) {
      for (int g = 0; g < grpFlags.length; g++) {
        // Level g opens a group at row 0 or right after a row flagged as the end of a level-g
        // group, and the scan then finds that group's last row. For example, flags F,T,F,F,T open
        // groups at rows 0 and 2, which end at rows 1 and 4. Headers are emitted from the
        // outermost level inward.
        if (i == 0 || grpFlags[g][i - 1]) {
          int end = i;
          while (!grpFlags[g][end]) {
            end++;
          }
          buf.append(grpPart(crossRepInfo.getCrGrpHdDTContArr()[g], g, end, 1));
        }
      }
      String trStyle = "";
      if (crossRep.DATATRSTYLE != null && crossRep.DATATRSTYLE.length() > 0) {
        // The row style is evaluated per row, with the row index passed in RepExpParams.
        trStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(request,
            result, crossRep.DATATRSTYLE, new RepExpParams(i, -1), session));
      }
      buf.append("\n<tr").append(trStyle).append(" class=\"repList\">");
      for (int j = 0; j < crFields.length; j++) {
        cell.setCell(i, j, 1, 1, 1, "");
        buf.append(cell.output());
      }
      buf.append("\n</tr>");
      // Footers run from the innermost level outward, so a row that closes several groups closes
      // the inner one first.
      for (int g = grpFlags.length - 1; g >= 0; g--) {
        if (grpFlags[g][i]) {
          buf.append(grpPart(crossRepInfo.getCrGrpFtDTContArr()[g], g, i, 2));
        }
      }
    }

    CrossRepSumHtml bottomSum = new CrossRepSumHtml(request, result, session);
    bottomSum.setOutputType(outputType);
    bottomSum.setDispPos(2);
    buf.append(bottomSum.output());
    return buf.toString();
  }

  /**
   * 第g级分组（最后一行为row）在显示位置dispPos的部分：位置1为分组头数据表格和其后的分组汇总，
   * 位置2为分组汇总和其后的分组尾数据表格。
   */
  private String grpPart(String dtCont, int g, int row, int dispPos)
      throws CharismaException {
    String dt = "";
    if (dtCont != null) {
      // Group data-table expressions are evaluated with parameters that CrossRepGroupHelper builds
      // from the row-group flags, the level and the group's last row.
      dt = "\n" + RepOutputUtil.handleGridDTCont(RepExpEvaluator.replaceExps(
          request, result, dtCont, CrossRepGroupHelper.buildGrpParams(
          result.getCrossRepRst().getRowGrpFlags(), g, row, -1), session));
    }
    CrossRepSumHtml grpSum = new CrossRepSumHtml(request, result, session);
    grpSum.setOutputType(outputType);
    grpSum.setDispPos(dispPos);
    grpSum.setGrp(g, row);
    return dispPos == 1 ? dt + grpSum.output() : grpSum.output() + dt;
  }

  public String output() throws CharismaException {
    return buildOutput();
  }

  public void setOutputType(int outputType) {
    this.outputType = outputType;
  }
}
