/*
 * Renders a form's main function list as an HTML table of links. Each function runs through two
 * filters before it gets a cell: the back-action switch and its display condition, evaluated
 * against the form's element tags. Every cell's link script comes from FormFunctionLink. Rows wrap
 * after six visible items, and an empty list still yields one placeholder cell, so the table stays
 * valid.
 */
package charisma.web.webui.form.output;

import charisma.FormExpEvaluator;
import charisma.FormFunctionLink;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;
import charisma.web.webui.form.data.FormInfo;
import charisma.web.webui.form.exp.FormExpParams;
import charisma.webui.form.tblbean.ST_FORMFUNC;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: 表单功能菜单输出</p>
 */
public class FormFuncMenu implements WebUI {
  private int outputType = WebUI.OUTPUT_HTML;
  private AppSession session = null;
  private HttpServletRequest request = null;
  private List elemTagList = null;
  private FormInfo formInfo = null;
  /**
   * When false, functions of FUNCTYPE 4 are left out of the menu.
   */
  private boolean backAct = true;

  public FormFuncMenu(HttpServletRequest request, FormInfo _formInfo, List list, AppSession session) {
    this.request = request;
    formInfo = _formInfo;
    elemTagList = list;
    this.session = session;
  }

  /**
   * The link text and tooltip use DISPNAME, HTML-escaped. The script URL is escaped with the
   * second htmlFilter argument set to false.
   */
  private String buildCell(ST_FORMFUNC formFunc, FormExpParams params) throws CharismaException{
    StringBuffer buf = new StringBuffer();
    String url = new FormFunctionLink(request, params, formFunc, session).getFuncScript();
    String dispName = formFunc.DISPNAME;
    
    buf.append("\n<td class=\"normalFont\" nowrap=\"nowrap\">").
        append("&nbsp;&nbsp;");
    
    buf.append("【<a href=\"").append(JspUtil.htmlFilter(url, false)).append("\" title=\"").
        append(JspUtil.htmlFilter(dispName)).append("\" onmouseover=\"javascript:window.status='").
        append(JspUtil.htmlFilter(dispName)).append("';return true;\"").
        append(">").append(JspUtil.htmlFilter(formFunc.DISPNAME)).append("</a>】");
    buf.append("\n</td>");
    return buf.toString();
  }

  public String output() throws CharismaException {
    List mainFuncList = formInfo.getMainFuncList();
    StringBuffer buf = new StringBuffer();

    buf.append("\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
    buf.append("\n<tr>");

    // One parameter set is shared by every condition and link in this menu, so its element-tag map
    // is built at most once.
    FormExpParams params = new FormExpParams(formInfo, elemTagList);
    int count = 0;
    for (int i = 0, size = mainFuncList.size(); i < size; i++) {
      ST_FORMFUNC func = (ST_FORMFUNC) mainFuncList.get(i);
      if (!backAct && func.FUNCTYPE.intValue() == 4) {
        continue;
      }
      
      // An empty or blank DISPCND shows the item. Otherwise the evaluated result is turned into a
      // string, trimmed and tested by ExpressHelper.isTrue.
      if(!(func.DISPCND == null || func.DISPCND.trim().length() <= 0 || 
          ExpressHelper.isTrue(
              String.valueOf(FormExpEvaluator.evaluate(request, func.DISPCND, params, session)).trim())) )
        continue;

      // 每行最多输出6个菜单项
      if (count != 0 && (count % 6 == 0)) {
        // The count goes up only for items actually shown, so skipped items don't leave gaps. For
        // example, the 7th shown item (count 6) opens the second row.
        buf.append("\n</tr>");
        buf.append("\n<tr>");
      }

      buf.append(buildCell(func, params));
      count++;
    }
    // With no visible item, the row would have no cells, so a placeholder cell is written.
    if(count==0){
      buf.append("<td class=\"efNoFuncMenu\"></td>");
    }
    buf.append("\n</tr>\n</table>");
    return buf.toString();
  }

  public void setBackAct(boolean _backAct) {
    backAct = _backAct;
  }

  public void setOutputType(int _outputType) {
    outputType = _outputType;
  }
}
