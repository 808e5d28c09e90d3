/*
 * Implements SysUserProvider by delegating to a fresh SysUserManager on every call, each given an
 * AppSession built from "-1" before it is queried. getSysUser copies four fields of the looked-up
 * ST_SYSUSER into a new SysUser, and isValidUser returns the manager's answer unchanged. No state
 * is kept between calls.
 */
package charisma.integrate.sys;

import charisma.integrate.sys.data.SysUser;
import charisma.sys.bean.AppSession;
import charisma.sysmng.sysuser.model.SysUserManager;
import charisma.sysmng.sysuser.tblbean.ST_SYSUSER;

/**
 * 使用charisma系统管理子系统提供的类实现的系统用户提供程序
 */
public class AbstractSysUserProvider implements SysUserProvider
{
    public SysUser getSysUser(String userID) throws Exception
    {
        SysUserManager userManager = new SysUserManager();
        userManager.setAppSession(new AppSession("-1"));
        ST_SYSUSER stUser = userManager.getSysUser(userID);
        if (stUser == null)
        {
            // A missing user yields null, not an exception.
            return null;
        }
        
        // Only region, department, user id and user name are copied.
        SysUser user = new SysUser();
        user.setRegion(stUser.REGION);
        user.setDept(stUser.DEPT);
        user.setUserID(stUser.USERID);
        user.setUserName(stUser.USERNAME);
        return user;
    }
    
    public boolean isValidUser(String userID, String passwd, String region) throws Exception
    {
        SysUserManager userManager = new SysUserManager();
        userManager.setAppSession(new AppSession("-1"));
        return userManager.isValidUser(userID, passwd, region);
    }
}
