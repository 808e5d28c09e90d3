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
  public static final lllIlIIlllIllllI create(HttpServletRequest request, AppSession session)
                                                        throws CharismaException
  {
    lllIlIIlllIllllI rootNode = null;
    String nodeValue = RequestUtil.getParamValue(request, "nodeValue");
    if (nodeValue == null)
    {
      throw new CharismaException(1,"子树节点值不能为空！");
    }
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
        rootNode = new lIlIIllIIIIlIllI(request, session);
      break;
      case 2:
        rootNode = new lIIlllIIIIllIllI(request, session);
      break;
      case 3:
        rootNode = new IllIIIlllllllIlI(request, session);
      break;
      case 4:
        rootNode = new lllIIlIIIlIIIlll(request, session);
      break;
      case 5:
        rootNode = new IIIllllllllIIIII(request, session);
      break;
      case 6:
        rootNode = new llIlllIllllIlIll(request, session);
      break;
      case 7:
        rootNode = new lIlIllIllIIlllII(request, session);
      break;
      case 8:
        rootNode = new DbOpResMapTree(request, session);
      break;
      case 9:
        rootNode = new lllllllllIlIlllI(request, session);
      break;
      case 10:
        rootNode = new lIIllIllIIIlIlII(request, session);
      break;
      case 11:
        rootNode = new lIIIIIlIIllIIIII(request, session);
      break;
      case 12:
        rootNode = new llllIlIIlIlIIlIl(request, session);
      break;
      case 13:
        rootNode = new lllIllIlIlllIlIl(request, session);
      break;
      case 14:
        rootNode = new IIIIllIllIlIlllI(request, session);
      break;
      case 15:
        rootNode = new lllIllllllIIlllI(request, session);
      break;
      case 16:
        rootNode = new IlIIIlIlIIlIlllI(request, session);
      break;
      case 17:
        rootNode = new lIIIllIllIllIlII(request, session);
      break;
      case 18:
        rootNode = new lllIIIIIIlIIlIlI(request, session);
      break;
      case 19:
        rootNode = new IIllIlIIIlllIIIl(request, session);
      break;
      case 20:
        rootNode = new lIIlIllIIIIIlIIl(request, session);
      break;
      case 21:
        rootNode = new IllllllIIlIIlIIl(request, session);
      break;
      case 22:
        rootNode = new llIIlIIllllllIIl(request, session);
      break;
      case 23:
        rootNode = new llIlIIIIIlIlIIIl(request, session);
      break;
      case 24:
        rootNode = new IlllllIlllIIllll(request, session);
      break;
      case 25:
        rootNode = new lIlIIlIlIllIlIII(request, session);
      break;
      case 26:
        rootNode = new IIIlIlIIIIIIIIII(request, session);
      break;
      case 27:
        rootNode = new IIIlIlIIIIIlIlIl(request, session);
      break;
      case 28:
        rootNode = new lIllIIIlllIlIlIl(request, session);
      break;
      case 29:
        rootNode = new lIlIllIlllllIIll(request, session);
      break;
      case 30:
        rootNode = new lIIlIIIlIlIlIIlI(request, session);
      break;
      case 31:
        rootNode = new llIIIIIlllIlIllI(request, session);
      break;
      case 32:
        rootNode = new lIlIIlIllIIIIlII(request, session);
      break;
      case 33:
        rootNode = new IlIIllIIlIIIlIlI(request, session);
      break;
      case 34:
        rootNode = new RepExportTplTree(request, session);
      break;
      case 35:
        rootNode = new IllIllllIlIIIIll(request, session);
      break;
      case 37:
        rootNode = new llIIlIllllIlIlll(request, session);
      break;
      case 38:
        rootNode = new IllIlIIlllllllII(request, session);
      break;
      case 39:
        rootNode = new IIlIlIIllIlIllII(request, session);
      break;
      case 40:
        rootNode = new llIIIlllIllllIII(request, session);
      break;
      case 41:
        rootNode = new IlllIIIlIIIIIIIl(request, session);
      break;
      case 42:
        rootNode = new IlllIIIIIlIIIlll(request, session);
      break;
      case 43:
        rootNode = new lIllIlllIlllllll(request, session);
      break;
      case 44:
        rootNode = new IIlIlllIlllllIlI(request, session);
      break;
      default:
      {
        throw new CharismaException(7,"不支持的报表资源类型：" + type + "!");
      }
    }
    
    rootNode._$$3(keyValues);
    
    
    // 设置报表树ID
    String treeID = RequestUtil.getParamValue(request, "treeID");
    
    if (treeID != null && treeID.length() > 0)
    {
      rootNode._$$1(Integer.parseInt(treeID));
    }
    
    // 设置子树结点左侧内容
    String childLeftSide = RequestUtil.getParamValue(request, 
                                "childLeftSide");
    
    if (childLeftSide != null)
    {
      rootNode._$$4(JspUtil.antiHtmlFilter(childLeftSide));
    }
    
    // 设置结点最大ID
    String maxID = RequestUtil.getParamValue(request, 
                                "maxID");
    
    if (maxID != null && maxID.length() > 0)
    {
      rootNode._$$2(Integer.parseInt(maxID) + 10);
    }
    return rootNode;
  }
}
