/*
 * Reads the stored definition of a combined data-maintenance resource from the "sysmng" data
 * source: its resource row, CLOB content, JS/CSS, event and sub-resource rows, and the function
 * rows a given user may see. Each query is keyed by SUBSYS and MDBOPID. getMDBOpDTList lists rows
 * without DTCONT, then reads each row's CLOB by key on one DBMng connection. getUserMDBOpFuncList
 * drops rows whose link permission the user lacks, unless the user is a super administrator.
 */
package charisma.dbop.model;

import charisma.dbop.tblbean.mdbop.ST_MDBOPDT;
import charisma.dbop.tblbean.mdbop.ST_MDBOPFUNC;
import charisma.dbop.tblbean.mdbop.ST_MDBOPJSCSS;
import charisma.dbop.tblbean.mdbop.ST_MDBOPJSEVENT;
import charisma.dbop.tblbean.mdbop.ST_MDBOPRES;
import charisma.dbop.tblbean.mdbop.ST_MDBOPSUBRES;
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
 * 组合数据维护资源数据管理Bean
 * 系统资源数据管理类，目前做数据查询操作用
 */

public class MDBOpResManager extends BusiBase {
  /**
   * default - 业务构造函数
   * @param appSession AppSession 应用session对象
   */
  public MDBOpResManager(AppSession appSession) {
    super(appSession);
  }

  /**
   * 获取组合数据维护的资源表
   * @param subSys String
   * @param mdbopId String
   * @return ST_MDBOPRES
   * @throws CharismaException
   */
  public ST_MDBOPRES getMDBOpRes(String subSys, String mdbopId) throws
      CharismaException {
    // Only the single-row read rejects null keys; the list reads pass nulls through.
    if (subSys == null || mdbopId == null) {
      throw new CharismaException(5,
                                  "参数:subSys及mDBOpID均不能为null！");
    }
    ST_MDBOPRES bean = new ST_MDBOPRES();
    bean.SUBSYS = subSys;
    bean.MDBOPID = mdbopId;
    return (ST_MDBOPRES) newDBOpUtil("sysmng").selectOne(bean);
  }

  /**
   * 获取组合数据维护资源的所有Clob数据(空Clob数据也留在返回的List中)
   * @param subSys String
   * @param mdbopId String
   * @return List
   * @throws CharismaException
   */
  public List getMDBOpDTList(String subSys, String mdbopId) throws
      CharismaException {
    ST_MDBOPDT bean = new ST_MDBOPDT();
    bean.SUBSYS = subSys;
    bean.MDBOPID = mdbopId;

    DBMng cbMng = new DBMng(this.getAppSession());
    SQLObj sqlObj = new SQLObj(bean);
    // DTCONT is hidden from the list query and filled row by row in the loop below, all on the
    // connection opened in the try block.
    sqlObj.hideDataProps("DTCONT");
    sqlObj.addWhereProps("SUBSYS,MDBOPID");
    List rList = null;

    try {
      cbMng.connect(tranEnv, "sysmng");
      rList = cbMng.select(sqlObj);
      int iLen = rList.size();
      for (int i = 0; i < iLen; i++) {
        ST_MDBOPDT bean0 = (ST_MDBOPDT) rList.get(i);
        SQLObj sqlObj0 = new SQLObj(bean0);
        // The row's own key props select exactly one row, so the CLOB read lands on the matching
        // bean in rList.
        sqlObj0.addWhereProps(bean0.keyProps());
        //使用select获取clob数据
        bean0.DTCONT = cbMng.selectClob(sqlObj0,
                                        "DTCONT");
      }
    }
    finally {
      // The disconnect runs even when select or selectClob throws.
      cbMng.disConnect();
    }

    return rList;
  }

  /**
   * 获取组合数据维护的JS和CSS表
   * @param subSys String
   * @param mdbopId String
   * @return List
   * @throws CharismaException
   */
  public List getMDBOpJsCssList(String subSys, String mdbopId) throws
      CharismaException {
    ST_MDBOPJSCSS bean = new ST_MDBOPJSCSS();
    bean.SUBSYS = subSys;
    bean.MDBOPID = mdbopId;
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,MDBOPID", "JSCSSNO");
  }

  /**
   * 获取组合数据维护的事件表
   * @param subSys String
   * @param mdbopId String
   * @return List
   * @throws CharismaException
   */
  public List getMDBOpJsEventList(String subSys, String mdbopId) throws
      CharismaException {
    ST_MDBOPJSEVENT bean = new ST_MDBOPJSEVENT();
    bean.SUBSYS = subSys;
    bean.MDBOPID = mdbopId;
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,MDBOPID", "EVENTTYPE");
  }

  /**
   * 获取组合数据维护的子资源表
   * @param subSys String
   * @param mdbopId String
   * @return List
   * @throws CharismaException
   */
  public List getMDBOpSubResList(String subSys, String mdbopId) throws
      CharismaException {
    ST_MDBOPSUBRES bean = new ST_MDBOPSUBRES();
    bean.SUBSYS = subSys;
    bean.MDBOPID = mdbopId;
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,MDBOPID", "EXECNO");
  }

  /**
   * 获取指定用户在指定应用中指定组合数据维护通知可以查看的组合数据维护功能数据列表
   * @param userId String
   * @param subSys String
   * @param mdbopId String
   * @return List
   * @throws CharismaException
   */
  public List getUserMDBOpFuncList(String userId, String subSys, String mdbopId) throws
      CharismaException {
    ST_MDBOPFUNC bean = new ST_MDBOPFUNC();
    bean.SUBSYS = subSys;
    bean.MDBOPID = mdbopId;
    List rList = newDBOpUtil("sysmng").select(bean, "SUBSYS,MDBOPID", "DISPNO");
    List retList = null;

    // For a super administrator the queried list is returned as it is, with no permission lookup.
    if (SysAppUtil.isSuperAdmin(userId, this.getAppSession())) {
    	//如果是超级管理员用户，则所有数据都用于显示
    	retList = rList;
    }
    else {
        // Only non-null LINKPID values go into the single permission lookup.
        List nLinkList = new ArrayList(); //非空链接点数据
        int iLen = rList.size();
        for (int i = 0; i < iLen; i++) {
      	  ST_MDBOPFUNC aBean = (ST_MDBOPFUNC) rList.get(i);
      	  if (aBean.LINKPID != null) {
      		  nLinkList.add(aBean.LINKPID);
      	  }
        }

        SecurityProxy secProxy = new SecurityProxy(this.getAppSession());
        // The result is probed with Arrays.binarySearch, which only answers correctly on an array
        // sorted in ascending order.
        int[] permissionIdList = secProxy.getUserPermissionIDs(userId, subSys, ListHelper.list2IntArr(nLinkList));

        retList = new ArrayList(); //需要返回的数据列表
        iLen = rList.size();
        // The queried row order is kept. Rows with no LINKPID always pass; the others pass only
        // when their id is found among the permission ids. Example: LINKPID 5, null and 9 with
        // permissions {9} keep the second and third rows.
        for (int i = 0; i < iLen; i++) {
      	  ST_MDBOPFUNC aBean = (ST_MDBOPFUNC) rList.get(i);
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
