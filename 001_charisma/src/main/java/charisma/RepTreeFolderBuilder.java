/*
 * Builds the tree folders that list one report's extension-node definitions. The constructor keeps
 * the session, and buildResList reads the definitions for a "subSys.repID" key through
 * ReportResManager with it. For each definition it makes a folder whose link opens that
 * definition's settings form, with one child whose link opens a report filtered to the same
 * subsystem, report and tree number.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPTREE;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RepTreeFolderBuilder extends ReportTreeBase {
  private AppSession session = null;

  public RepTreeFolderBuilder(HttpServletRequest request, AppSession session) {
    super(request, session);
    this.session = session;
  }

  /**
   * 根据给定参数查询符合条件的所有拓展节点定义,并计算目录栏目值
   * @param keyValues String - 值间用"."分隔,格式为"subSys.repID"
   * @throws CharismaException
   * @return List - 目录列表
   */
  public List buildResList(String keyValues) throws CharismaException {
    if(keyValues==null){
      throw new CharismaException(5,"必须给定报表关键值keyValues!");
    }
    // Only the first two dot-separated parts are read, so "console.12.x" is taken as subSys
    // "console" and repID 12; a non-numeric second part makes parseInt throw NumberFormatException
    // rather than CharismaException.
    List cnds = StringHelper.splitStr(keyValues,".");
    if(cnds.size()<2){
      throw new CharismaException(7,"参数keyValues值格式是subSys.repID!");
    }
    String subSys = (String)cnds.get(0);
    int repID = Integer.parseInt((String)cnds.get(1));
    //获得扩展表达式列表
    List treeFolderList = new ArrayList();
    ReportResManager resMgr = new ReportResManager(session);
    List repTreeList = resMgr.getRepTreeList(subSys, repID);

    String webAppContext = JspUtil.getContextRoot();

    for(int i=0,size=repTreeList.size();i<size;i++){
      ST_REPTREE item =(ST_REPTREE)repTreeList.get(i);
      // The label is "TREENO:TREEDESC" passed through JspUtil.htmlFilter, so a definition with
      // TREENO 3 and description "Dept" shows as "3:Dept".
      String desc = JspUtil.htmlFilter(String.valueOf(item.TREENO)+":"+item.TREEDESC);
      //点击打开该目录的设置窗口
      String url = webAppContext+"/sysmng.initUpdate.do?subSys=console&updateID=updRepTree&col_SUBSYS="+item.SUBSYS+
                   "&col_REPID="+item.REPID+"&col_TREENO="+item.TREENO;
      TreeFolder fld = new TreeFolder(desc, url, "workspace");
      fld.setShownAllChildren(true);
      //增加扩展该目录节点
      url = webAppContext+"/sysmng.report.do?subSys=console&repID=173&isShowCnd=0&selCndID=subsys&cnd_subsys="+subSys+
                   "&selCndID=repid&cnd_repid="+repID+"&selCndID=treeno&cnd_treeno="+item.TREENO;
      TreeFolder treeNode = new TreeFolder("扩展节点",url,"workspace");
      // With subSys "console", repID 12 and TREENO 3 the node value is "12:console.12.3".
      treeNode.setValue("12:"+subSys+"."+repID+"."+item.TREENO);
      treeNode.setShownAllChildren(false);
      fld.insFld(treeNode);

      treeFolderList.add(fld);
    }
    return treeFolderList;
  }


}
