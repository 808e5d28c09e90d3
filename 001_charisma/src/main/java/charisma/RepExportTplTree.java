/*
 * Produces the child tree items that list the export templates of one report. keyValues
 * "subSys.repID" is split, the templates are read through ReportResManager, and each one becomes a
 * TreeItem labelled "TPLID:TPLDESC" whose action opens the console update page in the "workspace"
 * target. encodeParam URL-encodes the subsystem for that link.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPEXPORTTPL;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表模板表中报表模版树
 *   
 */
public class RepExportTplTree extends ReportTreeBase
{
  private AppSession session = null;
  
  public RepExportTplTree(HttpServletRequest request, AppSession session)
  {
    super(request, session);
    this.session = session;
  }
  
  /** 
   * 获取子节点，keyValues 格式为 subSys.repID
   */
  public List buildResList(String keyValues) throws CharismaException
  {
    // A null key raises code 5 and fewer than two dot-separated parts raise code 7. Extra parts
    // are ignored, and a non-numeric repID fails in parseInt with NumberFormatException.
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
    List repExportTplList = (new ReportResManager(session)).getRepExportTplList(subSys, repID);
    String appContextRoot = JspUtil.getContextRoot();
    int size = repExportTplList.size();
    for (int i=0; i < size; ++i)
    {
      ST_REPEXPORTTPL repExportTpl = (ST_REPEXPORTTPL)repExportTplList.get(i);
      // A template with TPLID 2 and description "Sales" gets the label "2:Sales", HTML-filtered
      // before display.
      String text = JspUtil.htmlFilter(new StringBuffer().append(repExportTpl.TPLID)
                    .append(":").append(repExportTpl.TPLDESC).toString());
      // For subSys "ab" and repID 3 the link ends in
      // updateID=updRepExportTpl&col_SUBSYS=ab&col_REPID=3&col_TPLID=2. Only the subsystem is
      // URL-encoded.
      String action = appContextRoot + "/sysmng.initUpdate.do?subSys=console&"
           + new StringBuffer("updateID=").append("updRepExportTpl")
                 .append("&").append("col_")
                 .append("SUBSYS=").append(encodeParam(subSys)).append("&")
                 .append("col_")
                 .append("REPID=").append(repID).append("&")
                 .append("col_")
                 .append("TPLID=").append(repExportTpl.TPLID).toString();
      TreeItem tno = new TreeItem(text,"",action,"workspace");
      childNodes.add(tno);
    }
    return childNodes;
  }

  private static String encodeParam(String value) throws CharismaException
  {
    try
    {
      // UTF-8 is always supported, so the checked exception is only wrapped as code 7.
      return URLEncoder.encode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new CharismaException(7, e.getMessage());
    }
  }
}
