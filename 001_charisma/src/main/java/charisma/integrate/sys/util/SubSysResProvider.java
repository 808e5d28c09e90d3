/*
 * Lists subsystems by asking SubSysResManager for all subsystem rows and copying each ST_SUBSYS
 * into a SubSysRes. The session is fixed at construction: it is passed in, made for a user id, or
 * made as AppSession("0"). A new manager is created on each call.
 */
package charisma.integrate.sys.util;

import charisma.integrate.sys.data.SubSysRes;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.SubSysResManager;
import charisma.sysmng.sysres.tblbean.ST_SUBSYS;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: 子系统信息提供类</p>
 * <p>Description: 子系统提供类</p>
 */

public class SubSysResProvider
{
    private AppSession session = null;

    public SubSysResProvider()
    {
        session = new AppSession("0");
    }
    
    public SubSysResProvider(String userID)
    {
        session = new AppSession(userID);
    }

    public SubSysResProvider(AppSession session)
    {
        this.session = session;
    }
    
    /**
     * Builds a new list on each call in the manager's order, passing false to getAllSubSysObjs as
     * given. When the manager returns an empty list, the result is an empty list rather than null.
     */
    public List getSubSysResList() throws CharismaException
    {
        List subSysResList = null;
        SubSysResManager subsysMgr = new SubSysResManager(session);
        List stSubSysList = subsysMgr.getAllSubSysObjs(false);
        subSysResList = new ArrayList();        
        for (int i = 0, len = stSubSysList.size(); i < len; i ++)
        {
            ST_SUBSYS stSubSys = (ST_SUBSYS) stSubSysList.get(i);
            SubSysRes subSysRes = new SubSysRes(stSubSys.SUBSYS, stSubSys.SYSDESC);
            subSysResList.add(subSysRes);
        }
        return subSysResList;
    }
}
