/*
 * Reads the records of one designed form from the "sysmng" data source: code fragments, elements,
 * buttons, referenced JS and CSS, JS events, the form resource and tab pages. Plain lookups fill a
 * key object with SUBSYS and FORMID and hand it to newDBOpUtil. Records with large text columns
 * are read through DBMng instead: the CLOB column is hidden from the row select and then fetched
 * per record with selectClob, and the connection is closed in a finally block. getUserFormFuncList
 * narrows the button list to those the user's permissions allow.
 */
package charisma.webui.form.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ListHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;
import charisma.webui.form.tblbean.ST_FORMDT;
import charisma.webui.form.tblbean.ST_FORMELEM;
import charisma.webui.form.tblbean.ST_FORMFUNC;
import charisma.webui.form.tblbean.ST_FORMJSCSS;
import charisma.webui.form.tblbean.ST_FORMJSEVENT;
import charisma.webui.form.tblbean.ST_FORMRES;
import charisma.webui.form.tblbean.ST_FORMTABPAGE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用于提取表单设计的一些辅助通用类。
 */
public class FormResManager
   extends BusiBase {
  public FormResManager() {
  }

  public FormResManager(AppSession appSession) {
    super(appSession);
  }

  /**
   * 取出表单的自定义代码段。
   * @param subSys 子系统名称。
   * @param formId 相应表单的ID。
   * @param partType 类型。
   * @return 返回ST_FORMDT。
   * @throws CharismaException
   */
  public ST_FORMDT getFormDT(String subSys, int formId, int partType) throws
      CharismaException {
    // The filled fields are the lookup key. DTCONT is left out of the row select and fetched
    // separately with selectClob, using the same where clause built from keyProps.
    ST_FORMDT formDT = new ST_FORMDT();
    formDT.SUBSYS = subSys;
    formDT.FORMID = new Integer(formId);
    formDT.DTTYPE = new Integer(partType);

    DBMng dbMng = new DBMng(getAppSession());
    SQLObj sqlObj = new SQLObj(formDT);
    sqlObj.hideDataProps("DTCONT");
    sqlObj.addWhereProps(formDT.keyProps());
    ST_FORMDT retFormDT = null;

    try {
      dbMng.connect(tranEnv, "sysmng");
      List formDTList = dbMng.select(sqlObj);
      // When no row matches, the method returns null instead of throwing.
      if(formDTList.size() > 0) {
        retFormDT = (ST_FORMDT)formDTList.get(0);
        retFormDT.DTCONT = dbMng.selectClob(sqlObj, "DTCONT");
      }
    } catch(Exception ex) {
      // Any failure, including one in connect or the CLOB read, is rethrown as CharismaException
      // with code 1 and the cause; finally disconnects in every case.
      throw new CharismaException(1, "", ex);
    } finally {
      dbMng.disConnect();
    }
    return retFormDT;
  }

  /**
   * 取出表单的所有自定义代码段。
   * @param subSys 子系统名称。
   * @param formId 相应表单的ID。
   * @return 返回ST_FORMDT列表。
   * @throws CharismaException
   */
  public List getFormDTList(String subSys, int formId) throws
      CharismaException {
    // Only SUBSYS and FORMID are filled and used in the where clause, so every fragment type of
    // the form is returned.
    ST_FORMDT formDT = new ST_FORMDT();
    formDT.SUBSYS = subSys;
    formDT.FORMID = new Integer(formId);

    DBMng dbMng = new DBMng(getAppSession());
    SQLObj sqlObj = new SQLObj(formDT);
    sqlObj.hideDataProps("DTCONT");
    sqlObj.addWhereProps("SUBSYS,FORMID");
    List formDTList = null;
    
    try {
      dbMng.connect(tranEnv, "sysmng");
      formDTList = dbMng.select(sqlObj);
      int len = formDTList.size();
      // Each row's DTCONT is read by its own query keyed on that row's key props. A form with n
      // fragments costs n+1 selects on the same connection.
      for(int i = 0; i < len; i++) {
        formDT = (ST_FORMDT)formDTList.get(i);
        sqlObj = new SQLObj(formDT);
        sqlObj.addWhereProps(formDT.keyProps());
        formDT.DTCONT = dbMng.selectClob(sqlObj, "DTCONT");
      }
      // Returning from inside try still runs the finally disconnect.
      return formDTList;
    } catch(Exception ex) {
      throw new CharismaException(1, "", ex);
    } finally {
      dbMng.disConnect();
    }
  }

  /**
   * 取出表单的控件记录。
   * @param subSys 子系统名称。
   * @param formId 相应表单的ID。
   * @param elemTagName 表单控件对应的HTML标签名称。
   * @return 返回指定的ST_FORMELEM记录。
   * @throws CharismaException
   */
  public ST_FORMELEM getFormElem(String subSys, int formId, String elemTagName) throws
      CharismaException {
    ST_FORMELEM formElem = new ST_FORMELEM();
    formElem.SUBSYS = subSys;
    formElem.FORMID = new Integer(formId);
    formElem.ELEMTAGNAME = elemTagName;
    // selectOne runs on a newDBOpUtil helper for "sysmng", with the subsystem, form id and tag
    // name filled in.
    return (ST_FORMELEM)newDBOpUtil("sysmng").selectOne(formElem);
  }

  /**
   * 取出表单的所有表单控件。
   * @param subSys 子系统名称。
   * @param formId 相应表单的ID。
   * @return 返回ST_FORMELEM列表。
   * @throws CharismaException
   */
  public List getFormElemList(String subSys, int formId) throws CharismaException {
    ST_FORMELEM formElem = new ST_FORMELEM();
    formElem.SUBSYS = subSys;
    formElem.FORMID = new Integer(formId);
    // Filters on SUBSYS and FORMID with DISPNO as the third argument; the next calls pass DISPNO,
    // JSCSSNO and EVENTTYPE in that position.
    return newDBOpUtil("sysmng").select(formElem, "SUBSYS,FORMID", "DISPNO");
  }

  /**
   * 取出表单的按钮列表。
   * @param subSys 子系统名称。
   * @param formId 相应表单的ID。
   * @return 返回ST_FORMFUNC列表。
   * @throws CharismaException
   */
  public List getFormFuncList(String subSys, int formId) throws CharismaException {
    ST_FORMFUNC formFunc = new ST_FORMFUNC();
    formFunc.SUBSYS = subSys;
    formFunc.FORMID = new Integer(formId);
    return newDBOpUtil("sysmng").select(formFunc, "SUBSYS,FORMID", "DISPNO");
  }

  /**
   * 取出表单引用的JS与CSS。
   * @param subSys 子系统名称。
   * @param formId 相应表单的ID。
   * @return 返回ST_FORMJSCSS列表。
   * @throws CharismaException
   */
  public List getFormJsCssList(String subSys, int formId) throws CharismaException {
    ST_FORMJSCSS formJsCss = new ST_FORMJSCSS();
    formJsCss.SUBSYS = subSys;
    formJsCss.FORMID = new Integer(formId);
    return newDBOpUtil("sysmng").select(formJsCss, "SUBSYS,FORMID", "JSCSSNO");
  }

  /**
   * 取出表单引用的事件代码定义。
   * @param subSys 子系统名称。
   * @param formId 相应表单的ID。
   * @return 返回ST_FORMJSEVENT列表。
   * @throws CharismaException
   */
  public List getFormJsEventList(String subSys, int formId) throws CharismaException {
    ST_FORMJSEVENT formJsEvent = new ST_FORMJSEVENT();
    formJsEvent.SUBSYS = subSys;
    formJsEvent.FORMID = new Integer(formId);
    return newDBOpUtil("sysmng").select(formJsEvent, "SUBSYS,FORMID", "EVENTTYPE");
  }

  /**
   * 取出表单资源。
   * @param subSys 子系统名称。
   * @param formId 相应表单的ID。
   * @return 返回指定的ST_FORMRES记录。
   * @throws CharismaException
   */
  public ST_FORMRES getFormRes(String subSys, int formId) throws CharismaException {
    ST_FORMRES formRes = new ST_FORMRES();
    formRes.SUBSYS = subSys;
    formRes.FORMID = new Integer(formId);
    // The result is cast to ST_FORMRES.
    return (ST_FORMRES)newDBOpUtil("sysmng").selectOne(formRes);
  }

  /**
   * 取出TAB组件的某页次内容。
   * @param subSys 子系统名称。
   * @param formId 相应表单的ID。
   * @param pageNo TAB组件的页次号码。
   * @return 返回ST_FORMTABPAGE记录。
   * @throws CharismaException
   */
  public ST_FORMTABPAGE getFormTabPage(String subSys, int formId, int pageNo) throws
      CharismaException {
    ST_FORMTABPAGE formTabPage = new ST_FORMTABPAGE();
    formTabPage.SUBSYS = subSys;
    formTabPage.FORMID = new Integer(formId);
    // Follows the same steps as getFormDT, with PAGEDT as the separately read CLOB and PAGENO as
    // part of the key.
    formTabPage.PAGENO = new Integer(pageNo);

    DBMng dbMng = new DBMng(getAppSession());
    SQLObj sqlObj = new SQLObj(formTabPage);
    sqlObj.hideDataProps("PAGEDT");
    sqlObj.addWhereProps(formTabPage.keyProps());
    ST_FORMTABPAGE retFormTabPage = null;

    try {
      dbMng.connect(tranEnv, "sysmng");
      List FormTabPageList = dbMng.select(sqlObj);
      if(FormTabPageList.size() > 0) {
        retFormTabPage = (ST_FORMTABPAGE)FormTabPageList.get(0);
        retFormTabPage.PAGEDT = dbMng.selectClob(sqlObj, "PAGEDT");
      }
    } catch(Exception ex) {
      throw new CharismaException(1, "", ex);
    } finally {
      dbMng.disConnect();
    }
    return retFormTabPage;
  }

  /**
   * 取出TAB组件的所有页次内容。
   * @param subSys 子系统名称。
   * @param formId 相应表单的ID。
   * @return 返回ST_FORMTABPAGE记录列表。
   * @throws CharismaException
   */
  public List getFormTabPageList(String subSys, int formId) throws
      CharismaException {
    ST_FORMTABPAGE formTabPage = new ST_FORMTABPAGE();
    formTabPage.SUBSYS = subSys;
    formTabPage.FORMID = new Integer(formId);

    DBMng dbMng = new DBMng(getAppSession());
    SQLObj sqlObj = new SQLObj(formTabPage);
    sqlObj.hideDataProps("PAGEDT");
    sqlObj.addWhereProps("SUBSYS,FORMID");
    List formTabPageList = null;

    try {
      dbMng.connect(tranEnv, "sysmng");
      formTabPageList = dbMng.select(sqlObj);
      int len = formTabPageList.size();
      // One CLOB query is made per page, each keyed on that page's own key props.
      for(int i = 0; i < len; i++) {
        formTabPage = (ST_FORMTABPAGE)formTabPageList.get(i);
        sqlObj = new SQLObj(formTabPage);
        sqlObj.addWhereProps(formTabPage.keyProps());
        formTabPage.PAGEDT = dbMng.selectClob(sqlObj, "PAGEDT");
      }
    } catch(Exception ex) {
      throw new CharismaException(1, "", ex);
    } finally {
      dbMng.disConnect();
    }
    // The list is returned after the finally block; a form without pages yields the list from
    // select with no entries.
    return formTabPageList;
  }

  /**
   * 取出用户对应的表单所有按钮列表。
   * @param userID 用户ID。
   * @param subSys 子系统名称。
   * @param formId 相应表单的ID。
   * @return 返回ST_FORMFUNC列表。
   * @throws CharismaException
   */
  public List getUserFormFuncList(String userID, String subSys, int formId) throws CharismaException {
    // Buttons are loaded first, and super admins get all of them without any permission lookup.
    List funcList = getFormFuncList(subSys, formId);
    if(SysAppUtil.isSuperAdmin(userID, getAppSession())) {
      return funcList;
    }

    // Only buttons that carry a LINKPID need a permission check, so only those IDs are sent to
    // SecurityProxy.
    List pids = new ArrayList();
    int len = funcList.size();
    for(int i = 0; i < len; i++) {
      ST_FORMFUNC formFunc = (ST_FORMFUNC)funcList.get(i);
      if(formFunc.LINKPID != null) {
        pids.add(formFunc.LINKPID);
      }
    }

    // 取得所有权限许可
    int[] userPids = new SecurityProxy(getAppSession()).getUserPermissionIDs(
        userID, subSys, ListHelper.list2IntArr(pids));
    // Filtering keeps the original order of funcList.
    List retFuncList = new ArrayList();
    len = funcList.size();
    for(int i = 0; i < len; i++) {
      ST_FORMFUNC formFunc = (ST_FORMFUNC)funcList.get(i);
      if(formFunc.LINKPID == null) { // 该按钮没有关联权限
        retFuncList.add(formFunc);
      } else if(Arrays.binarySearch(userPids, formFunc.LINKPID.intValue()) >= 0) { // 该按钮与用户的权限存在交集
        retFuncList.add(formFunc);
      }
    }

    return retFuncList;
  }
}
