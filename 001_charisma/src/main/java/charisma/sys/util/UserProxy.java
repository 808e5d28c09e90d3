/*
 * Looks up system users and checks credentials. Each call goes to a provider class named by the
 * "sysUserProvider" config parameter, or to SysUserManager when that name is null or blank. The
 * class name is read once and kept in static fields shared by every instance. A provider is
 * created by reflection on each call. Its user data is copied into an ST_SYSUSER, and any
 * exception it throws is wrapped as CharismaException code 1.
 */
package charisma.sys.util;

import charisma.integrate.sys.SysUserProvider;
import charisma.integrate.sys.data.SysUser;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysuser.model.SysUserManager;
import charisma.sysmng.sysuser.tblbean.ST_SYSUSER;

public class UserProxy {

  private AppSession session = null;

  /**
   * These are set on the first lookup and never reset, so a change to the config parameter is not
   * seen after that.
   */
  private static String providerClass = null;
  private static boolean providerLoaded = false;


  public UserProxy(AppSession session) {
    this.session = session;
  }

  public UserProxy(String sessionID) {
    this.session = new AppSession(sessionID);
  }

  /**
   * providerLoaded is tracked apart from the name, so a missing (null) setting is cached too and
   * not read again.
   */
  private synchronized String getProviderClass() throws CharismaException {
    if (providerLoaded) {
      return providerClass;
    }
    else {
      String className = ParamUtil.getConfigParamValue("sysUserProvider");
      providerClass = className;
      providerLoaded = true;
      return providerClass;
    }
  }

  private ST_SYSUSER loadSysUserByManager(String userID) throws CharismaException {
    SysUserManager manager = new SysUserManager(session);
    return manager.getSysUser(userID);
  }

  private ST_SYSUSER loadSysUserByProvider(String className, String userID) throws CharismaException {
    SysUserProvider provider = (SysUserProvider) ReflectHelper.classNewInstance(
        className);
    SysUser user = null;
    try {
      user = provider.getSysUser(userID);
    }
    catch (Exception ex) {
      // The cause is kept and the message is left empty, so callers see code 1 and must inspect
      // the cause.
      throw new CharismaException(1, "", ex);
    }
    if (user == null) {
      return null;
    }
    else {
      ST_SYSUSER obj = new ST_SYSUSER();
      obj.USERID = user.getUserID();
      obj.USERNAME = user.getUserName();
      obj.REGION = user.getRegion();
      obj.DEPT = user.getDept();
      obj.GRADE = new Integer(user.getGrade());
      // The provider interface supplies no post or IP binding here, so every provider user gets
      // POST 1 and ISBINDIP 0.
      obj.POST = new Integer(1);
      obj.USERTYPE = new Integer(user.getUserType());
      obj.ISBINDIP = new Integer(0);
      obj.USERSTAT = new Integer(user.getUserStat());
      return obj;
    }
  }

  private boolean checkValidUserByManager(String userID, String password, String otherValidParam) throws CharismaException {
    SysUserManager manager = new SysUserManager(session);
    return manager.isValidUser(userID, password, otherValidParam);
  }

  private boolean checkValidUserByProvider(String className, String userID, String password, String otherValidParam) throws CharismaException {
    SysUserProvider provider = (SysUserProvider) ReflectHelper.classNewInstance(
        className);
    boolean b = false;
    try {
      b = provider.isValidUser(userID, password, otherValidParam);
    }
    catch (Exception ex) {
      throw new CharismaException(1, "", ex);
    }
    return b;
  }

  /**
   * Both paths may yield null, and that is turned into a code 10 exception, so callers never
   * receive null.
   */
  public ST_SYSUSER getSysUser(String userID) throws CharismaException {
    ST_SYSUSER rs = null;

    String cn = getProviderClass();
    if (cn != null && cn.trim().length() > 0) {
      rs = loadSysUserByProvider(cn, userID);
    }
    else {
      rs = loadSysUserByManager(userID);
    }

    if (rs == null) {
      throw new CharismaException(10,
                                   "没有找到用户标识为" + userID + "的系统用户！");
    }
    return rs;
  }

  /**
   * An unknown user throws from getSysUser, while a known user with a null name yields "".
   */
  public String getUserName(String userID) throws CharismaException {
    String userName = "";
    ST_SYSUSER obj = getSysUser(userID);
    if (obj != null) {
      userName = obj.USERNAME;
    }

    if (userName == null) {
      userName = "";
    }
    return userName;
  }

  /**
   * The password and extra parameter are passed through unchanged, so the chosen backend alone
   * decides validity.
   */
  public boolean isValidUser(String userID, String password, String otherValidParam) throws
      CharismaException {
    String cn = getProviderClass();
    if (cn != null && cn.trim().length() > 0) {
      return checkValidUserByProvider(cn, userID, password, otherValidParam);
    }
    else {
      return checkValidUserByManager(userID, password, otherValidParam);
    }
  }

}
