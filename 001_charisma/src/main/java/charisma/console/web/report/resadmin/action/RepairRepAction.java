/*
 * Repairs the data columns and condition columns of one report, named by the subSys and repID
 * request parameters. It then returns a success message that asks the user to check the result.
 */
package charisma.console.web.report.resadmin.action;

import charisma.console.report.model.ReportResAdmin;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RepairRepAction extends AbstractAction {
    public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession as)
            throws CharismaException {
        String subSys = RequestUtil.getParamValue(request, "subSys");
        String repID = RequestUtil.getParamValue(request, "repID");
        // Both parameters are required. A missing one stops the action with error code 7 before
        // any repair runs, and a non-numeric repID fails in parseInt.
        if (subSys == null || repID == null) { throw new CharismaException(
                7, "request中必须提供subSys及repID两个参数！"); }

        ReportResAdmin ra = new ReportResAdmin(as);
        ra.repairRep(subSys, Integer.parseInt(repID));
        ActionResult result = new ActionResult();
        result.setActMessage("报表数据列及条件列修复成功，请检验并做相应的修正！");
        return result;
    }
}
