/*
 * Chooses the entry screen for system parameter management. It picks "console" only when a console
 * exists and the current user holds permission 145 on "console"; otherwise it picks "sysmng".
 */
package charisma.web.sysmng.sysparam.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 初始化进入“系统参数管理”画面
 */
public class InitSysParamAdmin extends AbstractAction {

    private static final int PERMISSION_ID = 145;

    public ActionResult perform(HttpServletRequest request,
            HttpServletResponse response, AppSession session)
            throws CharismaException {
        ActionResult result = new ActionResult();

        boolean tmpHasConsole = SysAppUtil.hasConsole();
        if (tmpHasConsole) {
            SecurityProxy tmpSecurityProxy = new SecurityProxy(session);
            // Reached only when hasConsole returned true, so the flag ends up true only if both
            // the console and the user's permission are present.
            tmpHasConsole = tmpSecurityProxy.hasPermission(session
                    .getCurUserID(), "console", PERMISSION_ID);
        }

        if (tmpHasConsole) {
            result.setUrlPathID("console"); // 控制台的进入画面
        } else {
            result.setUrlPathID("sysmng"); // 系统定义的管理画面入口
        }

        return result;
    }

}
