/*
 * Runs a single operation: it builds an ST_SYSPARAM from the request, inserts it through
 * SysParamAdmin, and returns the count with a return path chosen by the entry parameter.
 */
package charisma.web.sysmng.sysparam.action;

import charisma.console.sysres.model.SysParamAdmin;
import charisma.console.web.util.ResAdminRequest;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_SYSPARAM;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The system parameters page's add: the parameter's columns (col_...) through
 * SysParamAdmin.insertSysParam, then back to the page of its entry (console or sysmng, as the
 * ST_MVCURL rows of initSysParamAdmin) with the count.
 */
public class SysParamAdminAction extends AbstractAction {

    public ActionResult perform(HttpServletRequest request, HttpServletResponse response, AppSession session)
            throws CharismaException {
        // There is no op switch, so every request that reaches this action is treated as an insert
        // of the col_ parameters.
        ST_SYSPARAM param = (ST_SYSPARAM) ResAdminRequest.getRow(request, "col", ST_SYSPARAM.class);
        int count = new SysParamAdmin(session).insertSysParam(param);
        ActionResult result = new ActionResult();
        // Uses the same entry rule as the subsystem action: exactly console goes back to console,
        // and any other value or none goes to sysmng.
        result.setUrlPathID("console".equals(RequestUtil.getParamValue(request, "entry")) ? "console" : "sysmng");
        result.setActMessage("系统参数：" + count + "条记录已保存！");
        return result;
    }
}
