/*
 * Builds a FormInfo for one subsystem and form ID from FormResManager queries. It loads the form
 * resource with its action URL rewritten, the elements, HTML content sorted by DTTYPE, JS/CSS
 * entries, JS event handlers sorted by EVENTTYPE and tab pages. Last, it splits the current user's
 * functions into top-menu, toolbar and main lists by display position. getFormInfo is the public
 * entry; loadFormInfo creates the FormResManager field first, which requireFormRes and
 * buildFuncLists then read. When ISSYSFMENU is 1, default submit, reset and back toolbar entries
 * are added for any of function types 2, 3 or 4 the user lacks.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.form.data.FormInfo;
import charisma.webui.form.model.FormResManager;
import charisma.webui.form.tblbean.ST_FORMDT;
import charisma.webui.form.tblbean.ST_FORMFUNC;
import charisma.webui.form.tblbean.ST_FORMJSEVENT;
import charisma.webui.form.tblbean.ST_FORMRES;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 界面配置信息载入器。
 */
public class FormInfoLoader {
  private HttpServletRequest request = null;
  private AppSession session = null;
  /**
   * Replaced on every loadFormInfo call; requireFormRes and buildFuncLists read it, so they only
   * work after loadFormInfo has set it.
   */
  private FormResManager formResManager = null;

  /**
   * 构造函数。
   * @param request HttpServletRequest
   * @param session AppSession
   */
  public FormInfoLoader(HttpServletRequest request, AppSession session) {
    this.request = request;
    this.session = session;
  }

  /**
   * 根据模块信息，构造菜单、按钮的清单列表。
   * @param formInfo FormInfo
   * @throws CharismaException
   */
  @SuppressWarnings("unchecked")
    private void buildFuncLists(FormInfo formInfo) throws
      CharismaException {
    String subSys = formInfo.getSubSys();
    int formID = formInfo.getFormID();
    // The function list is filtered for the session's current user, so two users of the same form
    // can get different menus and toolbars.
    List formFuncList = formResManager.getUserFormFuncList(session.getCurUserID(),
        subSys, formID);
    List topMenuFuncList = new ArrayList();
    List toolBarFuncList = new ArrayList();
    List mainFuncList = new ArrayList();
    boolean isSysFormMenu = formInfo.getFormRes().ISSYSFMENU.intValue() ==
        1 ? true : false;
    //系统模块菜单
    if (isSysFormMenu && !hasFuncType(formFuncList, 2)) {
      //提交功能
      ST_FORMFUNC stFormFunc = new ST_FORMFUNC();
      stFormFunc.SUBSYS = subSys;
      stFormFunc.FORMID = new Integer(formID);
      stFormFunc.FUNCID = "submit";
      stFormFunc.DISPNAME = "提交";
      stFormFunc.FUNCTYPE = new Integer(2);
      // DISPNO 1 because submit is added before any configured toolbar item, so it always heads
      // the toolbar.
      stFormFunc.DISPNO = new Integer(1);
      stFormFunc.DISPPOS = new Integer(2);
      toolBarFuncList.add(stFormFunc);
    }
    //分类构造菜单项
    int size = formFuncList.size();
    // DISPPOS 1 goes to the top menu, 2 to the toolbar, and any other value to the main list,
    // keeping the order of formFuncList within each list.
    for (int i = 0; i < size; i++) {
      ST_FORMFUNC stFormFunc = (ST_FORMFUNC) formFuncList.get(i);
      if (stFormFunc.DISPPOS.intValue() == 1)
        topMenuFuncList.add(stFormFunc);
      else if (stFormFunc.DISPPOS.intValue() == 2)
        toolBarFuncList.add(stFormFunc);
      else
        mainFuncList.add(stFormFunc);
    }
    // Reset and back are appended after the configured toolbar items, so they always end the
    // toolbar.
    if (isSysFormMenu) {
      //重填功能
      if (!hasFuncType(formFuncList, 3)) {
        ST_FORMFUNC stFormFunc = new ST_FORMFUNC();
        stFormFunc.SUBSYS = subSys;
        stFormFunc.FORMID = new Integer(formID);
        stFormFunc.FUNCID = "reset";
        stFormFunc.DISPNAME = "重填";
        stFormFunc.FUNCTYPE = new Integer(3);
        // The number follows the toolbar's current length; with submit plus two configured toolbar
        // items, reset gets 4 and back then gets 5.
        stFormFunc.DISPNO = new Integer(toolBarFuncList.size() + 1);
        stFormFunc.DISPPOS = new Integer(2);
        toolBarFuncList.add(stFormFunc);
      }
      //返回功能
      if (!hasFuncType(formFuncList, 4)) {
        ST_FORMFUNC stFormFunc = new ST_FORMFUNC();
        stFormFunc.SUBSYS = subSys;
        stFormFunc.FORMID = new Integer(formID);
        stFormFunc.FUNCID = "back";
        stFormFunc.DISPNAME = "返回";
        stFormFunc.FUNCTYPE = new Integer(4);
        stFormFunc.DISPNO = new Integer(toolBarFuncList.size() + 1);
        stFormFunc.DISPPOS = new Integer(2);
        toolBarFuncList.add(stFormFunc);
      }
    }
    // All three lists are always set, possibly empty, replacing whatever the FormInfo held before.
    formInfo.setTopMenuFuncList(topMenuFuncList);
    formInfo.setToolBarFuncList(toolBarFuncList);
    formInfo.setMainFuncList(mainFuncList);
  }

  /**
   * Each call builds a new FormInfo and a new FormResManager; nothing is cached between calls.
   */
  public FormInfo getFormInfo(String subSys, int formID) throws CharismaException {
    return loadFormInfo(subSys, formID);
  }

  /**
   * 判断一个功能清单列表中是否含有某个功能类型。
   * @param formFuncList List
   * @param funcType int
   * @return boolean
   */
  private boolean hasFuncType(List formFuncList, int funcType) {
    // Stops at the first match; an empty list yields false, so every applicable default function
    // gets added.
    int size = formFuncList.size();
    for (int i = 0; i < size; i++) {
      ST_FORMFUNC stFormFunc = (ST_FORMFUNC) formFuncList.get(i);
      if (stFormFunc.FUNCTYPE.intValue() == funcType)
        return true;
    }
    return false;
  }

  /**
   * 加载界面配置信息。
   * @param subSys String
   * @param formID int
   * @throws CharismaException
   * @return FormInfo
   */
  private FormInfo loadFormInfo(String subSys, int formID) throws
      CharismaException {
    FormInfo formInfo = new FormInfo();
    formInfo.setSubSys(subSys);
    formInfo.setFormID(formID);
    //模块资源描述
    formResManager = new FormResManager(session);
    ST_FORMRES stFormRes = requireFormRes(subSys, formID);
    //构造URL
    stFormRes.FORMACTION = JspUtil.handleURL(stFormRes.
        FORMACTION);
    // Must be set before buildFuncLists runs, which reads ISSYSFMENU from this resource.
    formInfo.setFormRes(stFormRes);
    //元素清单
    formInfo.setFormElemList(formResManager.getFormElemList(subSys, formID));
    //HTML内容
    List dtList = formResManager.getFormDTList(subSys, formID);
    // Type 1 is header, 2 body, 3 footer, 4 batch content; other types are ignored, and if two
    // rows share a type the later one wins.
    int size = dtList.size();
    for (int i = 0; i < size; i++) {
      ST_FORMDT stFormDT = (ST_FORMDT) dtList.get(i);
      if (stFormDT.DTTYPE.intValue() == 1)
        formInfo.setHdDTCont(stFormDT.DTCONT);
      else if (stFormDT.DTTYPE.intValue() == 2)
        formInfo.setBodyDTCont(stFormDT.DTCONT);
      else if (stFormDT.DTTYPE.intValue() == 3)
        formInfo.setFtDTCont(stFormDT.DTCONT);
      else if (stFormDT.DTTYPE.intValue() == 4)
        formInfo.setBatchDTCont(stFormDT.DTCONT);
    }
    //javascripts和css
    formInfo.setFormJsCssList(formResManager.getFormJsCssList(subSys, formID));
    //javascript函数事件
    List jsEventList = formResManager.getFormJsEventList(subSys, formID);
    // Type 1 sets the onload handler, 2 onsubmit, 3 new-row; other types are ignored and a later
    // row of the same type overwrites an earlier one.
    size = jsEventList.size();
    for (int i = 0; i < size; i++) {
      ST_FORMJSEVENT stFormJSEvent = (ST_FORMJSEVENT) jsEventList.get(i);
      if (stFormJSEvent.EVENTTYPE.intValue() == 1)
        formInfo.setOnLoadEvent(stFormJSEvent.JSFUNC);
      else if (stFormJSEvent.EVENTTYPE.intValue() ==
               2)
        formInfo.setOnSubmitEvent(stFormJSEvent.JSFUNC);
      else if (stFormJSEvent.EVENTTYPE.intValue() ==
               3)
        formInfo.setOnNewRowEvent(stFormJSEvent.JSFUNC);
    }
    //标签页
    formInfo.setFormTabPageList(formResManager.getFormTabPageList(subSys,
        formID));
    //构造功能菜单
    buildFuncLists(formInfo);
    return formInfo;
  }

  /**
   * 获取界面资源描述，找不到时抛出异常。
   * @param subSys String
   * @param formID int
   * @throws CharismaException
   * @return ST_FORMRES
   */
  private ST_FORMRES requireFormRes(String subSys, int formID) throws
      CharismaException {
    ST_FORMRES stFormRes = formResManager.getFormRes(subSys, formID);
    if (stFormRes == null) {
      // Error code 10; the message names the missing resource as subSys.formID, for example
      // "hr.5".
      throw new CharismaException(10,
                                  new StringBuffer("没有找到").append(subSys).append(".").
                                  append(formID).append("的自定义资源！").
                                  toString());
    }
    return stFormRes;
  }
}
