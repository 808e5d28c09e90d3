/*
 * Builds the tree items that list the fields of one report group-sum definition. buildResList
 * reads subsystem, report ID, group level and sum ID from a dotted key string. It loads the
 * report's fields and that sum's field rows through ReportResManager, keeping only report fields
 * whose ID appears among the sum rows. Each kept field becomes a TreeItem labelled with its ID and
 * display name. The item links to the console update page for that group-sum field.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPGRPSUMFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>汇总字段树创建器</p>
 */
public class GrpSumFieldTreeBuilder extends ReportTreeBase{
  /**
   * The session is held here because buildResList creates its own ReportResManager with it on each
   * call.
   */
  private AppSession session = null;
  public GrpSumFieldTreeBuilder(HttpServletRequest p_request,
                                       AppSession p_session) {
    super(p_request,p_session);
    session = p_session;
  }

  public List buildResList(String p_keyValues) throws CharismaException {
    // A null key fails with error code 5 before any parsing.
    if (p_keyValues == null) {
      throw new CharismaException(5,
                                  "必须给定报表关键值keyValues!");
    }
    List kItems = StringHelper.splitStr(p_keyValues, ".");
    // Fewer than four parts fail with code 7. Parts after the fourth are ignored.
    if (kItems.size() < 4) {
      throw new CharismaException(
          7,
          "参数keyValues值格式是subSys.repID.grpLevel.sumID!");
    }
    String subSys = (String) kItems.get(0);
    // The report ID and group level must be integers, or Integer.parseInt throws
    // NumberFormatException.
    int repID = Integer.parseInt( (String) kItems.get(1));
    int grpLevel = Integer.parseInt( (String) kItems.get(2));
    String sumID = (String) kItems.get(3);
    List treeItems = new ArrayList();
    ReportResManager resMgr = new ReportResManager(session);
    List fields = resMgr.getRepFieldList(subSys, repID);
    List sumFields = resMgr.getRepGrpSumFieldList(subSys,repID,grpLevel,sumID);
    // Only the FIELDID of each sum row is collected, so the lookup below matches by equals on
    // those IDs.
    List fieldIDs = new ArrayList();
    for(int i =0, n = sumFields.size();i<n;i++){
      fieldIDs.add(((ST_REPGRPSUMFIELD)sumFields.get(i)).FIELDID);
    }
    String ctxRoot = JspUtil.getContextRoot();
    // Items follow the report field order, not the sum row order. A sum row whose FIELDID has no
    // report field produces no item.
    for(int i=0,n = fields.size();i<n;i++){
      ST_REPFIELD repField = (ST_REPFIELD)fields.get(i);
      if(fieldIDs.contains(repField.FIELDID)){
        // The label takes the form FIELDID:DISPNAME and is passed through JspUtil.htmlFilter
        // before use as tree text.
        String text = JspUtil.htmlFilter(new StringBuffer().append(repField.FIELDID).
        append(":").append(repField.DISPNAME).toString());
        // The link carries the full key (subSys, repID, grpLevel, sumID, FIELDID) as col_
        // parameters, so the update page can find the single group-sum field row.
        String link = new StringBuffer()
              .append(ctxRoot)
              .append("/sysmng.initUpdate.do?subSys=console&updateID=updRepGrpSumField&col_SUBSYS=")
              .append(subSys)
              .append("&col_REPID=")
              .append(repID)
              .append("&col_GRPLEVEL=")
              .append(grpLevel)
              .append("&col_SUMID=")
              .append(sumID)
              .append("&col_FIELDID=")
              .append(repField.FIELDID)
              .toString();
        TreeItem item = new TreeItem(text, "", link, "workspace");
        treeItems.add(item);
      }
    }
    return treeItems;
  }
}
