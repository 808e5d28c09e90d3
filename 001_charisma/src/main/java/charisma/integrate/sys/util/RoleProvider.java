/*
 * Reads roles through SecurityResManager and converts each ST_ROLE table bean into a Role. Every
 * method creates a fresh SecurityResManager bound to the session chosen at construction, so
 * nothing is cached and each call goes back to the manager. The session is either the given
 * AppSession, a new one for a given user id, or a new AppSession("0").
 */
package charisma.integrate.sys.util;

import charisma.integrate.sys.data.Role;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.security.model.SecurityResManager;
import charisma.sysmng.security.tblbean.ST_ROLE;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: 角色信息提供类</p>
 * <p>Description: 角色信息提供类</p>
 */

public class RoleProvider
{
    /**
     * Set once by whichever constructor runs and shared by every lookup; no setter replaces it
     * afterwards.
     */
    private AppSession session = null;

    public RoleProvider()
    {
        session = new AppSession("0");
    }
    
    public RoleProvider(String userID)
    {
        session = new AppSession(userID);
    }
    
    public RoleProvider(AppSession session)
    {
        this.session = session;
    }

    /**
     * Returns null rather than throwing when the manager finds no role for the subsystem and id
     * pair. Otherwise it copies the row field by field into a new Role, unboxing ROLEID with
     * intValue().
     */
    public Role getRole(String subSys, int roleID) throws CharismaException
    {
        SecurityResManager sysmgrMgr = new SecurityResManager(session);        
        ST_ROLE stRole = sysmgrMgr.getRole(subSys, roleID);
        if (stRole == null)
        {
            return null;
        }
        else
        {
            Role role = new Role(stRole.SUBSYS, stRole.ROLEID.intValue(),
                                 stRole.ROLEDESC);
            return role;
        }
    }

    /**
     * Copies every role the manager returns for subSys, keeping the manager's order, into a list
     * presized to match. The true flag is forwarded unchanged, and an empty manager result gives
     * an empty list.
     */
    public List getRoles(String subSys) throws CharismaException
    {
        List roleList = null;
        SecurityResManager sysmgrMgr = new SecurityResManager(session);        
        List stRoleList = sysmgrMgr.getRoles(subSys, true);
        roleList = new ArrayList(stRoleList.size());
        for (int i = 0, len = stRoleList.size(); i < len; i++)
        {
            ST_ROLE stRole = (ST_ROLE) stRoleList.get(i);
            roleList.add(new Role(stRole.SUBSYS, stRole.ROLEID.intValue(),
                                  stRole.ROLEDESC));
        }
        return roleList;
    }

    /**
     * Runs the same conversion loop as getRoles(String), applied to the list from the manager's
     * getRoles(true) overload.
     */
    public List getRoles() throws CharismaException
    {
        List roleList = null;
        SecurityResManager sysmgrMgr = new SecurityResManager(session);        
        List stRoleList = sysmgrMgr.getRoles(true);
        roleList = new ArrayList(stRoleList.size());
        for (int i = 0, len = stRoleList.size(); i < len; i++)
        {
            ST_ROLE stRole = (ST_ROLE) stRoleList.get(i);
            roleList.add(new Role(stRole.SUBSYS, stRole.ROLEID.intValue(),
                                  stRole.ROLEDESC));
        }
        return roleList;
    }
}
