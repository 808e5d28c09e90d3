/*
 * Checks whether the current session user may view a report. A report with status 1 or 2, or one
 * the user lacks permission for, is refused with CharismaException code 2. Frame preview is the
 * exception: it stays open to users with super report management permission, console permission
 * 18, or authorship of the report. validateRepPermission returns true only when preview is allowed
 * through authorship, and false in every other allowed case.
 */
package charisma.web.report.util;

import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;

public class RepSecurityHelper
{
	private RepSecurityHelper()
	{
	}

	/*
	 *是否有框架报表预览权限
	 */
	private static boolean hasFramePreviewPermissionById(String subsys, int repId, AppSession session) throws CharismaException
	{
		
		ST_REPORT repRes = new ReportResManager(session).getReport(subsys, repId);
		return hasFramePreviewPermission(repRes, session);
	}
	
	
	/**
	 *是否有框架报表预览权限
	 * @param repIDo
	 * @param session
	 * @return
	 */
	public static boolean hasFramePreviewPermission(ST_REPORT repIDo,  AppSession session) throws CharismaException
	{
		// Super report management permission is checked first; failing that, the report's CREATOR
		// must equal the current user ID.
		String curUserID = session.getCurUserID();
		SecurityProxy proxy = new SecurityProxy(session);
		
		//拥有超级报表权限的人员可以进行框架化预览而不管状态如何
		if (proxy.hasSuperRepMngPermission(curUserID))
			return true;
		//如果报表的创建人是自己,则也可以进行框架预览(即使当前状态不为发布状态)
		else if (repIDo.CREATOR.equals(curUserID))
			return true;			
		else
			return false;
	}	

	/**
	 * @Description: 验证当前用户对报表的权限，如果没有权限，则抛出异常。
	 * @param repIDo 报表信息。
	 * @param isFrameView 是否框架化预览。
	 */
	public static boolean validateRepPermission(ST_REPORT repIDo, boolean isFrameView, AppSession session)
		throws CharismaException
	{
		boolean forbidFramePre = false;
		SecurityProxy proxy = new SecurityProxy(session);
		String curUserID = session.getCurUserID();
		
		//检查当前报表是否发布
		int repStatus = repIDo.REPSTATUS;
		boolean hasPermission = proxy.hasRepPermission(curUserID, repIDo);
		// Statuses 1 and 2 are treated like missing permission: both lead either to the
		// frame-preview exceptions or to an error.
		if ((repStatus==1)
			|| (repStatus==2)
			|| (!hasPermission))
		{
			// Super or console-18 users get false, the same result as an unrestricted view, while
			// a creator-only preview returns true, so callers can tell the two apart.
			if(isFrameView && (proxy.hasSuperRepMngPermission(curUserID) || proxy.hasPermission(curUserID, "console", 18)))
				forbidFramePre = false;//拥有超级报表权限信息的人员可以进行框架化预览而不管状态如何
			else if (isFrameView && hasFramePreviewPermission(repIDo, session))
			{
				forbidFramePre = true;//如果报表的创建人是自己,则也可以进行框架预览(即使当前状态不为发布状态)
			}
			else if (!hasPermission)//没有权限
			{
				Integer permissionID = repIDo.PERMISSIONID;
				throw new CharismaException(2, "您没有权限访问该报表(对应权限"+repIDo.SUBSYS+"."+permissionID+")，请与系统管理员联系！");
			}
			else {
				throw new CharismaException(2, "该报表当前状态，非发布状态，不允许查看!");
			}
		}
		else
			return false;
		return forbidFramePre;
	}

	
	public static boolean validateRepPermission(String subsys, int repId, boolean isFrameView, AppSession session)
	throws CharismaException
	{
		ST_REPORT repIDo = new ReportResManager(session).getReport(subsys, repId);
		return validateRepPermission(repIDo, isFrameView, session);
	}	
}
