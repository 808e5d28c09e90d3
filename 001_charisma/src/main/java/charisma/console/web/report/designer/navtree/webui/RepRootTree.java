/*
 * Builds the top level of one report's resource tree: a leaf that opens the report's
 * basic-resource update form, followed by one folder per resource type, each valued
 * type:SUBSYS.REPID. Cross and summary folders appear only for matching display types. The summary
 * and schedule folders link to insert forms prefilled with the report's key.
 */
package charisma.console.web.report.designer.navtree.webui;

import charisma.console.web.report.designer.RepResTypes;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表设计器中一个报表的根节点资源树：报表基本资源及各类报表资源目录。
 * 目录的子节点按其值（资源类型:subSys.repID）由报表节点工厂异步加载。
 */
public class RepRootTree implements RepResTypes
{
  private HttpServletRequest request = null;
  private AppSession session = null;

  public RepRootTree(HttpServletRequest request, AppSession session)
  {
    this.request = request;
    this.session = session;
  }

  /**
   * 构造报表的资源目录
   * @param resType int 资源类型
   * @param caption String 目录名称
   * @param report ST_REPORT 报表
   * @return TreeFolder
   */
  private TreeFolder buildResFolder(int resType, String caption, ST_REPORT report)
  {
    // Passes an empty link, so folders built this way carry no URL of their own.
    return buildResFolder(resType, caption, "", report);
  }

  /**
   * 构造报表的资源目录，目录本身链接到给定的URL
   * @param resType int 资源类型
   * @param caption String 目录名称
   * @param link String 目录的链接
   * @param report ST_REPORT 报表
   * @return TreeFolder
   */
  private TreeFolder buildResFolder(int resType, String caption, String link, ST_REPORT report)
  {
    TreeFolder folder = new TreeFolder(caption, link, "workspace");
    folder.setShownAllChildren(false);
    // For a resType of 3 with SUBSYS rep and REPID r1, the value is 3:rep.r1; the type is appended
    // as a decimal number.
    folder.setValue(new StringBuffer().append(resType).append(":")
                    .append(report.SUBSYS).append(".").append(report.REPID)
                    .toString());
    return folder;
  }

  /**
   * 取得报表的资源树节点集合
   * @param report ST_REPORT 报表
   * @return List TreeItem和TreeFolder的集合
   */
  public List getTreeResList(ST_REPORT report) throws CharismaException
  {
    List treeResList = new ArrayList();
    // A null report yields an empty list rather than an error, so callers always get a list to
    // iterate.
    if (report == null)
    {
      return treeResList;
    }
    String contextRoot = JspUtil.getContextRoot();
    // For SUBSYS rep and REPID r1, the link ends in col_SUBSYS=rep&col_REPID=r1, prefilling the
    // key columns of the console updReport definition. The key values are appended as they are.
    String url = new StringBuffer(String.valueOf(contextRoot))
        .append("/sysmng.initUpdate.do?subSys=console&updateID=updReport&col_SUBSYS=")
        .append(report.SUBSYS).append("&col_REPID=").append(report.REPID)
        .toString();
    treeResList.add(new TreeItem(JspUtil.htmlFilter("报表基本资源"), "", url,
                                 "workspace"));

    treeResList.add(buildResFolder(REP_FIELD, "数据列资源", report));
    treeResList.add(buildResFolder(REP_CND, "条件资源", report));
    treeResList.add(buildResFolder(REP_CNDSVRCHECK, "条件服务端校验资源", report));
    treeResList.add(buildResFolder(REP_FUNC, "功能资源", report));
    treeResList.add(buildResFolder(REP_UNITFUNC, "单元功能资源", report));
    treeResList.add(buildResFolder(REP_DT, "数据表格资源", report));
    treeResList.add(buildResFolder(REP_HDFT, "页眉页脚资源", report));
    treeResList.add(buildResFolder(REP_GRIDHD, "网格表头资源", report));
    treeResList.add(buildResFolder(REP_SUM, "汇总资源", report));
    treeResList.add(buildResFolder(REP_GRP, "分组资源", report));
    treeResList.add(buildResFolder(REP_CHART, "图表资源", report));
    treeResList.add(buildResFolder(REP_TREE, "树形资源", report));
    // 交叉报表和汇总报表才有各自的资源
    int dispType = (report.DISPTYPE == null) ? 0 : report.DISPTYPE.intValue();
    // The conditional folders sit inside the fixed sequence, after the tree folder and before the
    // sub-report folder, so the positions of later folders shift with the display type.
    if (dispType == 6)
    {
      treeResList.add(buildResFolder(REP_CROSS, "交叉报表资源", report));
    }
    if (dispType == 10)
    {
      // 汇总报表资源目录链接到新建汇总报表的插入表单
      String insSummaryURL = new StringBuffer(String.valueOf(contextRoot))
          .append("/charisma/dbop/insert.jsp?subSys=console&insertID=insSummaryRep&col_SUBSYS=")
          .append(report.SUBSYS).append("&col_REPID=").append(report.REPID)
          .toString();
      treeResList.add(buildResFolder(REP_SUMMARY, "汇总报表资源", insSummaryURL, report));
    }
    treeResList.add(buildResFolder(REP_SUB, "子报表资源", report));
    treeResList.add(buildResFolder(REP_EXP, "表达式资源", report));
    treeResList.add(buildResFolder(REP_JSCSS, "JS/CSS资源", report));
    treeResList.add(buildResFolder(REP_JSEVENT, "JS事件资源", report));
    treeResList.add(buildResFolder(REP_DBOPMAP, "数据库操作资源", report));
    treeResList.add(buildResFolder(REP_EXPORTTPL, "导出模板资源", report));
    treeResList.add(buildResFolder(REP_CHECK, "校验资源", report));
    // 调度资源目录链接到新建调度的插入表单
    String insScheduleURL = new StringBuffer(String.valueOf(contextRoot))
        .append("/charisma/dbop/insert.jsp?subSys=sysmng&insertID=insRepSchedule&col_SUBSYS=")
        .append(report.SUBSYS).append("&col_REPID=").append(report.REPID)
        .toString();
    // The schedule form belongs to the sysmng sub-system, while the summary form above uses
    // console.
    treeResList.add(buildResFolder(REP_SCHEDULE, "调度资源", insScheduleURL, report));
    // The list keeps insertion order, with the basic-resource item first and the schedule folder
    // last.
    return treeResList;
  }
}
