/*
 * Turns the unit functions of one report into tree items that open each function's update page.
 * buildResList splits keyValues into sub-system and report id. It fetches the functions through a
 * ReportResManager built on the stored session, and makes one TreeItem per function in list order.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPUNITFUNC;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SubRepFuncTreeLoader
    extends ReportTreeBase {
  private AppSession session = null;
  public SubRepFuncTreeLoader(HttpServletRequest request, AppSession session) {
    super(request, session);
    this.session = session;
  }

  /**
   * 加载应用的数据树
   *
   * @param keyValues String
   * @return List
   */
  public List buildResList(String keyValues) throws CharismaException {
    if (keyValues == null) {
      throw new CharismaException(5,
                                  "必须给定报表关键值keyValues!");
    }
    // The format is subSys.repID; parts after the second are ignored, and a non-numeric report id
    // throws NumberFormatException.
    List keyValueItems = StringHelper.splitStr(keyValues, ".");
    if (keyValueItems.size() < 2) {
      throw new CharismaException(7,
                                  "参数keyValues值格式是subSys.repID!");
    }
    String subSys = (String) keyValueItems.get(0);
    int repId = Integer.parseInt( (String) keyValueItems.get(1));

    List items = new ArrayList();

    ReportResManager mng = new ReportResManager(session);
    List funcs = mng.getRepUnitFuncList(subSys, repId);

    ST_REPUNITFUNC func;

    int size = funcs.size();
    String title;
    String url;
    TreeItem item;
    String contextRoot = JspUtil.getContextRoot();
    for (int i=0; i<size; i++){
      func = (ST_REPUNITFUNC)funcs.get(i);
      // The title is FUNCID:DISPNAME, HTML-filtered; the link carries the function's SUBSYS, REPID
      // and FUNCID as col_ parameters.
      title = JspUtil.htmlFilter(func.FUNCID+":"+func.DISPNAME);
      url = contextRoot + "/sysmng.initUpdate.do?subSys=console&updateID=updRepUnitFunc&col_SUBSYS=" +
          func.SUBSYS+"&col_REPID="+func.REPID+"&col_FUNCID="+func.FUNCID;
      item = new TreeItem(title, "", url, "workspace");
      items.add(item);
    }

    return items;
  }

}
