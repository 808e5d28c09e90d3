/*
 * Renders one cell of a summary report as HTML, either as display text or, when editing is on, as
 * an input tag. init takes the summary row and column lists from the RepResult's report info and
 * creates a SummaryRepValueProvider, which supplies each cell's value by row and column position.
 * The row and column setters let one instance render several cells with the same provider.
 */
package charisma;

import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.sys.bean.AppSession;
import charisma.sys.common.NumberHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;
import charisma.web.webui.util.ElemTag;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SummaryRepCell implements WebUI
{
  private int outputType = 1;
  private AppSession session = null;
  private HttpServletRequest request = null;
  private RepInfo info = null;
  private RepResult result = null;
  private int row = 0;
  private int col = 0;
  private SummaryRepValueProvider provider = null; //数据集提供者
  //报表数据
  private SummaryRepData summaryInfo = null;
  private List rows = null;
  private List columns = null;
  private boolean editable = false;

  public SummaryRepCell(HttpServletRequest request_, RepResult result_, int row_, int col_, AppSession session_)
  {
    request = request_;
    result = result_;
    row = row_;
    col = col_;
    session = session_;
    init();
  }

  /**
   * This constructor leaves row and col at 0 until setRow and setCol are called.
   */
  public SummaryRepCell(HttpServletRequest request_, RepResult result_, AppSession session_)
  {
    request = request_;
    result = result_;
    session = session_;
    init();
  }

  /**
   * Called by both constructors once result is set; it assumes the report info has summary data.
   */
  private void init()
  {
    info = result.getRepInfo();
    summaryInfo = info.getSummaryRepInfo();
    rows = summaryInfo.getRowList();
    columns = summaryInfo.getColList();

    provider = new SummaryRepValueProvider(request, result, session); //数值提供者
  }

  public void setRow(int x)
  {
    row = x;
  }

  /**
   * 格式化显示
   * @param o Object
   * @return String
   */
  public static final String formatValue(ST_SRCOLUMN col, Object o) throws CharismaException
  {
    // Dates use DISPFORMAT when it is non-blank, else the default date format. Numbers or numeric
    // strings are formatted only for JTYPE 5, 1 or 2: 1234.5 with DISPFORMAT "#,##0.00" gives
    // "1,234.50". Everything else goes through obj2String.
    String disp = "";
    int jType = col.JTYPE; //显示数据类型
    try
    {
      if(o instanceof Date)
      {
        if(col.DISPFORMAT != null && col.DISPFORMAT.trim().length() > 0)
          disp = FormatHelper.formatDate((Date)o, col.DISPFORMAT);
        else
          disp = FormatHelper.getDateInstance().format((Date)o);
      }
      else
      {
        // A numeric string is parsed with NumberHelper.parseDouble; any exception in this block,
        // such as an invalid pattern, falls back to the plain string form.
        if((o instanceof Number || StringHelper.isNumber(String.valueOf(o))) && (jType == 5 || jType == 1 || jType == 2))
        {
          NumberFormat disp2 = null;
          String format = col.DISPFORMAT;
          if(format != null && format.trim().length() > 0)
            disp2 = new DecimalFormat(col.DISPFORMAT);
          else
            disp2 = FormatHelper.getDecimalInstance();

          //调用时已经判断是否为数值了
          double oNumber = 0;
          if(o instanceof Number)
            oNumber = ((Number)o).doubleValue();
          else
            oNumber = NumberHelper.parseDouble(String.valueOf(o));

          disp = disp2.format(oNumber);
        }
        else
          disp = ObjectHelper.obj2String(o); //先转为字符串
      }
    }
    catch(Exception ce)
    {
      //忽略格式化时的异常
      disp = ObjectHelper.obj2String(o); //防止异常发生
    }
    return disp; //格式化后可直接输出
  }

  private String editTag(ST_SRROW row, ST_SRCOLUMN col) throws CharismaException
  {
    StringBuffer ret = new StringBuffer();

    // The value is read by this.row and this.col; the row and col parameters are the row and
    // column definitions, used only for the name and data type.
    Object o = provider.getValue(this.row, this.col); //实际数值

    // The input name joins row and column ids, e.g. row R1 and column C2 give "sr_R1_C2".
    String tagName = new StringBuffer("sr_").append(row.SRROWID).append("_").append(col.SRCOLID).toString(); //输入文本框名称

    //html
    ElemTag tag = new ElemTag(session);
    tag.setTagName(tagName);
    tag.setInitValue(o);
    int fldlen = 12, width = 0, height = 0;
    String otherAttribs = "";
    tag.setDispParams(fldlen, width, height, otherAttribs);
    tag.setJType(col.JTYPE);
    tag.setTagType(7);
    ret.append(tag.output());
    return ret.toString();
  }

  public void setEditable(boolean b)
  {
    editable = b;
  }

    /**
     * 取单元格的html, 然后填充到外面的表格里
     * @return String
     */
  private String renderCell() throws CharismaException
  {
    //row col不取范围外的数据
    if(row < 0 || row >= rows.size() || col < 0 || col >= columns.size())
      return "&nbsp;";

    StringBuffer ret = new StringBuffer();

    // Indices are already known to be in range here; an out-of-range position renders as a single
    // &nbsp;.
    ST_SRROW srrow = (ST_SRROW)rows.get(row);
    ST_SRCOLUMN srcolumn = (ST_SRCOLUMN)columns.get(col);

    //可编辑
    boolean canEdit = editable;
    //列的类型
    int colType = srcolumn.COLTYPE.intValue(); //列类型
    //序号或风险描述无法编辑
    if(colType == 1 || colType == 2) canEdit = false;
    //根据是否可编辑输出
    if(canEdit)
    {
        // Even when editable is set, column types 1 and 2 fall through to plain text.
        ret.append(editTag(srrow, srcolumn)); //加可编辑的标签
    } else
    {
      ret.append(displayText(srrow, srcolumn)); //加文字
    }

    return ret.toString();
  }

  public void setCol(int x)
  {
    col = x;
  }

  /**
   * 输出文字
       * @param srrow ST_SRROW
       * @param srcolumn ST_SRCOLUMN
       * @return String
   * @throws CharismaException
   */
  private String displayText(ST_SRROW srrow, ST_SRCOLUMN srcolumn) throws CharismaException
  {
    // Null or whitespace-only values render as an empty string, so no indent is added either.
    Object o = provider.getValue(row, col); //实际数值
    if(o == null || o.toString().trim().length() == 0)
      return "";

    // Only COLTYPE 4 goes through formatValue; other types use the plain string, and every result
    // is HTML-filtered before output.
    String disp = "";
    //计算表达式列需要格式化
    if(srcolumn.COLTYPE.intValue() == 4)
      disp = formatValue(srcolumn, o);
    else
      disp = ObjectHelper.obj2String(o);
    //进行html转换
    disp = JspUtil.htmlFilter(disp);

    //风险点单元格需要按等级缩进
    if(srcolumn.COLTYPE.intValue() == 2)
    {
      String space = "";
      int grade = srrow.ITEMGRADE;
      // Indent is four &nbsp; for each grade above 1, so grade 3 gets eight.
      if(grade > 1)
      {
        for(int i = 1; i < grade; i++)
          space = new StringBuffer(space).append("&nbsp;&nbsp;&nbsp;&nbsp;").toString();
      }
      // A grade of 1 or less leaves space empty, so the text is unindented.
      disp = new StringBuffer(space).append(disp).toString();
    }

    return disp;
  }

  public String output() throws CharismaException
  {
    return renderCell();
  }

  public void setOutputType(int i)
  {
    outputType = i;
  }
}
