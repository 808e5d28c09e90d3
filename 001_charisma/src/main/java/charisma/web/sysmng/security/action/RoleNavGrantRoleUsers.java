/*
 * Grants one role in one subsystem to a batch of users chosen on the role navigation page. The
 * subsystem and role come from cnd_subsys and cnd_roleid, and the users from the col_userid
 * values. All of them are passed together to SecurityResManager.roleNavGrantRoles.
 */
package charisma.web.sysmng.security.action;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.security.model.SecurityResManager;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 批量分配角色某子系统的授权
 */
public class RoleNavGrantRoleUsers  extends AbstractAction{
    public RoleNavGrantRoleUsers() {
    }

    public ActionResult perform(HttpServletRequest request,
                                HttpServletResponse response, AppSession appSession) throws CharismaException {
		ActionResult result = new ActionResult();

        String sSubSys=RequestUtil.getParamValue(request,"cnd_subsys");
        String sRoleID=RequestUtil.getParamValue(request,"cnd_roleid");

        // Both parameters must be present and non-empty. The role ID must also be an integer for
        // parseInt below.
        if(sSubSys==null || sSubSys.length()==0
                || sRoleID==null || sRoleID.length()==0 ){
            throw new CharismaException(7,"角色导航授权时,request中必须提供参数cnd_subsys,cnd_roleid!");
        }

        int iRoleID=Integer.parseInt(sRoleID);

        String[] sUserIDs= RequestUtil.getParamValues(request,"col_userid");
        // An empty user selection is reported with code 2, distinct from code 7 for missing
        // conditions.
        if(sUserIDs==null || sUserIDs.length==0)
            throw new CharismaException(2,"您没有选择要授权的用户！");

        SecurityResManager secProxy=new SecurityResManager(appSession);
        secProxy.roleNavGrantRoles(sSubSys,iRoleID,sUserIDs);
        result.setActMessage("已成功授权！");

		return result;
    }
}
