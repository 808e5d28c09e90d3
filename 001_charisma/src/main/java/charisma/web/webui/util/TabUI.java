/*
 * Builds the HTML tab headers for a list of TabPage objects, placed on the top, bottom, left or
 * right of the content. output picks the horizontal or vertical builder from tabPos. Both builders
 * split the pages into rows or columns of calcRowPages() tabs, frame each tab with images, and
 * give every element an id that starts with a random prefix stored in tagIdPrefix. The group
 * holding initPage is moved to the end (top, left) or the front (bottom, right) of the output. Set
 * the pages and options with the setters and appendTabPage before calling output; getTagIDPrefix
 * is meaningful only after output.
 */
package charisma.web.webui.util;

import charisma.sys.exception.CharismaException;
import charisma.web.common.CSSCrossHelper;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class TabUI
   implements WebUI, Serializable {
  public final static int TABPOS_TOP = 1;
  public final static int TABPOS_BOTTOM = 2;
  public final static int TABPOS_LEFT = 3;
  public final static int TABPOS_RIGHT = 4;

  /**
   * Kept only so the vertical layout can ask CSSCrossHelper whether the client supports vertical
   * text.
   */
  private HttpServletRequest request = null;
  
  private int outputType = 1;
  private List tabPageList = null;
  /**
   * Tabs per row or column; 0 means calcRowPages derives the count from the number of pages.
   */
  private int rowPages = 0;
  /**
   * Prefix for every generated id. Each output call with at least one tab replaces it with a new
   * random value, so it stays "" until then.
   */
  private String tagIdPrefix = "";
  /**
   * Zero-based index of the selected tab; an index outside the list leaves every tab unselected.
   */
  private int initPage = 0;
  private int tabPos = TABPOS_TOP;
  /**
   * JavaScript function that each title cell's onclick calls with that cell's id.
   */
  private String clickJsFuncName = "TabUtil.clickTabPage";

  public TabUI(HttpServletRequest request) {
    this.request = request;
  }

  /**
   * 计算每行的页次数量。
   * @return 返回每行的页次数量。
   */
  private int calcRowPages() {
    // A value given through setRowPages takes priority over the computed one.
    if(this.rowPages != 0) {
      return this.rowPages;
    }

    int len = this.tabPageList.size();
    // Up to eight tabs fit in a single row.
    if(len <= 8) {
      return len;
    }

    // The row count is len/8 rounded up, and tabs are spread evenly with the per-row count rounded
    // up. For example, 19 tabs give 3 rows and 19/3 rounded up is 7, so the rows hold 7, 7 and 5;
    // 9 tabs give 2 rows of 5 and 4.
    int rows = len / 8;
    if(len % 8 > 0) {
      rows++;
    }

    int onePages = len / rows;
    if(len % rows > 0) {
      onePages++;
    }
    return onePages;
  }

  /**
   * isHoriz receives whether the client can lay out vertical text; when it can, the whole title is
   * filtered as one string.
   */
  private String htmlTitle(String title, boolean isHoriz) {
    if(isHoriz) {
      return JspUtil.htmlFilter(title);
    }

    // 不支持竖排文字时，逐字换行显示
    StringBuffer sb = new StringBuffer();
    // Each character is filtered on its own and joined with <br />, so "ABC" becomes "A<br />B<br
    // />C" and an empty title yields "".
    for(int i = 0; i < title.length(); i++) {
      if(i > 0) {
        sb.append("<br />");
      }
      sb.append(JspUtil.htmlFilter(title.substring(i, i + 1)));
    }
    return sb.toString();
  }

  /**
   * 水平输出TAB页。
   * @param isTop 是否为顶端。
   * @return 返回生成的HTML代码。
   * @throws CharismaException
   */
  private String outputHorizontal(boolean isTop) throws CharismaException {
    // With no tabs the result is empty and tagIdPrefix keeps its previous value.
    if(this.tabPageList == null || this.tabPageList.size() == 0) {
      return "";
    }

    // A fresh prefix, "tab" followed by characters 2 to 6 of a random number's text, is drawn on
    // every call, so ids from an earlier output no longer match.
    StringBuffer sb = new StringBuffer();

    // 产生随机的输出标识符
    this.tagIdPrefix = new StringBuffer("tab").
        append(String.valueOf(Math.random()).substring(2, 7)).
        toString();
    
    // 添加外围DIV的样式
    sb.append("\n<div class=\"").append(isTop ? "" : "b_").append("tabContainer").append("\">");

    // 添加表格
    sb.append("\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");

    // This local shadows the field and holds the resolved tabs-per-row value used for every row
    // break below.
    int rowPages = calcRowPages();
    String imgPathRoot = new StringBuffer(String.valueOf(JspUtil.getContextRoot())).
        append("/charisma/images/public/tab/").
        append(isTop ? "top/" : "bottom/").toString();
    // Holds the HTML of the first row that contains initPage; it is kept out of stringBuffer and
    // placed after the loop.
    String selectedRow = "";
    boolean isSelectedRow = false;

    /**
     * 先计算所含的行数，随即确定各个TAB页的位置。每一行的最后一个TAB显示一个右侧
     * 包边图，每一行的第一个TAB显示一个左侧包边图。
     * 注：若初始页次在当前行内，则包边图显示为激活的正方形表格，以下同样。
     */
    StringBuffer stringBuffer = new StringBuffer();
    StringBuffer curRowSB = null;
    int len = tabPageList.size();
    for(int i = 0; i < len; i++) {
      TabPage tabPage = (TabPage)tabPageList.get(i);
      String pageNo = "";
      String imgID = "";
      
      // 当到达每行的第一页时，产生一个新的StringBuffer(单元格)
      if(i % rowPages == 0) {
        // A new row starts at every multiple of rowPages. Its first image gets the id prefix__i
        // and the selected variant when this first tab is initPage.
        curRowSB = new StringBuffer();
        curRowSB.append("\n<tr>\n<td>");
        curRowSB.append("\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n<tr>");

        if(i == initPage) {
          pageNo = "firstLeftSel.gif";
        } else {
          pageNo = "firstLeft.gif";
        }
        imgID = new StringBuffer(this.tagIdPrefix).append("__").append(i).toString();
        isSelectedRow = false;
      } else { // 末尾的包边正方形图
        // A joint image between two tabs shows the selected state of the right tab (leftSel) or
        // the left tab (rightSel) and gets the id prefix_(i-1)_i. With initPage 2, tab 2 draws
        // leftSel and tab 3 draws rightSel.
        if(i == initPage) {
          pageNo = "leftSel.gif";
        } else if(i - 1 == initPage) {
          pageNo = "rightSel.gif";
        } else {
          pageNo = "left.gif";
        }
        imgID = new StringBuffer(this.tagIdPrefix).append("_").append(i - 1).append("_").
            append(i).toString();
      }
      // Flags that the current row holds the selected tab; the flag is reset at each row start.
      if(i == initPage) {
        isSelectedRow = true;
      }

      // 添加左侧包边矩形框
      curRowSB.append("\n<td width=\"25\"><img id=\"").append(imgID).append("\" src=\"").
          append(imgPathRoot).append(pageNo).
          append("\" width=\"25\" height=\"24\"></td>");

      // 添加标题单元格
      String tab = i == initPage ? "tabTitleSel" : "tabTitle";
      if(!isTop) {
        tab = new StringBuffer("b_").append(tab).toString();
      }
      String strBG = new StringBuffer(isTop ? "" : "b_").append("tabBg").toString();
      // The title cell id prefix_i is the argument passed to the click function; isselected is 1
      // only for initPage.
      String tagId = new StringBuffer(this.tagIdPrefix).append("_").append(i).toString();
      curRowSB.append("\n<td class=\"").append(tab).append("\" id=\"")
          .append(tagId)
          .append("\" isselected=\"").append(i == initPage ? "1" : "0")
          .append("\" onclick=\"javascript:")
          .append(this.clickJsFuncName)
          .append("('")
          .append(tagId)
          .append("');");
      // 处理用户添加的事件
      String clickEvent = tabPage.getClickEvent();
      // Page click code follows the tab function call. A trailing semicolon is added when missing,
      // and the code is passed through JspUtil.htmlFilter(clickEvent, true) before entering the
      // attribute.
      if(clickEvent != null && clickEvent.length() > 0) {
        if(!clickEvent.endsWith(";")) {
          clickEvent = new StringBuffer(clickEvent).append(";").toString();
        }
        curRowSB.append(JspUtil.htmlFilter(clickEvent, true));
      }
      curRowSB.append("\" nowrap=\"nowrap\">")
          .append(JspUtil.htmlFilter(tabPage.getTitle())).append("</td>");

      // 添加右侧包边矩形框
      if(i == len - 1 || (i + 1) % rowPages == 0) {
        if(i == initPage) {
          pageNo = "lastRightSel.gif";
        } else {
          pageNo = "lastRight.gif";
        }
        imgID = new StringBuffer(this.tagIdPrefix).append("_").append(i).append("_").toString();
        curRowSB.append("\n<td width=\"50\"><img id=\"").append(imgID).append("\" src=\"").
            append(imgPathRoot).append(pageNo).
            append("\" width=\"50\" height=\"24\"></td>");
        curRowSB.append("\n</tr>\n</table>\n</td>");

        // 添加右侧滚动工具条空行
        curRowSB.append("\n<td class=\"").append(strBG).append("\"></td>");
        curRowSB.append("\n</tr>");
        String rhtml = curRowSB.toString();
        // Only the first row containing initPage is held back; all other rows keep their order in
        // stringBuffer.
        if(isSelectedRow && selectedRow.length() == 0) {
          selectedRow = rhtml;
        } else {
          stringBuffer.append(rhtml);
        }
      }
    }

    // Top tabs put the selected row last and bottom tabs put it first. If no row held initPage,
    // selectedRow is "" and nothing is added.
    if(isTop) {
      stringBuffer.append(selectedRow);
    } else {
      stringBuffer.insert(0, selectedRow);
    }
    sb.append(stringBuffer.toString());
    sb.append("\n</table>\n</div>");
    return sb.toString();
  }

  /**
   * 垂直向输出TAB页。
   * @param isLeft 是否为左边。
   * @return 返回生成的HTML代码。
   * @throws CharismaException
   */
  private String outputVertical(boolean isLeft) throws CharismaException {
    if(this.tabPageList == null || this.tabPageList.size() == 0) {
      return "";
    }

    StringBuffer sb = new StringBuffer();
    // 产生随机的输出标识符
    this.tagIdPrefix = new StringBuffer("tab").
        append(String.valueOf(Math.random()).substring(2, 7)).
        toString();
    
    // 添加外围DIV的样式
    sb.append("\n<div class=\"").append(isLeft ? "l_" : "r_").append("tabContainer").append("\">");

    // 添加表格
    sb.append("\n<table height=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
    sb.append("\n<tr>");

    // In the vertical layout each group of rowPages tabs forms a column, with its images and
    // titles stacked as table rows.
    int rowPages = calcRowPages();
    String imgPathRoot = new StringBuffer(String.valueOf(JspUtil.getContextRoot())).
        append("/charisma/images/public/tab/").
        append(isLeft ? "left/" : "right/").toString();
    String selectedRowStr = "";
    boolean isSelectedRow = false;

    /**
     * 先计算所含的行数，随即确定各个TAB页的位置。每一行的最后一个TAB显示一个右侧
     * 包边图，每一行的第一个TAB显示一个左侧包边图。
     * 注：若初始页次在当前行内，则包边图显示为激活的正方形表格，以下同样。
     */
    List rowSBList = new ArrayList();
    StringBuffer curRowSB = null;
    int len = tabPageList.size();

    // 检查客户端是否支持竖排文字的样式
    boolean isSupVertText = new CSSCrossHelper(request).supportsLayoutFlow();
    // The vertical-text check runs once before the loop. Without that support, htmlTitle stacks
    // the title one character per line.
    for(int i = 0; i < len; i++) {
      TabPage tabPage = (TabPage)tabPageList.get(i);
      String pageNo = "";
      String imgID = "";

      // 当达到每行的第一页时，产生一个新的StringBuffer(单元格)
      if(i % rowPages == 0) {
        curRowSB = new StringBuffer();
        curRowSB.append("\n<table height=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");

        if(i == initPage) {
          pageNo = "firstLeftSel.gif";
        } else {
          pageNo = "firstLeft.gif";
        }
        imgID = new StringBuffer(this.tagIdPrefix).append("__").append(i).toString();
        isSelectedRow = false;
      } else { // 末尾的包边正方形图
        if(i == initPage) {
          pageNo = "leftSel.gif";
        } else if(i - 1 == initPage) {
          pageNo = "rightSel.gif";
        } else {
          pageNo = "left.gif";
        }
        imgID = new StringBuffer(this.tagIdPrefix).append("_").append(i - 1).append("_").
            append(i).toString();
      }
      if(i == initPage) {
        isSelectedRow = true;
      }

      // 添加左侧包边矩形框
      curRowSB.append("\n<tr><td height=\"25\"><img id=\"").append(imgID).append("\" src=\"").
          append(imgPathRoot).append(pageNo).
          append("\" width=\"24\" height=\"25\"></td></tr>");

      // 添加标题单元格
      String tab = i == initPage ? "tabTitleSel" : "tabTitle";
      tab = new StringBuffer(isLeft ? "l_" : "r_").append(tab).toString();
      String tagId = new StringBuffer(this.tagIdPrefix).append("_").append(i).toString();
      // The vertical call passes true as a second argument after the cell id; the rest of the
      // handler follows the horizontal rules.
      curRowSB.append("\n<tr><td class=\"").append(tab).append("\" id=\"")
          .append(tagId)
          .append("\" isselected=\"").append(i == initPage ? "1" : "0")
          .append("\" onclick=\"javascript:")
          .append(this.clickJsFuncName)
          .append("('")
          .append(tagId)
          .append("',")
          .append("true)")  // 注：最后一个参数为true
          .append(";");
      // 处理用户添加的事件
      String clickEvent = tabPage.getClickEvent();
      if(clickEvent != null && clickEvent.length() > 0) {
        if(!clickEvent.endsWith(";")) {
          clickEvent = new StringBuffer(clickEvent).append(";").toString();
        }
        curRowSB.append(JspUtil.htmlFilter(clickEvent, true));
      }
      curRowSB.append("\" nowrap=\"nowrap\">")
          .append(htmlTitle(tabPage.getTitle(), isSupVertText)).append("</td></tr>");

      // 添加右侧包边矩形框
      if(i == len - 1 || (i + 1) % rowPages == 0) {
        // The closing image of a column is 24 by 50 pixels instead of the horizontal 50 by 24.
        if(i == initPage) {
          pageNo = "lastRightSel.gif";
        } else {
          pageNo = "lastRight.gif";
        }
        imgID = new StringBuffer(this.tagIdPrefix).append("_").append(i).append("_").toString();
        curRowSB.append("\n<tr><td height=\"50\"><img id=\"").append(imgID).append("\" src=\"").
            append(imgPathRoot).append(pageNo).
            append("\" width=\"24\" height=\"50\"></td>");
        curRowSB.append("\n</tr>\n</table>");

        // Columns other than the first one containing initPage go to rowSBList in their original
        // order.
        if(isSelectedRow && selectedRowStr.length() == 0) {
          selectedRowStr = curRowSB.toString();
        } else {
          rowSBList.add(curRowSB.toString());
        }
      }
    }

    // rowSum also counts the held-back column, even when selectedRowStr is empty, so one cell for
    // it is always emitted.
    int rowSum = rowSBList.size() + 1;
    // Right-hand tabs put the selected column first; left-hand tabs put it last.
    if(!isLeft) {
      sb.append("\n<td>").append(selectedRowStr).append("</td>");
    }
    for(int i = 0; i < rowSum - 1; i++) {
      sb.append("\n<td>").append(rowSBList.get(i)).append("</td>");
    }
    if(isLeft) {
      sb.append("\n<td>").append(selectedRowStr).append("</td>");
    }

    // 添加底部滚动工具条空行
    sb.append("\n</tr>\n<tr>");
    String strBG = new StringBuffer(isLeft ? "l_" : "r_").append("tabBg").toString();
    // The second table row holds one background cell per column, rowSum cells in all.
    for(int i = 0; i < rowSum; i++) {
      sb.append("\n<td class=\"").append(strBG).append("\"></td>");
    }

    sb.append("\n</tr>\n</table>\n</div>");
    return sb.toString();
  }

  /**
   * Creates the list on first use, so pages can be added without calling setTabPageList.
   */
  public void appendTabPage(TabPage tabPage) {
    if(this.tabPageList == null) {
      this.tabPageList = new ArrayList();
    }
    this.tabPageList.add(tabPage);
  }

  /**
   * Returns the prefix from the most recent output call that had tabs, or "" before any such call;
   * element ids are built from it as prefix_i, prefix__i, prefix_(i-1)_i and prefix_i_.
   */
  public String getTagIDPrefix() {
    return this.tagIdPrefix;
  }

  /**
   * 输出头部分。
   * @return 返回生成的HTML代码。
   * @throws CharismaException
   */
  public String output() throws CharismaException { 
    // Any tabPos other than BOTTOM, LEFT or RIGHT renders as top tabs.
    if(tabPos == TABPOS_BOTTOM) {
      return outputHorizontal(false);
    } else if(tabPos == TABPOS_LEFT) {
      return outputVertical(true);
    } else if(tabPos == TABPOS_RIGHT) {
      return outputVertical(false);
    }
    return outputHorizontal(true);
  }

  public void setClickJsFuncName(String str) {
    this.clickJsFuncName = str;
  }

  /**
   * 设置初始页次。
   * @param initPage 初始页次。
   */
  public void setInitPage(int initPage) {
    this.initPage = initPage;
  }

  public void setOutputType(int outputType) {
    this.outputType = outputType;
  }

  /**
   * 设置每行的页次数量。一般无需设置，由控件自行计算每行的次数。
   * @param rowPages 每行的页次数量。
   */
  public void setRowPages(int rowPages) {
    // Setting 0 restores the computed count in calcRowPages.
    this.rowPages = rowPages;
  }

  public void setTabPageList(List tabPageList) {
    this.tabPageList = tabPageList;
  }

  /**
   * 设置TAB的位置，若为TABPOS_TOP则显示在上端，若为TABPOS_BOTTOM则显示在下端。
   * @param tabPos TAB位置
   */
  public void setTabPos(int tabPos) {
    // LEFT and RIGHT select the vertical layouts.
    this.tabPos = tabPos;
  }
}
