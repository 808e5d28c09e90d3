/*
 * Renders a report's query result as HTML, one block per result row. output() runs prepare(),
 * which loads report info, field access flags and white-space support, pads subreport rows and
 * computes group borders in mode 4, then body(), which writes the header, each row's group heads
 * and footers, the optional row toolbar, the detail content and the report footer. Detail content
 * is either a custom template evaluated per row or a table built by detailTable from a layout
 * string. That layout comes from report.DETAILFMT or is derived by detailFormat from
 * fieldWidthLevel. body() sets allowEdit before either runs, and both read it.
 */
package charisma;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPGRP;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.common.CSSCrossHelper;
import charisma.web.report.AbstractReportOutput;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.output.util.RepOutputUtil;
import charisma.web.report.util.ReportUtil;
import charisma.web.util.JspUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ReportHtmlOutput extends AbstractReportOutput {

  /** 输出类型 */
  private int outputType = 1;

  /** HttpServletRequest */
  private HttpServletRequest request = null;

  /** 查询结果 */
  private RepResult result = null;

  /** 输出模式，4时输出分组信息 */
  private int mode = 2;

  /** application session */
  private AppSession session = null;

  /** 是否支持white-space */
  private boolean whiteSpaceSupported = true;

  /** 报表信息 */
  private RepInfo repInfo = null;

  /** 是否为子报表 */
  private boolean isSubRep = false;

  /** 各字段是否可访问 */
  private boolean[] fieldAccess = null;

  /** 允许编辑 */
  private boolean allowEdit = false;

  /**
   * Width levels from fieldWidthLevel, used by detailFormat to choose spans: LARGE gives span 5,
   * MEDIUM span 3 or 5, SMALL span 1, 3 or 5 depending on position and the next field.
   */
  private static final int WIDTH_SMALL = 0;

  private static final int WIDTH_MEDIUM = 1;

  private static final int WIDTH_LARGE = 2;

  /**
   * Only stores the arguments; repInfo, fieldAccess and the other derived fields stay null until
   * output() calls prepare().
   */
  public ReportHtmlOutput(HttpServletRequest request, RepResult result, int mode,
                          AppSession session) {
    this.request = request;
    this.result = result;
    this.mode = mode;
    this.session = session;
  }

  /**
   * 初始化变量
   */
  private void prepare() throws CharismaException {
    // prepare() must run before body(): repInfo, whiteSpaceSupported and fieldAccess set here are
    // read by body() and every helper it calls.
    repInfo = this.result.getRepInfo();
    whiteSpaceSupported = (new CSSCrossHelper(request)).supportsWhiteSpace();
    fieldAccess = RepOutputUtil.getRepFieldAccessArr(request, result, session);
    RepParams repParams = result.getRepParams();
    // isSubRep also suppresses the page breaks body() writes between new-page groups.
    isSubRep = repParams.getSubRepType() == 1;
    // Pads every column list with nulls together so they keep the same length, since body loops
    // over column 0's size. With 2 rows and MinDispRows 5, i runs from 2 to 4 and adds three
    // nulls, leaving 5 rows. Nothing is added when there are already enough rows.
    if (isSubRep && repParams.getMinDispRows() > 0) {
      //明细数据少于MinDispRows，则补充空记录
      for (int i = result.getQueryResult()[0].size();
               i < repParams.getMinDispRows(); i++) {
        // Every column list grows by the same null so all columns keep one length.
        for (int j = 0; j < result.getQueryResult().length; j++) {
          result.getQueryResult()[j].add(null);
        }
      }
    }
    // computeGrpBorder must run before body(), which reads result.getGrpBorder() in mode 4.
    if (mode == 4) {
      //分组模式下预处理查询结果
      GroupBorderUtil.computeGrpBorder(result);
    }
  }

  /**
   * 输出明细表的列宽定义
   */
  private String colGroup(int detailColCount) throws CharismaException {
    ST_REPORT report = repInfo.getReport();
    // Each field takes a label column and a value column, so detailColCount fields need twice that
    // many col entries.
    String[] colWidth = new String[detailColCount * 2];
    if (report.DCOLWIDTHS != null && report.DCOLWIDTHS.length() > 0) {
      // DCOLWIDTHS is a comma list taken in column order; missing trailing entries become "" so
      // those columns get no width, and extra entries are ignored.
      List colSize = StringHelper.splitStr(report.DCOLWIDTHS, ",",
                                           true);
      for (int i = 0; i < colWidth.length; i++) {
        if (i < colSize.size()) {
          colWidth[i] = (String) colSize.get(i);
        }else{
          colWidth[i] = "";
        }
      }
    }
    else {
      //宽度比例0.4：0.6
      NumberFormat fmt = new DecimalFormat("##.#");
      // 100 / detailColCount is integer division done before the ratio: with 3 fields it gives 33,
      // so labels get "13.2%" and values "19.8%"; a count of zero throws ArithmeticException.
      String label = (new StringBuffer()).append(fmt.format(100 /
          detailColCount * 0.4)).append("%").toString();
      String data = (new StringBuffer()).append(fmt.format(100 /
          detailColCount * 0.6)).append("%").toString();
      for (int i = 0; i < colWidth.length; i++) {
        // Even indices are label columns and odd indices value columns.
        colWidth[i] = ( (i % 2) == 0) ? label : data;
      }
    }
    StringBuffer buf = new StringBuffer();
    buf.append("\n<colgroup>");
    for (int i = 0; i < colWidth.length; i++) {
      buf.append("\n<col");
      // A null or empty width writes a bare <col /> with no style.
      if (colWidth[i] != null && colWidth[i].length() > 0) {
        buf.append(" style=\"width:").append(colWidth[i]).append("\"");
      }
      buf.append(" />");
    }
    buf.append("\n</colgroup>");
    return buf.toString();

  }

  /**
   * Builds the label cell for one field, wrapping the given style attributes, which also carry the
   * class, in a td.
   */
  private String cell(int fieldIndex, String style) throws CharismaException {
    ST_REPFIELD repField = repInfo.getRepFieldArr()[fieldIndex];
    if (repField.DHDEXP != null && repField.DHDEXP.trim().length() != 0) {
      String exp = repField.DHDEXP.trim();
      boolean isTag = false;
      // A tdTag expression writes its own td, so the style, with double quotes turned to single,
      // and DISPNAME are appended as two extra string arguments before the closing parenthesis:
      // tdTag("x") with style ` class="a"` and name "Name" becomes tdTag("x"," class='a'","Name").
      if (ExpFuncSplitter.isFuncExp(exp, "tdTag")) {
        //增加style和fieldName参数
        String tStyle = style.replace('"', '\'');
        exp = exp.substring(0, exp.length() - 1) + ",\"" + tStyle + "\",\"" +
            repField.DISPNAME + "\")";
        isTag = true;
      }
      // The label expression is evaluated with RepExpParams(-1), not with the current row's params
      // used elsewhere.
      Object value = RepExpEvaluator.evalExpSafe(exp, this.request,
          this.result,
          new RepExpParams( -1), this.session);
      // A null result becomes the text "null".
      String val = String.valueOf(value);
      if (!isTag) {
        val = (new StringBuffer()).append("<td ").
            append(style).append(">").append(val).append("</td>").
            toString();
      }
      return val;

    }
    else {
      return (new StringBuffer()).append("<td ").
          append(style).append(">").
          append(JspUtil.htmlFilter(repField.DISPNAME)).
          append("</td>").toString();

    }

  }

  /**
   * 根据内容特征自动判断使用哪个宽度<br>
   * WIDTH_SMALL-小<br> WIDTH_MEDIUM-中<br>
   * WIDTH_LARGE-大<br>
   */
  private int fieldWidthLevel(ST_REPFIELD field, ST_COLINFO colInfo,
                              List columnList) throws CharismaException {
    int WIDTH_THRESHOLD_SML = 20; //小字段的阈值,超过则为中字段

    int WIDTH_THRESHOLD_MDM = 40; //中字段的阈值,超过则为大字段

    // This equals the medium threshold, so any longest value over 40 characters is LARGE.
    int WIDTH_THRESHOLD_LARGE = 40; //大字段的阈值,如超过此阈值,则占整行

    // A column with no rows is treated as small.
    if (columnList.size() == 0) {
      return WIDTH_SMALL;
    }
    if (field.FIRSTEXP != null && field.FIRSTEXP.trim().length() > 0) {
      if (ExpFuncSplitter.isFuncExp(field.FIRSTEXP, "nestedRep")) {
        //超类表,始终占一整行
        return WIDTH_LARGE;
      }
    }

    //单独行引用标签始终占一整行
    if (field.DISPTYPE.intValue() == 11) {
      return WIDTH_LARGE;
    }
    // 可编辑
    if (allowEdit && field.ISEDIT.intValue() == 1) {
      // Editable fields are sized by edit length alone: 15 gives SMALL, 30 MEDIUM, 50 LARGE.
      int size = RepOutputUtil.getColEditLen(field, colInfo);

      if (size <= WIDTH_THRESHOLD_SML) {
        return WIDTH_SMALL;
      }
      else if (size <= WIDTH_THRESHOLD_MDM) {
        return WIDTH_MEDIUM;
      }
      else {
        return WIDTH_LARGE;
      }
    }
    // 不可编辑的数据
    else {
      int max = 0;
      int maxPos = 0;
      int size = columnList.size();
      for (int i = 0; i < size; i++) {
        int len = 0;
        // Date fields count every value as 10 characters, so the first row holds the maximum and
        // its value is the one measured below.
        if (field.JTYPE.intValue() == 4) {
          //日期按固定宽度计
          len = 10;
        }
        else {
          len = ObjectHelper.obj2String(columnList.get(i)).length();
        }
        // Strict comparison keeps the first of several equally long values.
        if (len > max) {
          max = len;
          maxPos = i;
        }
      }

      // 最大长度的数据如超过40个字符,则按大字段考虑
      if (max > WIDTH_THRESHOLD_LARGE) {
        return WIDTH_LARGE;
      }

      // The second test uses the byte length in the platform default charset, so multibyte text
      // can rank higher than its character count: 15 Chinese characters are 45 bytes in UTF-8 and
      // give LARGE.
      String s = String.valueOf(columnList.get(maxPos));
      max = s.getBytes().length;

      if (max <= WIDTH_THRESHOLD_SML) {
        return WIDTH_SMALL;
      }

      if (max <= WIDTH_THRESHOLD_MDM) {
        return WIDTH_MEDIUM;
      }
      else {
        return WIDTH_LARGE;
      }

    }
  }

  /**
   * Derives a layout string in which rows are separated by ";", fields in a row by ",", and each
   * field may carry " span". With visible fields A and B small and C large it yields "A,B 3;C 5":
   * A starts the row with span 1, B is second with a large field next so spans 3 and ends the row,
   * and C spans 5 alone.
   */
  private String detailFormat(ST_REPFIELD[] fieldArr, ST_COLINFO[] colInfoArr,
                              List[] queryResult) throws
      CharismaException {
    int[] colWidth = new int[fieldArr.length];
    int[] nextColWidth = new int[fieldArr.length];
    //下一栏触发类型
    int nextColType = WIDTH_SMALL;
    boolean firstCol = true;
    for (int i = 0; i < fieldArr.length; i++) {
      ST_REPFIELD field = fieldArr[i];
      // Fields without access are skipped only in this loop; the next loop still writes them
      // unless hidden, with both levels left at the array default WIDTH_SMALL.
      if (field.ISHIDE.intValue() == 1
          || fieldAccess[i] == false) {
        continue;
      }
      if (firstCol) {
        //第一栏按自身内容计算
        colWidth[i] = fieldWidthLevel(field, colInfoArr[i],
                                      queryResult[i]);
      }
      else {
        //统一用上一栏的类型作为这一栏的类型
        colWidth[i] = nextColType;
      }
      //默认的下一栏触发类型为大字段
      nextColWidth[i] = WIDTH_LARGE;

      // The lookahead checks only ISHIDE. After the first visible field, each field's level is the
      // one computed here for the previous field, so fieldWidthLevel runs about once per field.
      for (int j = i + 1; j < fieldArr.length; j++) {
        if (fieldArr[j].ISHIDE.intValue() != 1) {
          //取下一栏的实际触发类型
          nextColWidth[i] = fieldWidthLevel(fieldArr[j],
                                            colInfoArr[j],
                                            queryResult[j]);
          nextColType = nextColWidth[i];
          break;
        }
      }
      firstCol = false;
    }

    StringBuffer format = new StringBuffer();
    //当前字段在本行中的栏位置,从1开始
    int rowCol = 1;
    for (int i = 0; i < fieldArr.length; i++) {
      ST_REPFIELD field = fieldArr[i];
      if (field.ISHIDE.intValue() == 1) {
        continue;
      }
      // A ";" is written only before a row that is not the first, so the string never starts with
      // a separator.
      if (rowCol == 1 && format.length() != 0) {
        format.append(";");
      }
      else if (rowCol > 1) {
        format.append(",");
      }
      format.append(field.FIELDID);
      int colSpan = 1; //默认占用两列
      if (colWidth[i] == WIDTH_LARGE) {
        colSpan = 5; //大字段占整行
      }
      else if (colWidth[i] == WIDTH_MEDIUM) {
        //本行第一列为中字段且后续非小字段时,占整行
        if (rowCol == 1 && nextColWidth[i] != WIDTH_SMALL) {
          colSpan = 5;
        }
        else {
          colSpan = 3;
        }
      }else{
        //本行第一列小字段,如果下一字段为大字段,则占整行
        if(rowCol==1 && nextColWidth[i]==WIDTH_LARGE){
          colSpan=5;
        }else if(rowCol==2 && nextColWidth[i]!=WIDTH_SMALL){
          //第二栏小字段,如后续为中或大字段,则占3列
          colSpan=3;
        }
      }

      //前两栏只占1列时可继续本行
      boolean canAppend = (rowCol == 1 && colSpan == 1)
          || (rowCol == 2 && colSpan == 1);
      if (canAppend) {
        rowCol++;
      }
      //第一栏占3列时,跳过一栏
      else if(rowCol==1 && colSpan==3){
        // Position 3 always ends the row, since neither branch above continues from it and rowCol
        // falls back to 1 after that field.
        rowCol+=2;
      }else{
        rowCol = 1;
      }
      // Span 1 is left out, and detailTable then uses 1, or stretches the row's last field.
      if (colSpan > 1) {
        format.append(" ").append(String.valueOf(colSpan)); //加上跨列数
      }
    }
    return format.toString();

  }

  /**
   * 输出明细数据
   * @param detailColFmtArr List[]
   * @param repRowIndex int
   * @param detailColCount int -- 每行最多的字段数,实际列数为其2倍
   * @throws CharismaException
   * @return String
   */
  private String detailTable(List[] detailColFmtArr, int repRowIndex,
                             int detailColCount) throws
      CharismaException {

    StringBuffer buf = new StringBuffer();
    ST_REPORT report = repInfo.getReport();
    ST_REPFIELD[] repFieldArr = repInfo.getRepFieldArr();
    //明细数据表

    String tbStyle = "";
    // Table, row and cell style expressions are evaluated against the current result row, so each
    // detail block can be styled differently.
    if (report.DTBSTYLE != null && report.DTBSTYLE.length() > 0) {
      tbStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(this.request,
          this.result, report.DTBSTYLE,
          new RepExpParams(repRowIndex),
          this.session));
    }
    buf.
        append((new StringBuffer()).append("\n<table").
               append(tbStyle).
               append(" class=\"").
               toString()).
        append("repDetail").
        append("\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
    buf.append(colGroup(detailColCount));
    //缺省表头
    boolean dataGridHdIsTr = false;
    if (repInfo.getDGridHdDTCont() != null) {
      String dGridTopDTCont = RepExpEvaluator.replaceExps(this.request, this.result,
          repInfo.getDGridHdDTCont(),
          new RepExpParams(repRowIndex),
          this.session);
      buf.append("\n").append(RepOutputUtil.handleGridDTCont(dGridTopDTCont));
      // When the custom grid header starts with a "<tr" tag, in any case, the first detail row
      // does not use the "Top" cell classes.
      if (dGridTopDTCont.substring(0, 3).toLowerCase().equals("<tr")) {
        dataGridHdIsTr = true;
      }
    }
    //明细行样式
    String trStyle = "";
    if (report.DTRSTYLE != null && report.DTRSTYLE.length() > 0) {
      trStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(this.request,
          this.result, report.DTRSTYLE,
          new RepExpParams(repRowIndex),
          this.session));
    }

    for (int row = 0; row < detailColFmtArr.length; row++) {
      List rowColList = detailColFmtArr[row];
      buf.append( (new StringBuffer()).append("\n<tr").
                  append(trStyle).
                  append(" class=\"")
                  .toString()).append("repDetail").append("\">");

      //已占用的列数,用于最后一列扩展至整行
      int col = 0;
      for (int colIdx = 0, size = rowColList.size(); colIdx < size;
           colIdx++) {
        // Each entry is "FIELDID" or "FIELDID span", split on spaces.
        List colList = StringHelper.splitStr( (String) rowColList.get(
            colIdx),
            " ", true, true);
        //按空格分为字段ID和跨列数
        int fieldIdx = ReportUtil.getFieldIndex( (String) colList
                                                .get(0),
                                                repInfo);
        int colspan = 1;
        if (colList.size() > 1) {
          try {
            colspan = Integer.valueOf( (String) colList.get(1)).intValue();
          }
          catch (Exception e) {
            // A span that does not parse as an integer fails the whole report, naming the bad
            // entry.
            throw new CharismaException(1,
                                        "给定的明细排列格式中colspan值有误:" +
                                        rowColList.get(colIdx));

          }
        }
        else {
          // With detailColCount 3 there are 6 columns; if the row so far used 2 (label plus one
          // value), the last field gets colspan 6 - 2 - 1 = 3, filling the row with its own label
          // column.
          if (colIdx == rowColList.size() - 1) { //以最后一列扩展至整行
            colspan = detailColCount * 2 - col - 1;
          }
        }
        ST_REPFIELD field = repFieldArr[fieldIdx];

        // A fresh renderer is built per cell so it takes this row index, field and the allowEdit
        // value body() set.
        ReportCellRenderer cont = new ReportCellRenderer(this.request, this.result, repRowIndex, fieldIdx,
            this.allowEdit, this.session);
        cont.setOutputType(this.outputType);

        String val = cont.output();
        String tdStyle = "";
        String addAttr = "";
        if (field.DTDSTYLE != null && field.DTDSTYLE.length() > 0) {
          tdStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(this.request,
              this.result,
              field.DTDSTYLE,
              new RepExpParams(repRowIndex),
              this.session));
        }
        // DISPTYPE 11 writes one cell without a label, so its colspan is widened by 1 to cover the
        // label column too.
        if (field.DISPTYPE.intValue() == 11) {
          //单独占整行
          if (row == 0 && dataGridHdIsTr == false) { //附加top样式属性
            addAttr = (new StringBuffer()).append(addAttr).append(
                " style=\"border-top-style:none;\"").toString();
          }
          buf.append( (new StringBuffer()).append("\n<td").
                      append(tdStyle).
                      append(addAttr).
                      append(" class=\"").
                      toString()).append("repDSeperator").append(
              (new StringBuffer()).append("\" colspan=\"").
              append(colspan + 1).
              append("\" >").toString()).append(val).append(
                  "</td>");
          col = col + 1 + colspan;
        }
        else {
          String lbStyle = "";
          if (field.DHDTDSTYLE != null && field.DHDTDSTYLE.length() > 0) {
            lbStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(this.request,
                this.result,
                field.DHDTDSTYLE,
                new RepExpParams(repRowIndex),
                this.session));
          }
          String styleClass = "repDetailLb"; //缺省样式
          //增加顶格式样设置
          if (colIdx == 0) {
            if (row == 0 && dataGridHdIsTr == false) {
              styleClass = "repDetailLbLTop"; //左上角格式
            }
            else {
              styleClass = "repDetailLbL"; //左侧格式
            }
          }
          else if (row == 0 && dataGridHdIsTr == false) {
            styleClass = "repDetailLbTop"; //顶部格式
          }

          String tdAttr = (new StringBuffer()).
              append(" class=\"").
              append(styleClass).
              append("\"").toString();
          String style = (new StringBuffer()).append(lbStyle).
              append(tdAttr).toString();
          buf.append("\n").append(cell(fieldIdx, style));

          styleClass = "repDetail"; //缺省样式
          //增加顶格式样设置
          if (row == 0 && dataGridHdIsTr == false) {
            styleClass = "repDetailTop";
          }

          tdAttr = (new StringBuffer()).
              append(" class=\"").
              append(styleClass).
              append("\"").toString();
          addAttr = "";
          // colspan is written only when above 1, since 1 is the HTML default.
          if (colspan > 1) {
            addAttr = (new StringBuffer()).
                append(" colspan=\"").
                append(String.valueOf(colspan)).
                append("\"").toString();
          }
          buf.append(
              (new StringBuffer()).
              append("\n<td").append(tdStyle).
              append(tdAttr).
              append(addAttr).
              append(">").toString());
          buf.append( (new StringBuffer()).append(val).
                     append("</td>").toString());
          col = col + 1 + colspan;
        }
      }
      buf.append("\n</tr>");

    }
    // The custom grid footer is evaluated against the same row and placed inside the table before
    // it closes.
    if (repInfo.getDGridFtDTCont() != null) {
      String dGridBottomDTCont = RepExpEvaluator.replaceExps(this.request,
          this.result,
          repInfo.getDGridFtDTCont(),
          new RepExpParams(repRowIndex),
          this.session);
      buf.append("\n").
          append(RepOutputUtil.handleGridDTCont(dGridBottomDTCont));
    }
    buf.append("\n</table>");
    return buf.toString();
  }

  /**
   * 输出报表主体.无明细自定义内容时,先判断固定格式,若无则按字段内容自动计算格式.
   * @throws CharismaException
   * @return String
   */
  private String body() throws CharismaException {
    //初始化参数
    RepParams params = result.getRepParams();
    ST_REPORT report = repInfo.getReport();
    ST_REPFIELD[] fieldArr = repInfo.getRepFieldArr();
    List[] queryResult = result.getQueryResult();
    ST_COLINFO[] colInfoArr = repInfo.getColInfoArr();

    // allowEdit must be settled here, before detailFormat and detailTable read it; isForceNoEdit
    // turns it off even when the report allows editing.
    allowEdit = repInfo.isAllowEdit();
    if (params.isForceNoEdit()) {
      allowEdit = false;
    }
    boolean isHasRepUnitFuncs = (repInfo.getRepUnitFuncList().size()
                                 > 0) ? true : false;

    String dtFmt = "";
    //指示明细数据格式
    List[] detailColFmtArr = null;
    int col = 0; //使用的最大栏数量

    // The layout is built once for all rows and only when no detail template is defined; with a
    // template, detailColFmtArr stays null and detailTable is never called.
    if (repInfo.getDetailDTCont() == null) {
      //用自定义格式
      if (report.DETAILFMT != null && report.DETAILFMT.trim().length() > 0) {
        dtFmt = report.DETAILFMT;
      }
      else {
        //采用自动安排格式
        dtFmt = detailFormat(fieldArr, colInfoArr, queryResult);
      }
      List rowFmt = StringHelper.splitStr(dtFmt, ";",
                                          true, true);

      //各行明细字段分配.
      detailColFmtArr = new List[rowFmt.size()];
      for (int i = 0, size = rowFmt.size(); i < size; i++) {
        detailColFmtArr[i] = StringHelper.splitStr( (String) rowFmt.get(
            i),
            ",",
            true, true);
        // col is the largest number of fields in any layout row and becomes detailColCount: "A,B
        // 3;C 5" gives 2, so colGroup writes 4 columns.
        if (detailColFmtArr[i].size() > col) {
          col = detailColFmtArr[i].size();
        }
      }
    }

    /*
     * -- 以下用于取分组信息
     */
    boolean[][] refreshGrpItem = null;
    // 是否刷新分组信息的标志位
    // 与分组参数的单元相同
    boolean[] refreshGrpHead = null;
    RepExpParams[] headGrpParams = null; // 分组参数
    int newPageGroup = -1; //是否用新页划分，以哪一组为准0, 如无则为-1

    int groupCount = 0;

    //分组模式下取分组信息
    if (mode == 4) {
      List rows = repInfo.getRepGrpList();
      refreshGrpItem = result.getGrpBorder();
      refreshGrpHead = GroupBorderUtil.computeGrpChange(result);

      headGrpParams = new RepExpParams[ rows.size()];

      //检查是否有newPage的分组
      for (int i = rows.size() - 1; i >= 0; i--) {
        ST_REPGRP group = (ST_REPGRP) rows.get(i);
        if (group.ISNEWPAGE.intValue() == 1) {
          newPageGroup = i;
          break;
        }
      }
    }

    StringBuffer buf = new StringBuffer();
    StringBuffer fieldBuf = new StringBuffer();

    buf.append("\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"");
    if (report.ISMAXWIDTH.intValue() == 1) {
      buf.append(" width=\"100%\"");
    }
    buf.append(">");
    ReportHeadWriter header = new ReportHeadWriter(this.
        request, this.result, this.session);
    header.setOutputType(this.outputType);
    header.setSupportWhiteSpace(this.whiteSpaceSupported);
    fieldBuf.append(header.output());
    buf.append(fieldBuf.toString());
    //输出明细
    for (int i = 0, size = this.result.getQueryResult()[0].size();
         i < size; i++) {

      /*分组*/

      if (mode == 4) {
        //判断是否另起一页
        if (i > 0 && newPageGroup >= 0 && refreshGrpItem[newPageGroup][i - 1] &&
            isSubRep == false) {
          buf.append(
              "\n<tr><td style=\"page-break-before:always\"></td></tr>");
        }
        //分组头
        groupCount = repInfo.getRepGrpList().size();
        for (int gIdx = 0; gIdx < groupCount; gIdx++) {
          // Group params are rebuilt at row 0 and whenever the group ended at the previous row, so
          // group footers below use the params of the group's own first row.
          if (i == 0 || refreshGrpItem[gIdx][i - 1]) {
            headGrpParams[gIdx] =
                GroupBorderUtil.buildGrpParams(refreshGrpItem[gIdx], gIdx, i);
          }
          // At row 0 a group head is written only if refreshGrpHead marks it; later heads follow
          // the previous row's border.
          if ( (i == 0 && refreshGrpHead[gIdx])
              || (i > 0 && refreshGrpItem[gIdx][i - 1])) {
            if (repInfo.getGrpDHdDTContArr()[gIdx] != null) {
              buf.append("\n<tr>\n<td>");
              buf.append(
                  "");
              buf.append(RepExpEvaluator.replaceExps(this.request,
                  this.result,
                  repInfo.getGrpDHdDTContArr()[gIdx],
                  headGrpParams[gIdx], this.session));
              buf.append("\n</td>\n</tr>");
            }
          }
        }
      }
      /*分组*/

      buf.append("\n<tr>\n<td>");
      buf.append( (new StringBuffer()).append("\n<div class=\"").
                  append("repDSeperator").append("\"></div>").
                  toString());

      /*明细行首显示工具栏*/
      if (isHasRepUnitFuncs) {
        // unitToolbar closes the current cell and opens a new one, so the toolbar sits in its own
        // table row.
        buf.append(unitToolbar(i));
      }

      if (repInfo.getDUnitHdDTCont() != null) {

        buf.append("\n").append(RepExpEvaluator.replaceExps(this.request,
            this.result, repInfo.getDUnitHdDTCont(),
            new RepExpParams(i),
            this.session));
        // The unit header likewise gets its own row, and a new cell is opened for the detail
        // content.
        buf.append("\n</td>\n</tr>");
        buf.append("\n<tr>\n<td>");
      }

      /*明细行前置输出*/
      buf.append(RepOutputUtil.
                 getTagValueExp(this.
                                result,
                                i, allowEdit, fieldAccess));

      if (repInfo.getDetailDTCont() != null) {
        RepExpParams param = new RepExpParams(i);
        //设置当前行是否允许编辑
        param.setAllowEdit(allowEdit);
        buf.append(RepExpEvaluator.replaceExps(this.request, this.result,
                                          this.
                                          repInfo.getDetailDTCont(), param,
                                          this.session));
      }
      else {
        //为table
        buf.append("\n").append(detailTable(detailColFmtArr, i, col));
      }

      buf.append("\n</td>\n</tr>");

      if (repInfo.getDUnitFtDTCont() != null) {
        String expRet = RepExpEvaluator.replaceExps(this.request, this.result,
            repInfo.getDUnitFtDTCont(), new RepExpParams(i),
            this.session);
        // An empty unit footer writes no row at all.
        if (!expRet.equals("")) {
          buf.append("\n<tr>\n<td>");
          buf.append(
              "\n");
          buf.append(expRet);
          buf.append("\n</td>\n</tr>");
        }
      }

      //分组尾
      if (mode == 4) {
        // Footers are written from the highest group index down, using the params built when each
        // group's head started.
        for (int gIdx = repInfo.getRepGrpList().size() -
                          1; gIdx >= 0; gIdx--) {
          if (refreshGrpItem[gIdx][i] &&
              repInfo.getGrpDFtDTContArr()[gIdx] != null) {
            buf.append("\n<tr>\n<td>");
            buf.append(
                "\n");
            buf.append(RepExpEvaluator.replaceExps(this.request,
                this.result,
                repInfo.getGrpDFtDTContArr()[gIdx],
                headGrpParams[gIdx],
                this.session));
            buf.append("\n</td></tr>");
          }
        }
      }
    }
    //输出表尾
    RepFootWebUI footer = new RepFootWebUI(this.
        request, this.result, this.session);
    footer.setOutputType(this.outputType);
    footer.setSupportWhiteSpace(this.whiteSpaceSupported);
    buf.append(footer.output());

    buf.append("\n</table>");

    return buf.toString();
  }

  /**
   * 输出明细行首的工具栏
   * @param repRowIndex int
   * @throws CharismaException
   * @return String
   */
  private String unitToolbar(int repRowIndex) throws CharismaException {
    // The returned string first closes the enclosing cell and row and ends by opening a new row
    // and cell, so it must be appended inside an open cell.
    StringBuffer buf = new StringBuffer();

    /*明细行首显示工具栏*/
    buf.append("\n</td>\n</tr>\n<tr>\n<td>");
    buf.
        append((new StringBuffer()).append("\n<div class=\"").
               append("noPrint").append("\">").toString());

    buf.append(
        "\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
    buf.append("\n<tr>");
    buf.append("\n<td>");
    // The menu is built for the given row; the "noPrint" div and the filler cell keep it at the
    // left of a full-width table.
    RepUnitFuncMenu cont = new RepUnitFuncMenu(this.
        request, this.result, repRowIndex,
        this.
        session);
    cont.setOutputType(this.outputType);
    buf.append(cont.output());
    buf.append("</td>");

    buf.append("\n<td width=\"100%\">&nbsp;</td>");
    buf.append("\n</tr>\n</table>\n</div>\n</td>\n</tr>\n<tr>\n<td>");

    return buf.toString();
  }

  /**
   * 进行报表的输出工作
   * @throws CharismaException
   * @return String
   */
  public String output() throws CharismaException {
    // prepare() must come first, since body() depends on the state it sets.
    prepare();
    String str = body();
    return str;

  }

  /**
   * 指定输出类型
   * @param outputType int
   */
  public void setOutputType(int outputType) {
    // Set this before output(): the value is passed to the header, footer, cell renderers and row
    // toolbars.
    this.outputType = outputType;
  }

}
