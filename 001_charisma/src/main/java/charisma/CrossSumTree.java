/*
 * Turns a "subSys.repID" key into tree folders, one for each cross-report summary record that
 * CrossRepResManager returns for that report. Each folder links to the summary's update page. Each
 * folder also holds a single child folder that links to report 104, filtered by the same
 * subsystem, report and summary ID. The session given to the constructor is kept only to build the
 * CrossRepResManager.
 */
package charisma;

import charisma.report.model.CrossRepResManager;
import charisma.report.tblbean.crossrep.ST_CRSUM;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CrossSumTree extends ReportTreeBase {
    private AppSession appSession = null;

    public CrossSumTree (HttpServletRequest req, AppSession session) {
        super (req, session);
        this.appSession = session;
    }

    /**
     * Returns an empty list when the report has no summary records. Any dot-separated parts after
     * the second one in keyValues are ignored.
     */
    public List buildResList (String keyValues) throws CharismaException {
        if (keyValues == null) {
            throw new CharismaException (5,
                    "必须给定报表关键值keyValues!");
        }
        List list = StringHelper.splitStr (keyValues, ".");
        if (list.size () < 2) {
            throw new CharismaException (7,
                    "参数keyValues值格式是subSys.repID!");
        }
        String subSys = (String) list.get (0);
        // A non-numeric second part, as in "console.abc", makes Integer.parseInt throw
        // NumberFormatException instead of a CharismaException.
        int repID = Integer.parseInt ((String) list.get (1));
        List folderList = new ArrayList ();
        List crSumList = new CrossRepResManager (appSession).getCrSumList (subSys, repID);
        String path = JspUtil.getContextRoot ();
        ST_CRSUM crSum;
        int sz = crSumList.size ();
        for (int i=0; i<sz; i++) {
            crSum = (ST_CRSUM) crSumList.get (i);
            // Only the label passes through JspUtil.htmlFilter; SUMID, subSys and repID go into
            // the URLs below as they are.
            String text = JspUtil.htmlFilter (new StringBuffer ("汇总资源:").append (crSum.SUMID).toString ());
            String link = new StringBuffer (String.valueOf (path)).append ("/sysmng.initUpdate.do?subSys=console&updateID=updCrSum&col_SUBSYS=").append (subSys).append ("&col_REPID=").append (repID).append ("&col_SUMID=").append (crSum.SUMID).toString ();
            TreeFolder node = new TreeFolder (text, link, "workspace");
            // 下一级节点
            link = new StringBuffer (String.valueOf (path)).append ("/sysmng.report.do?subSys=console&repID=104&isShowCnd=0&selCndID=subsys&cnd_subsys=").append (subSys).append ("&selCndID=repid&cnd_repid=").append (repID).append ("&selCndID=sumid&cnd_sumid=").append (crSum.SUMID).toString ();
            TreeFolder clNode = new TreeFolder ("汇总数据列", link, "workspace");
            clNode.setShownAllChildren (false);
            // The child's value joins the prefix 25 and the key parts; e.g. subSys "console",
            // repID 12 and SUMID 3 give "25:console.12.3".
            clNode.setValue (new StringBuffer ("25:").append (subSys).append (".").append (repID).append (".").append (crSum.SUMID).toString ());
            node.insFld (clNode);
            folderList.add (node);
        }
        return folderList;
    }
}
