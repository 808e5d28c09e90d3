/*
 * Builds the full HTML of a summary report as one outer table. The pieces are appended in order,
 * each from its own WebUI given the same request, result and session. buildGrid writes the grid
 * itself: SummaryGridHeadUI supplies the column-header rows, one reused SummaryColumnCell writes
 * each body cell, and SummaryMergeCalc decides how many rows a cell covers. A result without
 * summary info fails the whole output with a CharismaException.
 */
package charisma;

import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.common.CSSCrossHelper;
import charisma.web.report.AbstractReportOutput;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;
import charisma.web.util.JspUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 汇总报表（显示方式10）的输出：报表头，汇总报表表头，汇总表格，汇总报表表尾，报表尾。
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
    // Whitespace support is worked out once from the request and given to both the report header
    // and the report footer.
    boolean whiteSpaceSupported = (new CSSCrossHelper(request)).supportsWhiteSpace();

    StringBuffer buf = new StringBuffer();
    buf.append("\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"");
    // Only ISMAXWIDTH 1 stretches the table to full width. Any other value leaves the width unset.
    if (repInfo.getReport().ISMAXWIDTH.intValue() == 1) {
      buf.append(" width=\"100%\"");
    }
    buf.append(">");

    //报表头
    RepHeadUI header = new RepHeadUI(request, result, session);
    header.setOutputType(outputType);
    header.setSupportWhiteSpace(whiteSpaceSupported);
    buf.append(header.output());

    //汇总报表表头
    SummaryWebUI summaryHead = new SummaryWebUI(request, result, session);
    summaryHead.setOutputType(outputType);
    buf.append(summaryHead.output());

    //汇总表格
    buf.append("\n<tr>\n<td>");
    // The grid table sits nested in its own row and cell of the outer table.
    buf.append(buildGrid());
    buf.append("\n</td>\n</tr>");

    //汇总报表表尾
    SummaryRepWebUI summaryFoot = new SummaryRepWebUI(request, result, session);
    summaryFoot.setOutputType(outputType);
    buf.append(summaryFoot.output());

    //报表尾
    ReportFootUI footer = new ReportFootUI(request, result, session);
    footer.setOutputType(outputType);
    footer.setSupportWhiteSpace(whiteSpaceSupported);
    buf.append(footer.output());

    buf.append("\n</table>");
    return buf.toString();
  }

  /**
   * 汇总表格：列头行，然后每个汇总行一个tr；可纵向合并的列按SummaryMergeCalc合并。
   */
  private String buildGrid() throws CharismaException {
    RepInfo repInfo = result.getRepInfo();
    SummaryRepData summaryInfo = repInfo.getSummaryRepInfo();
    ST_SUMMARYREP sumRep = summaryInfo.getSummaryRep();
    //是否处于汇总报表的编辑状态
    boolean editMode = ReportUtil.isSrEdit(request, repInfo, session);

    StringBuffer buf = new StringBuffer();
    String tblStyle = "";
    // TBLSTYLE may contain expressions, which are replaced before it becomes attribute text on the
    // grid table.
    if (sumRep.TBLSTYLE != null && sumRep.TBLSTYLE.length() > 0) {
      tblStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(request,
          result, sumRep.TBLSTYLE, new RepExpParams(-1), session));
    }
    buf.append("\n<table").append(tblStyle).append(" class=\"repList\"")
        .append(" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"");
    if (repInfo.getReport().ISMAXWIDTH.intValue() == 1) {
      buf.append(" width=\"100%\"");
    }
    buf.append(">");

    //列头
    SummaryGridHeadUI gridHead = new SummaryGridHeadUI(request, result, session);
    gridHead.setOutputType(outputType);
    buf.append(gridHead.output());

    //表体
    String trStyle = "";
    if (sumRep.TRSTYLE != null && sumRep.TRSTYLE.length() > 0) {
      trStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(request,
          result, sumRep.TRSTYLE, new RepExpParams(-1), session));
    }
    List rows = summaryInfo.getRowList();
    List columns = summaryInfo.getColList();
    SummaryColumnCell cell = new SummaryColumnCell(request, result, session);
    cell.setOutputType(outputType);
    // The edit-mode flag is given both to the cell, as clearDetail, and to every getSpan call.
    cell.setClearDetail(editMode);
    SummaryMergeCalc mergeCalc = new SummaryMergeCalc(request, result, session);
    // 每列还需跳过的行数（已被上方单元格纵向合并）
    int[] mergedFlags = new int[columns.size()];
    for (int i = 0, rowCount = rows.size(); i < rowCount; i++) {
      // The row style is computed once and repeated on every body row.
      buf.append("\n<tr").append(trStyle).append(" class=\"repList\">");
      for (int j = 0, colCount = columns.size(); j < colCount; j++) {
        // A column covered by a rowspan from above emits no td in this row, and its counter drops
        // by one.
        if (mergedFlags[j] > 0) {
          mergedFlags[j]--;
          continue;
        }
        // span[0] is used as the number of rows this cell covers. The current mergedFlags are
        // passed in with the position.
        int[] span = mergeCalc.getSpan(i, j, mergedFlags, editMode);
        // The same cell object is reconfigured for every position before output is called.
        cell.setCell(i, j, span[0], span[1], "");
        buf.append(cell.output());
        // Example: a span of 3 sets the counter to 2, so column j is skipped in the next two rows.
        if (span[0] > 1) {
          mergedFlags[j] = span[0] - 1;
        }
      }
      buf.append("\n</tr>");
    }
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
