/*
 * Adds and removes subsystem registrations in sysmng. deleteSubSys removes the user-subsystem
 * links and the subsystem row in one transaction. After that commits and the connection closes, it
 * creates an optionally configured listener class by name and notifies it. insertSubSys checks the
 * SUBSYS identifier before inserting.
 */
package charisma.console.sysres.model;

import charisma.integrate.console.listener.SubSysDeleteListener;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ReflectHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.ParamUtil;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.security.tblbean.ST_USERSUBSYS;
import charisma.sysmng.sysres.tblbean.ST_SUBSYS;

public class SubSysResAdmin extends BusiBase {

  public SubSysResAdmin() {
  }

  public SubSysResAdmin(AppSession appSession) {
    super(appSession);
  }

  /**
   * Returns only the count from the ST_SUBSYS delete; links removed from ST_USERSUBSYS are not
   * counted.
   */
  public int deleteSubSys(String subSys) throws CharismaException {
    ST_SUBSYS st_subsys = new ST_SUBSYS();
    st_subsys.SUBSYS = subSys;

    SQLObj sqlObj = new SQLObj(st_subsys);
    sqlObj.addWhereProps(st_subsys.keyProps());

    int executeCount = 0;

    DBMng dbmsb = new DBMng(super.getAppSession());

    try {
      dbmsb.beginTran();
      dbmsb.connect(tranEnv,"sysmng");

      // ST_USERSUBSYS rows are matched on SUBSYS alone, so every user link to this subsystem is
      // deleted before the subsystem row.
      ST_USERSUBSYS userSubSys = new ST_USERSUBSYS();
      userSubSys.SUBSYS = subSys;
      SQLObj userSubSysObj = new SQLObj(userSubSys);
      userSubSysObj.addWhereProps("SUBSYS");
      dbmsb.delete(userSubSysObj);

      executeCount += dbmsb.delete(sqlObj);

      dbmsb.commitTran();
    }
    catch (Exception ex) {
      dbmsb.rollbackTran();
      if (ex instanceof CharismaException)
        throw (CharismaException) ex;
      else{
        throw new CharismaException(1, "",ex);
      }
    }
    finally {
      dbmsb.disConnect();
    }


    // The listener runs after the commit. A listener failure, or a class that does not implement
    // SubSysDeleteListener, raises a CharismaException but cannot undo the deletion. A null or
    // blank config value skips notification.
    String deleteListenerClass = ParamUtil.getConfigParamValue("subSysDeleteListener");
    if(deleteListenerClass!=null && deleteListenerClass.trim().length()>0){
      //配置的类未实现监听接口时抛出异常，提示配置错误
      Object listenerObj = ReflectHelper.classNewInstance(deleteListenerClass);
      if(listenerObj instanceof SubSysDeleteListener){
        SubSysDeleteListener deleteListener = (SubSysDeleteListener)listenerObj;

        try {
          deleteListener.subSysDeleted(subSys);
        }
        catch (Exception ex) {
          // Any exception thrown by the listener is wrapped with code 1.
          throw new CharismaException(1, "",ex);
        }
      }
      else{
        throw new CharismaException(1, "类"+deleteListenerClass+"没有实现接口"+ SubSysDeleteListener.class.getName()+"!");
      }
    }

    return executeCount;
  }

  /**
   * A SUBSYS that fails SysAppUtil.validID is rejected with code 8 before any database work.
   * Otherwise the insert count is returned.
   */
  public int insertSubSys(ST_SUBSYS subSysInfo) throws CharismaException {
    if (!SysAppUtil.validID(subSysInfo.SUBSYS))
      throw new CharismaException(8,"子系统信息中的标识SUBSYS必须由字母、数字及下划线组成！");

    return newDBOpUtil("sysmng").insert(subSysInfo);
  }
}
