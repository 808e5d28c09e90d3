/*
 * Turns the request parameter nodeValue, written "type:keyValues", into the WebTreeOutput subclass
 * that builds that kind of report resource subtree. The builder is then configured from further
 * request parameters: keyValues, an optional treeID, the child left-side content and a start ID
 * derived from maxID. The class holds only this static method and cannot be instantiated.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表节点工厂
 *  
 */
public final class ReportNodeFactory
{
  /**
   * 私有化构造函数
   */
  private ReportNodeFactory()
  {
    
  }
  
  /**
   * 报表节点工厂方法，根据请求参数 nodeValue（格式 type:keyValues）创建树节点
   * 
   * @throws CharismaException
   */
  public static final WebTreeOutput create(HttpServletRequest request, AppSession session)
                                                        throws CharismaException
  {
    WebTreeOutput rootNode = null;
    // A missing nodeValue raises code 1 and a value without a colon raises code 7.
    String nodeValue = RequestUtil.getParamValue(request, "nodeValue");
    if (nodeValue == null)
    {
      throw new CharismaException(1,"子树节点值不能为空！");
    }
    // The split is at the first colon, so "34:fin.12" gives type 34 and keyValues "fin.12", which
    // RepExportTplTree splits again at the dot. Later colons stay in keyValues, and a non-numeric
    // type fails in parseInt with NumberFormatException.
    int index = nodeValue.indexOf(":");
    if (index == -1)
    {
      throw new CharismaException(7,"子树节点值错误，格式为:type:keyValues");
    }
    // 获取报表树节点类型和节点键值
    int type = Integer.parseInt(nodeValue.substring(0, index));
    String keyValues = nodeValue.substring(index + 1);

    // Report Res Tree
    switch(type)
    {
      case 1:
        rootNode = new ReportFieldNodes(request, session);
      break;
      case 2:
        rootNode = new ReportCndTree(request, session);
      break;
      case 3:
        rootNode = new RepFuncTree(request, session);
      break;
      case 4:
        rootNode = new SubRepFuncTreeLoader(request, session);
      break;
      case 5:
        rootNode = new RepSumTreeBuilder(request, session);
      break;
      case 6:
        rootNode = new RepSumFieldTreeBuilder(request, session);
      break;
      case 7:
        rootNode = new RepDTTreeProvider(request, session);
      break;
      case 8:
        rootNode = new DbOpResMapTree(request, session);
      break;
      case 9:
        rootNode = new ReportChartTreeBuilder(request, session);
      break;
      case 10:
        rootNode = new RepChartAxisTree(request, session);
      break;
      case 11:
        rootNode = new RepTreeFolderBuilder(request, session);
      break;
      case 12:
        rootNode = new ReportExtNodeTree(request, session);
      break;
      case 13:
        rootNode = new RepGrpTree(request, session);
      break;
      case 14:
        rootNode = new RepGrpSumTree(request, session);
      break;
      case 15:
        rootNode = new GrpSumFieldTreeBuilder(request, session);
      break;
      case 16:
        rootNode = new RepGrpDTTree(request, session);
      break;
      case 17:
        rootNode = new SubRepTree(request, session);
      break;
      case 18:
        rootNode = new RepJsCssTreeBuilder(request, session);
      break;
      case 19:
        rootNode = new RepEventTreeBuilder(request, session);
      break;
      case 20:
        rootNode = new RepExpTreeBuilder(request, session);
      break;
      case 21:
        rootNode = new CrossRepTreeBuilder(request, session);
      break;
      case 22:
        rootNode = new CrFieldTreeBuilder(request, session);
      break;
      case 23:
        rootNode = new CrossRepColSumTreeBuilder(request, session);
      break;
      case 24:
        rootNode = new CrossSumTree(request, session);
      break;
      case 25:
        rootNode = new CrossRepSumFieldNodes(request, session);
      break;
      case 26:
        rootNode = new CrGrpTree(request, session);
      break;
      case 27:
        rootNode = new CrGrpSumTree(request, session);
      break;
      case 28:
        rootNode = new CrossRepFieldTreeProvider(request, session);
      break;
      case 29:
        rootNode = new CrossRepGrpTreeProvider(request, session);
      break;
      case 30:
        rootNode = new CrColGrpTree(request, session);
      break;
      case 31:
        rootNode = new RepHdFtTree(request, session);
      break;
      case 32:
        rootNode = new ReportGridHdNodes(request, session);
      break;
      case 33:
        rootNode = new GridHdFieldTree(request, session);
      break;
      case 34:
        rootNode = new RepExportTplTree(request, session);
      break;
      case 35:
        rootNode = new SummaryRepTree(request, session);
      break;
      case 37:
        rootNode = new SummaryColumnTreeBuilder(request, session);
      break;
      case 38:
        rootNode = new SrHdFtTree(request, session);
      break;
      case 39:
        rootNode = new SummaryHeadTreeBuilder(request, session);
      break;
      case 40:
        rootNode = new SummaryColumnTree(request, session);
      break;
      case 41:
        rootNode = new ReportCheckTreeBuilder(request, session);
      break;
      case 42:
        rootNode = new CheckItemTreeBuilder(request, session);
      break;
      case 43:
        rootNode = new ReportCheckTree(request, session);
      break;
      case 44:
        rootNode = new ReportScheduleTree(request, session);
      break;
      default:
      {
        throw new CharismaException(7,"不支持的报表资源类型：" + type + "!");
      }
    }
    
    // keyValues is set on every builder and is empty when nodeValue ends with the colon.
    rootNode.setKeyValues(keyValues);
    
    
    // 设置报表树ID
    String treeID = RequestUtil.getParamValue(request, "treeID");
    
    // treeID is applied only when present and non-empty; otherwise the builder keeps its own
    // value.
    if (treeID != null && treeID.length() > 0)
    {
      rootNode.setTreeID(Integer.parseInt(treeID));
    }
    
    // 设置子树结点左侧内容
    String childLeftSide = RequestUtil.getParamValue(request, 
                                "childLeftSide");
    
    // Only a null value is skipped here, so an empty childLeftSide is still set, after
    // antiHtmlFilter undoes the HTML escaping.
    if (childLeftSide != null)
    {
      rootNode.setLeftSide(JspUtil.antiHtmlFilter(childLeftSide));
    }
    
    // 设置结点最大ID
    String maxID = RequestUtil.getParamValue(request, 
                                "maxID");
    
    if (maxID != null && maxID.length() > 0)
    {
      // maxID "120" gives a start ID of 130, 10 above the highest ID the client reports. An empty
      // or absent maxID leaves the start ID unchanged.
      rootNode.setStartID(Integer.parseInt(maxID) + 10);
    }
    return rootNode;
  }
}
