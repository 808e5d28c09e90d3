/*
 * Lists one report's functions as tree items. buildResList parses "subSys.repID" and loads the
 * function records through a ReportResManager that uses the constructor's session. Each record
 * becomes a TreeItem labelled "FUNCID:DISPNAME", HTML-filtered, whose link opens the console's
 * updRepFunc form for that record in the "workspace" target.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPFUNC;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RepFuncTree
    extends ReportTreeBase {
  private AppSession session=null;
    public RepFuncTree(HttpServletRequest request,AppSession session) {
        super(request,session);
        this.session=session;
    }

    /**
     * 根据keyValues（形如subSys.repID）获取报表功能的层次结构
     * @param keyValues String
     * @return List
     * @throws CharismaException
     */
    public List buildResList(String keyValues) throws CharismaException{
        // A null key throws code 5, and fewer than two dot-separated parts throw code 7. Parts
        // after the second are ignored, and a non-numeric repID throws NumberFormatException. For
        // example, "report.12" gives subsystem "report" and report 12.
        List keys = null;
        if(keyValues == null)
            throw new CharismaException(5,"必须给定报表关键值keyValues!");

        keys = StringHelper.splitStr(keyValues,".");
        if(keys.size() < 2)
            throw new CharismaException(7,"参数keyValues值格式是subSys.repID!");
        String subSys = (String)keys.get(0);
        int repID = Integer.parseInt((String)keys.get(1));

        List tree = new ArrayList();
        ReportResManager manager = new ReportResManager(session);
        List funcList = manager.getRepFuncList(subSys,repID);

        String contextRoot = JspUtil.getContextRoot();

        for(int i = 0,size = funcList.size();i < size ;i ++){
            ST_REPFUNC funcInfo = (ST_REPFUNC)funcList.get(i);
            String label = new StringBuffer().append(funcInfo.FUNCID).append(":").append(funcInfo.DISPNAME).toString();
            label = JspUtil.htmlFilter(label);

            String url = new StringBuffer().append(contextRoot).append("/sysmng.initUpdate.do?")
                    .append("subSys=console")
                    .append("&updateID=updRepFunc")
                    .append("&col_SUBSYS=").append(funcInfo.SUBSYS)
                    .append("&col_REPID=").append(funcInfo.REPID)
                    .append("&col_FUNCID=").append(funcInfo.FUNCID).toString();

            tree.add(new TreeItem(label,"",url,"workspace"));
        }
        return tree;
    }
}
