/*
 * Chooses the next page for a report's print settings. When both col_SUBSYS and col_REPID are
 * present it picks the "update" path if print settings already exist for that report, and "insert"
 * otherwise. A missing parameter also leads to "insert".
 */
package charisma.console.web.report.resadmin.action;

import charisma.report.model.ReportResManager;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RepPrtAdmin extends AbstractAction {
    public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession as)
            throws CharismaException {
        ActionResult action = new ActionResult();
        ReportResManager rrm = new ReportResManager(as);
        String subSys = RequestUtil.getParamValue(request, "col_SUBSYS");
        String repID = RequestUtil.getParamValue(request, "col_REPID");
        if (subSys == null || repID == null) {
            action.setUrlPathID("insert");
            return action;
        }
        // repID must be numeric here; otherwise Integer.valueOf throws NumberFormatException.
        if (rrm.getRepPrt(subSys, Integer.valueOf(repID)) != null)
            action.setUrlPathID("update");
        else
            action.setUrlPathID("insert");
        return action;
    }
}
