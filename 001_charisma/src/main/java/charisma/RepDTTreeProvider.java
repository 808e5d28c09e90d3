/*
 * Builds navigation tree nodes for the detail rows of one report. buildResList parses
 * "subSys.repID", loads the report's detail rows through ReportResManager, and creates one node
 * per row in list order. Each caption is the dictionary description of the row's DTTYPE, and each
 * link opens the report-detail update form.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPDT;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DicUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RepDTTreeProvider extends ReportTreeBase {
  private AppSession appSession = null;


  public RepDTTreeProvider(HttpServletRequest httpServletRequest, AppSession appSession) {
    super(httpServletRequest, appSession);
    this.appSession = appSession;
  }

  /**
   * 取得报表明细项的树节点列表
   * @param keyValues String 关键字值，格式为：subSys.repID
   * @return List
   */
  public List buildResList(String keyValues) throws
      CharismaException {
    // A null key fails with code 5 and a key without at least two dot-separated parts fails with
    // code 7; a non-numeric repID throws NumberFormatException.
    if (keyValues == null) {
      throw new CharismaException(5,
                                  "必须给定报表关键值keyValues!");
    }
    List hKeyValue = StringHelper.splitStr(keyValues, ".");
    //检验keyValues的合法性
    if (hKeyValue.size() < 2) {
      throw new CharismaException(7,
                                  "参数keyValues值格式是subSys.repID!");
    }
    String subSys = (String) hKeyValue.get(0);
    int repID = Integer.parseInt((String) hKeyValue.get(1));
    List treeItems = new ArrayList();
    ReportResManager resManager = new ReportResManager(appSession);
    //报表明细列表
    List repDTList = resManager.getRepDTList(subSys, repID);
    String contextRoot = JspUtil.getContextRoot();
    int nRepDT = repDTList.size();
    for (int i = 0; i < nRepDT; i++) {
      ST_REPDT repDt = (ST_REPDT) repDTList.get(i);
      // Dictionary category 43 of "sysmng" turns the detail type code into the caption; a fresh
      // DicUtil is built per row.
      String caption = JspUtil.htmlFilter(new DicUtil(appSession).getDicDesc(
          "sysmng", 43, repDt.DTTYPE.intValue()));
      // The link takes SUBSYS and REPID from the fetched row rather than from the parsed key, so
      // it reflects the stored record.
      StringBuffer sbLink = new StringBuffer(String.valueOf(contextRoot)).append(
          "/sysmng.initUpdate.do?subSys=console&updateID=updRepDT&col_SUBSYS=").
          append(repDt.SUBSYS);
      sbLink.append("&col_REPID=").append(repDt.REPID);
      sbLink.append("&col_DTTYPE=").append(repDt.DTTYPE);
      TreeItem treeItem = new TreeItem(caption, "", sbLink.toString(),
                                       "workspace");
      treeItems.add(treeItem);
    }
    return treeItems;
  }
}
