/*
 * Builds the tree items that list a report's query conditions, from a "subSys.repID" key.
 * buildResList splits the key and loads the condition list through ReportResManager. It turns each
 * condition into a TreeItem labelled "CNDID:DISPNAME", linking to that condition's update action
 * and passing "workspace" as the last argument. The request and session go up to ReportTreeBase,
 * and the session is also kept here for the resource manager.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPCND;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表的条件树对象！生成报表的条件树形对象便于显示报表条件，以及所有的报
 * 表条件树的关联列表！
 */

public class ReportCndTree extends ReportTreeBase {

   private AppSession session = null;

   public ReportCndTree(HttpServletRequest request, AppSession session) {
     super(request, session);
     this.session = session;
   }

   /**
    * 生成报表条件树形项的列表！
    * @param keyValues String 组合键值
    * @throws CharismaException
    * @return List
    */
   public List buildResList(String keyValues) throws CharismaException {
     // A null key throws error code 5, and a key with fewer than two dot-separated parts throws
     // code 7. A non-numeric second part fails in Integer.parseInt, and any parts after the second
     // are ignored.
     if (keyValues == null) {
       throw new CharismaException(5,
                                   "必须给定报表关键值keyValues!");
     }
     List keyList = StringHelper.splitStr(keyValues, ".");
     if (keyList.size() < 2) {
       throw new CharismaException(7,
                                   "参数keyValues值格式是subSys.repID!");
     }
     String subSys = (String) keyList.get(0);
     int repID = Integer.parseInt( (String) keyList.get(1));
     List treeItems = new ArrayList();
     ReportResManager tmpMgr = new ReportResManager(session);
     List cndList = tmpMgr.getRepCndList(subSys, repID);
     String ctx = JspUtil.getContextRoot();
     ST_REPCND tmpCnd = null;
     int size = cndList.size();
     for (int i = 0; i < size; i++) {
       tmpCnd = (ST_REPCND) cndList.get(i);
       // The label is built from the stored condition id and name, so it passes through htmlFilter
       // before display.
       String desc = JspUtil.htmlFilter(tmpCnd.CNDID + ":" + tmpCnd.DISPNAME);
       StringBuffer contBuffer = new StringBuffer();
       // The link is the context root plus sysmng.initUpdate.do with updateID updRepCnd and the
       // condition keys as col_ parameters. For example, subsystem "fin", report 12 and condition
       // 3 end with &col_SUBSYS=fin&col_REPID=12&col_CNDID=3.
       contBuffer.append(ctx);
       contBuffer.append("/sysmng.initUpdate.do?subSys=console");
       contBuffer.append("&updateID=updRepCnd");
       contBuffer.append("&col_SUBSYS=").append(tmpCnd.SUBSYS);
       contBuffer.append("&col_REPID=").append(tmpCnd.REPID);
       contBuffer.append("&col_CNDID=").append(tmpCnd.CNDID);

       TreeItem tmpItem = new TreeItem(desc, "", contBuffer.toString(), "workspace");
       treeItems.add(tmpItem);
     }
     return treeItems;
   }

}
