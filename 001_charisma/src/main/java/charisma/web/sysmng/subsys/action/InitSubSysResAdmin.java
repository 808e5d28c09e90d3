/*
 * Chooses the entry screen for resource permission management. It picks "console" only when the
 * system has a console and the current user holds permission 7 on "console"; otherwise it picks
 * the system-defined "sysmng" entry.
 */
package charisma.web.sysmng.subsys.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 初始化进入资源权限管理画面，初始进入权限菜单。
 */
public class InitSubSysResAdmin extends AbstractAction {

    private static final int PERMISSION_ID = 7;

    public ActionResult perform(HttpServletRequest request,
            HttpServletResponse response, AppSession session)
            throws CharismaException {
        ActionResult result = new ActionResult();

        boolean tmpHasConsole = SysAppUtil.hasConsole();
        if (tmpHasConsole) {
            SecurityProxy tmpSecurityProxy = new SecurityProxy(session);
            // The permission lookup runs only when a console exists. Without one, no SecurityProxy
            // is created and the user always gets sysmng.
            tmpHasConsole = tmpSecurityProxy.hasPermission(session
                    .getCurUserID(), "console", PERMISSION_ID);
        }

        if (tmpHasConsole) {
            result.setUrlPathID("console"); // 用户定制的资源权限管理画面入口，也是控制台的进入画面
        } else {
            result.setUrlPathID("sysmng"); // 系统定义的资源权限管理画面入口
        }

        return result;
    }

}
