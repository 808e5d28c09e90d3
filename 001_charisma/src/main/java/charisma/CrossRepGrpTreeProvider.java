/*
 * Builds navigation tree nodes for the detail rows of one cross-report group level. buildResList
 * parses "subSys.repID.grpLevel", fetches the group's detail rows from CrossRepResManager, and
 * emits one node per row in list order. Each caption is the dictionary description of the row's
 * DTTYPE, and each link opens the group-detail update form keyed by subsystem, report, level and
 * detail type.
 */
package charisma;

import charisma.report.model.CrossRepResManager;
import charisma.report.tblbean.crossrep.ST_CRGRPDT;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DicUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CrossRepGrpTreeProvider extends ReportTreeBase {
  private AppSession appSession = null;

  public CrossRepGrpTreeProvider(HttpServletRequest httpServletRequest,
                              AppSession appSession) {
    super(httpServletRequest, appSession);
    this.appSession = appSession;
  }

  /**
   * 取得交叉报表分组下列明细项
   * @param keyValues String 关键字值，格式为：subSys.repID.grpLevel
   * @return List
   * @throws CharismaException
   */
  public List buildResList(String keyValues) throws CharismaException {
    // A null key fails with code 5 and fewer than three dot-separated parts fails with code 7;
    // extra parts are ignored, and non-numeric numbers throw NumberFormatException.
    if (keyValues == null) {
      throw new CharismaException(5,
                                  "必须给定报表关键值keyValues!");
    }
    List hKeyValue = StringHelper.splitStr(keyValues, ".");
    //检验keyValues的合法性
    if (hKeyValue.size() < 3) {
      throw new CharismaException(7,
                                  "参数keyValues值格式是subSys.repID.grpLevel!");
    }
    String subSys = (String) hKeyValue.get(0);
    int repID = Integer.parseInt((String) hKeyValue.get(1));
    int grpLevel = Integer.parseInt((String) hKeyValue.get(2));
    List treeItems = new ArrayList();
    CrossRepResManager resManager = new CrossRepResManager(appSession);
    //交叉报表分组明细列表
    List crGrpDTList = resManager.getCrGrpDTList(subSys, repID, grpLevel);
    String contextRoot = JspUtil.getContextRoot();
    int nCrGrpDT = crGrpDTList.size();
    for (int i = 0; i < nCrGrpDT; i++) {
      ST_CRGRPDT crGrpDT = (ST_CRGRPDT) crGrpDTList.get(i);
      // Dictionary category 76 of "sysmng" turns the detail type code into the caption, and a new
      // DicUtil is created for every row.
      String caption = JspUtil.htmlFilter(new DicUtil(appSession).getDicDesc("sysmng",
              76, crGrpDT.DTTYPE.intValue()));
      StringBuffer sbLink = new StringBuffer(String.valueOf(contextRoot)).append(
          "/sysmng.initUpdate.do?subSys=console&updateID=updCrGrpDT&col_SUBSYS=").
          append(subSys);
      sbLink.append("&col_REPID=").append(repID);
      sbLink.append("&col_GRPLEVEL=").append(grpLevel);
      // DTTYPE completes the row key, so two rows with the same type in one group would produce
      // identical links.
      sbLink.append("&col_DTTYPE=").append(crGrpDT.DTTYPE);
      TreeItem treeItem = new TreeItem(caption, "", sbLink.toString(),
                                       "workspace");
      treeItems.add(treeItem);
    }
    return treeItems;
  }
}
