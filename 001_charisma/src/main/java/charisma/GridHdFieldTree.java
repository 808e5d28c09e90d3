/*
 * Builds tree nodes for the header fields of one grid-header row of a report. The key
 * "subSys.repID.hdRowID" is parsed first, and the field IDs configured for that header row are
 * collected. The method then walks the report's full field list and emits one TreeItem per field
 * that belongs to the row. Each item is labelled "FIELDID:DISPNAME" and links to the header-field
 * update page in the "workspace" target.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPGRIDHDFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表网格表头字段树
 *
 */
public class GridHdFieldTree
    extends ReportTreeBase {
  private AppSession session;

  public GridHdFieldTree(HttpServletRequest request, AppSession session) {
    super(request, session);
    this.session = session;
  }

  /**
   * 构造表头字段树节点
   * @param keyValues String 格式为subSys.repID.hdRowID
   * @return List
   * @throws CharismaException
   */
  public List buildResList(String keyValues) throws CharismaException {
    // A null key is rejected with code 5 before any parsing.
    if (keyValues == null) {
      throw new CharismaException(5,
                                     "必须给定报表关键值keyValues!");
    }

    List keys = StringHelper.splitStr(keyValues, ".");
    // Fewer than three dot-separated parts raise code 7; any parts after the third are ignored.
    if (keys.size() < 3) {
      throw new CharismaException(7,
                                     "参数keyValues值格式是subSys.repID.sumID!");
    }
    String subSys = (String) keys.get(0);
    // Non-numeric report or row IDs make parseInt throw NumberFormatException rather than a
    // CharismaException.
    int repId = Integer.parseInt( (String) keys.get(1));
    int hdRowId = Integer.parseInt( (String) keys.get(2));

    List treeItems = new ArrayList();
    ReportResManager rscMng = new ReportResManager(session);
    List hdFields = rscMng.getRepGridHdFieldList(subSys, repId, hdRowId);
    List fieldIds = new ArrayList();
    // Only the field IDs of this header row are kept; they act as a membership filter below.
    for (int i = 0, len = hdFields.size(); i < len; i++) {
      ST_REPGRIDHDFIELD field = (ST_REPGRIDHDFIELD) hdFields.get(i);
      fieldIds.add(field.FIELDID);
    }

    //取得报表表头列表
    List fieldList = rscMng.getRepFieldList(subSys, repId);
    String styleClass = "";
    String ctx = JspUtil.getContextRoot();
    // Iterating the report's field list instead of hdFields means nodes follow the report's field
    // order, and fields not in the row are skipped.
    for (int i = 0, len = fieldList.size(); i < len; i++) {
      ST_REPFIELD field = (ST_REPFIELD) fieldList.get(i);
      if (!fieldIds.contains(field.FIELDID)) {
        continue;}
      //节点显示名称（表头代码:表头内容）
      String txt = new StringBuffer().append(field.FIELDID).append(":").append(
          field.DISPNAME).toString();
      // HTML-filtered because DISPNAME is placed inside markup as display text.
      txt = JspUtil.htmlFilter(txt);
      // The link carries the full key (subsystem, report, header row, field) as col_ parameters
      // for the console update page.
      StringBuffer link = new StringBuffer(ctx);
      link.append("/sysmng.initUpdate.do?subSys=console&updateID=updRepGridHdField");
      link.append("&col_SUBSYS=").append(subSys);
      link.append("&col_REPID=").append(repId);
      link.append("&col_HDROWID=").append(hdRowId);
      link.append("&col_FIELDID=").append(field.FIELDID);
      //构造树节点对象
      TreeItem item = new TreeItem(txt, styleClass, link.toString(), "workspace");
      treeItems.add(item);
    }
    return treeItems;
  }
  
}
