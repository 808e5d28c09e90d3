/*
 * Lists the sub reports of the report named by a "subSys.repID" key as tree nodes. For each sub
 * report it loads the referenced report and fails the whole call if that report is missing. It
 * then builds an HTML-filtered label and a console update link. A sub report that points back at
 * its owning report becomes a plain leaf. Any other becomes a folder whose "design" child folder
 * holds the nodes that RepRootTree builds for the referenced report.
 */
package charisma;

import charisma.console.web.report.designer.navtree.webui.RepRootTree;
import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.ST_SUBREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;
import charisma.web.webui.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 *  Tree nodes of the sub reports
 */
public class SubRepTree extends ReportTreeBase
{
    private AppSession session = null;

    public SubRepTree(HttpServletRequest req, AppSession session)
    {
        super(req, session);
        this.session = session;
    }

    /**
     *  Returns the sub report tree nodes for "subSys.repID"
     */
    public List buildResList(String keyValues) throws CharismaException
    {
        if (keyValues == null)
            throw new CharismaException(5,
                "\u5fc5\u987b\u7ed9\u5b9a\u62a5\u8868\u5173\u952e\u503ckeyValues!");

        // As in the key check of other trees, parts after the second are ignored and a non-numeric
        // repID makes parseInt throw.
        List lvar1 = StringHelper.splitStr(keyValues, ".");
        if (lvar1.size() < 2)
            throw new CharismaException(7,
                "\u53c2\u6570keyValues\u503c\u683c\u5f0f\u662fsubSys.repID!");

        String subSys = (String) lvar1.get(0);
        int repID = Integer.parseInt((String) lvar1.get(1));

        List treeList = new ArrayList();
        ReportResManager manager = new ReportResManager(session);
        List subRepList = manager.getSubRepList(subSys, repID);

        String contextRoot = JspUtil.getContextRoot();
        ST_SUBREP subRep = null;
        ST_REPORT report = null;
        int len = subRepList.size();
        for (int i = 0; i < len; i++)
        {
            subRep = (ST_SUBREP) subRepList.get(i);
            //The referenced report must exist
            report = manager.getReport(subRep.SRSUBSYS, subRep.SRREPID);
            // The first missing referenced report aborts the loop, so no partial list is returned.
            if (report == null)
                throw new CharismaException(7,
                             "\u5b50\u62a5\u8868" + subSys + "." + repID + "."
                                 + subRep.SRRESID + "\u4e2d\u5f15\u7528\u7684\u62a5\u8868" + subRep.SRSUBSYS + "."
                                 + subRep.SRREPID + "\u4e0d\u5b58\u5728\uff01");

            //Whether the sub report refers to the report itself
            boolean isAlone = false;
            // With SUBSYS "fin", REPID 5, SRSUBSYS "fin" and SRREPID 5 the pair matches and
            // isAlone is true; any difference in either value gives false.
            if (!(subRep.SUBSYS.equals(subRep.SRSUBSYS) 
                    && subRep.REPID.intValue() == subRep.SRREPID.intValue()))
                isAlone = false;
            else
                isAlone = true;
            //Label (resource id:description)
            String label = JspUtil.htmlFilter(subRep.SRRESID + ":" + report.REPDESC);
            String url = contextRoot
                    + "/sysmng.initUpdate.do?subSys=console&updateID=updSubRep"
                    + "&col_SUBSYS=" + subSys + "&col_REPID=" + repID
                    + "&col_SRRESID=" + subRep.SRRESID;
            //Folder node
            if (!isAlone)
            {
                // The folder uses the same update link that a leaf would.
                TreeFolder folder = new TreeFolder(label, url, "workspace");
                folder.setShownAllChildren(true);
                //The sub report design is its first child folder
                TreeFolder repDesign = new TreeFolder("\u5b50\u62a5\u8868\u8bbe\u8ba1", "", "workspace");
                repDesign.setShownAllChildren(true);
                folder.insFld(repDesign);

                List repTree = new RepRootTree(super.getRequest(), session).getTreeResList(report);
                int len1 = repTree.size();
                Object item = null;
                for (int j = 0; j < len1; j++)
                {
                    item = repTree.get(j);
                    // Nodes that are neither TreeFolder nor TreeItem are dropped.
                    if (item instanceof TreeFolder)
                        repDesign.insFld((TreeFolder) item);
                    else if (item instanceof TreeItem)
                        repDesign.insDoc((TreeItem) item);
                }
                treeList.add(folder);
            }
            else //item node
                treeList.add(new TreeItem(label, "", url, "workspace"));
        }
        // Nodes keep the order of the list returned by getSubRepList.
        return treeList;
    }

}
