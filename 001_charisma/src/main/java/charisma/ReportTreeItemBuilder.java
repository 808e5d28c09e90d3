/*
 * Turns each query-result row into a ReportTreeNode and returns the CodeTreeBase that will relate
 * them. build resolves field indexes from the tree definition, then fills one node per row with
 * its key, parent value, title, icons, extension nodes and style. Alongside the nodes it collects
 * a parallel list of codes, and then picks the builder class by the expand type. Both lists are
 * handed to the returned builder, and the outputType set beforehand becomes each node's load mode.
 */
package charisma;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPTREE;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ObjectHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;
import charisma.web.util.JspUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 树报表节点构造类：按树资源定义为查询结果的每一行构造一个树节点，
 * 并按节点展开方式返回组织节点关系的构造器（不展开、分层代码、上级字段、分段编码）。
 */
public class ReportTreeItemBuilder {
  private HttpServletRequest request = null;
  private RepResult result = null;
  private AppSession session = null;
  /** 输出类型，同时作为节点的加载方式 */
  private int outputType = 1;

  public ReportTreeItemBuilder(HttpServletRequest request, RepResult result,
                               AppSession session) {
    this.request = request;
    this.result = result;
    this.session = session;
  }

  /**
   * 设置输出类型
   * @param outputType int
   */
  public void setOutputType(int outputType) {
    this.outputType = outputType;
  }

  /**
   * 取字段索引，未指定字段时为-1
   */
  private int fieldIndex(String fieldID, RepInfo repInfo) throws
      CharismaException {
    // A blank or whitespace-only field ID means the field is not configured. The resulting -1
    // makes cellValue return null and nodeTitle return an empty title.
    if (fieldID == null || fieldID.trim().length() == 0) {
      return -1;
    }
    return ReportUtil.getFieldIndex(fieldID.trim(), repInfo);
  }

  /**
   * 取单元格的值，字段索引为-1时为null
   */
  private Object cellValue(List[] queryResult, int fieldIdx, int row) {
    // Lets optional fields such as icon or parent fields be read without a check at each call.
    if (fieldIdx < 0) {
      return null;
    }
    return queryResult[fieldIdx].get(row);
  }

  /**
   * 节点显示的标题，有字典时显示字典描述
   */
  private String nodeTitle(RepInfo repInfo, List[] queryResult, int fieldIdx,
                           int row) throws CharismaException {
    if (fieldIdx < 0) {
      return "";
    }
    ST_REPFIELD field = repInfo.getRepFieldArr()[fieldIdx];
    String title = null;
    // Fields with a dictionary kind other than 0 show the dictionary description, and others show
    // the formatted raw value. Either way the text is HTML-filtered, and null becomes an empty
    // string.
    if (field.DICKIND.intValue() != 0) {
      title = ReportUtil.getFieldDicDesc(repInfo, queryResult, row, fieldIdx,
                                         false, session);
    }
    else {
      title = FormatHelper.formatObj(queryResult[fieldIdx].get(row));
    }
    return JspUtil.htmlFilter(title == null ? "" : title);
  }

  /**
   * 构造树节点并返回组织节点关系的构造器
   * @param tree ST_REPTREE 树资源定义
   * @return CodeTreeBase
   * @throws CharismaException
   */
  public CodeTreeBase build(ST_REPTREE tree) throws CharismaException {
    RepInfo repInfo = result.getRepInfo();
    List[] queryResult = result.getQueryResult();
    // The row count is taken from the first column, so an empty result hands empty node and code
    // lists to the builder.
    int rowCount = queryResult[0].size();

    int nodeIdx = fieldIndex(tree.NODEFIELD, repInfo);
    int dispIdx = fieldIndex(tree.DISPFIELD, repInfo);
    // Without a display field, the node field's value is shown as the title.
    if (dispIdx < 0) {
      dispIdx = nodeIdx;
    }
    // A missing expand type counts as 1, which falls to the default builder. The parent field is
    // read only for type 3; type 4 uses SUPERFIELD as its code rule instead.
    int expandType = tree.EXPENDTYPE == null ? 1 : tree.EXPENDTYPE.intValue();
    int superIdx = (expandType == 3) ? fieldIndex(tree.SUPERFIELD, repInfo) : -1;
    int openIconIdx = fieldIndex(tree.OPENICONFIELD, repInfo);
    int closeIconIdx = fieldIndex(tree.CLOSEICONFIELD, repInfo);
    int itemIconIdx = fieldIndex(tree.ITEMICONFIELD, repInfo);

    //树的扩展节点
    List extNodes = null;
    Map extNodeMap = repInfo.getRepTreeExtNodeMap();
    if (extNodeMap != null) {
      // Looked up by tree number, and the same list is shared by every node of this tree. It stays
      // null when the map or the entry is absent.
      extNodes = (List) extNodeMap.get(tree.TREENO);
    }

    List nodes = new ArrayList(rowCount);
    List codes = new ArrayList(rowCount);
    for (int row = 0; row < rowCount; row++) {
      ReportTreeNode node = new ReportTreeNode(request, result, session);
      node.setRowIndex(row);
      node.setLoadMode(outputType);
      Object keyValue = cellValue(queryResult, nodeIdx, row);
      // The string form of the node value becomes the node's user object and its code.
      String key = ObjectHelper.obj2String(keyValue);
      node.setUserObject(key);
      node.setNodeData(ObjectHelper.obj2String(cellValue(queryResult, superIdx,
          row)));
      node.setTitle(nodeTitle(repInfo, queryResult, dispIdx, row));
      // ISLASTSHOWITEM and ISINITEXT count as on only when they equal 1, and null counts as off.
      node.setLeafWhenEmpty(tree.ISLASTSHOWITEM != null
                            && tree.ISLASTSHOWITEM.intValue() == 1);
      // Set only when defined; otherwise the node keeps its own default position.
      if (tree.EXTPOS != null) {
        node.setExtPosition(tree.EXTPOS.intValue());
      }
      node.setExpandInline(tree.ISINITEXT != null
                           && tree.ISINITEXT.intValue() == 1);
      node.setExtNodes(extNodes);

      //图标：优先取图标字段的值
      Object icon = cellValue(queryResult, openIconIdx, row);
      // A non-null value in the row's icon field takes precedence over the tree-level icon. For
      // example, a null cell falls back to tree.OPENICON.
      node.setOpenIcon(icon != null ? String.valueOf(icon) : tree.OPENICON);
      icon = cellValue(queryResult, closeIconIdx, row);
      node.setCloseIcon(icon != null ? String.valueOf(icon) : tree.CLOSEICON);
      icon = cellValue(queryResult, itemIconIdx, row);
      node.setItemIcon(icon != null ? String.valueOf(icon) : tree.ITEMICON);

      if (tree.NODESTYLE != null && tree.NODESTYLE.length() > 0) {
        // Evaluated per row, so each node can be styled from its own row data.
        node.setStyleExp(RepExpEvaluator.replaceExps(request, result,
            tree.NODESTYLE, new RepExpParams(row), session));
      }
      nodes.add(node);
      //空的节点值不作为编码
      codes.add(keyValue == null ? null : key);
    }

    CodeTreeBase treeBuilder = null;
    // Types 2, 3 and 4 choose TreeLevelBuilder, ItemGrouper and CodeTreeBuilder. Type 1 and any
    // unknown value use ReportTreeNodeBase.
    switch (expandType) {
      //分层代码
      case 2:
        treeBuilder = new TreeLevelBuilder();
        break;
      //上级字段
      case 3:
        treeBuilder = new ItemGrouper();
        break;
      //分段编码，编码规则在上级字段中给出
      case 4:
        CodeTreeBuilder codeTreeBuilder = new CodeTreeBuilder();
        codeTreeBuilder.setCodeRule(tree.SUPERFIELD);
        treeBuilder = codeTreeBuilder;
        break;
      default:
        treeBuilder = new ReportTreeNodeBase();
    }
    // Both lists are in row order, so position i in codes belongs to node i.
    treeBuilder.setNodes(nodes);
    treeBuilder.setCodes(codes);
    return treeBuilder;
  }
}
