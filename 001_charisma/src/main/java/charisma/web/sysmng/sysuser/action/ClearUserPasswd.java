/*
 * Clears the password of the user named by the sysUserID request parameter, then reports success
 * in the action message. The target comes from the request, not the session, so it can be an
 * account other than the current user's.
 */
package charisma.web.sysmng.sysuser.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysuser.model.SysUserManager;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 清除用户密码
 */
public class ClearUserPasswd extends AbstractAction {

    /**
     * 重载父类的方法，完成实际处理
     * 
     * @param request
     * @param response
     * @param session
     * @exception charisma.sys.exception.CharismaException
     * @return charisma.web.mvc.ActionResult
     */
    public ActionResult perform(HttpServletRequest request,
            HttpServletResponse response, AppSession session)
            throws CharismaException {
        ActionResult result = new ActionResult();

        String tmpSysUserID = RequestUtil.getParamValue(request, "sysUserID");
        // A null or empty ID stops the action with code 1 before any SysUserManager is built, so
        // clearPasswd never receives a blank ID.
        if (tmpSysUserID == null || tmpSysUserID.equals("")) {
            throw new CharismaException(1,
                    "request中必须提供sysUserID参数!");
        }

        SysUserManager tmpSysUserMng = new SysUserManager(session);
        tmpSysUserMng.clearPasswd(tmpSysUserID);

        // Set only if clearPasswd returned without throwing.
        result.setActMessage("已成功清除了所选用户的密码!");

        return result;
    }

}
