/*
 * Handles the change-password form. It checks that the two new-password entries match, then asks
 * SysUserManager to change the current user's password from the old value to the new one. The
 * parameter names oldPasswd, newPasswd and newPasswd2 are those of the tags built by
 * InitUpdPasswd.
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
 * 处理“修改用户密码”画面的提交
 */
public class UpdUserPasswd extends AbstractAction {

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

        String tmpOldPasswd = RequestUtil.getParamValue(request, "oldPasswd");
        String tmpNewPasswd = RequestUtil.getParamValue(request, "newPasswd");
        String tmpNewPasswd2 = RequestUtil.getParamValue(request, "newPasswd2");

        // The match check runs before any manager is created. A mismatch throws code 4 and
        // updatePasswd is never called, so nothing is changed.
        if (!tmpNewPasswd.equals(tmpNewPasswd2)) {
            throw new CharismaException(4,
                    "您两次输入的密码不相同，请重新设定!");
        }

        SysUserManager tmpSysUserMng = new SysUserManager(session);
        // The user ID comes from the session, not the request, so only the signed-in user's own
        // password is changed.
        tmpSysUserMng.updatePasswd(session.getCurUserID(), tmpOldPasswd,
                tmpNewPasswd);

        result.setActMessage("已成功地修改了密码!");

        return result;
    }

}
