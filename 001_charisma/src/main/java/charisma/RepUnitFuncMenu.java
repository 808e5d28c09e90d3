/*
 * Builds the HTML for a data row's hover pop-up menu of report unit functions. output calls
 * buildMenu, which reads the function list from the report info and, for each entry, checks
 * permission and display condition, fills "|*|" placeholders in its URL with URL-encoded values
 * from the current row, replaces expressions, and emits one link row. Element ids carry the row
 * index so each row's menu and its hidden state input get their own ids on the page.
 */
package charisma;

import charisma.report.tblbean.ST_REPUNITFUNC;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表单元格的功能菜单
 */

public class RepUnitFuncMenu implements WebUI
{
  private int outputType = 1;
  private HttpServletRequest request = null;
  private RepResult result = null;
  /**
   * Row position used in the element ids, in the display condition, and to read each placeholder
   * value from the query result lists.
   */
  private int index = -1; //数据行的位置
  private AppSession session = null; //用户信息
  private boolean enabled = true; //是否可用

  public RepUnitFuncMenu(HttpServletRequest request_, RepResult result_, int index_, AppSession session_)
  {
    request = request_;
    result = result_;
    index = index_;
    session = session_;
  }

  private String buildMenu() throws CharismaException
  {
    // A missing or empty function list yields "", so no menu markup is produced.
    List list = result.getRepInfo().getRepUnitFuncList(); //数据
    // Indexed as queryResult[fieldIndex].get(index): one list per field, each holding that field's
    // values by row.
    List[] queryResult = result.getQueryResult();
    if(list == null || list.size() == 0) return "";
    StringBuffer ret = new StringBuffer();

    //popmenu
    String popMenuId = new StringBuffer("repUnitFunc_").append(index).toString();
    // The hidden input with this id starts at value "1" and its id is passed to Report.myin and
    // Report.myout on every hover element below.
    String popMenuStatId = new StringBuffer("popMenuStat_").append(index).toString();

    ret.append("\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
    ret.append("\n<tr>");
    ret.append(new StringBuffer("\n<input type=\"hidden\" id=\"").append(popMenuStatId).append("\" value=\"1\">").toString());
    ret.append("\n<td align=\"right\" nowrap=\"nowrap\">");
    ret.append(new StringBuffer("\n<span onmouseover=\"PubUtil.showHideLayers('").append(popMenuId).append("','','show');Report.myin('").append(popMenuStatId).append("');\"").append(" style=\"cursor:pointer\" onmouseout=\"Report.myout('").append(popMenuStatId).append("','").append(popMenuId).append("');\">").toString());
    ret.append("<p class=\"repUnitFunc\">功能菜单</p></span>");
    ret.append("\n</td>");

    ret.append("\n<td width=\"0\" align=\"left\" valign=\"top\">"); //必须加一个外循环DIV
    ret.append(new StringBuffer("\n<div id=\"").append(popMenuId).append("\" onmouseover=\"PubUtil.showHideLayers('").append(popMenuId).append("','','show');\"").toString());
    ret.append(" style=\"z-index: 1; VISIBILITY: hidden; WIDTH: 60px; POSITION: absolute; HEIGHT: 56px\"");
    ret.append(new StringBuffer(" onmouseout=\"PubUtil.showHideLayers('").append(popMenuId).append("','','hide');\">").toString());
    ret.append("\n<table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" border=\"0\">");
    ret.append("\n<tr>");
    ret.append(new StringBuffer("\n<td onmouseover=\"Report.myin('").append(popMenuStatId).append("')\" onmouseout=\"Report.myout('").append(popMenuStatId).append("','").append(popMenuId).append("');\">").toString());
    ret.append("\n<div>");
    ret.append("\n<table class=\"repPopMenu\" cellspacing=\"1\" cellpadding=\"0\" width=\"100%\" border=\"0\">");

    //根据每个功能的信息构造菜单
    SecurityProxy leeSec = new SecurityProxy(session);
    int size = list.size();
    for(int i = 0; i < size; i++)
    {
      // Entries with no LINKPID skip the permission check; a blank DISPCND shows the entry,
      // otherwise the condition is evaluated for this row and its string form passed to
      // ExpressHelper.isTrue.
      ST_REPUNITFUNC repUnitFunc = (ST_REPUNITFUNC)list.get(i);
      //1.根据功能的权限信息过滤功能
      if(repUnitFunc.LINKPID == null || leeSec.hasPermission(session.getCurUserID(), repUnitFunc.SUBSYS, repUnitFunc.LINKPID))
      {
        //2.根据显示条件判断是否要显示该功能
        if(repUnitFunc.DISPCND == null || repUnitFunc.DISPCND.trim().length() <= 0 || ExpressHelper.isTrue(String.valueOf(RepExpEvaluator.evalExpSafe(repUnitFunc.DISPCND, request, result, new RepExpParams(index), session))))
        {
          //3.URL
          String url = repUnitFunc.FUNCURL;
          String urlFields = repUnitFunc.URLFIELDS;
          if(urlFields != null)
          {
            List fields = StringHelper.splitStr(urlFields, ",", true, true);
            //4.对于每个URL参数字段对应的占位符,用值替换
            int fieldcount = fields.size();
            //URL字段个数必须与占位符数一一对应
            for(int e = 0; e < fieldcount; e++)
            {
              // Each pass replaces the first remaining placeholder, so fields fill placeholders
              // left to right: "a?x=|*|&y=|*|" with fields "F1,F2" becomes "a?x=v1&y=v2". Surplus
              // fields end the loop at the break.
              int st = url.indexOf("|*|"); //占位符始位置,下次循环时就会发生变化

              if(st == -1) break;

              String field = (String)fields.get(e); //本次循环取出的链接字段
              int fieldIndex = ReportUtil.getFieldIndex(field, result.getRepInfo());
              Object fieldobj = queryResult[fieldIndex].get(index);
              // A null field value becomes an empty parameter rather than the text "null".
              String value = fieldobj == null ? "" : encodeUrlValue(fieldobj.toString());
              //用URL字段替换当前占位符
              url = new StringBuffer(url.substring(0, st)).append(value).append(url.substring(st + "|*|".length())).toString();
            }
          }

          // Any placeholder still present means there were fewer URL fields than placeholders;
          // this raises error 7 naming SUBSYS.REPID.FUNCID.
          if(url.indexOf("|*|") != -1)
            throw new CharismaException(7, new StringBuffer("报表单元格功能").append(repUnitFunc.SUBSYS).append(".").append(repUnitFunc.REPID).append(".").append(repUnitFunc.FUNCID).append("的功能URL中占位符与URL参数个数不匹配！").toString());

          //链接处理后的URL
          String fieldURL = JspUtil.getHandleLinkURL(RepExpEvaluator.replaceExps(request, result, url, new RepExpParams(index), session), repUnitFunc.TARGET, repUnitFunc.QUERYINFO, "Report.handleLink");
          // Expression replacement runs after placeholder filling, JspUtil then wraps the URL with
          // TARGET and QUERYINFO for Report.handleLink, and the result is HTML-filtered because it
          // is written inside an href attribute.
          fieldURL = JspUtil.htmlFilter(fieldURL, false); //将URL进行HTML过滤
          //5.输出一个link菜单
          ret.append("\n<tr class=\"repPopMenu\">");
          ret.append(new StringBuffer("\n<td class=\"repPopMenu\" nowrap=\"nowrap\" onmouseover=\"Report.myin('").append(popMenuStatId).append("')\" onmouseout=\"Report.myout('").append(popMenuStatId).append("','").append(popMenuId).append("');\">").toString());
          String dispName = String.valueOf(repUnitFunc.DISPNAME);
          // For window.status the name is first JS-escaped, since it sits in a single-quoted
          // script string, then HTML-filtered for the attribute; the link text is only
          // HTML-filtered. A null DISPNAME prints as "null".
          ret.append(new StringBuffer("&nbsp;&nbsp;&nbsp;<a href=\"").append(fieldURL).append("\" onmouseover=\"javascript:window.status='").append(JspUtil.htmlFilter(escapeJsString(dispName))).append("';return true;\">").append(JspUtil.htmlFilter(dispName)).append("</a>&nbsp;&nbsp;&nbsp;").toString());
          ret.append("</td>\n</tr>");
        }
      }
    }

    // Closes, innermost first, the tables, divs and cells opened before the loop.
    ret.append("\n</table>\n</div></td></tr></table></div></td></tr></table>");

    return ret.toString();
  }

  private String encodeUrlValue(String value)
  {
    String enc = request.getCharacterEncoding();
    try
    {
      // Uses the request's character encoding, or UTF-8 when the request has none; an unsupported
      // encoding falls back to the single-argument URLEncoder.encode.
      return URLEncoder.encode(value, enc == null ? "UTF-8" : enc);
    }
    catch(UnsupportedEncodingException ex)
    {
      return URLEncoder.encode(value);
    }
  }

  private static String escapeJsString(String s)
  {
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      // Backslash and both quote kinds get a backslash prefix, so it's becomes it\'s; CR and LF
      // become the two-character escapes \r and \n.
      if(c == '\\' || c == '\'' || c == '"') sb.append('\\').append(c);
      else if(c == '\r') sb.append("\\r");
      else if(c == '\n') sb.append("\\n");
      else sb.append(c);
    }
    return sb.toString();
  }

  public void setEnabled(boolean b)
  {
    enabled = b;
  }

  public String output() throws CharismaException
  {
    return buildMenu();
  }

  public void setOutputType(int i)
  {
    outputType = i;
  }
}
