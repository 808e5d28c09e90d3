/*
 * Produces the child tree items that list the database operation mappings of one report. keyValues
 * "subSys.repID" is split, the mappings are read through ReportResManager, and each one becomes a
 * TreeItem. Its label is the dictionary description of the operation type, and its action opens
 * the console update page in the "workspace" target. encodeParam URL-encodes the subsystem for
 * that link.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_DBOPRESMAP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DicUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表模型中数据库操作资源树
 *  
 */
public class DbOpResMapTree extends ReportTreeBase
{
  private AppSession session = null;
  
  public DbOpResMapTree(HttpServletRequest request, AppSession session)
  {
    super(request, session);
    this.session = session;
  }
  
  /** 
   * 获取子节点，keyValues 格式为 subSys.repID
   */
  public List buildResList(String keyValues) throws CharismaException
  {
    // A null key raises code 5 and fewer than two dot-separated parts raise code 7. Parts after
    // the second are ignored, and a non-numeric repID fails in parseInt with NumberFormatException
    // rather than CharismaException.
    if (keyValues == null)
    {
      throw new CharismaException(5,"必须给定报表关键值keyValues!");
    }
    List paramList = StringHelper.splitStr(keyValues, ".");
    if (paramList.size() < 2)
    {
      throw new CharismaException(7,"参数keyValues值格式是subSys.repID!");
    }
    String subSys = (String)paramList.get(0);
    int repID = Integer.parseInt((String)paramList.get(1));
    List childNodes = new ArrayList();
    List dbOpResMapList = (new ReportResManager(session)).getDBOpResMapList(subSys, repID);
    String appContextRoot = JspUtil.getContextRoot();
    int size = dbOpResMapList.size();
    for (int i=0; i < size; ++i)
    {
      ST_DBOPRESMAP dbOpResMap = (ST_DBOPRESMAP)dbOpResMapList.get(i);
      // The label is looked up in the "sysmng" dictionary, entry 28, by the integer operation
      // type, and is HTML-filtered before display.
      String text = JspUtil.htmlFilter(new DicUtil(session).getDicDesc("sysmng",28,dbOpResMap.DBOPTYPE.intValue()));
      // For subSys "ab", repID 3 and type 2 the link ends in
      // updateID=updDBOpResMap&col_SUBSYS=ab&col_REPID=3&col_DBOPTYPE=2. Only the subsystem is
      // URL-encoded.
      String action = appContextRoot + "/sysmng.initUpdate.do?subSys=console&"
           + new StringBuffer("updateID=").append("updDBOpResMap")
                 .append("&").append("col_")
                 .append("SUBSYS=").append(encodeParam(subSys)).append("&")
                 .append("col_")
                 .append("REPID=").append(repID).append("&")
                 .append("col_")
                 .append("DBOPTYPE=").append(dbOpResMap.DBOPTYPE).toString();
      TreeItem tno = new TreeItem(text,"",action,"workspace");
      childNodes.add(tno);
    }
    return childNodes;
  }

  private static String encodeParam(String value) throws CharismaException
  {
    try
    {
      // UTF-8 is always supported, so the checked exception is only wrapped as code 7 to satisfy
      // the signature.
      return URLEncoder.encode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new CharismaException(7, e.getMessage());
    }
  }
}
