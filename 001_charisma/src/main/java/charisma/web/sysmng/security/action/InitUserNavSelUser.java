/*
 * Redirects to report 28 of the sysmng subsystem for picking users, after loading the current
 * user's ST_SYSUSER record through UserProxy. The user's GRADE decides whether hideCndIDs=region
 * is added to the URL. Grades 1 and 2 keep the region condition visible.
 */
package charisma.web.sysmng.security.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.UserProxy;
import charisma.sysmng.sysuser.tblbean.ST_SYSUSER;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.JspUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InitUserNavSelUser extends AbstractAction {
    public InitUserNavSelUser() {
    }

    public ActionResult perform(HttpServletRequest request,
                                HttpServletResponse response,
                                AppSession appSession) throws CharismaException {
        ActionResult result = new ActionResult();

        String urlPath = JspUtil.getContextRoot();
        urlPath += "/sysmng.report.do?subSys=sysmng&repID=28";

        UserProxy sysUserProxy = new UserProxy(appSession);
        ST_SYSUSER bhUser = sysUserProxy.getSysUser(appSession.getCurUserID());

        // A missing user record stops the action with error code 10 and the user ID in the
        // message, instead of redirecting without the grade check.
        if (bhUser == null) {
            throw new CharismaException(10,
                                        "没有找到标识为" +
                                        appSession.getCurUserID() +
                                        "的系统用户信息！");
        }

        if (bhUser.GRADE != 1 && bhUser.GRADE != 2) { //非1、2级用户隐藏地区条件
            urlPath += "&hideCndIDs=region";
        }

        result.setRedirect(true);
        result.setUrlPath(urlPath);

        return result;
    }

}
