package charisma.sys.util;

import charisma.sys.bean.AppSession;
import charisma.sys.common.CryptHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.SubSysResManager;
import charisma.sysmng.sysres.tblbean.ST_SUBSYS;
import charisma.sysmng.sysuser.tblbean.ST_SYSUSER;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 平台提供的一些常用操作类。
 */

public class SysAppUtil {
  private static String charset = null;

  private static String charismaHomePath = null;

  private static Boolean console = null;

  private static Boolean developeMode = null;

  private static Boolean factoryDev = null;

  private static char verType = ' ';

  private static Map testDbCache = new HashMap();

  private static final String PUBLIC_KEY =
      "30819F300D06092A864886F70D010101050003818D0030818902818100BE0C59D90E7A5A582626A209492452475130557AAE4400180BCB5B0E4138F8C8DED8185E51D17A5FF8B873084742CC245C6DC636432CBAA5401E5312EBA05A4AB79CB71C71A0E0221BB39DA9893026110447F9820B48C88B8A9862ABADB3E5462FADD45E3DD251658F48124C6AA091831404E52471A72A4D6CC989EA4959DECB0203010001";

  private SysAppUtil() {

  }

  /**
   * 获取一个JavaCode 类型对应的Java对象名称
   */
  public static final String GetJTypeClassName(int jType) {
    String rs = null;
    switch (jType) {
      case 1:
        rs = "java.lang.Integer";
        break;
      case 2:
        rs = "java.lang.Long";
        break;
      case 3:
        rs = "java.lang.String";
        break;
      case 4:
        rs = "java.sql.Timestamp";
        break;
      case 5:
        rs = "java.math.BigDecimal";
        break;
      case 6:
        rs = "java.sql.Blob";
        break;
      case 7:
        rs = "java.sql.Clob";
        break;
      default:
        rs = "java.lang.String";
    }
    return rs;
  }

  public static final String getCharismaHomePath() throws CharismaException {
    if (charismaHomePath != null) {
      return charismaHomePath;
    }

    String defpath = "";

    try {
      defpath = (String) ReflectHelper.invokeMethod("charisma.sys.util.AppHomePath",
          "getAppHomePath", new Object[0]);
    }
    catch (Exception e) {
      if (File.separator.equals("\\")) {
        defpath = "C:\\charisma_rd";
      }
      else {
        defpath = "/usr/local/charisma_rd";
      }
    }

    if (!new File(defpath).isDirectory()) {
      throw new CharismaException(7,
          "应用的主配置路径设置不正确, 不存在" + defpath + "！");
    }

    charismaHomePath = defpath;
    return defpath;
  }

  public static final String getCharset() throws CharismaException {
    if (charset != null) {
      return charset;
    }

    String c = ParamUtil.getConfigParamValue("appCharset");
    if (c == null || c.length() == 0) {
      c = System.getProperty("file.encoding");
    }

    charset = c;
    return c;
  }

  public static final char getVerType() throws CharismaException {
    if (verType != ' ') {
      return verType;
    }

    String str = CryptHelper.decryptRSA(ParamUtil.getConfigParamValue("license"),
                                         PUBLIC_KEY);

    verType = str.charAt(str.length() - 9);
    return verType;
  }

  public static final String getVersion() throws CharismaException {
    return "2.24";
  }

  public static final boolean hasConsole() throws CharismaException {
    if (console != null) {
      return console;
    }

    String str = CryptHelper.decryptRSA(ParamUtil.getConfigParamValue("license"),
                                         PUBLIC_KEY);
    if (str.charAt(str.length() - 8) == '1') {
      console = new Boolean(true);
    }
    else {
      console = new Boolean(false);
    }
    return console;
  }

  public static boolean hasDevelope() throws CharismaException {
    if (developeMode != null) {
      return developeMode;
    }

    String str = CryptHelper.decryptRSA(ParamUtil.getConfigParamValue("license"),
                                         PUBLIC_KEY);
    if (str.charAt(str.length() - 7) == '1') {
      developeMode = new Boolean(true);
    }
    else {
      developeMode = new Boolean(false);
    }
    return developeMode;
  }

  public static final boolean isFactoryDev() throws CharismaException {
    if (factoryDev != null) {
      return factoryDev;
    }

    if (!ParamUtil.containsConfigParam("isFactoryDev")) {
      factoryDev = new Boolean(false);
    }
    else {
      if (ParamUtil.getConfigParamValue("isFactoryDev").equals("1")) {
        factoryDev = new Boolean(true);
      }
      else {
        factoryDev = new Boolean(false);
      }
    }
    return factoryDev;
  }

  public static final boolean isNumber(int jType) {
    if (jType == 5 ||
        jType == 1 ||
        jType == 2) {
      return true;
    }
    return false;
  }

  //检查指定用户是否为超级管理员
  public static boolean isSuperAdmin(String userID, AppSession session) throws
      CharismaException {
    if (userID.equals("admin")) { //admin默认为超级管理员
      return true;
    }
    else if (SysAppUtil.getVerType() == '1') {
      return false;
    }
    else {
      UserProxy proxy = new UserProxy(session);
      ST_SYSUSER sysUser = proxy.getSysUser(userID);
      if (sysUser.GRADE.intValue() == 0) {
        return true;
      }
      else {
        return false;
      }
    }
  }

  public static final boolean isTestDB(String sysID, AppSession session) throws
      CharismaException  {
    if (SysAppUtil.getVerType() == '\u0001') {
      return false;
    }

    Boolean isTestDB = (Boolean) testDbCache.get(sysID);
    if (isTestDB != null) {
      return isTestDB.booleanValue();
    }

    SubSysResManager mg = new SubSysResManager(session);
    ST_SUBSYS subSys = mg.getSubSysObj(sysID);
    if (subSys == null) {
      throw new CharismaException(10,
                                   "没有找到标识为" + sysID + "的子系统！");
    }

    boolean bl = false;
    if (subSys.TESTDBRESID != null && subSys.TESTDBRESID.length() > 0) {
      bl = true;
    }

    testDbCache.put(sysID, new Boolean(bl));
    return bl;
  }

  public static final Number toJTypeNumber(double value, int jType) {
    Number num;

    switch (jType) {
      case 1:
        num = new Integer(new Double(value).intValue());
        break;
      case 2:
        num = new Long(new Double(value).longValue());
        break;
      default:
        num = new Double(value);
    }
    return num;
  }

  public static final boolean validID(String str) {
    return validID(str, false);
  }

  public static final boolean validID(String str, boolean canCH) {
    if (str == null) {
      return false;
    }

    str = str.trim();
    if (str.length() == 0) {
      return false;
    }

    int len = str.length();
    for (int i = 0; i < len; i++) {
      char ch = str.charAt(i);
      if (ch < 'a' || ch > 'z') {
        if (ch < 'A' || ch > 'Z') {
          if (ch < '0' || ch > '9') {
            if (ch != '_') {
              if (canCH) {
                if (ch < 0x4e00) {
                  return false;
                }
              }
              else {
                return false;
              }
            }
          }
        }
      }
    }
    return true;
  }

}
