/*
 * Contract for looking up one user by id and for checking an id, password and region together.
 */
package charisma.integrate.sys;

import charisma.integrate.sys.data.SysUser;

/**
 * 系统用户提供程序
 */
public interface SysUserProvider
{
    SysUser getSysUser(String userID) throws Exception;
    
    boolean isValidUser(String userID, String passwd, String region) throws Exception;
}
