/*
 * Reads the stored definition of a delete resource from the "sysmng" data source: its resource row
 * and its SQL-execution, link and server-check rows. Each method fills a fresh table bean with
 * SUBSYS and DELETEID and passes it to the DBOpUtil from newDBOpUtil, which also receives those
 * two columns as the filter for the list reads. The methods share no state and can be called in
 * any order.
 */
package charisma.dbop.model;

import charisma.dbop.tblbean.delete.ST_DELEXPOP;
import charisma.dbop.tblbean.delete.ST_DELLINKOP;
import charisma.dbop.tblbean.delete.ST_DELRES;
import charisma.dbop.tblbean.delete.ST_DELSVRCHECK;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.exception.CharismaException;

import java.util.List;

/**
 * 删除资源数据管理Bean
 * 系统资源数据管理类，目前做数据查询操作用
 */

public class DeleteResManager extends BusiBase {
  /**
   * default - 业务构造函数
   * @param appSession AppSession 应用session对象
   */
  public DeleteResManager(AppSession appSession) {
    super(appSession);
  }

  /**
   * 获取删除的资源表
   * @param subSys String
   * @param deleteId String
   * @return ST_DELRES
   * @throws CharismaException
   */
  public ST_DELRES getDelRes(String subSys, String deleteId) throws
      CharismaException {
    // Only the single-row read checks for null keys; the list methods put nulls into the bean
    // unchecked.
    if (subSys == null || deleteId == null) {
      throw new CharismaException(5,
                                  "参数:subSys及deleteID均不能为null！");
    }
    ST_DELRES bean = new ST_DELRES();
    bean.SUBSYS = subSys;
    bean.DELETEID = deleteId;
    // selectOne looks the row up by the key fields set on the bean just above.
    return (ST_DELRES) newDBOpUtil("sysmng").selectOne(bean);
  }

  /**
   * 获取删除的SQL执行表
   * @param subSys String
   * @param deleteId String
   * @return List
   * @throws CharismaException
   */
  public List getDelExpOpList(String subSys, String deleteId) throws
      CharismaException {
    ST_DELEXPOP bean = new ST_DELEXPOP();
    bean.SUBSYS = subSys;
    bean.DELETEID = deleteId;
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,DELETEID", "EXECNO");
  }

  /**
   * 获取删除的链接表
   * @param subSys String
   * @param deleteId String
   * @return List
   * @throws CharismaException
   */
  public List getDelLinkOpList(String subSys, String deleteId) throws
      CharismaException {
    ST_DELLINKOP bean = new ST_DELLINKOP();
    bean.SUBSYS = subSys;
    bean.DELETEID = deleteId;
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,DELETEID", "EXECNO");
  }

  /**
   * 获取删除服务器校验表
   * @param subSys String
   * @param deleteId String
   * @return List
   * @throws CharismaException
   */
  public List getDelSvrCheckList(String subSys, String deleteId) throws
      CharismaException {
    ST_DELSVRCHECK bean = new ST_DELSVRCHECK();
    bean.SUBSYS = subSys;
    bean.DELETEID = deleteId;
    // Server-check rows pass CHECKNO where the execution and link lists pass EXECNO.
    return newDBOpUtil("sysmng").select(bean, "SUBSYS,DELETEID", "CHECKNO");
  }
}
