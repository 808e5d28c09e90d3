/*
 * Plain data holder with getter and setter pairs and no logic: a loader fills it and renderers
 * read it. Every list starts null and stays null until its setter is called, so readers must check
 * for null or rely on the loader having set it. Lists are stored as the references given, so a
 * caller that changes a list after setting it also changes what the getter returns.
 */
package charisma.web.webui.tab.data;

import charisma.sys.bean.DataBean;
import charisma.webui.tab.tblbean.ST_TABRES;

import java.util.List;

/**
 * Holds what is needed to render one tab, keyed by subsystem and tab ID. The tab pages are
 * ST_TABPAGE rows, the function lists ST_TABFUNC rows split by display position (top menu, top,
 * bottom, left, right) and the script list ST_TABJSCSS rows.
 */
public class TabInfo extends DataBean {
  private String subSys = null;
  /**
   * Zero until set; nothing here checks it.
   */
  private int tabID = 0;
  /**
   * The tab's own ST_TABRES row, kept apart from the page, function and script lists.
   */
  private ST_TABRES tabRes = null;
  private List tabPageList = null;
  private List topMenuFuncList = null;
  private List topFuncList = null;
  private List bottomFuncList = null;
  private List leftFuncList = null;
  /**
   * The field and its accessors keep this spelling: getRighFuncList and setRighFuncList.
   */
  private List righFuncList = null;
  /**
   * TabJsCssUtil calls size() on this without a null check, so a loader must set at least an
   * empty list.
   */
  private List jsCssList = null;

  public List getBottomFuncList() {
    return bottomFuncList;
  }

  public List getJsCssList() {
    return jsCssList;
  }

  public List getLeftFuncList() {
    return leftFuncList;
  }

  public List getRighFuncList() {
    return righFuncList;
  }

  public String getSubSys() {
    return subSys;
  }

  public int getTabID() {
    return tabID;
  }

  public List getTabPageList() {
    return tabPageList;
  }

  public ST_TABRES getTabRes() {
    return tabRes;
  }

  public List getTopFuncList() {
    return topFuncList;
  }

  public List getTopMenuFuncList() {
    return topMenuFuncList;
  }

  public void setBottomFuncList(List list) {
    bottomFuncList = list;
  }

  public void setJsCssList(List list) {
    jsCssList = list;
  }

  public void setLeftFuncList(List list) {
    leftFuncList = list;
  }

  public void setRighFuncList(List list) {
    righFuncList = list;
  }

  public void setSubSys(String value) {
    subSys = value;
  }

  public void setTabID(int id) {
    tabID = id;
  }

  public void setTabPageList(List list) {
    tabPageList = list;
  }

  public void setTabRes(ST_TABRES tabres) {
    tabRes = tabres;
  }

  public void setTopFuncList(List list) {
    topFuncList = list;
  }

  public void setTopMenuFuncList(List list) {
    topMenuFuncList = list;
  }
}
