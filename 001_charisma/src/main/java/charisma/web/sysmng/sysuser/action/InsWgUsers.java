package charisma.web.sysmng.sysuser.action;

import charisma.lIlllllIIllIIlII;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 加入新的工作组用户
 */
public class InsWgUsers extends AbstractAction {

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

        String wgIDStr = RequestUtil.getParamValue(request, "cnd_wgid");
        if (wgIDStr == null || wgIDStr.length() == 0) {
            throw new CharismaException(7,
                    "表单中必须含有参数cnd_wgid!");
        }
        // cnd_wgid must be a decimal integer. Non-numeric input makes parseInt throw
        // NumberFormatException rather than CharismaException.
        int wgID = Integer.parseInt(wgIDStr);

        String[] userIDs = RequestUtil.getParamValues(request, "col_seluserid");
        // At least one selected user is required, so the users are added only from a non-empty
        // array.
        if (userIDs == null || userIDs.length == 0) {
            throw new CharismaException(2,
                    "您没有设定要添加的用户！");
        }

        lIlllllIIllIIlII tmpMgr = new lIlllllIIllIIlII(session);
        tmpMgr._$1(wgID, userIDs);

        ActionResult result = new ActionResult();
        // The success message is set only after the users are added without an exception.
        result.setActMessage("保存成功！");
        return result;
    }

}
