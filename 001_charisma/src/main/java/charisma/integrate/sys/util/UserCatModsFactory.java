/*
 * Builds a user's navigation by fetching UserCatModInfo from CategoryModuleBusi and converting its
 * table beans into Category and Module objects. createUserCatMods is the public entry and hands
 * the info to toUserCatMods, which rebuilds all three collections. Module URLs are rewritten in
 * two stages. First the three-argument addContextRoot expands embedded expressions through
 * SysExpUtil with the factory's session. Then the two-argument form puts the configured
 * contextRoot in front of relative addresses.
 */
package charisma.integrate.sys.util;

import charisma.CategoryModuleBusi;
import charisma.integrate.sys.data.Category;
import charisma.integrate.sys.data.Module;
import charisma.integrate.sys.data.UserCatMods;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.exp.SysExpUtil;
import charisma.sys.util.ParamUtil;
import charisma.sysmng.catmod.data.UserCatModInfo;
import charisma.sysmng.catmod.tblbean.ST_CATEGORY;
import charisma.sysmng.catmod.tblbean.ST_MODULE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: 用户栏目模块信息创建类</p>
 * <p>Description: 用户栏目模块信息创建类</p>
 */

public class UserCatModsFactory {
  /**
   * Passed to CategoryModuleBusi and to SysExpUtil during URL expansion; it need not belong to the
   * user whose navigation is built.
   */
  private AppSession session = null;

  public UserCatModsFactory() {
    this.session = new AppSession("0");
  }

  public UserCatModsFactory(AppSession session) {
    this.session = session;
  }

  public UserCatModsFactory(String userID) {
    this.session = new AppSession(userID);
  }

  /**
   * Copies rather than wraps: each output map keeps the source keys but gets a new List of
   * converted objects, and nothing is written back to cmInfo. Category and module groups are
   * handled the same way, except that modules also get URL rewriting.
   */
  private UserCatMods toUserCatMods(UserCatModInfo cmInfo) throws
      CharismaException {
    Map userCatGrpMap = cmInfo.getUserCatGrpMap();
    Map userModGrpMap = cmInfo.getUserModGrpMap();
    List userModList = cmInfo.getUserModList();

    Map newUserCatGrpMap = new HashMap();
    Map newUserModGrpMap = new HashMap();
    List newUserModList = new ArrayList();

    // Read once per call and reused for every module URL below, grouped or ungrouped.
    String contextRoot = ParamUtil.getConfigParamValue("contextRoot");
    Object key = null;
    for (Iterator iter = userCatGrpMap.keySet().iterator(); iter.hasNext(); ) {
      key = iter.next();
      List stCatList = (List) userCatGrpMap.get(key);
      List catList = new ArrayList();
      for (int i = 0, len = stCatList.size(); i < len; i++) {
        ST_CATEGORY stCat = (ST_CATEGORY) stCatList.get(i);
        // The description comes from CATTITLE and the parent id from SUPERCAT, both unboxed with
        // intValue() for the ids.
        Category category = new Category(stCat.CATID.intValue(),
                                         stCat.CATTITLE,
                                         stCat.SUPERCAT.intValue());
        catList.add(category);
      }
      newUserCatGrpMap.put(key, catList);
    }
    Module module = null;
    for (Iterator iter = userModGrpMap.keySet().iterator(); iter.hasNext(); ) {
      key = iter.next();
      List stModList = (List) userModGrpMap.get(key);
      List modList = new ArrayList();
      for (int i = 0, len = stModList.size(); i < len; i++) {
        ST_MODULE stModule = (ST_MODULE) stModList.get(i);
        module = new Module(stModule.SUBSYS, stModule.MODID.intValue(),
                            stModule.MODTITLE, stModule.CATID.intValue(),
                            stModule.MODURL);
        //处理contextRoot和WEB表达式
        module.setModURL(addContextRoot(contextRoot, module.getSubSys(),
                                        module.getModURL()));
        modList.add(module);
      }
      newUserModGrpMap.put(key, modList);
    }
    // Modules outside any category group go into the flat list, with the same two-stage URL
    // rewriting as grouped ones.
    for (int i = 0, len = userModList.size(); i < len; i++) {
      ST_MODULE stModule = (ST_MODULE) userModList.get(i);
      module = new Module(stModule.SUBSYS, stModule.MODID.intValue(),
                          stModule.MODTITLE, stModule.CATID.intValue(),
                          stModule.MODURL);
      //处理contextRoot和WEB表达式
      module.setModURL(addContextRoot(contextRoot, module.getSubSys(),
                                      module.getModURL()));
      newUserModList.add(module);
    }
    UserCatMods userCatMods = new UserCatMods();
    userCatMods.setUserCatGrpMap(newUserCatGrpMap);
    userCatMods.setUserModGrpMap(newUserModGrpMap);
    userCatMods.setUserModList(newUserModList);

    return userCatMods;
  }

  //以"/"开头的地址和外部链接地址原样返回，
  //其他相对地址前加上contextRoot
  private String addContextRoot(String contextRoot, String url) {
    // Null or blank URLs and URLs starting with "/" come back unchanged. For example, with
    // contextRoot "/app", "main.jsp" becomes "/app/main.jsp", while "/x.jsp" and "JavaScript:go()"
    // stay as they are because the prefix test ignores case.
    String newURL = url;
    if (url != null && url.trim().length() != 0) {
      if (!url.startsWith("/")) {
        String[] prefixes = {"http", "ftp", "javascript", "vbscript"};
        for (int i = 0; i < prefixes.length; i++) {
          if (StringHelper.startsWithIgnoreCase(url, prefixes[i])) {
            //是External的链接地址，不用加contextRoot
            return newURL;
          }
        }
        // Reached only for a non-blank relative URL that matched none of the four prefixes;
        // exactly one "/" is inserted between contextRoot and the URL.
        newURL = new StringBuffer(String.valueOf(contextRoot)).append("/").append(url).toString();
      }
    }
    return newURL;
  }

  /**
   * Expression filtering runs first so the prefix check sees the expanded URL. If SysExpUtil
   * throws, a message is printed and the unfiltered url goes on to prefixing, so one module with
   * an unresolvable expression does not stop the whole conversion.
   */
  private String addContextRoot(String contextRoot, String subSys, String url) {
    String newURL = url;
    try {
      newURL = SysExpUtil.filterEmbedExp(url, subSys, session);  
    } catch (Exception ex) {
      System.out.println(new StringBuffer("URL").append(url).append("中含有WEB层表达式，无法在集成环境中解析！").toString());
    }
    return addContextRoot(contextRoot, newURL);
  }

  /**
   * The userID argument selects whose navigation is loaded, independently of the session given at
   * construction. The true flag is forwarded to getUserCatModInfo unchanged, and the result is
   * converted by toUserCatMods.
   */
  public UserCatMods createUserCatMods(String userID) throws CharismaException {

    UserCatModInfo cmInfo = null;
    cmInfo = new CategoryModuleBusi(session).getUserCatModInfo(userID, true);
    return toUserCatMods(cmInfo);
  }
}
