/*
 * Renders a whole custom form, for normal or batch entry, as an HTML table. init resolves the
 * subsystem and form number, either from the constructor or from request parameters. It then loads
 * FormInfo and builds the element tags with their initial values. output calls init on first use
 * and branches on ISBATCH. The header and footer templates wrap either the body or the batch grid.
 * The body is taken from tabs, a body template, a layout format or a default layout, in that
 * order. The create methods give menus and toolbars that share this form's request, info, tags and
 * session, so they need init or output to run first.
 */
package charisma.web.webui.form.output;

import charisma.BatchFormBuilder;
import charisma.EditFormHtml;
import charisma.FormExpEvaluator;
import charisma.FormInitValueBuilder;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.RequestUtil;
import charisma.web.webui.WebUI;
import charisma.web.webui.form.WebFormKeys;
import charisma.web.webui.form.data.FormInfo;
import charisma.web.webui.form.exp.FormExpParams;
import charisma.web.webui.form.util.FormInfoProvider;
import charisma.web.webui.util.TabPage;
import charisma.web.webui.util.TabUI;
import charisma.webui.form.tblbean.ST_FORMRES;
import charisma.webui.form.tblbean.ST_FORMTABPAGE;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: 表单(常规录入或批量录入)输出</p>
 */
public class FormOutput implements WebUI {
  private int outputType = WebUI.OUTPUT_HTML;
  private AppSession session = null;
  private HttpServletRequest request = null;
  private String subSys = null;
  private int formID = 0;
  private FormInfo formInfo = null;
  private List elemTagList = null;
  /**
   * Initial number of batch rows; defaults to 1 unless the initRows request parameter overrides it
   * in init.
   */
  private int initRows=1;

  /**
   * Leaves subSys null, so init will read subSys and formID from the request.
   */
  public FormOutput(HttpServletRequest request,AppSession session) {
    this.request = request;
    this.session=session;
  }

  public FormOutput(HttpServletRequest request, String subSys, int formID, AppSession session) {
    this.request = request;
    this.subSys = subSys;
    this.formID = formID;
    this.session=session;
  }

  /**
   * Both parameters are required. A formID that isn't an integer makes Integer.valueOf throw
   * NumberFormatException instead of CharismaException.
   */
  private void loadRequestParams() throws CharismaException {
    String _subSys = RequestUtil.getParamValue(request, "subSys");
    String _formID = RequestUtil.getParamValue(request, WebFormKeys.FORMID_KEY);

    if (_subSys == null || _formID == null) {
      throw new CharismaException(1,
                                  "处理自定义表单时，必须提供request参数subSys,formID!");
    }
    subSys = _subSys;
    formID = Integer.valueOf(_formID).intValue();
  }

  /**
   * Builds a fresh FormExpParams on each call, so every template rendered here gets its own lazily
   * built tag map.
   */
  private String evalDTCont(String dtCont) throws CharismaException {
    FormExpParams params = new FormExpParams(formInfo, elemTagList);
    return FormExpEvaluator.render(request, dtCont, params, session);
  }

  private String renderForm(boolean isBatch) throws CharismaException {
    StringBuffer buf = new StringBuffer();

    buf.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
    String hdDTCont = formInfo.getHdDTCont();
    // The header and footer share this parameter set. The body and batch paths make their own
    // through evalDTCont.
    FormExpParams params = new FormExpParams(formInfo, elemTagList);

    if (hdDTCont != null && hdDTCont.length() > 0) {
      buf.append("\n<tr>\n<td>");
      buf.append(FormExpEvaluator.render(request, hdDTCont, params, session));
      buf.append("\n</td>\n</tr>");
    }

    buf.append("\n<tr>\n<td>");
    if (isBatch == false) {
      buf.append(renderBody());
    }
    else {
      buf.append(renderBatch());
    }
    buf.append("\n</td>\n</tr>");
    
    String ftDTCont = formInfo.getFtDTCont();
    if (ftDTCont != null && ftDTCont.length() > 0) {
      buf.append("\n<tr>\n<td>");
      buf.append(FormExpEvaluator.render(request, ftDTCont, params, session));
      buf.append("\n</td>\n</tr>");
    }

    buf.append("\n</table>");
    return buf.toString();
  }

  /**
   * Tabs take precedence even when a body template or ARRAYFMT is set. The default renderForm call
   * is used only when the form has no tabs, no body template and no non-blank ARRAYFMT.
   */
  private String renderBody() throws CharismaException {
    String body = null;

    String bodyDTCont = formInfo.getBodyDTCont();
    ST_FORMRES formRes = formInfo.getFormRes();
    if (formInfo.getFormTabPageList().size() > 0) {
      body = renderTabs();
    }
    else if (bodyDTCont != null && bodyDTCont.length() > 0) {
      body = evalDTCont(bodyDTCont);
    }
    else if (formRes.ARRAYFMT != null && formRes.ARRAYFMT.trim().equals("") == false) {
      body = EditFormHtml.renderLayout(elemTagList, formRes.ARRAYFMT, true, true);
    }
    else {
      body = EditFormHtml.renderForm(elemTagList, 0, true);
    }
    return body;
  }

  /**
   * Writes the tab headers first, then a hidden div with the hidden element tags, then
   * one content div per page. Each content div id is the TabUI prefix plus "c_" plus the page
   * index. For example, prefix "t1_" gives "t1_c_0", "t1_c_1", and only page 0 starts visible.
   */
  private String renderTabs() throws CharismaException {
    StringBuffer buf = new StringBuffer();

    TabUI tabUI = new TabUI(request);
    tabUI.setOutputType(outputType);

    List tabPageList = formInfo.getFormTabPageList();
    int pageNum = tabPageList.size();
    ST_FORMTABPAGE tabPage;
    for (int i = 0; i < pageNum; i++) {
      tabPage = (ST_FORMTABPAGE) tabPageList.get(i);
      tabUI.appendTabPage(new TabPage(tabPage.PAGETITLE));
    }

    buf.append(tabUI.output());
    // Hidden tags are written once, outside every tab page, so they stay in the form whichever tab
    // is shown.
    buf.append("\n<div style=\"display:none\">").append(EditFormHtml.renderHiddenTags(elemTagList)).append("\n</div>");

    String prefix = tabUI.getTagIDPrefix();
    for (int i = 0, size = tabPageList.size(); i < size; i++) {
      tabPage = (ST_FORMTABPAGE) tabPageList.get(i);
      String style = "";
      if (i > 0) {
        style += " style=\"display:none;\"";
      }

      buf.append("\n<div id=\"").append(prefix + "c_" + i).append("\"").append(style).append(">");
      // A page with a template uses it, and ARRAYFMT is used only when PAGEDT is null or empty.
      if (tabPage.PAGEDT != null && tabPage.PAGEDT.length() > 0) {
        buf.append(evalDTCont(tabPage.PAGEDT));
      }
      else if (tabPage.ARRAYFMT != null && tabPage.ARRAYFMT.length() > 0) {
        buf.append(EditFormHtml.renderLayout(elemTagList, tabPage.ARRAYFMT, false, false));
      }
      else {
        // A page with neither a template nor a format stops the whole render with error code 7.
        throw new CharismaException(7,
                                    "创建新增或更新标签页时，必须提供排列格式或数据表格!");
      }
      buf.append("\n</div>");
    }

    return buf.toString();
  }

  /**
   * A non-blank batch template overrides the generated grid entirely, and then ARRAYFMT, PUBELEMS
   * and initRows are not used.
   */
  private String renderBatch() throws CharismaException {
    String dispTemp = formInfo.getBatchDTCont();
    if (dispTemp != null && dispTemp.trim().length() > 0) {
      return evalDTCont(dispTemp);
    }

    List rowFmtList = null;
    String arrayFmt = formInfo.getFormRes().ARRAYFMT;
    if (arrayFmt != null && arrayFmt.trim().length() > 0) {
      // Semicolons are treated as commas, so "a;b,c" is split into a, b and c.
      rowFmtList = StringHelper.splitStr(arrayFmt.replace(';', ','), ",", true);
    }

    List publicList = null;
    String publicStr = formInfo.getFormRes().PUBELEMS;
    if (publicStr != null && publicStr.length() > 0) {
      publicList = StringHelper.splitStr(publicStr, ",", true);
    }

    // rowFmtList and publicList stay null when their source text is empty, and they are passed on
    // as null.
    BatchFormBuilder builder = new BatchFormBuilder(elemTagList,rowFmtList, publicList,
                                              formInfo.getOnNewRowEvent(), initRows);
    builder.build();

    return builder.getHtml();
  }
  
  /**
   * The returned menu reads formInfo and elemTagList as they are now, so calling this before init
   * hands it nulls.
   */
  public FormFuncMenu createFormFuncMenu(boolean backAct) throws CharismaException {
    FormFuncMenu ffm = new FormFuncMenu(request, formInfo, elemTagList,session);
    ffm.setBackAct(backAct);
    return ffm;
  }

  public FormToolBar createFormToolBar(boolean backAct) throws CharismaException {
    FormToolBar fbr = new FormToolBar(request, formInfo, elemTagList,session);
    fbr.setBackAct(backAct);
    return fbr;
  }
  
  public FormTopMenu createFormTopMenu(boolean backAct) throws CharismaException {
    FormTopMenu fmenu = new FormTopMenu(request, formInfo, elemTagList,session);
    fmenu.setBackAct(backAct);
    return fmenu;
  }
  
  public List getElemTagList() {
    return elemTagList;
  }

  public FormInfo getFormInfo() {
    return formInfo;
  }

  /**
   * Request parameters must be resolved before FormInfoProvider is asked for the form, and the
   * element tags are built from the loaded FormInfo.
   */
  public void init() throws CharismaException {
    if (subSys == null) {
      loadRequestParams();
    }
    
    String initRowStr = RequestUtil.getParamValue(request, WebFormKeys.BATCHINS_INITROWS_KEY); 
    if(initRowStr!=null&&initRowStr.trim().length()>0){
      // A non-numeric initRows makes parseInt throw NumberFormatException.
      initRows = Integer.parseInt(initRowStr); 
    }

    FormInfoProvider infoProvider = new FormInfoProvider(request,session);
    formInfo = infoProvider.getFormInfo(subSys, formID);

    FormInitValueBuilder bvBuilder = new FormInitValueBuilder(request,formInfo,session);
    elemTagList = bvBuilder.buildInitValues();
  }

  public String output() throws CharismaException {
    // Lazy init means a caller that already called init does not reload.
    if (formInfo == null) {
      init();
    }

    ST_FORMRES formRes = formInfo.getFormRes();
    // Only an ISBATCH of 1 selects the batch grid; any other value renders the normal body.
    boolean isBatch = (formRes.ISBATCH.intValue() == 1);
    return renderForm(isBatch);
  }

  public void setOutputType(int _outputType) {
    outputType = _outputType;
  }
}
