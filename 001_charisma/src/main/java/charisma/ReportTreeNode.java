/*
 * Builds one node of a report-driven tree as a TreeFolder or TreeItem, recursively building its
 * child ReportTreeNode list. The request, report result and session are fixed by the constructor,
 * and the rest is set through setters before build() is called. Extension nodes name sub-reports
 * of the main report. With expandInline set, they are resolved through findSubRep, createSubQuery
 * and buildSubResult, and their built trees are inserted before or after the children. Otherwise
 * buildExtUrl joins the sub-report URLs into the folder's value so they can be loaded
 * asynchronously. rowIndex picks the main-report row that supplies sub-report conditions.
 */
package charisma;

import charisma.report.tblbean.ST_REPTREE;
import charisma.report.tblbean.ST_REPTREEEXTNODE;
import charisma.report.tblbean.ST_SUBREP;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.common.URLHelper;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.datasource.RepResultProvider;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.RepInfoProvider;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;
import charisma.web.webui.tree.TreeItem;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportTreeNode implements CodeTreeNode {
  private HttpServletRequest request = null;
  private RepResult repResult = null;
  /**
   * 节点对象
   */
  private Object userObject = null;
  /**
   * 节点数据
   */
  private Object nodeData = null;
  private String title = "";
  /**
   * -1 means no row was set; createSubQuery then falls back to the last row of the first query
   * result.
   */
  private int rowIndex = -1;
  /**
   * When true and the node has neither children nor extension nodes, build returns a TreeItem
   * instead of a TreeFolder.
   */
  private boolean leafWhenEmpty = false;
  /** 扩展子树位置: 1 为本节点最前端, 2 为本节点最后端 */
  private int extPosition = 1;
  /**
   * True runs the extension sub-reports during build; false only stores their URLs in the folder
   * value.
   */
  private boolean expandInline = false;
  private List extNodes = null;
  private List childNodes = null;
  private String openIcon = null;
  private String closeIcon = null;
  private String itemIcon = null;
  private String styleExp = null;
  private AppSession session = null;
  /**
   * Passed to ReportTreeItemBuilder.setOutputType for every subtree built inline by addExtTrees.
   */
  private int loadMode = 1;

  public ReportTreeNode(HttpServletRequest request, RepResult rep, AppSession session) {
    this.request = request;
    repResult = rep;
    this.session = session;
  }

  public Object getUserObject() {
    return userObject;
  }

  public void setRowIndex(int rowIndex) {
    this.rowIndex = rowIndex;
  }

  /**
   * 取子报表sql的各个参数并执行获取子报表结果 <br>
   * 注意：在此方法中不取子报表的xxs配置参数
   * @param query
   * @param sr
   * @return 子报表结果
   * @throws CharismaException
   */
  private RepResult buildSubResult(TreeSubRep query, ST_SUBREP sr) throws CharismaException {
    String repID = query.getSubSys();
    int subSys = query.getRepId();
    String[] sqlKeys = query.getCndIds();
    List sqlValues = query.getCndValues();
    int count = query.getTreeNo();
    RepInfo mainRep = repResult.getRepInfo();
    RepInfo subRep = new RepInfoProvider(request, session).getSubRepInfo(mainRep, repID, subSys);
    // The recursion check runs with the same tree number and condition values before the
    // sub-report is queried.
    RepTreeRecursionChecker checker = new RepTreeRecursionChecker(repResult, subRep, count, sqlKeys, sqlValues);
    checker.check();
    RepParams params = new RepParams();
    // The provider receives these params together with this node's rowIndex, so the sub-result is
    // tied to the same main-report row.
    params.setPageNo(-1);
    params.setTreeNo(count);
    params.setSubRepType(3);
    RepResultProvider provider = new RepResultProvider(session);
    return provider.getSubRepResult(request, repResult, rowIndex, sr, subRep, sqlKeys, sqlValues, params);
  }

  private ST_SUBREP findSubRep(ST_REPTREEEXTNODE exnode) throws CharismaException {
    String repID = exnode.SRRESID;
    RepInfo mainRep = repResult.getRepInfo();
    Map sunMap = mainRep.getSubRepMap();
    // Lookup is by exact resource id; a missing entry raises error code 7 with a message naming
    // the main report.
    ST_SUBREP sr = (ST_SUBREP) sunMap.get(repID);
    if (sr == null) {
      StringBuffer em = new StringBuffer();
      em.append("报表").append(mainRep.getSubSys()).append(".").append(mainRep.getRepID());
      em.append("中，不存在资源标识为").append(repID).append("的子报表信息，注意资源标识大小写敏感!");
      throw new CharismaException(7, em.toString());
    }
    return sr;
  }

  private TreeSubRep createSubQuery(ST_SUBREP sr) throws CharismaException {
    TreeSubRep query = new TreeSubRep(sr, session);
    int mainRowIndex;
    // Example: rowIndex -1 and 5 rows in the first query result give mainRowIndex 4; an empty
    // result would give -1.
    if (rowIndex >= 0) {
      mainRowIndex = rowIndex;
    } else {
      int rowCount = repResult.getQueryResult()[0].size();
      mainRowIndex = rowCount - 1;
    }
    query.parse(request, repResult, mainRowIndex);
    return query;
  }

  private void addExtTrees(TreeFolder parent) throws CharismaException {
    if (extNodes == null || extNodes.size() == 0) {
      return;
    }
    TreeFolder root = parent;
    int size = extNodes.size();
    for (int i = 0; i < size; i++) {
      ST_REPTREEEXTNODE exnode = (ST_REPTREEEXTNODE) extNodes.get(i);
      ST_SUBREP sr = findSubRep(exnode);

      TreeSubRep query = createSubQuery(sr);
      RepResult subTableRep = buildSubResult(query, sr);

      /**
       * 查静态定义树信息
       */
      RepInfo subTreeInfo = subTableRep.getRepInfo();
      RepParams params = subTableRep.getRepParams();
      RepTreeResolver treeInfoBuilder = new RepTreeResolver(request, subTreeInfo, params);
      ST_REPTREE rept = treeInfoBuilder.getTree();

      /**
       * 查树数据，并构建树数据对象
       */
      ReportTreeItemBuilder treeBuilder = new ReportTreeItemBuilder(request, subTableRep, session);
      treeBuilder.setOutputType(loadMode);
      CodeTreeBase nodeTree = treeBuilder.build(rept);
      // process() must run before getResult, which returns the top-level ReportTreeNode objects of
      // the subtree.
      nodeTree.process();
      List scs = nodeTree.getResult();

      if (exnode.ISSHOWROOT.intValue() == 1) {
        TreeFolder realRoot = null;
        // With ROOTSRC 2 and exactly one top node that builds to a folder, that node itself
        // becomes the shown root, and scs is emptied so it is not inserted a second time.
        if (rept.ROOTSRC.intValue() == 2 && scs.size() == 1) {
          ReportTreeNode rn = (ReportTreeNode) scs.get(0);
          Object n = rn.build();
          if (n instanceof TreeFolder) {
            realRoot = (TreeFolder) n;
            scs = Collections.EMPTY_LIST;
          }
        }
        if (realRoot == null) {
          // Otherwise the root title is evaluated from ROOTNODEEXP against the main report result,
          // and String.valueOf turns a null result into the text "null".
          String nodeExp = rept.ROOTNODEEXP;
          RepExpParams puParams = new RepExpParams(-1);
          Object res = RepExpEvaluator.evalExpSafe(nodeExp, request, repResult, puParams, session);
          String rn = String.valueOf(res);
          realRoot = new TreeFolder(rn, "", "");
        }
        // 之后的扩展子树都挂在此根节点下
        root.insFld(realRoot);
        root = realRoot;
      }

      /**
       * 生成树
       */
      int count = scs.size();
      // Folders go through insFld and items through insDoc; any other build result is skipped.
      for (int j = 0; j < count; j++) {
        ReportTreeNode rn = (ReportTreeNode) scs.get(j);
        Object n = rn.build();
        if (n instanceof TreeFolder) {
          root.insFld((TreeFolder) n);
        } else if (n instanceof TreeItem) {
          root.insDoc((TreeItem) n);
        }
      }
    }
  }

  public void setUserObject(Object userObject) {
    this.userObject = userObject;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setExtNodes(List extNodes) {
    this.extNodes = extNodes;
  }

  public void setLeafWhenEmpty(boolean leafWhenEmpty) {
    this.leafWhenEmpty = leafWhenEmpty;
  }

  public Object getNodeData() {
    return nodeData;
  }

  public void setExtPosition(int extPosition) {
    this.extPosition = extPosition;
  }

  private String buildSubUrl(ST_SUBREP sr) throws CharismaException {
    // Rebuilds the same sub-query that inline expansion would run, so the URL carries the
    // conditions, tree number and extra parameters the loader needs.
    TreeSubRep query = createSubQuery(sr);
    String repID = query.getSubSys();
    int subSys = query.getRepId();
    String[] sqlKeys = query.getCndIds();
    List sqlValues = query.getCndValues();
    int count = query.getTreeNo();

    ReportUrlBuilder urlB = new ReportUrlBuilder(repID, subSys);

    urlB.setSelCndIds(sqlKeys);
    // Requires sqlValues to hold at least as many entries as sqlKeys; values are paired by
    // position.
    for (int i = 0; i < sqlKeys.length; i++) {
      urlB.putCnd(sqlKeys[i], sqlValues.get(i));
    }

    StringBuffer paramsBuf = new StringBuffer();
    Map xxParams = query.getParams();
    // Each entry becomes key=value with a URL-encoded value, joined by "&".
    Iterator it = xxParams.keySet().iterator();
    while (it.hasNext()) {
      if (paramsBuf.length() > 0) {
        paramsBuf.append("&");
      }
      Object key = it.next();
      paramsBuf.append(key).append("=");
      paramsBuf.append(URLHelper.urlEncode((String) xxParams.get(key), true));
    }

    if (sr.NRPARAMS != null && sr.NRPARAMS.length() > 0) {
      String expression = sr.NRPARAMS;
      String exres = RepExpEvaluator.replaceExps(request, repResult, expression, new RepExpParams(-1),
          session);
      // Example: paramsBuf "a=1" and exres "b=2" give "a=1&b=2". When paramsBuf is empty the
      // result still starts with "&".
      if (exres.length() > 0) {
        if (!exres.startsWith("&")) {
          paramsBuf.append("&");
        }
        paramsBuf.append(exres);
      }
    }

    urlB.setTreeNo(count);
    urlB.setEncodeValues(true);
    urlB.setExtraParams(paramsBuf.toString());
    return urlB.toUrl();
  }

  public void setNodeData(Object nodeData) {
    this.nodeData = nodeData;
  }

  public void setOpenIcon(String openIcon) {
    this.openIcon = openIcon;
  }

  public void setChildNodes(List childNodes) {
    this.childNodes = childNodes;
  }

  public void setExpandInline(boolean expandInline) {
    this.expandInline = expandInline;
  }

  public int getRowIndex() {
    return rowIndex;
  }

  public void setLoadMode(int loadMode) {
    this.loadMode = loadMode;
  }

  public void setCloseIcon(String closeIcon) {
    this.closeIcon = closeIcon;
  }

  /**
   * 构建一个树节点, 每个节点可有若干子节点
   * @return TreeFolder | TreeItem
   * @throws CharismaException
   */
  public Object build() throws CharismaException {
    // A node becomes a leaf only when leafWhenEmpty is set and both lists are null or empty; any
    // child keeps it a folder.
    boolean single = false;
    if (leafWhenEmpty
        && ((childNodes == null || childNodes.size() == 0) && (extNodes == null || extNodes.size() == 0))) {
      single = true;
    }
    String t = title;
    // The title is wrapped in a span carrying the attributes produced by JspUtil.handleStyleExp.
    if (styleExp != null && styleExp.length() > 0) {
      StringBuffer sb = new StringBuffer();
      sb.append("<span").append(JspUtil.handleStyleExp(styleExp)).append(">");
      sb.append(title).append("</span>");
      t = sb.toString();
    }
    if (!single) {
      TreeFolder nodeFolder = new TreeFolder(t, "", "");
      if (openIcon != null && openIcon.length() > 0) {
        nodeFolder.setOpenIcon(openIcon);
      }
      if (closeIcon != null && closeIcon.length() > 0) {
        nodeFolder.setCloseIcon(closeIcon);
      }
      /** 完整若干子树作为异步节点加载 */
      if (!expandInline && extNodes != null && extNodes.size() > 0) {
        // In asynchronous mode, extPosition 1 marks the extension subtree as top. The folder is
        // flagged as not showing all children, and its value holds the ";|;"-joined URLs.
        boolean end = extPosition == 1;
        nodeFolder.setTopExtSubTree(end);
        nodeFolder.setShownAllChildren(false);
        String value = buildExtUrl();
        nodeFolder.setValue(value);
      }
      /** 完整若干子树在本节点最前端(非异步) */
      if (expandInline && extPosition == 1) {
        addExtTrees(nodeFolder);
      }
      if (childNodes != null) {
        int size = childNodes.size();
        for (int i = 0; i < size; i++) {
          // Children must be ReportTreeNode; any result that is not a folder is cast to TreeItem.
          ReportTreeNode rn = (ReportTreeNode) childNodes.get(i);
          Object n = rn.build();
          if (n instanceof TreeFolder) {
            nodeFolder.insFld((TreeFolder) n);
          } else {
            nodeFolder.insDoc((TreeItem) n);
          }
        }
      }
      /** 完整若干子树在本节点最后端(非异步) */
      if (expandInline && extPosition == 2) {
        addExtTrees(nodeFolder);
      }
      return nodeFolder;
    } else {
      TreeItem nodeItem = new TreeItem(t, "", "", "");
      if (itemIcon != null && itemIcon.length() > 0) {
        nodeItem.setItemIcon(itemIcon);
      }
      return nodeItem;
    }
  }

  public void setItemIcon(String itemIcon) {
    this.itemIcon = itemIcon;
  }

  /**
   * 若配置了异步的完整展开子树，通过此方法构建展开子树的链接
   * @return 若有，返回可为多个link的字符串，link之间为";|;"分隔，如没配异步展开子树返回空字符串
   * @throws CharismaException
   */
  private String buildExtUrl() throws CharismaException {
    if (extNodes == null || extNodes.size() == 0) {
      return "";
    }
    StringBuffer buf = new StringBuffer();
    int size = extNodes.size();
    for (int i = 0; i < size; i++) {
      ST_REPTREEEXTNODE exnode = (ST_REPTREEEXTNODE) extNodes.get(i);
      ST_SUBREP sr = findSubRep(exnode);

      String url = buildSubUrl(sr);
      if (i > 0) {
        buf.append(";|;");
      }
      buf.append(url);
      // Example: two extension nodes with the second showing its root give
      // "url1;|;url2&up_showRoot=1".
      if (exnode.ISSHOWROOT.intValue() == 1) {
        buf.append("&").append("up_showRoot").append("=").append(exnode.ISSHOWROOT);
      }
    }
    return buf.toString();
  }

  public void setStyleExp(String exp) {
    this.styleExp = exp;
  }

  /**
   * 节点值，即节点对象
   */
  public Object getValue() {
    // Returns the same object as getUserObject.
    return userObject;
  }

  /**
   * 设置子节点列表
   */
  public void setChildren(List children) {
    // Sets the same field as setChildNodes.
    this.childNodes = children;
  }
}
