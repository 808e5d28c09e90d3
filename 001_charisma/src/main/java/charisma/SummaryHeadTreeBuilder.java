/*
 * Builds tree nodes for the header rows of a summary report identified by "subSys.repID". For each
 * header row loaded through SummaryRepResManager, it makes a folder node that links to that row's
 * update page. Each folder gets one child node linking to a report of the row's title columns.
 * Folders are returned in the order the rows are loaded.
 */
package charisma;

import charisma.report.model.SummaryRepResManager;
import charisma.report.tblbean.summaryrep.ST_SRGRIDHD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SummaryHeadTreeBuilder extends ReportTreeBase {
  private AppSession session = null;

  /**
   * @param request HttpServletRequest
   * @param session AppSession
   */
  public SummaryHeadTreeBuilder(HttpServletRequest request,
                                AppSession session) {
    super(request, session);
    this.session = session;

  }

  public List buildResList(String keyValue) throws CharismaException {
    // A null key raises error code 5.
    if (keyValue == null) {
      throw new CharismaException(5,
                                  "必须给定报表关键值keyValues!");
    }

    // The key is split on "."; fewer than two parts raises error code 7, and parts beyond two are
    // ignored. For example, "abc.12" gives subSys "abc" and repID 12. A non-numeric second part
    // fails in Integer.parseInt.
    List keys = StringHelper.splitStr(keyValue, ".");
    if (keys.size() < 2) {
      throw new CharismaException(7,
                                  "参数keyValues值格式是subSys.repID!");
    }

    String subSys = (String) keys.get(0);
    int repID = Integer.parseInt( (String) keys.get(1));

    List rst = new ArrayList();
    List gridHdList = new SummaryRepResManager(session).getSrGridHdList(
        subSys, repID);

    TreeFolder folder = null;
    ST_SRGRIDHD gridHd = null;
    String url = null;
    String treeName = null;
     String appPath = JspUtil.getContextRoot();

    int hdSize = gridHdList.size();
    for (int i = 0; i < hdSize; i++) {
      gridHd = (ST_SRGRIDHD) gridHdList.get(i);

      //标题行节点
      treeName = "标题行号:" + gridHd.ROWNO;
      url = appPath +
            "/sysmng.initUpdate.do?subSys=console&updateID=updSrGridHd&col_SUBSYS=" +
            subSys
            + "&col_REPID=" + repID + "&col_HDROWID=" + gridHd.HDROWID;
        // The label is HTML-filtered; the folder shows all of its children.
        folder = new TreeFolder(JspUtil.htmlFilter(treeName), url,
                                "workspace");
        folder.setShownAllChildren(true);

      //标题列节点
      url = appPath +
            "/sysmng.report.do?subSys=console&repID=184&isShowCnd=0&selCndID=subsys&cnd_subsys="
            + subSys
            + "&selCndID=repid&cnd_repid=" + repID
            + "&selCndID=hdrowid&cnd_hdrowid=" + gridHd.HDROWID;
      TreeFolder column = new TreeFolder("标题列", url,
                                         "workspace");
      // The child starts collapsed. Its value joins "40:" with subSys, repID and the row id using
      // dots, e.g. "40:abc.12.3".
      column.setShownAllChildren(false);
      column.setValue("40:" + subSys + "." + repID + "." + gridHd.HDROWID);

      folder.insFld(column);
        rst.add(folder);

    }

    return rst;
  }
}
