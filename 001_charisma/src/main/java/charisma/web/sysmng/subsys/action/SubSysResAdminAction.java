/*
 * Picks an operation on SubSysResAdmin by the op parameter, then returns an ActionResult that
 * names the page to go back to and carries the row count in its message.
 */
package charisma.web.sysmng.subsys.action;

import charisma.console.sysres.model.SubSysResAdmin;
import charisma.console.web.util.ResAdminRequest;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_SUBSYS;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The subsystem resources page's operations (op): insert, the subsystem's columns (col_...);
 * delete, the subsystem subSys. Through SubSysResAdmin, then back to the page of its entry (console
 * or sysmng, as the ST_MVCURL rows of initSubSysResAdmin) with the count.
 */
public class SubSysResAdminAction extends AbstractAction {

    public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession session)
            throws CharismaException {
        String op = RequestUtil.getParamValue(request, "op");
        SubSysResAdmin admin = new SubSysResAdmin(session);
        int count;
        if ("insert".equals(op)) {
            // The ST_SUBSYS row is built by ResAdminRequest.getRow from the request's col_
            // prefixed parameters.
            count = admin.insertSubSys((ST_SUBSYS) ResAdminRequest.getRow(request, "col", ST_SUBSYS.class));
        } else if ("delete".equals(op)) {
            count = admin.deleteSubSys(RequestUtil.getParamValue(request, "subSys"));
        } else {
            // Any other op value is refused with code 7 before the model is touched; string
            // concatenation prints a null op as "null".
            throw new CharismaException(7, "子系统资源不支持操作" + op + "！");
        }
        ActionResult result = new ActionResult();
        // Only the exact value console selects the console path; any other value, or none, falls
        // back to sysmng.
        result.setUrlPathID("console".equals(RequestUtil.getParamValue(request, "entry")) ? "console" : "sysmng");
        // The wording is chosen by op a second time: delete reports removed rows, insert reports
        // saved rows.
        result.setActMessage("子系统资源：" + count + ("delete".equals(op) ? "条记录已删除！" : "条记录已保存！"));
        return result;
    }
}
