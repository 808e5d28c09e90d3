/*
 * Builds tree items for the fields that belong to one summary of a report, keyed by
 * subSys.repID.sumID. It first collects the field IDs from the summary's entries. It then walks
 * the report's full field list and keeps only the fields whose ID is in that collection, so the
 * items follow the report's field order and show each field's display name. Each item links to the
 * console update form for that summary field and targets the workspace frame.
 */
package charisma;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPSUMFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RepSumFieldTreeBuilder extends ReportTreeBase
{

    private AppSession session = null;

    public RepSumFieldTreeBuilder(HttpServletRequest request, AppSession session)
    {
        super(request, session);
        this.session = session;
    }

    public List buildResList(String keyValues) throws CharismaException
    {
        if (keyValues == null)
            throw new CharismaException(5, "必须给定报表关键值keyValues!");
        List kv = StringHelper.splitStr(keyValues, ".");
        // Three parts are required; for example "fin.7.S1" gives subSys "fin", repID 7 and sumID
        // "S1".
        if (kv.size() < 3)
            throw new CharismaException(7,
                            "参数keyValues值格式是subSys.repID.sumID!");

        String subSys = (String) kv.get(0);
        int repID = Integer.parseInt((String) (kv.get(1)));
        String sumID = (String) kv.get(2);

        List tis = new ArrayList();

        ReportResManager manager = new ReportResManager(session);
        List repSumFields = manager.getRepSumFieldList(subSys, repID, sumID);
        // Only the IDs are kept here, so a summary entry with no matching report field produces no
        // item.
        List sumFieldIDs = new ArrayList();
        int len = repSumFields.size();
        for (int i = 0; i < len; i++)
        {
            ST_REPSUMFIELD rsfi = (ST_REPSUMFIELD) (repSumFields.get(i));
            sumFieldIDs.add(rsfi.FIELDID);
        }
        List repFields = manager.getRepFieldList(subSys, repID);
        String contextRoot = JspUtil.getContextRoot();
        len = repFields.size();
        for (int i = 0; i < len; i++)
        {
            ST_REPFIELD rfi = (ST_REPFIELD) (repFields.get(i));
            // contains compares FIELDID values with equals by a linear scan, so the filter's cost
            // grows with the product of the two list sizes.
            if (!sumFieldIDs.contains(rfi.FIELDID))
                continue;

            String text = JspUtil.htmlFilter(rfi.FIELDID + ":" + rfi.DISPNAME);
            String linksRc = contextRoot + "/sysmng.initUpdate.do?subSys="
                            + "console" + "&updateID=updRepSumField"
                            + "&col_SUBSYS=" + subSys + "&col_REPID=" + repID
                            + "&col_SUMID=" + sumID + "&col_FIELDID=" + rfi.FIELDID;
            TreeItem ti = new TreeItem(text, "", linksRc, "workspace");
            tis.add(ti);
        }
        return tis;
    }
}
