/*
 * Turns a "subSys.repID" key into a flat list of tree leaves, one for each column group of that
 * cross report. It checks and splits the key, loads the groups through CrossRepResManager using
 * the stored session, and gives each group a label with its level and a console update link opened
 * in "workspace".
 */
package charisma;

import charisma.report.model.CrossRepResManager;
import charisma.report.tblbean.crossrep.ST_CRCOLGRP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 *  Tree nodes of the cross report column groups
 */
public class CrColGrpTree extends ReportTreeBase
{
    private AppSession session = null;

    public CrColGrpTree(HttpServletRequest req, AppSession session)
    {
        super(req, session);
        this.session = session;
    }

    /**
     *  Returns the column group tree nodes for "subSys.repID"
     */
    public List buildResList(String keyValues) throws CharismaException
    {
        if (keyValues == null)
            throw new CharismaException(5, 
                                        "\u5fc5\u987b\u7ed9\u5b9a\u62a5\u8868\u5173\u952e\u503ckeyValues!");

        List lvar1 = StringHelper.splitStr(keyValues, ".");
        // Only the first two parts are used, so "fin.12.x" gives subSys "fin" and repID 12; a
        // non-numeric second part makes parseInt throw NumberFormatException rather than
        // CharismaException.
        if (lvar1.size() < 2)
            throw new CharismaException(7, 
                                        "\u53c2\u6570keyValues\u503c\u683c\u5f0f\u662fsubSys.repID!");

        String subSys = (String) lvar1.get(0);
        int repID = Integer.parseInt((String) lvar1.get(1));

        List treeList = new ArrayList();

        CrossRepResManager manager = new CrossRepResManager(session);
        List crColGrpList = manager.getCrColGrpList(subSys, repID);

        String contextRoot = JspUtil.getContextRoot();
        ST_CRCOLGRP crColGrp = null;
        String label = null;
        String url = null;
        // An empty group list gives an empty tree list.
        int len = crColGrpList.size();
        for (int i = 0; i < len; i++)
        {
            crColGrp = (ST_CRCOLGRP) crColGrpList.get(i);
            //Label
            label = "\u5206\u7ec4\u7ea7\u522b:" + crColGrp.GRPLEVEL;
            //Link
            url = contextRoot
                    + "/sysmng.initUpdate.do?subSys=console&updateID=updCrColGrp"
                    + "&col_SUBSYS=" + subSys + "&col_REPID=" + repID
                    + "&col_GRPLEVEL=" + crColGrp.GRPLEVEL;
            treeList.add(new TreeItem(label, "", url, "workspace"));
        }
        return treeList;
    }

}
