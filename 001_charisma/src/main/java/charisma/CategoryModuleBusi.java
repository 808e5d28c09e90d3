/*
 * Builds a user's menu data from the category and module tables in the "sysmng" database.
 * getUserCatModInfo first filters modules by the user's process permissions in
 * getAccessibleModules. groupModules then splits the CATID-ordered module list into one list per
 * category. buildSuperCatMap climbs from those categories through their parent chain and groups
 * the categories by SUPERCAT. groupModules only merges consecutive rows, so every caller has to
 * pass modules ordered by CATID, which both queryModules and loadModules do. getSuperCatMap and
 * getCategoryTree walk the whole category hierarchy and skip categories they have already met.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ListHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.catmod.data.UserCatModInfo;
import charisma.sysmng.catmod.tblbean.ST_CATEGORY;
import charisma.sysmng.catmod.tblbean.ST_MODULE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CategoryModuleBusi
    extends BusiBase {

  public CategoryModuleBusi() {
    super();
  }

  public CategoryModuleBusi(AppSession appSession) {
    super(appSession);
  }

  /**
   * Returns every category ordered by SUPERCAT, then DISPNO; the first pass in getSuperCatMap
   * relies on that parent ordering to collect siblings as consecutive runs.
   */
  private List loadCategories() throws CharismaException {
    ST_CATEGORY cat = new ST_CATEGORY();
    return newDBOpUtil("sysmng").select(cat, null, "SUPERCAT,DISPNO");
  }

  public ST_CATEGORY getCategory(int catId) throws CharismaException {
    ST_CATEGORY cat = new ST_CATEGORY();
    cat.CATID = new Integer(catId);
    return (ST_CATEGORY) newDBOpUtil("sysmng").selectOne(cat);
  }

  private List selectCategories(ST_CATEGORY catBean, String orderBy) throws
      CharismaException {
    return newDBOpUtil("sysmng").select(catBean, null, orderBy);
  }

  /**
   * 获取用户模块和分类信息
   * @param userCode String
   * @return UserCatModInfo bean
   * @throws CharismaException
   */
  public UserCatModInfo getUserCatModInfo(String userCode) throws
      CharismaException {
    // Delegates with outAccess false, so modules are not restricted to externally accessible ones.
    return getUserCatModInfo(userCode, false);
  }

  public ST_MODULE getModule(String subSys, int modId) throws
      CharismaException {
    ST_MODULE module = new ST_MODULE();
    module.SUBSYS = subSys;
    module.MODID = new Integer(modId);
    return (ST_MODULE) newDBOpUtil("sysmng").selectOne(module);
  }

  /**
   * 获取用户模块和分类信息
   * @param userCode String
   * @param outAccess 是否仅取对外访问模块
   * @return UserCatModInfo
   * @throws CharismaException
   */
  public UserCatModInfo getUserCatModInfo(String userCode, boolean outAccess) throws
      CharismaException {
    // Checked CharismaExceptions are rethrown unchanged; any other exception is wrapped with code
    // 1 and an empty message.
    try {
      UserCatModInfo userCatModInfo = new UserCatModInfo();
      List userModList = getAccessibleModules(userCode, outAccess);
      List userCatList = new ArrayList();
      // groupModules fills userCatList with the distinct category IDs in list order;
      // buildSuperCatMap consumes that list next.
      Map userModGrpMap = groupModules(userModList, userCatList);
      Map userCatGrpMap = buildSuperCatMap(userCatList);
      userCatModInfo.setUserModGrpMap(userModGrpMap);
      userCatModInfo.setUserCatGrpMap(userCatGrpMap);
      userCatModInfo.setUserModList(userModList);
      return userCatModInfo;
    }
    catch (Exception e) {
      if (e instanceof CharismaException) {
        throw (CharismaException) e;
      }
      throw new CharismaException(1, "", e);
    }
  }

  /**
   * 从包含的分类列表中建立父类--子类分类清单Map
   * @param userCatList List
   * @return Map
   * @throws CharismaException
   */
  private Map buildSuperCatMap(List userCatList) throws
      CharismaException {
    Map userCatGrpMap = new HashMap();
    List allCatList = loadCategories();
    Map allCatMap = new HashMap();
    for (int i = 0, len = allCatList.size(); i < len; i++) {
      ST_CATEGORY cat = (ST_CATEGORY) allCatList.get(i);
      // Indexes all categories by CATID so each parent lookup below is a map hit instead of a list
      // scan.
      allCatMap.put(cat.CATID, cat);
    }
    // A copy is taken because parents are appended while looping; the size is re-read each pass,
    // so ancestors at any depth are processed too.
    List catList = new ArrayList(userCatList);
    for (int i = 0; i < catList.size(); i++) {
      Integer catId = (Integer) catList.get(i);
      ST_CATEGORY cat = (ST_CATEGORY) allCatMap.get(catId);
      // IDs with no category row, such as a root parent value, are skipped and therefore never
      // become keys with children.
      if (cat == null) {
        continue;
      }
      List tmpCatList = (List) userCatGrpMap.get(cat.SUPERCAT);
      if (tmpCatList == null) {
        tmpCatList = new ArrayList();
        userCatGrpMap.put(cat.SUPERCAT, tmpCatList);
      }
      tmpCatList.add(cat);
      // The contains check keeps each parent from being queued twice, which also stops a SUPERCAT
      // cycle from growing the list forever.
      if (!catList.contains(cat.SUPERCAT)) {
        catList.add(cat.SUPERCAT);
      }
    }
    //排序各父分类下的子分类
    sortModules(userCatGrpMap);
    return userCatGrpMap;
  }

  /**
   * 判断列表中是否包含指定分类号
   * @param catList List
   * @param catId int
   * @return boolean
   */
  private boolean containsCat(List catList, int catId) {
    boolean found = false;
    for (int i = 0, len = catList.size(); i < len; i++) {
      ST_CATEGORY cat = (ST_CATEGORY) catList.get(i);
      if (cat.CATID.intValue() == catId) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * 分类分组模块，并把分类ID存入分类列表
   * @param modList List
   * @param catList List
   * @return Map
   */
  private Map groupModules(List modList, List catList) throws
      CharismaException {
    // Example: modules with CATIDs 3,3,5 give the map {3:[m1,m2], 5:[m3]} and append 3 then 5 to
    // catList.
    Map resultMap = new HashMap();
    Integer curCatId = null;
    List curModList = null;
    ST_MODULE module;
    for (int i = 0, len = modList.size(); i < len; i++) {
      module = (ST_MODULE) modList.get(i);
      // The first module opens the first run; afterwards a new run starts only when CATID differs
      // from the previous module's.
      if (i == 0) {
        curCatId = module.CATID;
        catList.add(curCatId);
        curModList = new ArrayList();
        curModList.add(module);
      }
      else if (module.CATID.equals(curCatId)) {
        curModList.add(module);
      }
      else {
        //将模块存入分类
        resultMap.put(curCatId, curModList);
        //处理下一个分类
        curCatId = module.CATID;
        catList.add(curCatId);
        curModList = new ArrayList();
        curModList.add(module);
      }
    }
    // Stores the last open run; curCatId stays null only for an empty module list, which yields an
    // empty map.
    if (curCatId != null) {
      resultMap.put(curCatId, curModList);
    }
    return resultMap;
  }

  /**
   * 对分组列表进行排序
   * @param userModGrpMap Map
   */
  private void sortModules(Map userModGrpMap) {
    if (userModGrpMap == null) {
      return;
    }
    Iterator it = userModGrpMap.values().iterator();
    Comparator comp = new CategoryDispNoComparator();
    while (it.hasNext()) {
      List userModList = (List) it.next();
      Collections.sort(userModList, comp);
    }
  }

  private List loadModules(boolean incDeny) throws CharismaException {
    ST_MODULE module = new ST_MODULE();
    // With incDeny false only rows with ISHIDE 0 are fetched; getModuleGroups passes true and so
    // also gets hidden modules.
    if (!incDeny) {
      module.ISHIDE = new Integer(0);
    }
    return newDBOpUtil("sysmng").select(module, null, "CATID,DISPNO");
  }

  /**
   * 构造分类--子分类列表map
   * @return Map
   */
  public Map getSuperCatMap() throws CharismaException {
    Map resultMap = new HashMap();
    List catList = loadCategories();
    // An empty table returns an empty map before catList.get(0) could fail.
    if (catList.size() == 0) {
      return resultMap;}
    //定义首个成员的父分类
    int curSupCatId = ( (ST_CATEGORY) catList.get(0)).SUPERCAT;
    List curCatList = new ArrayList();
    for (int i = 0, len = catList.size(); i < len; i++) {
      ST_CATEGORY cat = (ST_CATEGORY) catList.get(i);
      //当前父分类非本分类父分类
      if (cat.SUPERCAT.intValue() != curSupCatId) {
        //将子分类存入当前（旧）父分类
        resultMap.put(new Integer(curSupCatId), curCatList);
        //新建同级父分类清单
        curCatList = new ArrayList();
        //构造新父分类
        curSupCatId = cat.SUPERCAT;
      }
      //将同级分类加入列表中
      curCatList.add(cat);
    }
    //将子分类存入当前（旧）父分类
    resultMap.put(new Integer(curSupCatId), curCatList);
    // Breadth-first walk from the root ID -1: every child ID is appended to sorted, and sorted is
    // scanned while it grows, so children of each listed category are visited in turn.
    List sorted = new ArrayList(catList.size());
    //按层级排列分类，排除重复分类
    sorted.add(new Integer( -1)); //从根分类开始（默认定义为-1）
    Integer supCat = null; //欲求取子类的父节点值
    for (int i = 0; i < sorted.size(); i++) {
      supCat = (Integer) sorted.get(i);
      curCatList = (List) resultMap.get(supCat);
      //此父节点下还没有子分类，不处理
      if (curCatList == null || curCatList.size() == 0) {
        continue;}
      //检测子分类是否已在此前的父节点中处理过，如是则在列表中删除
      for (int j = 0; j < curCatList.size(); j++) {
        ST_CATEGORY cat = (ST_CATEGORY) curCatList.get(j);
        Integer catID = cat.CATID;
        // A child whose ID already appears in sorted is removed from its parent's list; j steps
        // back so the element that slid into this slot is still checked.
        if (sorted.contains(catID)) {
          curCatList.remove(j);
          j--;
        }
        sorted.add(catID);
      }
      //子分类列表已被过滤，如果子分类已全部取出，则清除此父类
      if (curCatList.size() == 0) {
        // A parent left with no children after filtering is dropped from the result map.
        resultMap.remove(sorted.get(i));
      }
    }
    return resultMap;
  }

  /**
   * 取得父类下的子分类
   * @param modSuperCat int
   * @return List
   */
  public List getCategoriesBySuperCat(int modSuperCat) throws CharismaException {
    ST_CATEGORY cat = new ST_CATEGORY();
    cat.SUPERCAT = new Integer(modSuperCat);
    return selectCategories(cat, "DISPNO");
  }

  /**
   * 显示用户可以访问的模块列表
   * @param userCode String
   * @return List
   * @throws CharismaException
   */
  public List getAccessibleModules(String userCode) throws CharismaException {
    // Delegates with accchk false, so externally accessible and internal modules are both
    // returned.
    return getAccessibleModules(userCode, false);
  }

  /**
   * 显示用户可以访问的模块列表
   * @param userCode String
   * @param accchk 是否仅取对外访问模块
   * @return List
   * @throws CharismaException
   */
  public List getAccessibleModules(String userCode, boolean accchk) throws
      CharismaException {
    // For a super admin the visible module list is returned without any permission check.
    List modules = queryModules(accchk);
    //管理员可显示所有模块
    if (SysAppUtil.isSuperAdmin(userCode, getAppSession())) {
      return modules;
    }
    List linkPSubSysList = new ArrayList();
    List linkPidList = new ArrayList();
    //找出有关联进程号的模块，并构造系统-进程数列表，准备进行访问权限过滤
    for (int i = 0, len = modules.size(); i < len; i++) {
      ST_MODULE module = (ST_MODULE) modules.get(i);
      // Modules without LINKPID need no permission check and are left out of the lookup arrays.
      if (module.LINKPID == null) {
        continue;
      }
      linkPSubSysList.add(module.SUBSYS);
      linkPidList.add(module.LINKPID);
    }
    // The two arrays stay index-aligned: position k pairs subsystem k with process ID k.
    String[] subSysArr = ListHelper.list2StrArr(linkPSubSysList);
    int[] pidArr = ListHelper.list2IntArr(linkPidList);
    //取得受访问控制的程序号
    List result = new SecurityProxy(getAppSession()).getUserPermissionIDs(userCode,
        subSysArr, pidArr);

    // The result is read as two parallel arrays, element 0 holding allowed subsystems and element
    // 1 the matching process IDs.
    String[] allowSubSysArr = (String[]) result.get(0);
    int[] allowProcessArr = (int[]) result.get(1);
    List modAllowList = new ArrayList();
    // Walks modules in query order, so the filtered list keeps the CATID, DISPNO order
    // groupModules needs.
    for (int i = 0, len = modules.size(); i < len; i++) {
      ST_MODULE module = (ST_MODULE) modules.get(i);
      if (module.LINKPID == null) {
        //无需检测访问权限的模块
        modAllowList.add(module);
      }
      else { //需要检测访问权限
        String modSubSys = module.SUBSYS;
        int linkPid = module.LINKPID.intValue();
        //检测权限
        find:
        for (int j = 0; j < allowProcessArr.length; j++) {
          // A module passes only when both the process ID and the subsystem at the same index
          // match; e.g. pid 12 allowed for "rep" does not admit module 12 of subsystem "sys".
          if (allowProcessArr[j] == linkPid) {
            if (allowSubSysArr[j].equals(modSubSys)) {
              //找到模块，并具有访问权限
              modAllowList.add(module);
              break find;
            }
          }
        }
      }
    }
    return modAllowList;
  }

  private List queryModules(boolean outAccess) throws
      CharismaException {
    ST_MODULE module = new ST_MODULE();
    //不显示隐藏的模块
    module.ISHIDE = new Integer(0);
    // ISOUTACCESS is set on the bean but becomes a filter condition only when outAccess is true.
    module.ISOUTACCESS = new Integer(1);
    SQLObj sqlObj = new SQLObj(module);
    sqlObj.addWhereProps("ISHIDE");
    // Without a console subsystem, rows whose SUBSYS is "console" are excluded.
    if (!SysAppUtil.hasConsole()) {
      //没有控制台子系统时，不显示控制台子系统管理
      sqlObj.addWhereProp("SUBSYS", "<>", "AND", "console");
    }
    if (outAccess) {
      //仅显示对外访问模块
      sqlObj.addWhereProps("ISOUTACCESS");
    }
    //按分类、模块序号进行排列（具有相同分类号的模块将成组）
    sqlObj.addOrderByProp("CATID", "ASC", 1);
    // CATID is the first sort key so modules of one category arrive consecutively, as groupModules
    // requires; DISPNO orders them within it.
    sqlObj.addOrderByProp("DISPNO", "ASC", 2);
    DBMng dbMng = new DBMng(getAppSession());
    try {
      dbMng.connect(tranEnv, "sysmng");
      return dbMng.select(sqlObj);
    }
    finally {
      // The connection is closed in finally, so it is released even when the select throws.
      dbMng.disConnect();
    }
  }

  /**
   * The category ID list filled by groupModules is not needed here and is discarded.
   */
  public Map getModuleGroups() throws CharismaException {
    List modList = loadModules(true);
    List catList = new ArrayList();
    return groupModules(modList, catList);
  }

  /**
   * 构造分类树
   */
  public List getCategoryTree(int parentCatId) throws
      CharismaException {
    ST_CATEGORY cat = new ST_CATEGORY();
    cat.SUPERCAT = new Integer(parentCatId);
    // resultList starts with the direct children of parentCatId and grows as the loop runs, so it
    // ends up holding every descendant in breadth-first order.
    List resultList = selectCategories(cat, null);
    for (int i = 0; i < resultList.size(); i++) {
      cat = (ST_CATEGORY) resultList.get(i);
      ST_CATEGORY cat2 = new ST_CATEGORY();
      cat2.SUPERCAT = cat.CATID;
      List subList = selectCategories(cat2, null);
      //是否已加载过以此为子分类的分类（防多次递归形成死循环）
      for (int j = 0; j < subList.size(); j++) {
        ST_CATEGORY cat3 = (ST_CATEGORY) subList.get(j);
        // Categories already in resultList are dropped from the sublist, so a cyclic SUPERCAT link
        // is not appended again and the loop ends.
        if (containsCat(resultList, cat3.CATID.intValue())) {
          subList.remove(j);
          j--;
        }
      }
      resultList.addAll(subList);
    }
    return resultList;
  }

  /**
   * Returns the modules of one category ordered by DISPNO, hidden ones included.
   */
  public List getModulesByCat(int catId) throws CharismaException {
    ST_MODULE mod = new ST_MODULE();
    mod.CATID = new Integer(catId);
    return newDBOpUtil("sysmng").select(mod, null, "DISPNO");
  }
}
