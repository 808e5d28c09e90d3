/*
 * Renders a list-style report as nested HTML tables. output runs prepare first, which resolves the
 * visible fields, edit permission, white-space support and, in mode 3, the group borders. body
 * then emits the header, optional extra content, the list table and the footer. listTable drives
 * the row loop and shares one skipCounts array between dataRow and the group sum bands, so cells
 * covered by row or column spans are output once. Mode 3 adds group title rows, sum bands and
 * group footer rows around the data rows.
 */
package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.common.CSSCrossHelper;
import charisma.web.report.AbstractReportOutput;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.output.list.util.RepListOutputUtil;
import charisma.web.report.output.util.RepOutputUtil;
import charisma.web.util.JspUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 列表报表（显示方式1、3，及图表报表的数据部分）的输出：报表头，附加内容（如图表），
 * 列表表格（网格表头、统计行、数据行、分组汇总带），报表尾。
 * 显示方式为3时按分组输出分组标题、分组表格头尾和分组汇总。
 */
public class ReportListOutput extends AbstractReportOutput {

  /** 输出类型 */
  private int outputType = 1;

  private HttpServletRequest request = null;

  private RepResult result = null;

  /** 显示方式：3时按分组输出 */
  private int mode = 1;

  private AppSession session = null;

  /** 列表之前输出的附加内容，如图表 */
  private String contentHtml = null;

  /**
   * Filled by prepare from the result, and null until output runs.
   */
  private RepInfo repInfo = null;

  /** 是否支持white-space */
  private boolean whiteSpaceSupported = true;

  /** 各字段是否可访问 */
  private boolean[] fieldAccess = null;

  /** 允许编辑 */
  private boolean allowEdit = false;

  /** 显示列对应的字段索引 */
  private int[] fieldIndexes = null;

  /** 是否输出功能菜单列 */
  private boolean hasFuncCol = false;

  /** 功能菜单列的位置 */
  private int funcCol = 0;

  /** 单元格是否允许折行 */
  private boolean wrap = true;

  public ReportListOutput(HttpServletRequest request, RepResult result,
                          int mode, AppSession session) {
    this.request = request;
    this.result = result;
    this.mode = mode;
    this.session = session;
  }

  /**
   * 设置列表之前输出的附加内容
   * @param contentHtml String
   */
  public void setContentHtml(String contentHtml) {
    this.contentHtml = contentHtml;
  }

  /**
   * 初始化变量
   */
  private void prepare() throws CharismaException {
    repInfo = result.getRepInfo();
    // Evaluated once per output and handed to both the header and the footer.
    whiteSpaceSupported = (new CSSCrossHelper(request)).supportsWhiteSpace();
    fieldAccess = RepOutputUtil.getRepFieldAccessArr(request, result, session);
    RepParams repParams = result.getRepParams();
    allowEdit = repInfo.isAllowEdit();
    // Forcing no-edit overrides the report's own allowEdit. Nothing here turns editing on when the
    // report disallows it.
    if (repParams.isForceNoEdit()) {
      allowEdit = false;
    }
    // Only sub-report type 1 is padded, and a minimum of zero or less disables padding.
    boolean isSubRep = repParams.getSubRepType() == 1;
    //子报表明细数据少于MinDispRows，则补充空记录
    if (isSubRep && repParams.getMinDispRows() > 0) {
      // Each padding row adds one null to every column list, so all columns stay the same length.
      // For example, 2 rows with a minimum of 5 add 3 nulls per column. The result's own lists are
      // changed, so a second call finds them already long enough.
      for (int i = result.getQueryResult()[0].size();
           i < repParams.getMinDispRows(); i++) {
        for (int j = 0; j < result.getQueryResult().length; j++) {
          result.getQueryResult()[j].add(null);
        }
      }
    }
    //显示的字段，不可访问的字段不显示
    int[] listFmt = RepListOutputUtil.getListFieldFmt(repInfo);
    List indexList = new ArrayList(listFmt.length);
    // Negative format entries and fields the user may not access are dropped, so fieldIndexes can
    // be shorter than listFmt. For example, listFmt {0,-1,2} with field 2 not accessible gives
    // {0}.
    for (int i = 0; i < listFmt.length; i++) {
      if (listFmt[i] >= 0 && fieldAccess[listFmt[i]]) {
        indexList.add(new Integer(listFmt[i]));
      }
    }
    fieldIndexes = new int[indexList.size()];
    for (int i = 0; i < fieldIndexes.length; i++) {
      fieldIndexes[i] = ((Integer) indexList.get(i)).intValue();
    }
    // The function-menu column is output whenever the report has at least one unit function.
    // Because funcCol is 0, dataRow emits the menu cell before the first visible field's cell.
    hasFuncCol = repInfo.getRepUnitFuncList() != null
        && repInfo.getRepUnitFuncList().size() > 0;
    funcCol = 0;
    // Done here, before body and listTable run, so the grouped loop works on the preprocessed
    // result.
    if (mode == 3) {
      //分组模式下预处理查询结果
      GroupBorderUtil.computeGrpBorder(result);
    }
  }

  /**
   * 输出整行的分组内容（分组标题、分组统计）
   */
  private String grpTextRow(String cont, RepExpParams params)
      throws CharismaException {
    String text = RepExpEvaluator.replaceExps(request, result, cont, params,
                                              session);
    // An expression that evaluates to empty produces no row at all. Callers test the length to
    // know whether anything was output.
    if (text.length() == 0) {
      return "";
    }
    // The single cell spans every visible field plus the function column. For example, 4 fields
    // and a menu give colspan 5, and a single column omits colspan.
    int colCount = fieldIndexes.length + (hasFuncCol ? 1 : 0);
    StringBuffer buf = new StringBuffer();
    buf.append("\n<tr>\n<td");
    if (colCount > 1) {
      buf.append(" colspan=\"").append(colCount).append("\"");
    }
    buf.append(">").append(text).append("\n</td>\n</tr>");
    return buf.toString();
  }

  /**
   * 输出一行数据
   */
  private String dataRow(int row, int[] skipCounts,
                         GroupSpanCalculator spanCalc, boolean isTop)
      throws CharismaException {
    ST_REPORT report = repInfo.getReport();
    StringBuffer buf = new StringBuffer();
    String trStyle = "";
    // Evaluated with the row index, so a row style expression can depend on that row's data.
    if (report.LTRSTYLE != null && report.LTRSTYLE.length() > 0) {
      trStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(request,
          result, report.LTRSTYLE, new RepExpParams(row), session));
    }
    buf.append("\n<tr").append(trStyle).append(">");
    boolean isFirst = true;
    for (int c = 0; c < fieldIndexes.length; c++) {
      // The menu cell comes before the field at funcCol and is never skipped by spans. Its top
      // border is suppressed whenever something was output above the row.
      if (hasFuncCol && c == funcCol) {
        //功能菜单列
        RepUnitFuncMenu menu = new RepUnitFuncMenu(request, result, row,
                                                   session);
        menu.setOutputType(outputType);
        buf.append("\n<td class=\"repListNoPrt\"");
        if (!isTop) {
          buf.append(" style=\"border-top-style:none;\"");
        }
        buf.append(">").append(menu.output()).append("</td>");
        isFirst = false;
      }
      // A positive count means this column is covered by a span, either from an earlier row or
      // from a cell to its left. The cell is skipped and one unit of the count is consumed.
      if (skipCounts[c] > 0) {
        skipCounts[c]--;
        isFirst = false;
        continue;
      }
      // span[0] and span[1] are the row and column spans, and span[2] is passed straight on to the
      // cell.
      int[] span = spanCalc.getSpan(row, c, false, -1, skipCounts, allowEdit);
      int rowSpan = span[0];
      int colSpan = span[1];
      // A row span of 3 leaves 2 in skipCounts[c], so this column is skipped in the next two rows.
      if (rowSpan > 1) {
        skipCounts[c] = rowSpan - 1;
      }
      // Columns inside a column span get the full rowSpan as their count, because the current
      // row's skip for them also happens in this loop. For example, colSpan 2 with rowSpan 3 sets
      // skipCounts[c+1] to 3, which skips c+1 now and in the next two rows.
      for (int k = c + 1; k < c + colSpan; k++) {
        skipCounts[k] = rowSpan;
      }
      String extAttr = "";
      if (colSpan > 1) {
        extAttr = " colspan=\"" + colSpan + "\"";
      }
      ReportCellWebUI cell = new ReportCellWebUI(request, result, allowEdit,
                                                 session);
      cell.setOutputType(outputType);
      cell.setWrap(wrap);
      // The last-column flag is true when the span reaches the final visible field. For example,
      // c=2 with colSpan 2 among 4 fields qualifies.
      cell.setCellParams(row, fieldIndexes[c], !isTop, isFirst,
                         c + colSpan >= fieldIndexes.length, rowSpan, colSpan,
                         span[2], extAttr);
      buf.append(cell.output());
      isFirst = false;
    }
    buf.append("\n</tr>");
    return buf.toString();
  }

  /**
   * 输出分组汇总带
   */
  private String grpSumBand(int row, int position, boolean[] startFlags,
                            int[] skipCounts, String[] fieldClasses)
      throws CharismaException {
    // The same skipCounts array as dataRow is passed in, so span bookkeeping carries over between
    // sum bands and data rows.
    GroupSumHtml sumHtml = new GroupSumHtml(request, result, row, hasFuncCol,
                                            funcCol, fieldIndexes, session);
    sumHtml.setOutputType(outputType);
    sumHtml.setWrap(wrap);
    sumHtml.setEmbedded(allowEdit);
    sumHtml.setSkipCounts(skipCounts);
    sumHtml.setFieldClasses(fieldClasses);
    sumHtml.setGrpBorderTop(startFlags);
    // listTable passes PART_BOTTOM when a group starts and PART_TOP after a group ends.
    sumHtml.setPosition(position);
    return sumHtml.output();
  }

  /**
   * 输出统计行
   */
  private String sumRows(int dispPos) throws CharismaException {
    // listTable calls this with 1 for the rows above the data and with 2 for the rows below it. An
    // empty string means there is no statistics row at that position.
    RepSumOutput sum = new RepSumOutput(request, result, hasFuncCol, funcCol,
                                        fieldIndexes, session);
    sum.setOutputType(outputType);
    sum.setDispPos(dispPos);
    return sum.output();
  }

  /**
   * 输出列表表格
   */
  private String listTable() throws CharismaException {
    ST_REPORT report = repInfo.getReport();
    List[] queryResult = result.getQueryResult();
    // The row count comes from the first column, and every column list is then read with the same
    // row indexes.
    int rowCount = queryResult[0].size();
    int[] skipCounts = new int[fieldIndexes.length];
    String[] fieldClasses = new String[fieldIndexes.length];
    // Start empty and are passed to every sum band of the table.
    for (int i = 0; i < fieldClasses.length; i++) {
      fieldClasses[i] = "";
    }

    boolean grouped = (mode == 3);
    boolean[] startFlags = null;
    boolean[][] grpBorder = null;
    RepExpParams[] grpParams = null;
    int grpCount = 0;
    // startFlags, grpBorder and grpParams exist only in mode 3, and every group step below is
    // guarded by grouped.
    if (grouped) {
      startFlags = GroupBorderUtil.computeGrpChange(result);
      // The bands are built before grpBorder is read from the result.
      new GroupBandBuilder(request, result, startFlags, session).build();
      grpBorder = result.getGrpBorder();
      grpCount = repInfo.getRepGrpList().size();
      grpParams = new RepExpParams[grpCount];
    }

    StringBuffer buf = new StringBuffer();
    String tbStyle = "";
    if (report.LTBSTYLE != null && report.LTBSTYLE.length() > 0) {
      tbStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(request,
          result, report.LTBSTYLE, new RepExpParams(-1), session));
    }
    buf.append("\n<table").append(tbStyle).append(" class=\"repList\"")
        .append(" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"");
    // ISMAXWIDTH 1 stretches the table to full width, and body applies the same test to the outer
    // table.
    if (report.ISMAXWIDTH.intValue() == 1) {
      buf.append(" width=\"100%\"");
    }
    buf.append(">");

    //列表标题
    ReportGridHtml grid = new ReportGridHtml(request, result, hasFuncCol,
                                             funcCol, fieldIndexes, true,
                                             session);
    grid.setOutputType(outputType);
    grid.setAllowWrap(wrap);
    buf.append(grid.output());
    // isTop records whether nothing has been output above the next row. It starts true only when
    // the grid header is empty, and turns false after any sum row, group row or data row.
    boolean isTop = !grid.hasContent();

    //顶部统计行
    String topSum = sumRows(1);
    if (topSum.length() > 0) {
      buf.append(topSum);
      isTop = false;
    }

    GroupSpanCalculator spanCalc = new GroupSpanCalculator(request, result,
        fieldIndexes, hasFuncCol, funcCol, session);
    StringBuffer hiddenBuf = new StringBuffer();
    for (int i = 0; i < rowCount; i++) {
      if (grouped) {
        //分组开始：分组标题、分组表格头和分组开头的汇总
        boolean started = false;
        for (int g = 0; g < grpCount; g++) {
          // For the first row the start flag comes from startFlags. Later, a group starts when the
          // previous row ended it; for example, grpBorder[g][4] true makes row 5 start group g.
          boolean isStart = (i == 0) ? startFlags[g] : grpBorder[g][i - 1];
          // Group parameters are rebuilt only at a group's first row and reused for its footer, so
          // header and footer expressions refer to the same group.
          if (i == 0 || grpBorder[g][i - 1]) {
            grpParams[g] = GroupBorderUtil.buildGrpParams(grpBorder[g], g, i);
          }
          if (isStart) {
            started = true;
            String lHd = repInfo.getGrpLHdDTContArr()[g];
            if (lHd != null) {
              String row = grpTextRow(lHd, grpParams[g]);
              if (row.length() > 0) {
                buf.append(row);
                isTop = false;
              }
            }
          }
        }
        if (started) {
          // The row passed is the previous one, which is -1 for the first data row.
          String band = grpSumBand(i - 1, GroupSumHtml.PART_BOTTOM, startFlags,
                                   skipCounts, fieldClasses);
          if (band.length() > 0) {
            buf.append(band);
            isTop = false;
          }
        }
      }

      // isTop is read before it is cleared, so only a data row with nothing above it is treated as
      // the top row.
      buf.append(dataRow(i, skipCounts, spanCalc, isTop));
      isTop = false;
      // Hidden tag values are collected per row and appended after the table closes, outside it.
      hiddenBuf.append(RepOutputUtil.getTagValueExp(result, i, true,
                                                    fieldAccess));

      if (grouped) {
        boolean ended = false;
        for (int g = 0; g < grpCount; g++) {
          // One end band is output if any level ends at this row. Footers then follow from the
          // last group level back to the first.
          if (grpBorder[g][i]) {
            ended = true;
            break;
          }
        }
        if (ended) {
          //分组结束：分组结尾的汇总、分组表格尾和分组统计
          buf.append(grpSumBand(i, GroupSumHtml.PART_TOP, startFlags,
                                skipCounts, fieldClasses));
          for (int g = grpCount - 1; g >= 0; g--) {
            String lFt = repInfo.getGrpLFtDTContArr()[g];
            if (grpBorder[g][i] && lFt != null) {
              buf.append(grpTextRow(lFt, grpParams[g]));
            }
          }
        }
      }
    }

    //底部统计行
    buf.append(sumRows(2));

    //列表底部
    if (repInfo.getLGridFtDTCont() != null) {
      buf.append("\n").append(RepOutputUtil.handleGridDTCont(
          RepExpEvaluator.replaceExps(request, result,
                                      repInfo.getLGridFtDTCont(),
                                      new RepExpParams(-1), session)));
    }
    buf.append("\n</table>");
    buf.append(hiddenBuf.toString());
    return buf.toString();
  }

  /**
   * 输出报表
   */
  private String body() throws CharismaException {
    ST_REPORT report = repInfo.getReport();
    StringBuffer buf = new StringBuffer();
    // A one-column outer table. contentHtml and the list table each get their own tr and td,
    // between the header and footer output.
    buf.append("\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"");
    if (report.ISMAXWIDTH.intValue() == 1) {
      buf.append(" width=\"100%\"");
    }
    buf.append(">");

    //报表头
    RepHeadUI header = new RepHeadUI(request, result, session);
    header.setOutputType(outputType);
    header.setSupportWhiteSpace(whiteSpaceSupported);
    buf.append(header.output());

    //附加内容
    if (contentHtml != null && contentHtml.length() > 0) {
      buf.append("\n<tr>\n<td>").append(contentHtml).append("\n</td>\n</tr>");
    }

    buf.append("\n<tr>\n<td>");
    buf.append(listTable());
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
   * 进行报表的输出工作
   */
  public String output() throws CharismaException {
    // prepare has to run before body on every call, because body and listTable read the fields it
    // fills.
    prepare();
    return body();
  }

  /**
   * 指定输出类型
   */
  public void setOutputType(int outputType) {
    this.outputType = outputType;
  }
}
