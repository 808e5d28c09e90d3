/*
 * Looks up system resources in the sysmng database: the URL resources of one subsystem, and a
 * single user-defined expression function found by subsystem and name.
 */
package charisma.sysmng.sysres.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_URLRES;
import charisma.sysmng.sysres.tblbean.ST_USEREXPFUNC;

import java.util.List;

public class SysResManager extends BusiBase
//系统资源管理器
{
	public SysResManager()
	{ super(); }

	public SysResManager(AppSession appSession)
	{ super(appSession); }

	public List getURLResList(String subSys) throws CharismaException
	//取URL资源列表
	{
		ST_URLRES urlRes = new ST_URLRES();
		urlRes.SUBSYS = subSys;
		// Filters on SUBSYS alone, so every URL resource row of that subsystem is returned.
		return newDBOpUtil("sysmng").select(urlRes,"SUBSYS");
	}
	
	public ST_USEREXPFUNC getUserFunc(String subSys,String funcName)
		throws CharismaException
	//取用户表达式函数
	{
		ST_USEREXPFUNC expFunc = new ST_USEREXPFUNC();
		expFunc.SUBSYS = subSys;
		expFunc.FUNCNAME = funcName;
		return (ST_USEREXPFUNC)newDBOpUtil("sysmng").selectOne(expFunc);
	}
}
