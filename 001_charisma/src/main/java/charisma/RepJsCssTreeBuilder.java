/*
 * Builds tree items for the entries that getRepJsCssList returns for one report, named by a key of
 * the form subSys.repID. Each item links to the console's update form for that entry and opens in
 * the workspace frame. The entries are read through a ReportResManager created with the session
 * given to the constructor.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPJSCSS;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RepJsCssTreeBuilder extends ReportTreeBase
{

    private AppSession session = null;

    public RepJsCssTreeBuilder(HttpServletRequest request, AppSession session)
    {
        super(request, session);
        // Kept in a field of its own because buildResList needs it to create the ReportResManager.
        this.session = session;
    }

    public List buildResList(String keyValues) throws CharismaException
    {
        if (keyValues == null)
            throw new CharismaException(5, "必须给定报表关键值keyValues!");
        // For example "sales.12" splits into "sales" and "12"; any parts after the second are
        // ignored.
        List kv = StringHelper.splitStr(keyValues, ".");
        if (kv.size() < 2)
            throw new CharismaException(7,
                            "参数keyValues值格式是subSys.repID!");

        String subSys = (String) kv.get(0);
        // A non-numeric second part makes parseInt throw NumberFormatException rather than a
        // CharismaException.
        int repID = Integer.parseInt((String) kv.get(1));

        List tis = new ArrayList();

        ReportResManager manager = new ReportResManager(session);
        List repJsCsss = manager.getRepJsCssList(subSys, repID);

        String contextRoot = JspUtil.getContextRoot();
        int len = repJsCsss.size();
        for (int i = 0; i < len; i++)
        {
            ST_REPJSCSS rji = (ST_REPJSCSS) (repJsCsss.get(i));

            // The label shows only the sequence number and is HTML-filtered before it goes into
            // the tree.
            String text = JspUtil.htmlFilter("序号：" + rji.JSCSSNO);
            String linksRc = contextRoot + "/sysmng.initUpdate.do?subSys="
                            + "console" + "&updateID=updRepJsCss"
                            + "&col_SUBSYS=" + subSys + "&col_REPID=" + repID
                            + "&col_JSCSSNO=" + rji.JSCSSNO;
            TreeItem ti = new TreeItem(text, "", linksRc, "workspace");
            tis.add(ti);
        }
        // An empty entry list yields an empty list of items.
        return tis;
    }
}
