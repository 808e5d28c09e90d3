/*
 * Resolves RepInfo objects for a report and its subreports. getRepInfo builds the top report's
 * info on each call in preview mode; otherwise it keeps one instance in the HTTP session.
 * getSubRepInfo builds or reuses subreport infos kept in the parent's subRepInfoMap and links each
 * one back to its parent. getLinkRepInfo walks a dotted link path through super, this and
 * subreport resource codes, reusing those caches.
 */
package charisma.web.report.util;

import charisma.ReportInfoBuilder;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.ST_SUBREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.sys.SessionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * <p>Title: RepInfoProvider</p>
 * <p>Description: 解析扩展属性或者link类型资源属性</p>
 */
public class RepInfoProvider
{

	private HttpServletRequest request = null;
	private AppSession session = null;
	//////////////////////////////////////////////////	
	private static final SessionListener sessionListener = new SessionListener();

	//////////////////////////////////////////////////	

	public RepInfoProvider(HttpServletRequest request, AppSession appSession)
	{
		this.request = request;
		this.session = appSession;
	}

	
	/**
	 * @Description: 根据限制的link返回相应的repInfo
	 * @param  repInfo 当前RepInfo
	 * @param  linkStr 指定资源的link字符串。如：this.resources[RES_ORACLE_SINGLE_GROUP_1].subRep.resources[RES_TSEL]
	 */
	public RepInfo getLinkRepInfo(RepInfo repInfo, String linkStr)
	throws CharismaException
	{	
		// Quoted text and bracket contents are moved into quotedParts first, so dots inside them
		// do not split the path below.
		ArrayList quotedParts = new ArrayList();
		//将引号引起的字符串提到集合中，用起别名代替，以防对这个字符串进行下面的处理
		linkStr = ExpressHelper.filterQuotedStr(linkStr, quotedParts, true);
		//过滤中括号里的字符串
		linkStr = ExpressHelper.filterBracket(linkStr, quotedParts, 2);

		String[] propertyArr = StringHelper.splitStrToArr(linkStr, ".", true, true);
		RepInfo rInfo = repInfo;

		for(int i = 0; i < propertyArr.length; i++)
		{
			String property = propertyArr[i];
			
			//获得属性字符串中[的位置
			int posLeftBracket = property.indexOf("[");
			
			//如果有[，说明此属性可能为数组，固有必要取得[之前的字符串
			if (posLeftBracket != -1)
				property = property.substring(0, posLeftBracket).trim();;
			
			
			// super moves to the parent info and this stays in place. Any other name is looked up
			// as a subreport resource code, which throws CharismaException code 7 if the code is
			// absent.
			if (property.equals("super"))
				rInfo = rInfo.getSuperRepInfo();
			else if (property.equals("this"))
			{
				;
			}
			else
				rInfo = getSubRepInfo(rInfo, property);
		}

		return rInfo;
	}



	/**
	 * @Description: 取得报表信息，非预览时缓存在会话中
	 * @param  subsys 子系统
	 * @param  repid 报表ID
	 */
	public RepInfo getRepInfo(String subsys, int repid)
		throws CharismaException
	{
		if (ReportUtil.isPreview(request))
			return new ReportInfoBuilder(session).buildRepInfo(subsys, repid);
		
		HttpSession httpSession = this.request.getSession(true);
		RepInfo rInfo = null;
		try
		{
			// The cast sits inside the try, so an attribute of the wrong type is treated as no
			// cache.
			rInfo = (RepInfo)httpSession.getAttribute("sysmngRepInfo");
		}
		catch(Exception e)
		{
			rInfo = null;
		}

		// The cached info is reused only when both the subsystem and the report ID match. There is
		// one slot per session, so opening another report replaces it.
		if(rInfo == null
		   || !rInfo.getReport().SUBSYS.equals(subsys)
		   || rInfo.getReport().REPID.intValue() != repid)
		{
			rInfo = new ReportInfoBuilder(session).buildRepInfo(subsys, repid);
			// The session cache is written only while the listener's count is below 100; otherwise
			// the built info is returned without caching. The shared listener is stored as a
			// session attribute together with the info.
			if(sessionListener.getCount() < 100)
			{
				httpSession.setAttribute("repInfoListener", sessionListener);
				httpSession.setAttribute("sysmngRepInfo", rInfo);
			}
		}

		return rInfo;
	}


	/**
	 * @Description: 取得子资源
	 * @param  subrepRescode 子报表的资源标识（注意：这里是子报表所在父报表的资源标识）
	 */
	public RepInfo getSubRepInfo(RepInfo superRepInfo, String subrepRescode)
		throws CharismaException
	{
		Map subRepMap = superRepInfo.getSubRepMap();
		ST_SUBREP SUBREP = (ST_SUBREP)subRepMap.get(subrepRescode);
		if(SUBREP == null)
			throw new CharismaException(7, "在报表" + superRepInfo.getReport().SUBSYS + "." + superRepInfo.getReport().REPID + "中没有资源标识为" + subrepRescode + "的子报表!");

		return getSubRepInfo(superRepInfo, SUBREP.SRSUBSYS, SUBREP.SRREPID.intValue());
	}

	
	public RepInfo getSubRepInfo(RepInfo superRepInfo, String subsys, int subRepId)
		throws CharismaException
	{
		Map subRepInfoMap = superRepInfo.getSubRepInfoMap();
		RepInfo subRepInfo = null;
		if(subRepInfoMap != null)
		{
			// Sub-infos are keyed as subsys.repid, for example SYS.12, so repeated lookups return
			// the same instance.
			subRepInfo = (RepInfo)subRepInfoMap.get(subsys + "." + subRepId);
			if(subRepInfo != null)
				return subRepInfo;
		}
		else
		{
			subRepInfoMap = new HashMap();
			superRepInfo.setSubRepInfoMap(subRepInfoMap);
		}

		ST_REPORT superRep = superRepInfo.getReport();
		// A subreport entry that points at the parent report maps to the parent instance itself
		// and gets no super link, which avoids a self-reference.
		if(superRep.SUBSYS.equals(subsys) && superRep.REPID.intValue() == subRepId)
			subRepInfo = superRepInfo;
		else
			subRepInfo = new ReportInfoBuilder(session).buildRepInfo(subsys, subRepId);
		subRepInfoMap.put(subsys + "." + subRepId, subRepInfo);
		if(subRepInfo != superRepInfo)
			subRepInfo.setSuperRepInfo(superRepInfo);

		return subRepInfo;
	}


	public RepInfo getSuperRepInfo(RepInfo subRepInfo)
		throws CharismaException
	{
		return subRepInfo.getSuperRepInfo();
	}

	
}
