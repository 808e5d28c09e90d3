/*
 * Builds the HTML header rows of a cross-tab report from the query result. It writes a left cell
 * holding the head of the single value field (or a blank), then one cell per column field, then a
 * filler cell that spans the remaining columns. A new row starts each time the running cell count
 * reaches the length of the result's field array. output() only calls buildHeader, and setWrapText
 * must be called before it for the nowrap attributes to change.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.CrossRepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 交叉汇总报表表头数据表格
 * 
*/
public class CrossRepHeadOutput implements WebUI
{
  private int outputType = 1;
  private AppSession session = null;     
  private HttpServletRequest request = null;
  private RepResult result = null;
  /**
   * Defaults to true, so no nowrap attribute is written unless setWrapText(false) is called before
   * output().
   */
  private boolean wrapText = true;

  ///
  /// 其中 request 为当前请求;
  /// result 为查询结果对象
  public CrossRepHeadOutput(HttpServletRequest request , RepResult result , AppSession session)
  {
    this.request = request;
    this.result = result;
    this.session = session;
  }

  private String buildHeader() throws CharismaException
  {
    StringBuffer sb = new StringBuffer();
    CrossRepInfo crossRepInfo = result.getRepInfo().getCrossRepInfo();
    ST_CROSSREP crossRep = crossRepInfo.getCrossRep();

    String trStyle = "";
    // The row style expression is evaluated only when it is non-empty, and the result is reused
    // for every header row opened further down.
    if (crossRep.COLHDTRSTYLE != null && crossRep.COLHDTRSTYLE.length() > 0)
    {
      trStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(request, result, 
        crossRep.COLHDTRSTYLE, new RepExpParams(-1, -1), session));
    }

    sb.append("\n")
      .append("<tr").append(trStyle).append(" class=\"")
      .append("repListHd").append("\">");

    // left fixed column
    sb.append("\n").append("<td")
      .append(" style=\"border-style:none;\"")
      .append(wrapText ? "" : " nowrap=\"nowrap\"")
      .append(" class=\"").append("repListHd").append("\">");
    List dsList = crossRepInfo.getCrValFieldList();
    // The left cell shows a head only when there is exactly one value field; with none or several
    // it stays blank.
    if (dsList.size() == 1)
    {
      ST_CRFIELD crField = (ST_CRFIELD)dsList.get(0);
      sb.append(FormatHelper.formatObj(
        RepExpEvaluator.evalExp(crField.HEADEXP, 
        this.request, this.result, new RepExpParams(-1, 0), session)
      ));
    }
    else
    {
      sb.append("&nbsp;");
    }
    sb.append("</td>");

    // Counts the cells in the current row, starting at 1 because the left fixed cell is already
    // written.
    int cols = 1;
    // Only the first header row drops its top border; the style is cleared when the first wrap
    // happens.
    String tbTopBdStyle = " style=\"border-top-style:none;\"";

    // add column header cells
    dsList = crossRepInfo.getCrColFieldList();
    ST_CRFIELD[] crFields = result.getCrossRepRst().getCrFields();
    int dsSize = dsList.size();
    for (int i=0; i < dsSize; ++i)
    {
      ++cols ;
      ST_CRFIELD crField = (ST_CRFIELD)dsList.get(i);
      sb.append("\n")
        .append("<td").append(tbTopBdStyle)
        .append(wrapText ? "" : " nowrap=\"nowrap\"")
        .append(" class=\"").append("repListHd")
        .append("\">");
      sb.append(FormatHelper.formatObj(
        RepExpEvaluator.evalExp(crField.HEADEXP, this.request, this.result, 
          new RepExpParams(-1, i), session)
      ));
      sb.append("</td>");

      // With crFields.length 4 and five column fields, i=0..2 raise cols to 2, 3 and 4, so the row
      // closes after the third cell. The new row starts with a blank left cell and cols goes back
      // to 1, then i=3 and i=4 raise it to 2 and 3.
      if (cols == crFields.length)         // 一行表头完成后，新建另一行
      {
        sb.append("\n")
          .append("</tr>")
          .append("\n")
          .append("<tr ").append(trStyle).append(" class=\"")
          .append("repListHd").append("\">");
        sb.append("\n").append("<td ")
          .append("style=\"border-left-style:none;\"")
          .append(" class=\"")
          .append("repListHd")
          .append("\">&nbsp;</td>");

        tbTopBdStyle = "";
        cols = 1;
      }
    }

    // The filler cell covers what is left of the last row: 4-3=1 in the example above. If the last
    // field exactly filled a row, cols is 1 and the filler spans length-1 columns, which is a
    // whole empty row.
    int colspan = crFields.length - cols;
    sb.append("\n").append("<td ").append(tbTopBdStyle)
      .append(" class=\"").append("repListHd")
      .append("\"").append(new StringBuffer(" colspan=\"")
      .append(colspan).append("\">").toString());
    sb.append("&nbsp;").append("</td>");

    sb.append("\n").append("</tr>");
    return sb.toString();
  }

  /**
   * 设置表格是否自动换行 
   * 
   * @param wrapText 若为 true 则表格列可自动换行，否则不换
   */
  public void setWrapText(boolean wrapText)
  {
    this.wrapText = wrapText;
  }

  /**
  * 获得输出内容
  */
  public String output() throws CharismaException
  {
    return buildHeader();
  }

  /*** 设置输出类型 */
  public void setOutputType(int outputType)
  {
    this.outputType = outputType;
  }
}
