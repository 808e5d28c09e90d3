/*
 * Reads the stored definition of one update resource, identified by subsystem and update id, from
 * the "sysmng" data source. Plain child tables are fetched in one newDBOpUtil select filtered on
 * SUBSYS,UPDATEID, usually ordered by a sequence column. The two CLOB-bearing tables (content data
 * and tab pages) go through a DBMng connection instead: rows are selected with the large column
 * hidden, each hidden column is then filled by a separate selectClob, and the connection is closed
 * in a finally block. The function list is additionally filtered by the user's permissions unless
 * the user is a super admin.
 */
package charisma.dbop.model;

import charisma.dbop.tblbean.update.ST_UPDCOLINFO;
import charisma.dbop.tblbean.update.ST_UPDDT;
import charisma.dbop.tblbean.update.ST_UPDEXPOP;
import charisma.dbop.tblbean.update.ST_UPDFUNC;
import charisma.dbop.tblbean.update.ST_UPDJSCSS;
import charisma.dbop.tblbean.update.ST_UPDJSEVENT;
import charisma.dbop.tblbean.update.ST_UPDLINKOP;
import charisma.dbop.tblbean.update.ST_UPDRES;
import charisma.dbop.tblbean.update.ST_UPDSVRCHECK;
import charisma.dbop.tblbean.update.ST_UPDTABPAGE;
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
 * 更新资源数据管理Bean
 * 系统资源数据管理类，目前做数据查询操作用
 */

public class UpdateResManager extends BusiBase {
  /**
   * default - 默认构造函数
   */
  public UpdateResManager() {
  }

  /**
   * default - 业务构造函数
   * @param appSession AppSession 应用session对象
   */
  public UpdateResManager(AppSession appSession) {
    // Stores the session in BusiBase; the DBMng connections and the SecurityProxy below read it
    // back through getAppSession.
    super(appSession);
  }

  /**
   * 获取更新的字段定义表
   * @param subSys String
   * @param updateId String
   * @return List
   * @throws CharismaException
   */
  public List getUpdColInfoList(String subSys, String updateId) throws
      CharismaException {
    ST_UPDCOLINFO bean = new ST_UPDCOLINFO();
    bean.SUBSYS = subSys;
    bean.UPDATEID = updateId;
    // No order column is passed here, so the row order is whatever the select returns.
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,UPDATEID");
  }

  /**
   * 获取更新资源的指定Clob数据
   * @param subSys String
   * @param updateId String
   * @param dtType int
   * @return ST_UPDDT
   * @throws CharismaException
   */
  public ST_UPDDT getUpdDT(String subSys, String updateId, int dtType) throws
      CharismaException {
    ST_UPDDT bean = new ST_UPDDT();
    bean.SUBSYS = subSys;
    bean.UPDATEID = updateId;
    // The int is boxed because the bean's fields are Integer objects that serve as where values.
    bean.DTTYPE = new Integer(dtType);

    DBMng cbMng = new DBMng(this.getAppSession());
    SQLObj sqlObj = new SQLObj(bean);
    // The main select leaves out the CLOB column; DTCONT is read afterwards by selectClob on the
    // same connection.
    sqlObj.hideDataProps("DTCONT");
    // The where clause uses the bean's key columns, with the values set above.
    sqlObj.addWhereProps(bean.keyProps());
    ST_UPDDT retBean = null;

    try {
      // tranEnv comes from the superclass; the connection must be open before both select and
      // selectClob.
      cbMng.connect(tranEnv, "sysmng");
      List rList = cbMng.select(sqlObj);
      // When no row matches, null is returned. When several rows match, only the first is used.
      if (rList.size() > 0) {
        retBean = (ST_UPDDT) rList.get(0);
        //使用select获取clob数据
        retBean.DTCONT = cbMng.selectClob(sqlObj,
                                          "DTCONT");
      }
    }
    finally {
      // Runs in finally so the connection is released even if select or selectClob throws.
      cbMng.disConnect();
    }

    return retBean;
  }

  /**
   * 获取更新资源的所有Clob数据(空Clob数据也留在返回的List中)
   * @param subSys String
   * @param updateId String
   * @return List
   * @throws CharismaException
   */
  public List getUpdDTList(String subSys, String updateId) throws
      CharismaException {
    ST_UPDDT bean = new ST_UPDDT();
    bean.SUBSYS = subSys;
    bean.UPDATEID = updateId;

    DBMng cbMng = new DBMng(this.getAppSession());
    SQLObj sqlObj = new SQLObj(bean);
    sqlObj.hideDataProps("DTCONT");
    // Unlike getUpdDT, only SUBSYS,UPDATEID are filtered, so every content type of the update is
    // returned.
    sqlObj.addWhereProps("SUBSYS,UPDATEID");
    List rList = null;

    try {
      cbMng.connect(tranEnv, "sysmng");
      rList = cbMng.select(sqlObj);
      int iLen = rList.size();
      for (int i = 0; i < iLen; i++) {
        ST_UPDDT bean0 = (ST_UPDDT) rList.get(i);
        // Builds a separate SQLObj keyed on this row's own key values, so selectClob reads exactly
        // this row's CLOB. Three rows cost one select plus three CLOB reads on the same
        // connection.
        SQLObj sqlObj0 = new SQLObj(bean0);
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
   * 获取更新的SQL执行表
   * @param subSys String
   * @param updateId String
   * @return List
   * @throws CharismaException
   */
  public List getUpdExpOpList(String subSys, String updateId) throws
      CharismaException {
    ST_UPDEXPOP bean = new ST_UPDEXPOP();
    bean.SUBSYS = subSys;
    bean.UPDATEID = updateId;
    // The third argument is the order column, so the execution rows come back in EXECNO order.
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,UPDATEID", "EXECNO");
  }

  /**
   * 获取更新的JS和CSS表
   * @param subSys String
   * @param updateId String
   * @return List
   * @throws CharismaException
   */
  public List getUpdJsCssList(String subSys, String updateId) throws
      CharismaException {
    ST_UPDJSCSS bean = new ST_UPDJSCSS();
    bean.SUBSYS = subSys;
    bean.UPDATEID = updateId;
    // Rows are ordered by JSCSSNO.
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,UPDATEID", "JSCSSNO");
  }

  /**
   * 获取更新的事件表
   * @param subSys String
   * @param updateId String
   * @return List
   * @throws CharismaException
   */
  public List getUpdJsEventList(String subSys, String updateId) throws
      CharismaException {
    ST_UPDJSEVENT bean = new ST_UPDJSEVENT();
    bean.SUBSYS = subSys;
    bean.UPDATEID = updateId;
    // Rows are ordered by EVENTTYPE.
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,UPDATEID", "EVENTTYPE");
  }

  /**
   * 获取更新的链接表
   * @param subSys String
   * @param updateId String
   * @return List
   * @throws CharismaException
   */
  public List getUpdLinkOpList(String subSys, String updateId) throws
      CharismaException {
    ST_UPDLINKOP bean = new ST_UPDLINKOP();
    bean.SUBSYS = subSys;
    bean.UPDATEID = updateId;
    // Rows are ordered by EXECNO, as in getUpdExpOpList.
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,UPDATEID", "EXECNO");
  }

  /**
   * 获取更新的资源表
   * @param subSys String
   * @param updateId String
   * @return ST_UPDRES
   * @throws CharismaException
   */
  public ST_UPDRES getUpdRes(String subSys, String updateId) throws
      CharismaException {
    // Only this getter rejects null arguments; the others put nulls into the bean unchecked.
    if (subSys == null || updateId == null) {
      throw new CharismaException(5,
                                  "参数:subSys及updateID均不能为null！");
    }
    ST_UPDRES bean = new ST_UPDRES();
    bean.SUBSYS = subSys;
    bean.UPDATEID = updateId;
    return (ST_UPDRES) newDBOpUtil("sysmng").selectOne(bean);
  }

  /**
   * 获取更新服务器校验表
   * @param subSys String
   * @param updateId String
   * @return List
   * @throws CharismaException
   */
  public List getUpdSvrCheckList(String subSys, String updateId) throws
      CharismaException {
    ST_UPDSVRCHECK bean = new ST_UPDSVRCHECK();
    bean.SUBSYS = subSys;
    bean.UPDATEID = updateId;
    // Check rows are ordered by CHECKNO.
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,UPDATEID", "CHECKNO");
  }

  /**
   * 获取更新的TAB页面表中的一个TAB页面数据
   * @param subSys String
   * @param updateId String
   * @param pageNo int
   * @return ST_UPDTABPAGE
   * @throws CharismaException
   */
  public ST_UPDTABPAGE getUpdTabPage(String subSys, String updateId,
                                     int pageNo) throws CharismaException {
    ST_UPDTABPAGE bean = new ST_UPDTABPAGE();
    bean.SUBSYS = subSys;
    bean.UPDATEID = updateId;
    // Follows the same pattern as getUpdDT, with PAGEDT as the hidden CLOB column.
    bean.PAGENO = new Integer(pageNo);

    DBMng cbMng = new DBMng(this.getAppSession());
    SQLObj sqlObj = new SQLObj(bean);
    sqlObj.hideDataProps("PAGEDT");
    sqlObj.addWhereProps(bean.keyProps());
    ST_UPDTABPAGE retBean = null;

    try {
      cbMng.connect(tranEnv, "sysmng");
      List rList = cbMng.select(sqlObj);
      if (rList.size() > 0) {
        retBean = (ST_UPDTABPAGE) rList.get(0);
        //使用select获取clob数据
        retBean.PAGEDT = cbMng.selectClob(sqlObj,
                                          "PAGEDT");
      }
    }
    finally {
      cbMng.disConnect();
    }

    return retBean;
  }

  /**
   * 获取更新的TAB页面表(空Clob数据也留在返回的List中)
   * @param subSys String
   * @param updateId String
   * @return List
   * @throws CharismaException
   */
  public List getUpdTabPageList(String subSys, String updateId) throws
      CharismaException {
    ST_UPDTABPAGE bean = new ST_UPDTABPAGE();
    bean.SUBSYS = subSys;
    bean.UPDATEID = updateId;

    DBMng cbMng = new DBMng(this.getAppSession());
    SQLObj sqlObj = new SQLObj(bean);
    sqlObj.hideDataProps("PAGEDT");
    // Only SUBSYS,UPDATEID are filtered, so every page of the update is returned.
    sqlObj.addWhereProps("SUBSYS,UPDATEID");
    List rList = null;

    try {
      cbMng.connect(tranEnv, "sysmng");
      rList = cbMng.select(sqlObj);
      int iLen = rList.size();
      for (int i = 0; i < iLen; i++) {
        ST_UPDTABPAGE bean0 = (ST_UPDTABPAGE) rList.get(i);
        // Keyed on this row's key values so each PAGEDT CLOB is read for its own page.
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

    return rList;
  }

  /**
   * 获取指定用户在指定应用中指定更新通知可以查看的更新功能数据列表
   * @param userId String
   * @param subSys String
   * @param updateId String
   * @return List
   * @throws CharismaException
   */
  public List getUserUpdFuncList(String userId, String subSys, String updateId) throws
      CharismaException {
    ST_UPDFUNC bean = new ST_UPDFUNC();
    bean.SUBSYS = subSys;
    bean.UPDATEID = updateId;
    // Rows are sorted by DISPNO; both branches below keep this order.
    List rList = newDBOpUtil("sysmng").select(bean, "SUBSYS,UPDATEID", "DISPNO");
    List retList = null;

    // A super admin gets the unfiltered list.
    if (SysAppUtil.isSuperAdmin(userId, this.getAppSession())) {
    	//如果是超级管理员用户，则所有数据都用于显示
    	retList = rList;
    }
    else {
        // Collects the LINKPID of every row that has one. The ids are converted to an int array
        // for a single permission lookup.
        List nLinkList = new ArrayList(); //非空链接点数据
        int iLen = rList.size();
        for (int i = 0; i < iLen; i++) {
      	  ST_UPDFUNC aBean = (ST_UPDFUNC) rList.get(i);
      	  if (aBean.LINKPID != null) {
      		  nLinkList.add(aBean.LINKPID);
      	  }
        }

        SecurityProxy secProxy = new SecurityProxy(this.getAppSession());
        // Returns which of the collected link ids the user holds in subSys.
        int[] permissionIdList = secProxy.getUserPermissionIDs(userId, subSys, ListHelper.list2IntArr(nLinkList));

        retList = new ArrayList(); //需要返回的数据列表
        iLen = rList.size();
        for (int i = 0; i < iLen; i++) {
      	  ST_UPDFUNC aBean = (ST_UPDFUNC) rList.get(i);
      	  // Rows without a LINKPID have no permission attached and are always kept.
      	  if (aBean.LINKPID == null) {
      		  retList.add(aBean);
      	  }
      	  else if (Arrays.binarySearch(permissionIdList, aBean.LINKPID.intValue()) >= 0){
      		retList.add(aBean);
      	  }
        }
    }

    // Either the same list object returned by select, or a new filtered list.
    return retList;
  }
}
