/*
 * Turns a request to set a dictionary into a browser redirect to the page that edits it. It reads
 * the required subSys, dicKind and dicSubKind, plus the optional valDicCol and dicGrpID, and
 * switches on dicKind. Kinds 1 and 2 point to a sysmng report for one dictionary group and pick
 * one of two report IDs by valDicCol. Kind 3 points to report 53 filtered by dicSubKind, and kind
 * 4 uses the pop-up URL stored on a referenced dictionary resource. An unknown kind or a missing
 * input ends in a CharismaException.
 */
package charisma.web.action.popdic;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.dic.model.DicManager;
import charisma.sysmng.dic.tblbean.ST_REFDICRES;
import charisma.web.exp.WebExpUtil;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PopSetDicAction extends AbstractAction
{ 
  public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession session) throws CharismaException
  {
    ActionResult ar = new ActionResult();
    String subSys = RequestUtil.getParamValue(request, "subSys");
    String dicKind = RequestUtil.getParamValue(request, "dicKind");
    String dicSubKind = RequestUtil.getParamValue(request, "dicSubKind");
    
    // 调用者必须提供参数subSys,dicKind,dicSubKind
    if(subSys == null || dicKind == null || dicSubKind == null)
    {
      throw new CharismaException(5, "request参数错,subSys,dicKind,dicSubKind必须提供!");
    }
    
    String valDicColParam = RequestUtil.getParamValue(request, "valDicCol");
    int valDicCol = 1;// 1表示实体字典值，2表示描述字典值
    if(valDicColParam != null)
    {
      // A non-numeric valDicCol makes Integer.valueOf throw NumberFormatException instead of
      // falling back to 1.
      valDicCol = Integer.valueOf(valDicColParam).intValue();
    } // end if
    
    String dicGrpID = RequestUtil.getParamValue(request, "dicGrpID");
    String rptURL = null;
    
    String contextRoot = JspUtil.getContextRoot();
    // dicKind must be numeric; otherwise Integer.valueOf throws NumberFormatException before any
    // case is reached.
    switch (Integer.valueOf(dicKind).intValue()) {
    case 1:
      String repID = "57";
      // Any valDicCol other than 1 selects report 59, including values such as 0 or 3, not just 2.
      if ( valDicCol != 1 ) repID = "59";
      // dicGrpID is required only by kinds 1 and 2, because only their URLs filter on it.
      if ( dicGrpID == null ) 
      {
        throw new CharismaException(5, "request中必须提供参数dicGrpID!");
      }
      // With contextRoot /app, subSys crm, repID 57 and dicGrpID 7, the URL becomes
      // /app/sysmng.report.do?subSys=sysmng&repID=57&isShowCnd=0&selCndID=subsys&cnd_subsys=crm&selCndID=dicgrpid&cnd_dicgrpid=7.
      rptURL = ( new StringBuffer(String.valueOf(contextRoot)) ).append( "/sysmng.report.do?subSys=sysmng&repID=" ).append(repID).
              append( "&isShowCnd=0&selCndID=subsys&" ).append("cnd_subsys=").
              append(subSys).append("&selCndID=dicgrpid&cnd_dicgrpid=").append(dicGrpID).toString();
      break;
    case 2:
      repID = "58";
      // Kind 2 uses the same choice as kind 1 with its own pair of reports: 58 for valDicCol 1,
      // otherwise 60.
      if ( valDicCol != 1 ) repID = "60";
      if ( dicGrpID == null )
      {
        throw new CharismaException(5,"request中必须提供参数dicGrpID!");
      }
      rptURL = ( new StringBuffer(String.valueOf(contextRoot)) ).append( "/sysmng.report.do?subSys=sysmng&repID=" ).append(repID).
              append( "&isShowCnd=0&selCndID=subsys&" ).append("cnd_subsys=").
              append(subSys).append("&selCndID=dicgrpid&cnd_dicgrpid=").append(dicGrpID).toString();
      break;
    case 3:
      // Kind 3 ignores valDicCol and dicGrpID; it always uses report 53 and filters by dicSubKind.
      rptURL = (new StringBuffer(String.valueOf(contextRoot))).append( "/sysmng.report.do?subSys=sysmng&repID=53&isShowCnd=0&selCndID=subsys&cnd_subsys=").
            append(subSys).append("&selCndID=dicsubkind").append("&cnd_dicsubkind=").append(dicSubKind).toString();
      break;
    case 4:
      // For kind 4, dicSubKind is the numeric ID of the referenced dictionary and must parse as an
      // int.
      int dicSubID = Integer.valueOf(dicSubKind).intValue();
      ST_REFDICRES refDicRes = (new DicManager(session)).getRefDicRes(subSys,dicSubID);
      
      // A null or empty POPDICURL leaves nothing to redirect to, so the request fails with code 7.
      if (refDicRes.POPDICURL == null || refDicRes.POPDICURL.length() == 0)
      {
        throw new CharismaException(7, 
                    (new StringBuffer()).append("引用字典").append(subSys).append(".").append(dicSubID).
                    append("中没有设定弹出字典URL，无法设置字典!").toString());
      }
      // Embedded expressions in the stored URL are resolved against the resource's own SUBSYS, not
      // the subSys from the request.
      rptURL = WebExpUtil.filterEmbedExp(request, refDicRes.POPDICURL, refDicRes.SUBSYS,session);
      rptURL = JspUtil.handlePopDicURL(rptURL);
      break;
    default:
      throw new CharismaException(1, "无法识别的字典类型:"+dicKind+"!");
    } // end switch
    
    // Every case that gets this far has set rptURL, so the result always redirects.
    ar.setRedirect(true);
    ar.setUrlPath(rptURL);
    
    return ar;
  } // end perform()
} // end PopSetDicAction
