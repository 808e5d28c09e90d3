/*
 * Produces the HTML header rows of a report list. It writes an optional top block, then either
 * several defined grid-header rows plus a final column-header row, or just the single
 * column-header row. buildGridRows fills header cells from per-row expressions, merging equal
 * neighbours across columns and down rows. An int array shared with buildColHeader records, per
 * column, how many more rows an earlier rowspan still covers. An optional 功能菜单 cell sits before
 * the column at insertCol, and merges never run across that position. contentWritten, set while
 * output() runs, chooses the top-row CSS and is what hasContent() reports.
 */
package charisma;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPGRIDHD;
import charisma.report.tblbean.ST_REPGRIDHDFIELD;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CompareHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.output.util.RepOutputUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>报表列表标题Html分析器。
 * 程序构成字串。</p>
 */
public class ReportGridHtml implements WebUI{
  private int outputType = 1;
  private HttpServletRequest request = null;
  private RepResult result = null;
  /**
   * When true, a 功能菜单 cell is written just before the cell at position insertCol, and horizontal
   * merges stop at that position.
   */
  private boolean hasInsertCol = false;
  private int insertCol = 0;

  /**
   * Positions into the report's field array of the columns to show, in display order. Every
   * per-column array in this class has this length.
   */
  private int[] fieldIndexes = null;
  /**
   * When true, single-column header cells get a sorttype attribute and a pointer cursor.
   */
  private boolean sortable = true;
  private AppSession session = null;

  /**
   * 是否允许单元格折行(默认true)
   */
  private boolean allowWrap = true;
  /**
   * Set only while output() runs, so hasContent() means anything only after output(). The top
   * block counts only when it is non-empty and not "&nbsp;".
   */
  private boolean contentWritten = false;

  /**
   * 构造函数
   * @param p_request HttpServletRequest
   * @param p_result RepResult
   * @param p_hasInsertCol boolean
   * @param p_insertCol int
   * @param p_fieldIndexes int[]
   * @param p_sortable boolean
   * @param p_session AppSession
   */
  public ReportGridHtml(HttpServletRequest p_request,
                        RepResult p_result,
                        boolean p_hasInsertCol,
                        int p_insertCol,
                        int[] p_fieldIndexes,
                        boolean p_sortable,
                        AppSession p_session) {
    request = p_request;
    result = p_result;
    hasInsertCol = p_hasInsertCol;
    insertCol = p_insertCol;
    fieldIndexes = p_fieldIndexes;
    sortable = p_sortable;
    session = p_session;
  }
  /**
   * 生成列表标题
   * @return String
   */
  private String buildContent() throws CharismaException {
    // Each output() call rebuilds the whole string, and contentWritten is never cleared, so a
    // later call renders its headers as not top.
    StringBuffer sb = new StringBuffer();
    RepInfo repInfo = result.getRepInfo();
    /* 输出列表顶部 */
    if (repInfo.getLGridHdDTCont() != null) {
      // The top block's expressions are replaced with RepExpParams(-1), the same parameter used
      // for every header expression here.
      String cont = RepOutputUtil.handleGridDTCont(
          RepExpEvaluator.replaceExps(
          request,
          this.result,
          repInfo.getLGridHdDTCont(),
          new RepExpParams(-1),
          session));
      sb.append("\n").append(cont);
      // A top block of only "&nbsp;" leaves contentWritten false, so the next header row still
      // gets the top-row CSS classes.
      if (cont.length() > 0 && !cont.equals("&nbsp;")) {
        contentWritten = true;
      }
    }
    /* 输出列标题 */
    if (result.getRepInfo().getReport().ISCOLHD.intValue() == 1) {
      // Counts start at zero per column. buildGridRows updates them, and buildColHeader then reads
      // them for the final row.
      int[] spanCounts = new int[fieldIndexes.length];
      List repGridHdList = repInfo.getRepGridHdList();
      if (repGridHdList != null && repGridHdList.size() > 0) {
        // Header rows get the top CSS only when no top block has been counted.
        sb.append(buildGridRows(!contentWritten, spanCounts));
      }
      else {
        sb.append(buildColHeader(!contentWritten, spanCounts, false));
      }
      contentWritten = true;
    }
    return sb.toString();
  }

  /**
   * 生成"功能菜单"
   * @param p_rowNum int
   * @return String
   */
  private String buildFunctionCell(int p_rowNum) {
    // The cell always uses the no-print class, whatever its position.
    String cssClass = "repListHdNoPrt";
    StringBuffer sb = new StringBuffer();
    sb.append(new StringBuffer()
              .append("\n<td class=\"")
              .append(cssClass)
              .append("\"").toString());
    // Grid rows pass len + 1 here, so the cell spans every grid row plus the final column-header
    // row.
    if (p_rowNum > 1) {
      sb.append(new StringBuffer()
                .append(" rowspan=\"")
                .append(p_rowNum)
                .append("\"")
                .toString());
    }
    sb.append(allowWrap ? "" : " nowrap=\"nowrap\"");
    sb.append(">").append("功能菜单")
        .append("</td>");
    return sb.toString();
  }

  /**
   * 取得排序类型属性
   * @param p_repField ST_REPFIELD
   * @param p_colSpan int
   * @return String
   */
  private String sortTypeAttr(ST_REPFIELD p_repField, int p_colSpan) throws CharismaException {
    // Returns "" for unsortable tables and merged cells, so only single-column cells can be
    // sorted.
    String sortType = "";
    if (sortable && p_colSpan == 1) {
      sortType = "String";
      int jtype = p_repField.JTYPE;
      // Fields with a nonzero DICKIND always sort as String, whatever their JTYPE. For example,
      // DICKIND 0 with JTYPE 4 yields sorttype="Date".
      if (p_repField.DICKIND.intValue() == 0) {
        if (jtype == 5 ||
            jtype == 1 ||
            jtype == 2) {
          sortType = "Number";
        }
        else if (jtype == 4) {
          sortType = "Date";
        }
      }
      sortType = new StringBuffer().append(" sorttype=\"").
          append(sortType).append("\"").toString();
    }
    return sortType;
  }
  /**
   * 生成TD标签,表达式为tdTag函数时由表达式生成.
   * @param p_hdExp String
   * @param p_otherAttrs String
   * @param p_cellText String
   * @return String
   * @throws CharismaException
   */
  private String buildCell(String p_hdExp, String p_otherAttrs,
                           String p_cellText)
      throws CharismaException {
    StringBuffer sb = new StringBuffer();
    // A header expression that is a tdTag call writes the whole td itself. It receives the
    // attributes and text as two extra string arguments.
    if (p_hdExp != null && p_hdExp.trim().length() > 0 &&
        ExpFuncSplitter.isFuncExp(p_hdExp.trim(), "tdTag")) {
      /* 把"换成' */
      p_otherAttrs = p_otherAttrs.replace('"','\'');
      p_hdExp = p_hdExp.trim();
      /* 去掉最后的 ) */
      String exp = String.valueOf(p_hdExp.substring(0, p_hdExp.length() - 1));
      exp += ",\"" + p_otherAttrs + "\"" + ",\"" + p_cellText + "\")";
      String cellHtml = String.valueOf(RepExpEvaluator.evalExpSafe(exp,
          this.request,
          this.result,
          new RepExpParams(-1),
          this.session));
      sb.append("\n").append(cellHtml);
    }
    else {
      // On the plain path only the cell text is HTML-filtered, while the attributes are written as
      // given.
      sb.append("\n<td").append(p_otherAttrs)
          .append(new StringBuffer().append(">").
                  append(JspUtil.htmlFilter(p_cellText)).append("</td>").
                  toString());
    }
    return sb.toString();
  }

  /**
   * 设置是否允许单元格折行
   * @param p_allowWrap boolean
   */
  public void setAllowWrap(boolean p_allowWrap) {
    allowWrap = p_allowWrap;
  }
  /**
   * 生成CSS
   * @param p_isTop boolean 是否是第一行
   * @param p_isLeft boolean 是否是第一列
   * @param p_isLast boolean 是否是最后一列
   * @return String
   */
  private String headerCssClass(boolean p_isTop, boolean p_isLeft,
                                boolean p_isLast) {
    // Four classes come from two flags: top-left, top, left, or plain. The last-column flag does
    // not change the result.
    String cssClass = "";
    if (p_isTop) {/* <-第一行 */
      if (p_isLeft) {/* <-第一列 */
        cssClass = "repListHdLTop";
      }
      else {/* <-其他列 */
        cssClass = "repListHdTop";
      }

    }
    else {/* <-其他行 */
      if (p_isLeft) {/* <-第一列 */
        cssClass = "repListHdLeft";
      }
      else {/* <-其他列 */
        cssClass = "repListHd";
      }
    }
    return cssClass;
  }

  /**
   * 处理"表头排列和显示格式定义"
   * @param p_isTop boolean 是否是第一行(决定CSS)
   * @param p_spanCounts int[] 累计行跨度
   * @return String
   */
  private String buildGridRows(boolean p_isTop, int[] p_spanCounts) throws
      CharismaException {
    RepInfo repInfo = result.getRepInfo();
    List repGridHdList = repInfo.getRepGridHdList();
    Map repGridHdFieldMap = repInfo.getRepGridHdFieldMap();
    ST_REPFIELD[] repFieldArr = repInfo.getRepFieldArr();
    // cellValues[r][c] holds the evaluated HDEXP of each grid row and column, or null. headValues
    // holds each column's own header text.
    String[][] cellValues = buildCellValues();

    String[] headValues = buildHeadValues();
    StringBuffer sb = new StringBuffer();
    ST_REPGRIDHD repGridHd = null;
    int len = repGridHdList.size();
    for (int r = 0; r < len; r++) {
      sb.append("\n<tr class=\"")
        .append("repListHd")
          .append("\"");
      repGridHd = (ST_REPGRIDHD) repGridHdList.get(r);
      if (repGridHd.TRSTYLE != null && repGridHd.TRSTYLE.length() > 0) {
        String trStyle = JspUtil.handleStyleExp(
            RepExpEvaluator.replaceExps(
            this.request,
            result,
            repGridHd.TRSTYLE,
            new RepExpParams(-1),
            session));
        sb.append(" ").append(trStyle);
      }
      sb.append(">");
      boolean isFirst = true;
      for (int c = 0, n = fieldIndexes.length; c < n; c++) {
        // The function cell is emitted only in the first grid row. It comes before the span check,
        // so it still appears when that column is covered.
        if (r == 0 && hasInsertCol && c == insertCol) {
          /* 输出"功能菜单" */
          isFirst = false;
          sb.append(buildFunctionCell(len + 1));
        }
        // The column is covered by a rowspan from a row above, so no cell is written and one row
        // of the cover is used up.
        if (p_spanCounts[c] > 0) {
          p_spanCounts[c] = p_spanCounts[c] - 1;
          continue;
        }
        ST_REPGRIDHDFIELD repGridHdField = null;
        int rowSpan = 1, colSpan = 1, toRow = -1;
        String cellValue = "";
        String tdStyleExp = "", tdStyle = "", cursorStyle = "", sortType = "";
        String HDEXP = null;
        ST_REPFIELD repField = repFieldArr[fieldIndexes[c]];

        String cssClass = null;
        /* 如果列不打印，则在class后加上NoPrt,真正输出时，就不输出这列 */
        if (repField.ISPRINT.intValue() == 0) {
          cssClass = "repListHdNoPrt";
        }
        else {
          // Top styling applies only to the first grid row. Left styling applies to the first cell
          // emitted in the row.
          cssClass = headerCssClass(r == 0 && p_isTop, c == 0 && isFirst,
                                    c == fieldIndexes.length - 1);
        }
        // Looks downward for the first row with a non-empty value in this column. The empty cells
        // above it are absorbed into the cell by growing its rowspan.
        for (int i = r; i < len; i++) {
          if (cellValues[i][c] == null || cellValues[i][c].length() <= 0) {
            continue;
          }
          toRow = i;
          cellValue = cellValues[i][c];
          ST_REPGRIDHD repGridHd2 = (ST_REPGRIDHD) repGridHdList.get(i);
          String key = new StringBuffer()
              .append(String.valueOf(repGridHd2.HDROWID))
              .append(".")
              .append(repField.FIELDID).toString();
          // Grid-header fields are keyed as HDROWID.FIELDID, the same key used by buildCellValues.
          repGridHdField = (ST_REPGRIDHDFIELD) repGridHdFieldMap.get(key);
          if (repGridHdField.TDSTYLE != null &&
              repGridHdField.TDSTYLE.length() > 0) {
            tdStyleExp = RepExpEvaluator.replaceExps(
                request,
                result,
                repGridHdField.TDSTYLE,
                new RepExpParams(-1),
                session);
            tdStyle = new StringBuffer().append(" ")
                .append(JspUtil.handleStyleExp(tdStyleExp)).toString();
          }
          if (repGridHdField.ISHMERGE.intValue() == 1) {
            // Passing the found row i makes calcHMerge compare values in that row and check the
            // rows above it back to r.
            colSpan = calcHMerge(cellValues, headValues, p_spanCounts, r, c, i);
          }
          if (repGridHdField.ISVMERGE.intValue() == 1) {
            // Vertical merge is computed after the column span, because every spanned column must
            // match in the lower rows.
            rowSpan = calcVMerge(cellValues, headValues, p_spanCounts, colSpan,
                                 i, c);
          }
          // Adds the skipped blank rows. For example, with r = 0, a value found at row 2 and
          // calcVMerge returning 1, rowSpan is 3.
          rowSpan += i - r;
          HDEXP = repGridHdField.HDEXP;
          break;
        }
        // No grid row has a value for this column, so the column's own header fills the rest of
        // the header. With len 2 and r 0, rowSpan is 3, covering both grid rows and the final
        // column-header row.
        if (toRow == -1) {
          cellValue = headValues[c];
          HDEXP = repField.LHDEXP;
          if (repField.LHDTDSTYLE != null && repField.LHDTDSTYLE.length() > 0) {
            tdStyleExp = RepExpEvaluator.replaceExps(
                request,
                result,
                repField.LHDTDSTYLE,
                new RepExpParams(-1),
                session);
            tdStyle = new StringBuffer().append(" ")
                .append(JspUtil.handleStyleExp(tdStyleExp)).toString();
          }
          rowSpan = len - r + 1;
          colSpan = 1;
          if (repField.ISHDHMERGE.intValue() == 1) {
            colSpan = calcHMerge(cellValues, headValues, p_spanCounts, r, c, -1);
          }
          // Only these header-text cells get a sort type and pointer cursor. Cells filled from
          // grid-row values do not.
          sortType = sortTypeAttr(repField, colSpan);
          if (sortable && colSpan == 1) {
            cursorStyle = " style=\"cursor:pointer\"";
          }
        }

        StringBuffer tdAttr = new StringBuffer();
        tdAttr.append(sortType)
            .append(new StringBuffer().append(" class=\"")
                    .append(cssClass).append("\"").toString());
        if (rowSpan > 1) {
          tdAttr.append(new StringBuffer().append(" rowspan=\"")
                        .append(rowSpan).append("\"").toString());
        }
        if (colSpan > 1) {
          tdAttr.append(new StringBuffer().append(" colspan=\"")
                        .append(colSpan).append("\"").toString());
        }
        tdAttr.append(tdStyle)
            .append(cursorStyle);

        tdAttr.append(allowWrap ? "" : " nowrap=\"nowrap\"");
        sb.append(buildCell(HDEXP, tdAttr.toString(), cellValue));
        // Marks each spanned column as covered for the next rowSpan - 1 rows. Those rows may
        // include the final column-header row, which only tests the count.
        if (rowSpan > 1) {
          for (int i = c; i < c + colSpan; i++) {
            p_spanCounts[i] = rowSpan - 1;
          }
        }
        // Skips the columns taken by colSpan, since the loop itself then adds one more.
        c += colSpan - 1;
        isFirst = false;
      }
      sb.append("\n</tr>");
    }
    /* 输出行标题等 */
    sb.append(buildColHeader(false, p_spanCounts, true));
    return sb.toString();
  }

  /**
   * 生成列标题
   * @param p_isTop boolean 是否是第一行(决定CSS)
   * @param p_spanCounts int[] 累计行跨度
   * @param p_skipInsert boolean 是否不输出"功能菜单"
   * @return String
   */
  private String buildColHeader(boolean p_isTop, int[] p_spanCounts, boolean p_skipInsert) throws
      CharismaException {
    ST_REPORT report = result.getRepInfo().getReport();
    // With no column headers this returns "" and leaves contentWritten untouched.
    if (report.ISCOLHD.intValue() == 0) {
      return "";
    }
    contentWritten = true;
    StringBuffer sb = new StringBuffer();
    /* 行格式 */
    String trStyle = "";
    if (report.LHDTRSTYLE != null && report.LHDTRSTYLE.length() > 0) {
      trStyle = JspUtil.handleStyleExp(
          RepExpEvaluator.replaceExps(
          request,
          result,
          report.LHDTRSTYLE,
          new RepExpParams(-1),
          session));
    }
    sb.append("\n<tr ").append(trStyle).append(" class=\"")
        .append("repListHd").append("\">");
    ST_REPFIELD[] repFieldArr = result.getRepInfo().getRepFieldArr();
    String[] headValues = buildHeadValues();

    boolean isFirst = true;
    for (int c = 0, n = fieldIndexes.length; c < n; c++) {
      if (!p_skipInsert && hasInsertCol && c == insertCol) {
        /* 输出"功能菜单" */
        isFirst = false;
        sb.append(buildFunctionCell(1));
      }
      // Columns still covered after the grid rows get no cell. The counts are not decremented
      // because this is the last header row.
      if (p_spanCounts[c] > 0) {
        continue;
      }
      ST_REPFIELD repField = repFieldArr[fieldIndexes[c]];
      int colSpan = 1;
      // A horizontal merge takes the equal header values, up to a column covered from above.
      if (repField.ISHDHMERGE.intValue() == 1) {
        /* 顶部水平合并 */
        colSpan = countSameHeader(headValues, c);
        // The first covered column cuts the span. For example, with equal headers in columns 0 to
        // 2 and column 2 covered, colSpan is 2.
        for (int i = c + 1; i < c + colSpan; i++) {
          if (p_spanCounts[i] > 0) {
            colSpan = i - c;
          }
        }
      }
      String sortType = sortTypeAttr(repField, colSpan);
      String cssClass = null;
      /* 如果列不打印，则在class后加上NoPrt,真正输出时，就不输出这列 */
      if (repField.ISPRINT.intValue() == 0) {
        cssClass = "repListHdNoPrt";
      }
      else {
        // Unlike buildGridRows, the top flag is used directly, because this method writes a single
        // row.
        cssClass = headerCssClass(p_isTop, c == 0 && isFirst,
                                  c == fieldIndexes.length - 1);
      }
      String cursorStyle = "";
      if (sortable && colSpan == 1) {
        cursorStyle = " style=\"cursor:pointer\"";
      }
      String tdStyleExp = "", tdStyle = "";
      if (repField.LHDTDSTYLE != null && repField.LHDTDSTYLE.length() > 0) {
        tdStyleExp = RepExpEvaluator.replaceExps(
            request,
            result,
            repField.LHDTDSTYLE,
            new RepExpParams(-1),
            session);
        tdStyle = new StringBuffer().append(" ")
            .append(JspUtil.handleStyleExp(tdStyleExp)).toString();
      }
      String colSpanAttr = colSpan == 1 ? "" :
          new StringBuffer().append(" colspan=\"")
          .append(colSpan).append("\"").toString();
      StringBuffer tdAttr = new StringBuffer();
      tdAttr.append(sortType)
          .append(tdStyle)
          .append(cursorStyle)
          .append(new StringBuffer().append(" class=\"")
                  .append(cssClass).append("\"").toString())
          .append(colSpanAttr);
      tdAttr.append(allowWrap ? "" : " nowrap=\"nowrap\"");
      sb.append(this.buildCell(repField.LHDEXP, tdAttr.toString(),
                               headValues[c]));
      isFirst = false;
      c += colSpan - 1;
    }
    sb.append("\n</tr>");
    return sb.toString();
  }

  /**
   * 取得水平合并的最大列跨度
   * @param p_headValues String[] 行标题值
   * @param p_begIndex int 起始列
   * @return int
   */
  private int countSameHeader(String[] p_headValues, int p_begIndex) {
    // Counts consecutive equal header values from p_begIndex rightward and stops before insertCol.
    // For example, ["金额","金额","数量"] from 0 gives 2.
    int colLen = 1;
    String value = p_headValues[p_begIndex];
    for (int i = p_begIndex + 1; i < p_headValues.length; i++) {
      if (hasInsertCol && insertCol == i) {
        break;
      }
      if (CompareHelper.isEquals(p_headValues[i], value)) {
        colLen++;
      }
      else {
        break;
      }
    }
    return colLen;

  }

  /**
   * 计算水平合并列数
   * @param p_cellValues String[][] 单元格值
   * @param p_headValues String[] 行标题值
   * @param p_spanCounts int[] 累计行跨度
   * @param p_begIndex int 循环开始行
   * @param p_column int 列号
   * @param p_toRow int 单元格值所在行(-1表示取行标题)
   * @return int
   */
  private int calcHMerge(String[][] p_cellValues, String[] p_headValues,
                         int[] p_spanCounts, int p_begIndex,
                         int p_column, int p_toRow) {
    /* 取得相同值的个数 */
    int colLen = 1;
    String value = "";
    int loopLimit = 0;
    // With a value row, the span grows along that row while values are equal. It stops at the
    // insert column, a covered column, or a different value.
    if (p_toRow != -1) {
      value = p_cellValues[p_toRow][p_column];
      for (int i = p_column + 1; i < p_cellValues[p_toRow].length; i++) {
        if (hasInsertCol && insertCol == i) {
          break;
        }
        if (p_spanCounts[i] > 0) {
          break;
        }
        if (CompareHelper.isEquals(p_cellValues[p_toRow][i], value)) {
          colLen++;
        }
        else {
          break;
        }
      }
      // Rows from just above the value row back to p_begIndex must also allow the span, since the
      // cell's rowspan reaches up into them.
      loopLimit = p_toRow - 1;
    }
    else {
      /* 长度为1，列标题求合并 */
      colLen = countSameHeader(p_headValues, p_column);
      value = p_headValues[p_column];
      loopLimit = p_cellValues.length - 1;
    }
    // Each checked row can only narrow the span. Empty or equal cells keep counting, while a
    // different non-empty value, the insert column or a covered column ends it. For example, a
    // span of 3 over a row holding "", "Y" narrows to 2.
    for (int r = loopLimit; r >= p_begIndex; r--) {
      int cnt = 1;
      for (int c = p_column + 1, newLen = p_column + colLen; c < newLen; c++) {
        if (hasInsertCol && insertCol == c) {
          break;
        }
        if (p_spanCounts[c] > 0) {
          break;
        }
        if (!(p_cellValues[r][c] == null || p_cellValues[r][c].length() == 0)) {
          if (CompareHelper.isEquals(p_cellValues[r][c], value)) {
            cnt++;
            continue;
          }
          else {
            break;
          }
        }
        cnt++;
      }
      colLen = cnt;
    }
    return colLen;
  }

  /**
   * 取得单元格值，存在REPGRIDHDFIELD.HDEXP
   * @return String[][] 二维数组
   */
  private String[][] buildCellValues() throws CharismaException {
    // Rows follow the grid-header list and columns follow fieldIndexes.
    RepInfo repInfo = result.getRepInfo();
    List repGridHdList = repInfo.getRepGridHdList();
    Map repGridHdFieldMap = repInfo.getRepGridHdFieldMap();
    ST_REPFIELD[] repFieldArr = repInfo.getRepFieldArr();
    String[][] cellValues = new String[repGridHdList.size()][fieldIndexes.length];

    ST_REPGRIDHD repGridHd = null;
    int len = repGridHdList.size();
    for (int r = 0; r < len; r++) {
      repGridHd = (ST_REPGRIDHD) repGridHdList.get(r);
      for (int c = 0; c < fieldIndexes.length; c++) {
        ST_REPFIELD repField = repFieldArr[fieldIndexes[c]];
        ST_REPGRIDHDFIELD repGridHdField = (ST_REPGRIDHDFIELD)
            repGridHdFieldMap.get(
            new StringBuffer()
            .append(String.valueOf(repGridHd.HDROWID))
            .append(".")
            .append(repField.FIELDID).toString());
        // Cells without a HDROWID.FIELDID definition, or whose expression yields null, stay null
        // and count as empty in buildGridRows.
        if (repGridHdField == null) {
          continue;
        }
        Object value = RepExpEvaluator.evalExpSafe(
            repGridHdField.HDEXP,
            request,
            result,
            new RepExpParams(-1),
            session);
        if (value != null) {
          cellValues[r][c] = String.valueOf(value);
        }
      }
    }
    return cellValues;
  }

  /**
   * 计算垂直合并行数
   * @param p_cellValues String[][] 单元格值
   * @param p_headValues String[] 行标题值
   * @param p_spanCounts int[] 累计行跨度
   * @param p_colSpan int 列跨度
   * @param p_row int 行号
   * @param p_begCol int 循环起始列
   * @return int
   */
  private int calcVMerge(String[][] p_cellValues, String[] p_headValues,
                         int[] p_spanCounts, int p_colSpan, int p_row,
                         int p_begCol) {
    // Counts the rows, starting at p_row, in which every spanned column equals the start cell's
    // value. A covered column or a different value stops the count.
    int len = 1;
    String value = p_cellValues[p_row][p_begCol];
    for (int r = p_row + 1; r < p_cellValues.length; r++) {
      for (int c = p_begCol; c < p_begCol + p_colSpan; c++) {
        if (p_spanCounts[c] > 0) {
          return len;
        }
        if (CompareHelper.isEquals(p_cellValues[r][c], value)) {
          continue;
        }
        else {
          return len;
        }
      }
      len++;
    }
    // The checks below run only when every remaining grid row matched. The merge can then also
    // take in the final column-header row if its header values match.
    for (int c = p_begCol; c < p_begCol + p_colSpan; c++) {
      if (p_spanCounts[c] > 0) {
        return len;
      }
      if (!CompareHelper.isEquals(p_headValues[c], value)) {
        return len;
      }
    }
    // For example, two grid rows that both hold "A" give 2, and matching "A" header values raise
    // this to 3.
    return ++len;
  }

  /**
   * 取得行标题值，存在ST_REPFIELD.LHDEXP
   * @return String[]
   */
  private String[] buildHeadValues() throws CharismaException {
    String[] headValues = new String[fieldIndexes.length];
    ST_REPFIELD[] repFieldArr = result.getRepInfo().getRepFieldArr();
    for (int i = 0, n = fieldIndexes.length; i < n; i++) {
      ST_REPFIELD repField = repFieldArr[fieldIndexes[i]];
      // The header text is the field's DISPNAME unless a non-blank LHDEXP is set, in which case
      // the evaluated expression is used instead.
      String HDEXP = repField.DISPNAME;
      if (repField.LHDEXP != null && repField.LHDEXP.trim().length() > 0) {
        HDEXP = String.valueOf(
            RepExpEvaluator.evalExpSafe(
            repField.LHDEXP,
            request,
            result,
            new RepExpParams(-1),
            session));
      }
      headValues[i] = HDEXP;
    }
    return headValues;
  }

  /**
   * 检测是否有内容
   * @return boolean
   */
  public boolean hasContent() {
    return contentWritten;
  }
  /**
   * 生成列表标题
   * @return String
   */

  public String output() throws CharismaException {
    // Call this before hasContent(), because contentWritten is only set here.
    return buildContent();
  }

  public void setOutputType(int p_outputType) {
    outputType = p_outputType;
  }

}
