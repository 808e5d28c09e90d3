/*
 * Reads and maintains subsystem records (ST_SUBSYS) and per-user subsystem grants (ST_USERSUBSYS)
 * in the sysmng database. getUserSubSyses gives a super administrator every subsystem code through
 * getAllSubSyses, and gives other users only the codes granted for the requested operation type.
 */
package charisma.sysmng.sysres.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.security.tblbean.ST_USERSUBSYS;
import charisma.sysmng.sysres.tblbean.ST_SUBSYS;

import java.util.List;

public class SubSysResManager extends BusiBase
{
	public SubSysResManager(){ super(); }

	public SubSysResManager(AppSession appSession)
	{ super(appSession); }

	public int deleteUserSubSyses(String userID) throws CharismaException
	//删除用户子系统授权信息
	{
		ST_USERSUBSYS userSubSys = new ST_USERSUBSYS();
		userSubSys.USERID = userID;
		// Removes every grant row whose USERID matches, whatever its subsystem or operation type,
		// and returns the count from delete.
		return newDBOpUtil("sysmng").delete(userSubSys,"USERID");
	}

	public List getAllSubSysObjs(boolean bIsIncludeSys) throws CharismaException
	//取所有子系统对象列表
	{
		ST_SUBSYS subSys = new ST_SUBSYS();
		SQLObj sqlObj = new SQLObj(subSys);
		// When bIsIncludeSys is false, the sysmng and console rows are filtered out with two
		// AND-joined IS NOT conditions.
		if(!bIsIncludeSys)
		{
			sqlObj.addWhereProp("SUBSYS","IS NOT","AND","sysmng");
			sqlObj.addWhereProp("SUBSYS","IS NOT","AND","console");
		}
		DBMng dbMng = new DBMng(getAppSession());
		try
		{
			// Connects with the inherited tranEnv and disconnects in the finally block after the
			// select.
			dbMng.connect(tranEnv,"sysmng");
			return dbMng.select(sqlObj);
		}
		finally{ dbMng.disConnect(); }
	}

	public String[] getAllSubSyses() throws CharismaException
	//取所有子系统编码
	{
		// Passes true, so the sysmng and console codes are included.
		List subSysList = getAllSubSysObjs(true);
		String[] subSyses = new String[subSysList.size()];
		for(int i = 0;i < subSyses.length;i++)
		{
			subSyses[i] = ((ST_SUBSYS)subSysList.get(i)).SUBSYS;
		}
		return subSyses;
	}
	
	public String getAppendColInfoSubSys(String subSys) throws CharismaException
	//取指定子系统等价的加取字段相关信息的子系统
	{
		ST_SUBSYS subSysObj = getSubSysObj(subSys);
		// Falls back to the given code when the row is missing or COLINFOSUBSYS is null or blank.
		// For example, a subsystem with an empty COLINFOSUBSYS maps to itself.
		if(subSysObj == null || subSysObj.COLINFOSUBSYS == null
			 || subSysObj.COLINFOSUBSYS.trim().length() == 0) return subSys;
		return subSysObj.COLINFOSUBSYS;
	}

	public ST_SUBSYS getSubSysObj(String subSys) throws CharismaException
	//获取指定子系统对象
	{
		if(subSys == null)
			throw new CharismaException(5,"参数subSys不能为空!");
		ST_SUBSYS obj = new ST_SUBSYS();
		obj.SUBSYS = subSys;
		return (ST_SUBSYS)newDBOpUtil("sysmng").selectOne(obj);
	}

	public String[] getUserSubSyses(String userID,int opType)
		throws CharismaException
	//取用户的子系统列表
	{
		if(SysAppUtil.isSuperAdmin(userID,getAppSession()))
		{
			//超级管理员拥有所有应用子系统授权
			return getAllSubSyses();
		}
		ST_USERSUBSYS subSys = new ST_USERSUBSYS();
		subSys.USERID = userID;
		subSys.OPTYPE = new Integer(opType);
		// Matches on both USERID and OPTYPE, so grants for other operation types are not returned.
		List subSysList = newDBOpUtil("sysmng").select(subSys,"USERID,OPTYPE");
		String[] subSyses = new String[subSysList.size()];
		for(int i = 0;i < subSyses.length;i++)
		{
			subSyses[i] = ((ST_USERSUBSYS)subSysList.get(i)).SUBSYS;
		}
		return subSyses;
	}
}
