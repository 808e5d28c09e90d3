/*
 * Maintains system user records in the "sysmng" database: lookup, insert, update, delete, login
 * checks and password changes. Insert and update first validate the user with checkSysUser, then
 * open a DBMng, register it with setTranEnv, and look up the current user to confine the change to
 * the same region or one below it. Passwords are stored as MD5 hashes, and matchPasswd compares a
 * hashed input against the stored value. Deletion runs in one transaction that removes the user's
 * quick-module, role and subsystem links before the user row.
 */
package charisma.sysmng.sysuser.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.CryptHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.security.model.SecurityResManager;
import charisma.sysmng.sysres.model.SubSysResManager;
import charisma.sysmng.sysuser.tblbean.ST_DEPT;
import charisma.sysmng.sysuser.tblbean.ST_SYSUSER;
import charisma.QuickModuleBean;

import java.util.List;

/**
 * 说明：对系统用户表的操作类
 */
public class SysUserManager extends BusiBase {
  public SysUserManager() {
  }

  public SysUserManager(AppSession appSession) {
    super(appSession);
  }

  /**
   * Does no checks at all when REGION is null. Otherwise the USERID must pass validID unless it is
   * the internal "-1". A non-null DEPT must exist in ST_DEPT under the same region, or error code
   * 8 is thrown.
   */
  private void checkSysUser(ST_SYSUSER sysUser) throws CharismaException {
    String region;
    if ( (region = sysUser.REGION) == null) {
      return;
    }
    //内部用户标识-1不作格式检查
    if (!sysUser.USERID.equals("-1") && !SysAppUtil.validID(sysUser.USERID, true)) {

      throw new CharismaException(8,
                                  "系统用户标识只能由字母、中文、数字及下划线组成！");
    }
    //检查部门是否存在
    DBOpUtil myDB = newDBOpUtil("sysmng");
    String deptID;
    if ( (deptID = sysUser.DEPT) != null) {
      ST_DEPT dept = new ST_DEPT();
      dept.RGID = region;
      dept.DEPTID = deptID;
      // Zero matching (RGID, DEPTID) rows means the department does not belong to this region.
      if (myDB.getRowCount(dept) == 0) {
        throw new CharismaException(8,
                                    "系统用户信息中区域与部门值不匹配!");
      }
    }
  }

  /**
   * A null stored password matches only a null or empty input, so "" gives true and "abc" gives
   * false. Otherwise the input is MD5-hashed and compared with the stored hash, both trimmed, and
   * a null input never matches.
   */
  private boolean matchPasswd(ST_SYSUSER userBean, String passwd) throws
      CharismaException {
    //用户密码为空、但是没有提供验证密码，就算验证成功
    if (userBean.PASSWD == null) {
      if (passwd == null || passwd.length() == 0) {
        return true;
      }
      else {
        return false;
      }
    }
    if (passwd == null) {
      return false;
    }
    boolean isTrue = false;
    passwd = CryptHelper.md5(passwd);
    if (userBean.PASSWD.trim().equals(passwd.trim())) {
      isTrue = true;
    }
    return isTrue;
  }

  /**
   * 清除指定userid的系统用户密码(password初始化)
   * @param userID String
   * @throws CharismaException
   * @return int
   */
  public int clearPasswd(String userID) throws CharismaException {
    if (userID == null) {
      throw new CharismaException(5,
                                  "清除系统用户密码时未给定用户标识！");
    }
    // Only USERID and a null PASSWD are set, so the update writes null to PASSWD. After that,
    // matchPasswd accepts a login with an empty password.
    ST_SYSUSER userBean = new ST_SYSUSER();
    userBean.USERID = userID;
    userBean.PASSWD = null;
    DBOpUtil myDB = newDBOpUtil("sysmng");
    return myDB.updateOne(userBean, "PASSWD");
  }

  /**
   * 删除指定userid的系统用户
   * @param userID String
   * @throws CharismaException
   * @return int
   */

  public int deleteSysUser(String userID) throws CharismaException {
    if (userID == null) {
      throw new CharismaException(5,
                                  "删除系统用户时没有给定用户标识！");
    }
    //-1与0用户专用于内部程序使用
    if ("-1".equals(userID) || "0".equals(userID)) {
      throw new CharismaException(2,
                                  "系统内部使用的用户信息不能删除！");
    }

    if ("admin".equals(userID)) {
      throw new CharismaException(2,
                                  "超级用户信息不能删除！");
    }

    DBMng myDB = new DBMng(getAppSession());
    int rows = 0;
    ST_SYSUSER userBean = new ST_SYSUSER();
    userBean.USERID = userID;
    SQLObj sql = new SQLObj(userBean);
    sql.addWhereProps("USERID");
    //----事务控制-----
    try {
      // The transaction is begun, then the connection is joined to tranEnv and registered. The
      // lookups and link deletions below therefore run inside this delete.
      myDB.beginTran();
      myDB.connect(this.tranEnv, "sysmng");
      setTranEnv(myDB);

      ST_SYSUSER delUser = this.getSysUser(userID);
      ST_SYSUSER curUser = this.getSysUser(super.getCurUserID());
      // The check is skipped if either user is missing. It allows the delete only when the
      // target's region starts with the current user's: current "01" may delete "0102" but not
      // "02".
      if (delUser != null && curUser != null &&
          !delUser.REGION.startsWith(curUser.REGION)) {
        throw new CharismaException(2,
                                    "您无权操作别的区域的用户信息！");
      }
      //删除其与业务流程的关联、关联的角色、关联的子系统记录
      deleteSysUserLinkRes(userID);
      rows = myDB.delete(sql);
      myDB.commitTran();
    }
    catch (Exception ex) {
      myDB.rollbackTran();
      if (ex instanceof CharismaException) {
        throw (CharismaException) ex;
      }
      else {
        throw new CharismaException(1,
                                    "",
                                    ex);
      }
    } //----事务控制结束-----
    finally {
      myDB.disConnect();
    }
    return rows;
  }

  /**
   * Opens its own DBMng under tranEnv and hands it to the three resource managers through
   * setTranEnv, so their deletions share one transaction that commits only if all three succeed.
   * It can also be called on its own, outside deleteSysUser.
   */
  public void deleteSysUserLinkRes(String userID) throws CharismaException {
    DBMng myDB = new DBMng(getAppSession());
    try {
      myDB.beginTran();
      myDB.connect(tranEnv, "sysmng");

      //删除其与业务流程的关联记录
      QuickModuleBean procUserLinkProcManager = new QuickModuleBean(this.
          getAppSession());
      //删除其被关联的角色记录
      SecurityResManager securityManager = new SecurityResManager(this.
          getAppSession());
      //删除其关联的子系统记录
      SubSysResManager subSysManager = new SubSysResManager(this.getAppSession());
      procUserLinkProcManager.setTranEnv(myDB);
      procUserLinkProcManager.deleteUserQuickMods(userID);
      securityManager.setTranEnv(myDB);
      securityManager.deleteUserRoles(userID);
      subSysManager.setTranEnv(myDB);
      subSysManager.deleteUserSubSyses(userID);

      myDB.commitTran();
    }
    catch (Exception ex) {
      myDB.rollbackTran();
      if (ex instanceof CharismaException) {
        throw (CharismaException) ex;
      }
      else {
        throw new CharismaException(1,
                                    "",
                                    ex);
      }
    }

    finally {
      myDB.disConnect();
    }
  }

  /**
   * 列出所有系统用户（按区域、用户组、用户标识排序）
   * @throws CharismaException
   * @return List
   */
  public List getAllUsers() throws CharismaException {
    ST_SYSUSER userBean = new ST_SYSUSER();
    DBOpUtil myDB = newDBOpUtil("sysmng");
    // A null condition selects every row, sorted by region, then work group, then user id.
    return myDB.select(userBean, null, "REGION,WORKGROUP,USERID");
  }

  /**
   * 取出指定部门中指定职位类型的用户
   * @param deptID String
   * @param post int
   * @throws CharismaException
   * @return List ST_SYSUSER[]
   */
  public List getDeptManagers(String deptID, int post) throws CharismaException {
    // DEPT and POST on the bean are the values the selected users must match.
    ST_SYSUSER userBean = new ST_SYSUSER();
    userBean.DEPT = deptID; //部门
    userBean.POST = new Integer(post); //职位类型
    DBOpUtil myDB = newDBOpUtil("sysmng");
    return myDB.select(userBean);
  }

  /**
   * 取出指定区域中指定职位类型的用户
   * @param region String
   * @param post int
   * @throws CharismaException
   * @return List ST_SYSUSER[]
   */
  public List getRgManagers(String region, int post) throws CharismaException {
    // Same as getDeptManagers, but filtered on REGION instead of DEPT.
    ST_SYSUSER userBean = new ST_SYSUSER();
    userBean.REGION = region; //区域
    userBean.POST = new Integer(post); //职位类型
    DBOpUtil myDB = newDBOpUtil("sysmng");
    return myDB.select(userBean);
  }

  /**
   * 取指定userid的系统用户信息。userid不存在时返回null
   * @param userID String
   * @throws CharismaException
   * @return ST_SYSUSER
   */
  public ST_SYSUSER getSysUser(String userID) throws
      CharismaException {
    if (userID == null) {
      throw new CharismaException(5,
                                  "取用户信息时未给定用户标识！");
    }
    ST_SYSUSER userBean = new ST_SYSUSER();
    userBean.USERID = userID;
    DBOpUtil myDB = newDBOpUtil("sysmng");
    // Callers rely on a null result for an unknown id.
    return (ST_SYSUSER) myDB.selectOne(userBean);
  }

  /**
   * 插入一条系统用户记录
   * @param userBean ST_SYSUSER
   * @throws CharismaException
   * @return int
   */
  public int insertSysUser(ST_SYSUSER userBean) throws
      CharismaException {
    // Validation runs before any connection is opened, so an invalid bean never touches the
    // database.
    checkSysUser(userBean);
    DBMng myDB = new DBMng(getAppSession());
    try {
      myDB.connect(tranEnv, "sysmng");
      this.setTranEnv(myDB);

      // If the current user's record is not found, no region restriction is applied.
      ST_SYSUSER curUser = this.getSysUser(super.getCurUserID());
      if (curUser != null && !userBean.REGION.startsWith(curUser.REGION)) {
        throw new CharismaException(4,
                                    "您不能操作其它区域的用户信息！");
      }

      //如果已经存在，则抛出异常
      SQLObj sql = new SQLObj(userBean);
      sql.addWhereProps(userBean.keyProps());
      // Duplicates are detected by counting rows with the same key properties and reported as code
      // 11.
      if (myDB.getRowCount(sql) > 0) {
        throw new CharismaException(11,
                                    "给定的系统用户标识已存在!");

      }
      //加密存储密码
      userBean.PASSWD = CryptHelper.md5(userBean.PASSWD);
      return myDB.insert(new SQLObj(userBean));
    }
    finally {
      myDB.disConnect();
    }
  }

  /**
   * 验证系统用户信息
   * @param userID String
   * @param passwd String
   * @param clientIp String
   * @throws CharismaException
   * @return boolean
   */
  public boolean isValidUser(String userID, String passwd, String clientIp) throws
      CharismaException {
    if (userID == null) {
      throw new CharismaException(4,
                                  "必须提供用户帐号!");
    }
    // Internal ids "-1" and "0" can never log in.
    if (userID.equals("-1") || userID.equals("0")) {
      throw new CharismaException(4,
                                  "不允许使用内部用户帐号登录!");
    }
    ST_SYSUSER user = this.getSysUser(userID);
    if (user == null) {
      throw new CharismaException(2,
                                  "没有找到标识为" + userID + "的系统用户信息！");
    }
    // The lookup can return a user whose USERID differs in letter case, so an exact comparison is
    // done here.
    if (!user.USERID.equals(userID)) {
      throw new CharismaException(2,
                                  "没有找到标识为" + userID + "的系统用户信息，请注意区分大小写!");
    }
    //帐户状态有效性检查
    if (user.USERSTAT.intValue() != 1) {
      throw new CharismaException(2,
                                  "用户帐号" + userID + "已不可用！");
    }
    // IP binding is enforced only when ISBINDIP is 1 and an address is stored. The stored address
    // is trimmed and compared with clientIp, ignoring case.
    if (user.ISBINDIP.intValue() == 1) {
      if (user.IPDRESS != null &&
          !user.IPDRESS.trim().equalsIgnoreCase(clientIp)) {
        throw new CharismaException(2,
                                    "当前帐号与IP绑定，IP不匹配!");
      }
    }

    // A wrong password returns false instead of throwing, while every other failure throws.
    return matchPasswd(user, passwd);
  }

  /**
   * 改变用户的密码
   * @param userID String
   * @param oldPasswd String
   * @param newPasswd String
   * @throws CharismaException
   * @return int
   */
  public int updatePasswd(String userID, String oldPasswd, String newPasswd) throws
      CharismaException {
    if (userID == null) {
      throw new CharismaException(7,
                                  "更改系统用户密码时未指定用户标识！");
    }
    ST_SYSUSER userBean = getSysUser(userID);
    if (userBean == null) {
      throw new CharismaException(10,
                                  "没有找到标识为" + userID + "的系统用户信息!");
    }

    // The old password is checked with the same rules as a login, so an account with no stored
    // password accepts a null or empty old password.
    if (!matchPasswd(userBean, oldPasswd)) {
      throw new CharismaException(4,
                                  "给定的旧密码与系统中的不匹配,拒绝更新密码!");
    }
    //新密码合法性验证

    if (newPasswd == null || newPasswd.length() < 6) {
      throw new CharismaException(2,
                                  "密码必须大于6位!");
    }
    char[] ps = newPasswd.toCharArray();
    boolean simple = true;
    // Rejects a password made of one repeated character: "aaaaaa" is refused, "aaaaab" is
    // accepted.
    for (int i = 1; i < ps.length; i++) {
      if (ps[i] != ps[0]) {
        simple = false;
        break;
      }
    }
    if (simple) {
      throw new CharismaException(2,
                                  "您输入的密码太简单!");
    }

    //加密存储密码
    userBean.PASSWD = CryptHelper.md5(newPasswd);
    // The fetched bean is passed as both new and old, and only PASSWD is written.
    return updateSysUser(userBean, userBean, "PASSWD");

  }

  /**
   * 更新一条系统用户记录
   * @param newUser ST_SYSUSER
   * @param oldUser ST_SYSUSER
   * @param dataProps String
   * @throws CharismaException
   * @return int
   */
  public int updateSysUser(ST_SYSUSER newUser, ST_SYSUSER oldUser,
                           String dataProps) throws
      CharismaException {
    // checkSysUser runs on the new values, so an update can fail on a department mismatch.
    // dataProps names the columns to write, and the key properties select the row.
    checkSysUser(newUser);
    SQLObj sql = new SQLObj(newUser, oldUser);
    sql.setDataProps(dataProps);
    sql.addWhereProps(newUser.keyProps());
    DBMng myDB = new DBMng(getAppSession());
    try {
      myDB.connect(this.tranEnv, "sysmng");
      this.setTranEnv(myDB);
      ST_SYSUSER curUser = this.getSysUser(super.getCurUserID());
      // A current user whose record has been deleted cannot update anyone.
      if (curUser == null) {
        throw new CharismaException(2,
                                    "您的用户信息已被删除，不能进行操作!");
      }
      // The LIKE prefix limits the update to rows in the current user's region or below. For
      // current region "01", the pattern "01%" matches "0102", and a row outside it updates 0 rows
      // instead of failing.
      sql.addWhereProp("REGION", "LIKE", "AND", curUser.REGION + "%");
      return myDB.update(sql);
    }
    finally {
      myDB.disConnect();
    }
  }
}
