/*
 * Fetches one upload resource record (ST_UPLOADRES) from the sysmng database by subsystem and
 * upload ID.
 */
package charisma.sysmng.sysres.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_UPLOADRES;

public class UploadResManager extends BusiBase
{
	public UploadResManager()
	{ super(); }

	public UploadResManager(AppSession appSession)
	{ super(appSession); }
	
	public ST_UPLOADRES getUploadRes(String subSys,String uploadID)
		throws CharismaException
	//获取上传资源对象
	{
		ST_UPLOADRES obj = new ST_UPLOADRES();
		obj.SUBSYS = subSys;
		obj.UPLOADID = uploadID;
		return (ST_UPLOADRES)newDBOpUtil("sysmng").selectOne(obj);
	}
}
