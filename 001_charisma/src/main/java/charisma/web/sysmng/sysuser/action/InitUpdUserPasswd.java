/*
 * Opens the change-password screen by redirecting to the generic update action. The query names
 * the sysmng subsystem, the updUserPasswd update, and the current user's ID.
 */
package charisma.web.sysmng.sysuser.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 初始画面为修改用户当前密码的画面
 */
public class InitUpdUserPasswd extends AbstractAction {

    /**
     * 实际处理
     * 
     * @param request
     *            当前的请求
     * @param response
     *            当前的响应
     * @param session
     *            控制层会话键BEAN
     * @exception charisma.sys.exception.CharismaException
     *                从下属层传播出来的异常
     * @return charisma.web.mvc.ActionResult 处理结果的BEAN
     */
    public ActionResult perform(HttpServletRequest request,
            HttpServletResponse response, AppSession session)
            throws CharismaException {

        ActionResult result = new ActionResult();
        StringBuffer urlPathBuf = new StringBuffer(String.valueOf(JspUtil.getContextRoot()))
                .append("/sysmng.initUpdate.do?");
        urlPathBuf.append("subSys=sysmng").append("&");
        urlPathBuf.append("updateID=updUserPasswd").append("&");
        // The ID comes from the session, so the form always opens for the signed-in user. For
        // example, root "/app" and user "u1" give
        // "/app/sysmng.initUpdate.do?subSys=sysmng&updateID=updUserPasswd&col_USERID=u1".
        urlPathBuf.append("col_USERID=").append(session.getCurUserID());
        result.setUrlPath(urlPathBuf.toString());
        result.setRedirect(true);

        return result;
    }

}
