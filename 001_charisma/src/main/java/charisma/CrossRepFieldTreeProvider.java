/*
 * Builds navigation tree nodes for the cross-report fields that belong to one group summary, each
 * node linking to that summary field's update form. buildResList parses a dotted key into
 * subsystem, report ID, group level and summary ID. It then loads every cross-report field and the
 * summary's field rows through CrossRepResManager. It keeps only the fields whose CRFIELDID
 * appears among those rows, in the order of the full field list, and captions each one from the
 * dictionary description of its field type.
 */
package charisma;

import charisma.report.model.CrossRepResManager;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CRGRPSUMFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DicUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CrossRepFieldTreeProvider extends ReportTreeBase {
  /**
   * Kept alongside the base class's copy so buildResList can pass it to CrossRepResManager and
   * DicUtil.
   */
  private AppSession appSession = null;


  public CrossRepFieldTreeProvider(HttpServletRequest httpServletRequest,
                                   AppSession appSession) {
    super(httpServletRequest, appSession);
    this.appSession = appSession;
  }

  /**
   * 取得交叉报表分组汇总字段下列明细项
   * @param keyValues String 关键字值，格式为：subSys.repID.grpLevel.sumID
   * @return List
   * @throws CharismaException
   */
  public List buildResList(String keyValues) throws CharismaException {
    // A null key fails with code 5 and a key with fewer than four parts fails with code 7, while a
    // non-numeric repID or grpLevel surfaces as NumberFormatException from parseInt.
    if (keyValues == null) {
      throw new CharismaException(5,
                                  "必须给定报表关键值keyValues!");
    }
    List hKeyValue = StringHelper.splitStr(keyValues, ".");
    //检验keyValues的合法性
    if (hKeyValue.size() < 4) {
      throw new CharismaException(7,
                                  "参数keyValues值格式是subSys.repID.grpLevel.sumID!");
    }
    // Segments past the fourth are ignored; "rpt.12.1.S1" gives subSys "rpt", repID 12, grpLevel
    // 1, sumID "S1".
    String subSys = (String) hKeyValue.get(0);
    int repID = Integer.parseInt((String) hKeyValue.get(1));
    int grpLevel = Integer.parseInt((String) hKeyValue.get(2));
    String sumID = (String) hKeyValue.get(3);
    List treeItems = new ArrayList();
    CrossRepResManager resManager = new CrossRepResManager(appSession);
    //所有的交叉报表字段列表
    List crFieldList = resManager.getCrFieldList(subSys, repID);

    //该分组汇总下的字段列表
    List crGrpSumFieldList = resManager.getCrGrpSumFieldList(subSys,
        repID, grpLevel, sumID);
    // Gathers the summary rows' field IDs so each report field can be tested with contains, a
    // linear scan per field.
    List crFieldIDList = new ArrayList();
    int nField = crGrpSumFieldList.size();
    for (int j = 0; j < nField; j++) {
      ST_CRGRPSUMFIELD crGrpSumField = (ST_CRGRPSUMFIELD) crGrpSumFieldList.
          get(j);
      crFieldIDList.add(crGrpSumField.CRFIELDID);
    }

    String contextRoot = JspUtil.getContextRoot();
    int nCrField = crFieldList.size();
    // Looping over the full field list rather than the summary rows makes node order follow
    // crFieldList, and a field ID repeated among the summary rows still yields one node per
    // matching field.
    for (int i = 0; i < nCrField; i++) {
      ST_CRFIELD crField = (ST_CRFIELD) crFieldList.get(i);
      if (crFieldIDList.contains(crField.CRFIELDID)) {
        // The caption reads "<type description>:<CRFIELDID>-<HEADEXP>" and is HTML-filtered as a
        // whole after concatenation; String.valueOf turns a null description into "null".
        String caption = JspUtil.htmlFilter(new StringBuffer(String.valueOf(new DicUtil(
            appSession).getDicDesc("sysmng",
                                   46,
                                   crField.CRFIELDTYPE.intValue()))).append(":").
                                            append(crField.CRFIELDID).append(
            "-").append(crField.HEADEXP).toString());
        // All five key columns are put on the query string so the update form can locate this
        // exact summary-field row; the values are appended without URL encoding.
        StringBuffer sbLink = new StringBuffer(String.valueOf(contextRoot)).append(
            "/sysmng.initUpdate.do?subSys=console&updateID=updCrGrpSumField&col_SUBSYS=").
            append(subSys);
        sbLink.append("&col_REPID=").append(repID);
        sbLink.append("&col_GRPLEVEL=").append(grpLevel);
        sbLink.append("&col_SUMID=").append(sumID);
        sbLink.append("&col_CRFIELDID=").append(crField.CRFIELDID);

        TreeItem treeItem = new TreeItem(caption, "", sbLink.toString(),
                                         "workspace");
        treeItems.add(treeItem);
      }

    }
    // Empty when no report field matches the summary's rows.
    return treeItems;

  }
}
