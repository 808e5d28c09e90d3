/*
 * Validates a login in three checks: it looks the user up by ID, rejects unknown or inactive users
 * with an exception, and otherwise compares the given password with the stored one. The IP
 * argument is accepted but never read.
 */
package com.brataro.zbds.sys;

import charisma.integrate.sys.AbstractSysUserProvider;
import charisma.sys.common.CompareHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysuser.model.SysUserManager;
import charisma.sysmng.sysuser.tblbean.ST_SYSUSER;

/**
 * 子系统提供的用户有效性验证方法的默认实现<br>
 * 
 */
public class SysUserProviderImpl extends AbstractSysUserProvider {

    /*
     * (non-Javadoc)
     * 
     * @see charisma.integrate.sys.AbstractSysUserProvider#isValidUser(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    public boolean isValidUser(String userID, String passWd, String ipDress) throws CharismaException {
    	
        SysUserManager sysUserManager = new SysUserManager();
        ST_SYSUSER sysUser = sysUserManager.getSysUser(userID);
        // A missing user and an inactive user both raise error code 4 instead of returning false,
        // which keeps them apart from a wrong password.
        if (sysUser == null) {
            throw new CharismaException(4, new StringBuffer(
                    "不存在用户标识为").append(userID).append("的用户信息！").toString());
        }
        
        // Only status 1 counts as active.
        if (sysUser.USERSTAT.intValue() != 1) {
            throw new CharismaException(4, new StringBuffer(
            "用户标识为").append(userID).append("的用户已失效！").toString());        
        }
        
        // A password mismatch returns false rather than throwing.
        if (CompareHelper.isEquals(passWd, sysUser.PASSWD, true)) {
        	return true;
        } else {
            return false;
        }
    }

}
