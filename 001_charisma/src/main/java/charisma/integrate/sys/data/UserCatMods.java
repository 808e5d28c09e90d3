/*
 * Serializable navigation bundle for one user, holding category groups, module groups and
 * ungrouped modules as raw Map and List values. It stores only what the setters hand it.
 * UserCatModsFactory fills all three, while a bare new UserCatMods() returns null from every
 * getter.
 */
package charisma.integrate.sys.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: 用户栏目类别模块信息</p>
 * <p>Description: 用户栏目类别模块信息</p>
 */

/*
 * UserCatMods表示当前用户的导航信息（包括栏目、模块信息）。
 * UserCatMods的对象属性包括：
 * 1.userCatGrpMap Map
 * 2.userModGrpMap Map
 * 3.userModList   List
 */

public class UserCatMods implements Serializable {
  public static final int ROOT_CAT_ID = -1;
  /**
   * Filled by UserCatModsFactory with the same keys as the source map, mapping each key to a List
   * of Category.
   */
  private Map userCatGrpMap = null;//栏目信息
  /**
   * Uses the same key scheme as the category map, and each value is a List of Module whose URLs
   * are already rewritten.
   */
  private Map userModGrpMap = null;//栏目组下的模块信息
  private List userModList = null;//非栏目模块信息

  public UserCatMods() {
  }

  public Map getUserCatGrpMap() {
    return userCatGrpMap;
  }

  public Map getUserModGrpMap() {
    return userModGrpMap;
  }

  public List getUserModList() {
    return userModList;
  }

  public void setUserCatGrpMap(Map userCatGrpMap) {
    this.userCatGrpMap = userCatGrpMap;
  }

  public void setUserModGrpMap(Map userModGrpMap) {
    this.userModGrpMap = userModGrpMap;
  }

  public void setUserModList(List userModList) {
    this.userModList = userModList;
  }
}
