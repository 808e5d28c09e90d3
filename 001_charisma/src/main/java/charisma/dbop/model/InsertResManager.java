/*
 * Reads the stored definition of an insert resource from the "sysmng" data source: the resource
 * row, column definitions, CLOB content, SQL-execution, JS/CSS, event, link, server-check and
 * tab-page rows, plus the function rows a given user may see. Most methods fill a table bean with
 * SUBSYS and INSERTID and pass it to newDBOpUtil. The two CLOB readers instead open one DBMng
 * connection, list the rows without their CLOB column, then fetch each row's CLOB by its key
 * before disconnecting. getUserInsFuncList filters function rows by the user's permission ids
 * unless the user is a super administrator.
 */
package charisma.dbop.model;

import charisma.dbop.tblbean.insert.ST_INSCOLINFO;
import charisma.dbop.tblbean.insert.ST_INSDT;
import charisma.dbop.tblbean.insert.ST_INSEXPOP;
import charisma.dbop.tblbean.insert.ST_INSFUNC;
import charisma.dbop.tblbean.insert.ST_INSJSCSS;
import charisma.dbop.tblbean.insert.ST_INSJSEVENT;
import charisma.dbop.tblbean.insert.ST_INSLINKOP;
import charisma.dbop.tblbean.insert.ST_INSRES;
import charisma.dbop.tblbean.insert.ST_INSSVRCHECK;
import charisma.dbop.tblbean.insert.ST_INSTABPAGE;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ListHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 新增资源数据管理Bean
 * 系统资源数据管理类，目前做数据查询操作用
 */

public class InsertResManager extends BusiBase {
  /**
   * default - 业务构造函数
   * @param appSession AppSession 应用session对象
   */
  public InsertResManager(AppSession appSession) {
    super(appSession);
  }

  /**
   * 获取新增的字段定义表
   * @param subSys String
   * @param insertId String
   * @return List
   * @throws CharismaException
   */
  public List getInsColInfoList(String subSys, String insertId) throws
      CharismaException {
    ST_INSCOLINFO bean = new ST_INSCOLINFO();
    bean.SUBSYS = subSys;
    bean.INSERTID = insertId;
    // Unlike the other list reads, no third column argument is passed here.
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,INSERTID");
  }

  /**
   * 获取新增资源的所有Clob数据(空Clob数据也留在返回的List中)
   * @param subSys String
   * @param insertId String
   * @return List
   * @throws CharismaException
   */
  public List getInsDTList(String subSys, String insertId) throws
      CharismaException {
    ST_INSDT bean = new ST_INSDT();
    bean.SUBSYS = subSys;
    bean.INSERTID = insertId;

    // DBMng is used directly so that one connection serves both the list query and every per-row
    // CLOB read.
    DBMng cbMng = new DBMng(this.getAppSession());
    SQLObj sqlObj = new SQLObj(bean);
    // Leaving DTCONT out of the first select keeps the CLOB out of the list query; it is filled
    // per row by the loop below.
    sqlObj.hideDataProps("DTCONT");
    sqlObj.addWhereProps("SUBSYS,INSERTID");
    List rList = null;

    try {
      // tranEnv comes from BusiBase; connect must come before select and selectClob, and the
      // finally block disconnects even when a read throws.
      cbMng.connect(tranEnv, "sysmng");
      rList = cbMng.select(sqlObj);
      int iLen = rList.size();
      for (int i = 0; i < iLen; i++) {
        ST_INSDT bean0 = (ST_INSDT) rList.get(i);
        SQLObj sqlObj0 = new SQLObj(bean0);
        // Each row is narrowed by its own key props, so selectClob returns exactly that row's
        // DTCONT, which is written back onto the same bean in rList.
        sqlObj0.addWhereProps(bean0.keyProps());
        //使用select获取clob数据
        bean0.DTCONT = cbMng.selectClob(sqlObj0,
                                        "DTCONT");
      }
    }
    finally {
      cbMng.disConnect();
    }

    return rList;
  }

  /**
   * 获取新增的SQL执行表
   * @param subSys String
   * @param insertId String
   * @return List
   * @throws CharismaException
   */
  public List getInsExpOpList(String subSys, String insertId) throws
      CharismaException {
    ST_INSEXPOP bean = new ST_INSEXPOP();
    bean.SUBSYS = subSys;
    bean.INSERTID = insertId;
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,INSERTID", "EXECNO");
  }

  /**
   * 获取新增的JS和CSS表
   * @param subSys String
   * @param insertId String
   * @return List
   * @throws CharismaException
   */
  public List getInsJsCssList(String subSys, String insertId) throws
      CharismaException {
    ST_INSJSCSS bean = new ST_INSJSCSS();
    bean.SUBSYS = subSys;
    bean.INSERTID = insertId;
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,INSERTID", "JSCSSNO");
  }

  /**
   * 获取新增的事件表
   * @param subSys String
   * @param insertId String
   * @return List
   * @throws CharismaException
   */
  public List getInsJsEventList(String subSys, String insertId) throws
      CharismaException {
    ST_INSJSEVENT bean = new ST_INSJSEVENT();
    bean.SUBSYS = subSys;
    bean.INSERTID = insertId;
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,INSERTID", "EVENTTYPE");
  }

  /**
   * 获取新增的链接表
   * @param subSys String
   * @param insertId String
   * @return List
   * @throws CharismaException
   */
  public List getInsLinkOpList(String subSys, String insertId) throws
      CharismaException {
    ST_INSLINKOP bean = new ST_INSLINKOP();
    bean.SUBSYS = subSys;
    bean.INSERTID = insertId;
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,INSERTID", "EXECNO");
  }

  /**
   * 获取新增的资源表
   * @param subSys String
   * @param insertId String
   * @return ST_INSRES
   * @throws CharismaException
   */
  public ST_INSRES getInsRes(String subSys, String insertId) throws
      CharismaException {
    // Only this single-row read rejects null keys; the list methods pass nulls through to the
    // bean.
    if (subSys == null || insertId == null) {
      throw new CharismaException(5,
                                  "参数:subSys及insertID均不能为null！");
    }
    ST_INSRES bean = new ST_INSRES();
    bean.SUBSYS = subSys;
    bean.INSERTID = insertId;
    return (ST_INSRES) newDBOpUtil("sysmng").selectOne(bean);
  }

  /**
   * 获取新增服务器校验表
   * @param subSys String
   * @param insertId String
   * @return List
   * @throws CharismaException
   */
  public List getInsSvrCheckList(String subSys, String insertId) throws
      CharismaException {
    ST_INSSVRCHECK bean = new ST_INSSVRCHECK();
    bean.SUBSYS = subSys;
    bean.INSERTID = insertId;
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,INSERTID", "CHECKNO");
  }

  /**
   * 获取新增的TAB页面表(空Clob数据也留在返回的List中)
   * @param subSys String
   * @param insertId String
   * @return List
   * @throws CharismaException
   */
  public List getInsTabPageList(String subSys, String insertId) throws
      CharismaException {
    ST_INSTABPAGE bean = new ST_INSTABPAGE();
    bean.SUBSYS = subSys;
    bean.INSERTID = insertId;

    DBMng cbMng = new DBMng(this.getAppSession());
    SQLObj sqlObj = new SQLObj(bean);
    // Same two-step read as getInsDTList, with PAGEDT as the CLOB column: rows are listed without
    // it, then each is re-read by its key props on the same connection.
    sqlObj.hideDataProps("PAGEDT");
    sqlObj.addWhereProps("SUBSYS,INSERTID");
    List rList = null;

    try {
      cbMng.connect(tranEnv, "sysmng");
      rList = cbMng.select(sqlObj);
      int iLen = rList.size();
      for (int i = 0; i < iLen; i++) {
        ST_INSTABPAGE bean0 = (ST_INSTABPAGE) rList.get(i);
        SQLObj sqlObj0 = new SQLObj(bean0);
        sqlObj0.addWhereProps(bean0.keyProps());
        //使用select获取clob数据
        bean0.PAGEDT = cbMng.selectClob(sqlObj0,
                                        "PAGEDT");
      }
    }
    finally {
      cbMng.disConnect();
    }

    // rList comes back with PAGEDT set on each element; if a read fails, the exception propagates
    // after the disconnect.
    return rList;
  }

  /**
   * 获取指定用户在指定应用中指定新增通知可以查看的新增功能数据列表
   * @param userId String
   * @param subSys String
   * @param insertId String
   * @return List
   * @throws CharismaException
   */
  public List getUserInsFuncList(String userId, String subSys, String insertId) throws
      CharismaException {
    ST_INSFUNC bean = new ST_INSFUNC();
    bean.SUBSYS = subSys;
    bean.INSERTID = insertId;
    List rList = newDBOpUtil("sysmng").select(bean, "SUBSYS,INSERTID", "DISPNO");
    List retList = null;

    // A super administrator gets the queried list itself, unfiltered.
    if (SysAppUtil.isSuperAdmin(userId, this.getAppSession())) {
    	//如果是超级管理员用户，则所有数据都用于显示
    	retList = rList;
    }
    else {
        // Only non-null LINKPID values are collected, and they are sent to the permission check in
        // a single call.
        List nLinkList = new ArrayList(); //非空链接点数据
        int iLen = rList.size();
        for (int i = 0; i < iLen; i++) {
      	  ST_INSFUNC aBean = (ST_INSFUNC) rList.get(i);
      	  if (aBean.LINKPID != null) {
      		  nLinkList.add(aBean.LINKPID);
      	  }
        }

        SecurityProxy secProxy = new SecurityProxy(this.getAppSession());
        // The array returned here is searched with Arrays.binarySearch below, which gives correct
        // answers only on an array sorted in ascending order.
        int[] permissionIdList = secProxy.getUserPermissionIDs(userId, subSys, ListHelper.list2IntArr(nLinkList));

        retList = new ArrayList(); //需要返回的数据列表
        iLen = rList.size();
        // Rows keep their queried order. A row without LINKPID is always kept; a row with one is
        // kept only if that id is among the user's permission ids. Example: LINKPID values null,
        // 12 and 30 with permissions {12} keep the first two rows.
        for (int i = 0; i < iLen; i++) {
      	  ST_INSFUNC aBean = (ST_INSFUNC) rList.get(i);
      	  if (aBean.LINKPID == null) {
      		  retList.add(aBean);
      	  }
      	  else if (Arrays.binarySearch(permissionIdList, aBean.LINKPID.intValue()) >= 0){
      		retList.add(aBean);
      	  }
        }
    }

    return retList;
  }
}
