/*
 * Carries everything loaded for one form: its resource record, element and function lists,
 * template texts and script event strings. FormOutput obtains it from FormInfoProvider during init
 * and reads it to choose how to render. FormFuncMenu, FormExpParams and the expression functions
 * then read it further. It is a plain holder: no getter or setter copies or checks its argument,
 * and no list is created by default. Any list or template left unset is null until a caller sets
 * it.
 */
package charisma.web.webui.form.data;

import charisma.sys.bean.DataBean;
import charisma.webui.form.tblbean.ST_FORMRES;

import java.util.List;

public class FormInfo extends DataBean {
  private String subSys = null;
  /**
   * Stays 0 until setFormID is called.
   */
  private int formID = 0;
  /**
   * Source of SUBSYS, FORMID, ISBATCH, ARRAYFMT and PUBELEMS, which the renderers read without
   * null checks.
   */
  private ST_FORMRES formRes = null;
  private List formElemList = null;
  private List topMenuFuncList = null;
  private List toolBarFuncList = null;
  /**
   * Holds ST_FORMFUNC records; FormFuncMenu calls size() on it directly, so it must be set before
   * a menu is rendered.
   */
  private List mainFuncList = null;
  private List formJsCssList = null;
  /**
   * Header, body, footer and batch templates, rendered through FormExpEvaluator when non-empty.
   */
  private String hdDTCont = null;
  private String bodyDTCont = null;
  private String ftDTCont = null;
  private String batchDTCont = null;
  private String onLoadEvent = null;
  private String onSubmitEvent = null;
  /**
   * Passed as is to BatchFormBuilder when batch rows are built.
   */
  private String onNewRowEvent = null;
  /**
   * FormOutput.renderBody calls size() on this, so a form without tabs needs an empty list here,
   * not null.
   */
  private List formTabPageList = null;

  public String getBatchDTCont() {
    return batchDTCont;
  }

  public String getBodyDTCont() {
    return bodyDTCont;
  }

  public List getFormElemList() {
    return formElemList;
  }

  public int getFormID() {
    return formID;
  }

  public List getFormJsCssList() {
    return formJsCssList;
  }

  public ST_FORMRES getFormRes() {
    return formRes;
  }

  public List getFormTabPageList() {
    return formTabPageList;
  }

  public String getFtDTCont() {
    return ftDTCont;
  }

  public String getHdDTCont() {
    return hdDTCont;
  }

  public List getMainFuncList() {
    return mainFuncList;
  }

  public String getOnLoadEvent() {
    return onLoadEvent;
  }

  public String getOnNewRowEvent() {
    return onNewRowEvent;
  }

  public String getOnSubmitEvent() {
    return onSubmitEvent;
  }

  public String getSubSys() {
    return subSys;
  }

  public List getToolBarFuncList() {
    return toolBarFuncList;
  }

  public List getTopMenuFuncList() {
    return topMenuFuncList;
  }

  public void setBatchDTCont(String value) {
    batchDTCont = value;
  }

  public void setBodyDTCont(String value) {
    bodyDTCont = value;
  }

  public void setFormElemList(List list) {
    formElemList = list;
  }

  public void setFormID(int id) {
    formID = id;
  }

  public void setFormJsCssList(List list) {
    formJsCssList = list;
  }

  public void setFormRes(ST_FORMRES formres) {
    formRes = formres;
  }

  public void setFormTabPageList(List list) {
    formTabPageList = list;
  }

  public void setFtDTCont(String value) {
    ftDTCont = value;
  }

  public void setHdDTCont(String value) {
    hdDTCont = value;
  }

  public void setMainFuncList(List list) {
    mainFuncList = list;
  }

  public void setOnLoadEvent(String value) {
    onLoadEvent = value;
  }

  public void setOnNewRowEvent(String value) {
    onNewRowEvent = value;
  }

  public void setOnSubmitEvent(String value) {
    onSubmitEvent = value;
  }

  public void setSubSys(String value) {
    subSys = value;
  }

  public void setToolBarFuncList(List list) {
    toolBarFuncList = list;
  }

  public void setTopMenuFuncList(List list) {
    topMenuFuncList = list;
  }
}
