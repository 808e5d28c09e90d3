/*
 * Renders a report's summary rows as HTML table rows for one display position. output() calls
 * buildSumRows, which picks the ST_REPSUM rows whose DISPPOS equals dispPos (2 unless setDispPos
 * is called first). SUMTYPE 2 rows are limited to the first page at position 1 and to the last
 * page elsewhere. buildSumRow writes one cell per displayed column, merges cells with colspan
 * through countMergeSpan and takes values from RepSumValueCalculator. A row in which no cell
 * received a value is dropped.
 */
package charisma;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPSUM;
import charisma.report.tblbean.ST_REPSUMFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RepSumOutput
    implements WebUI {
  //输出类型
  private int outputType;
  private HttpServletRequest request;
  private RepInfo repInfo;
  private RepResult result;
  private boolean hasNoPrtCol;
  private int noPrtColIndex;
  /**
   * Maps each display column position to its index in the report field array.
   */
  private int[] colIdx;
  private int dispPos;
  private AppSession session;
  private boolean wrap;
  //统计行字段Map（key为SUMID.FIELDID）
  private Map repSumFieldMap;
  private RepSumValueCalculator sumValueGetter;

  /**
   * result must be non-null because its RepInfo is read immediately; the defaults set first are
   * then overwritten by the arguments.
   */
  RepSumOutput(HttpServletRequest request, RepResult result,
                      boolean hasNoPrtCol, int noPrtColIndex, int[] colIdx,
                      AppSession session
      ) {
    this.outputType = 1;
    this.request = null;
    this.repInfo = null;
    this.result = null;
    //是否带有无需打印列
    this.hasNoPrtCol = false;
    //无需打印列索引号
    this.noPrtColIndex = 0;
    this.colIdx = null;
    //输出位置
    this.dispPos = 2;
    this.session = null;
    this.wrap = true;
    this.repSumFieldMap = null;
    this.sumValueGetter = null;
    this.request = request;
    this.repInfo = result.getRepInfo();
    this.result = result;
    this.hasNoPrtCol = hasNoPrtCol;
    this.noPrtColIndex = noPrtColIndex;
    this.colIdx = colIdx;
    this.session = session;
    //初始化数值获取器
    sumValueGetter = new RepSumValueCalculator(request, result, session);
  }

  //构造当前输出位置的统计行
  private String buildSumRows() throws CharismaException {
    StringBuffer sb = new StringBuffer();
    List repSumList = repInfo.getRepSumList();
    if (repSumList == null) {
      return "";
    }
    int len = repSumList.size();
    for (int i = 0; i < len; i++) {
      ST_REPSUM  sum = (ST_REPSUM)repSumList.get(i);
      // This local position shadows the field; only rows whose DISPPOS equals the field value are
      // rendered.
      int dispPos = sum.DISPPOS.intValue();
      if (dispPos != this.dispPos) {
        continue;
      }
      // A SUMTYPE 2 row at position 1 appears only on page 1; at any other position it appears
      // only on the last page.
      if (sum.SUMTYPE.intValue() == 2) {
        if (sum.DISPPOS.intValue() == 1) {
          if (result.getPageNo() > 1) {
            //不是首页则跳过
            continue;
          }
        } else if (!isLastPage()) { //不是最后一页则跳过
          continue;
        }
      }
      // The map is fetched once and reused for every later row and for countMergeSpan.
      if (this.repSumFieldMap == null) {
        this.repSumFieldMap = repInfo.getRepSumFieldMap();
      }
      sb.append(buildSumRow(sum));
    }
    return sb.toString();
  }

  public void setDispPos(int dispPos) {
    this.dispPos = dispPos;
  }

  private String buildSumRow(ST_REPSUM sum) throws CharismaException {
    StringBuffer sb = new StringBuffer();
    String trStyle = "";
    // Row style text has its expressions replaced with RepExpParams(-1) before the style is
    // converted for the tr tag.
    if (sum.TRSTYLE != null && sum.TRSTYLE.length() > 0) {
      trStyle = RepExpEvaluator.replaceExps(request, result, sum.TRSTYLE,
                                               new RepExpParams( -1), session);
      trStyle = JspUtil.handleStyleExp(trStyle);
    }
    sb.append("\n<tr ").append(trStyle).append(" class=\"")
        .append("repListSum").append("\">");
    //取得表头字段
    ST_REPFIELD[] repFieldArr = repInfo.getRepFieldArr();
    //是否按块合并单元格处理
    boolean mergeBlk = sum.ISMERGEBLK.intValue() == 1;
    //是否为第一个单元格（左对齐）
    boolean isFirst = true;
    //是否显示汇总内容
    boolean showSum = false;
    //循环查询报表统计行字段
    for (int i = 0; i < colIdx.length; i++) {
      //是否加入无需打印列（如序号、选择列等）
      if ( (hasNoPrtCol) && (i == noPrtColIndex)) {
        //td样式
        sb.append("\n<td").append(" class=\"");
        sb.append("repListSumNoPrt");
        sb.append("\">&nbsp;</td>");
        isFirst = false;
      }
      //显示列所对应表头数组索引
      int idx = colIdx[i];
      //表头字段
      ST_REPFIELD repField = repFieldArr[idx];
      //MAP中key值
      String key = String.valueOf(sum.SUMID) + "."
          + String.valueOf(repField.FIELDID);
      //取得ST_REPSUMFIELD bean
      ST_REPSUMFIELD sumField = (ST_REPSUMFIELD) repSumFieldMap.get(key);
      //内容的表元样式
      String tdStyle = "";
      if (sumField != null && sumField.TDSTYLE != null && sumField.TDSTYLE.length() > 0) {
        tdStyle = RepExpEvaluator.replaceExps(request, result,
            sumField.TDSTYLE,
            new RepExpParams( -1), session);
        tdStyle = JspUtil.handleStyleExp(tdStyle);
      }
      //统计块的列合并
      String mergeAttr = "";
      //判断统计字段是否设置统计表达式，若设置了统计式则单元格不合并
      if ( (mergeBlk && (sumField == null || sumField.SUMEXP == null ||
                         sumField.SUMEXP.length() == 0)) ||
          (sumField != null && sumField.ISMERGEBLK.intValue() == 1)) {
        // Merging applies when the row merges blocks and this cell has no summary expression, or
        // when the cell itself is flagged to merge.
        int mergeCnt = countMergeSpan(repFieldArr, sum.SUMID, i);
        if (mergeCnt > 1) {
          mergeAttr = new StringBuffer(" colspan=\"").append(mergeCnt).append(
              "\"").toString();
        }
        //合并单元格跳过的循环数(减1是因为循环中还会+1),i为colIdx索引号
        i = i + mergeCnt - 1;
      }
      //td样式
      String tdClass = "";
      // Only the first real cell of the row gets the left-aligned class.
      if (isFirst) {
        tdClass = "repListSumL";
        //设置第一个td已处理标志
        isFirst = false;
      } else {
        tdClass = "repListSum";
      }
      //判断该字段是否打印
      if (repField.ISPRINT.intValue() == 0) {
        // A field with ISPRINT 0 gets the no-print class, overriding the left or normal class.
        tdClass = "repListSumNoPrt";
      }
      String classAttr = " class=\"" + tdClass + "\"";
      //取得值
      Object value = this.sumValueGetter.getSumValue(
          sum.SUMID, repField.FIELDID);
      String content = "";
      String align = "";
      // A missing value outputs a non-breaking space and does not count as summary content.
      if (value == null) {
        //统计项值无内容，输出空格
        content = "&nbsp;";
      } else {
        showSum = true; //字段有汇总数据
        String dispFormat = sumField.DISPFORMAT;
        // A field-specific DISPFORMAT is used when present; otherwise the default formatting
        // applies; the text is HTML-filtered either way.
        if (dispFormat != null && dispFormat.length() > 0) {
          content = FormatHelper.formatObj(value, dispFormat);
        } else {
          content = FormatHelper.formatObj(value);
        }
        content = JspUtil.htmlFilter(content);
      }
      //数值或JTYPE为5、1、2的字段右对齐显示
      int jType = repField.JTYPE;
      // Numbers, and fields with JTYPE 5, 1 or 2, are right-aligned even when the value is null.
      boolean toRight = (value instanceof Number) ||
          jType == 5 ||
          jType == 1 ||
          jType == 2;
      if (toRight) {
        align = " align=\"right\"";
      }
      sb.append("\n<td ").append(tdStyle).append(classAttr).append(mergeAttr).append(
          align);
      if (!wrap) {
        sb.append(" nowrap=\"nowrap\"");
      }
      sb.append(">").append(content).append("</td>");
    }
    sb.append("\n</tr>");
    // When no cell had a value the whole row, including its tr, is replaced by an empty string.
    return showSum ? sb.toString() : "";
  }

  /**
   * 计算统计单元格可向右合并的列数
   * @param repFieldArr 报表字段数组
   * @param sumID 统计行ID
   * @param colDispIdx 起始列在colIdx中的索引号
   * @return 合并列数
   */
  private int countMergeSpan(ST_REPFIELD[] repFieldArr, String sumID,
                                    int colDispIdx) {
    // The count starts at 1 for the start column itself, so 1 means no colspan.
    int mrgCnt = 1;
    ST_REPFIELD field = repFieldArr[colIdx[colDispIdx]];
    //起始列无需打印时不合并
    if (field.ISPRINT.intValue() == 0) {
      return mrgCnt;
    }
    int len = colIdx.length;
    // Extends right until a no-print field, the no-print insertion column, or a field with a
    // non-blank SUMEXP; e.g. starting at 1 with a SUMEXP on column 3 gives 2.
    for (int i = colDispIdx + 1; i < len; i++) {
      int index = colIdx[i]; //取得原有数组中表头序
      field = repFieldArr[index]; //取得报表字段
      if (field.ISPRINT.intValue() == 0) {
        break;
      } //无需打印列，中断合并
      //MAP中key值
      String key = String.valueOf(sumID) + "." + String.valueOf(field.FIELDID);
      ST_REPSUMFIELD sumField = (ST_REPSUMFIELD) repSumFieldMap.get(key);
      // The insertion point of the blank no-print cell also ends the span, so that extra td never
      // falls inside a colspan.
      if ( (hasNoPrtCol) && (noPrtColIndex == i)) { //无需打印列，中断合并
        break;
      }
      //设置了统计表达式的单元格不能合并
      if (sumField != null && sumField.SUMEXP != null && sumField.SUMEXP.trim().length() != 0) {
        break; //中断合并
      }
      mrgCnt++;
    }
    return mrgCnt;
  }

  /**
   * 判断是否报表最后一页
   * @return boolean
   */
  private boolean isLastPage() {
    // Decides whether SUMTYPE 2 rows outside position 1 may be shown on this page.
    int totalRows = result.getTotalRows();
    int pageNo = result.getPageNo();
    int perRows = result.getPerRows();
    // A page number or rows-per-page of -1 means the result is not paged, so the single page
    // counts as last.
    if (pageNo == -1 || perRows == -1) {
      //无分页统计
      return true;
    }
    // Example: 20 rows per page and 55 rows in total: page 3 gives 60 >= 55 and is last, page 2
    // gives 40 < 55 and is not.
    if (pageNo * perRows >= totalRows) {
      return true;
    }
    return false;
  }

  /**
   * Produces only the summary rows for the current dispPos; setDispPos must be called before this
   * to render another position.
   */
  public String output() throws CharismaException {
    return buildSumRows();
  }

  public void setOutputType(int outputType) {
    this.outputType = outputType;
  }
}
