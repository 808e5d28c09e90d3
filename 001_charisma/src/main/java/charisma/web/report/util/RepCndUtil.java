/*
 * Reads report query conditions from an HTTP request, where each value arrives as a parameter
 * named cnd_ followed by the condition ID. getReqSelCndIDArr picks the selected condition IDs,
 * either from the cnd_ parameter names or from the selCndID/selCndIDs parameters.
 * getReqCndValueList then reads the values for those IDs in the same order. handleRepCndRem saves
 * the IDs and values for the current user, or deletes the saved set. isSameCnds compares a
 * request's IDs and values with a remembered set, position by position.
 */
package charisma.web.report.util;

import charisma.ReportCndBusi;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.CompareHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: RepCndUtil</p>
 * <p>Description: 报表条件辅助处理</p>
 */
public final class RepCndUtil
{
	private RepCndUtil()
	{
	}

	/**
	 * @Description: 取得HTTP请求里的条件参数，直接取的是cnd_${cndid}
	 * @param  request
	 */
	private static String[] getCndParamNames(HttpServletRequest request)
	throws CharismaException
	{
		String cndParamNameHeader = "cnd_";//条件查询页设置的查询数值时的参数名前缀。（cnd_前缀用于从其它不是条件查询页面提交的请求参数或手动输入的查询条件区分出来）
		Enumeration names = RequestUtil.getParamNames(request);//取得所有请求参数名
		String name;
		List cndIDList = new ArrayList();
		while(names.hasMoreElements())
		{
			name = String.valueOf(names.nextElement());//取得请求参数名
			if(!name.startsWith(cndParamNameHeader))
				continue;
			
			
			String cndValue=RequestUtil.getParamValue(request, name);
			String cndID = name.substring(cndParamNameHeader.length());
			
			// Blank values are skipped, so in this mode a condition counts as selected only when a
			// non-blank value was submitted. Duplicates are dropped and the first-seen order is
			// kept.
			if(cndValue!=null&&cndValue.trim().length()>0&&!cndIDList.contains(cndID))//判断如果集合中没有此条件ID，则添加到集合中，以保证此条件ID的条件值只被查询一次
				cndIDList.add(cndID);
		}
		String[] strarr=ListHelper.list2StrArr(cndIDList);;//将列表中的所有项转换为字符串数组并返回
		return strarr;
	}


	/**
	 * @Description: 根据请求中传入的条件ID数组获取所有的条件值列表
	 */
	public static List getReqCndValueList(HttpServletRequest request, String[] cndIDArr)
	throws CharismaException
	{
		if(cndIDArr==null)
			return new ArrayList(0);
		
		List mgr=new ArrayList(cndIDArr.length);
		String cndParamNameHeader = "cnd_";//条件查询页设置的查询数值时的参数名前缀。（cnd_前缀用于从其它不是条件查询页面提交的请求参数或手动输入的查询条件区分出来）
		for(int i=0;i<cndIDArr.length;i++)
		{
			
			// There is one entry per ID at the same index, so callers can pair IDs and values by
			// position.
			String cndValue=RequestUtil.getParamValue(request, cndParamNameHeader + cndIDArr[i]);
			mgr.add(cndValue);
		}
		return mgr; 
	}

	/**
	 * @Description: 根据从请求中取得的条件ID字符串数组。对数组中的条件ID也有可能有重复的情况。
	 */
	public static String[] getReqSelCndIDArr(HttpServletRequest request)
	throws CharismaException
	{
		String isSelCndID=RequestUtil.getParamValue(request, "isSelCndID");
		// isSelCndID=0 takes the IDs from the cnd_ parameter names; any other value, or no value,
		// uses selCndID and selCndIDs.
		if(isSelCndID!=null && isSelCndID.equals("0"))
			return getCndParamNames(request);//直接取的是cnd_${cndid}

		String[] tmpCndIDArr = RequestUtil.getParamValues(request, "selCndID");
		if(tmpCndIDArr == null)
			tmpCndIDArr = new String[0];
		String[] tmpCndIDStrArr = RequestUtil.getParamValues(request, "selCndIDs");
		// Without selCndIDs, the selCndID values are returned as given, duplicates included;
		// duplicates are removed only when selCndIDs is present.
		if(tmpCndIDStrArr == null)
			return tmpCndIDArr;

		List tmpCndIDList = new ArrayList();
		int i;
		for(i = 0; i < tmpCndIDArr.length; i ++)
			if(!tmpCndIDList.contains(tmpCndIDArr[i]))
				tmpCndIDList.add(tmpCndIDArr[i]);
		List conditionIDList;
		for(i = 0; i < tmpCndIDStrArr.length; i ++)
		{
			if(tmpCndIDStrArr[i].trim().length() == 0)
				continue;
			conditionIDList = null;
			// Each selCndIDs entry is split on commas if it contains one, otherwise on '|'. For
			// example, "a|b,c" splits on commas into "a|b" and "c".
			if(tmpCndIDStrArr[i].indexOf(",") != -1)
				conditionIDList = StringHelper.splitStr(tmpCndIDStrArr[i], ",", true, true);
			else
				conditionIDList = StringHelper.splitStr(tmpCndIDStrArr[i], "|", true, true);
			int conditionIDCnt = conditionIDList.size();
			for(int j = 0; j < conditionIDCnt; j ++)
				if(!tmpCndIDList.contains(conditionIDList.get(j)))
					tmpCndIDList.add(conditionIDList.get(j));
		}

		return ListHelper.list2StrArr(tmpCndIDList);
	}
	
	
	/**
	 * 如果条件保存选项为保存，则保存条件，如果条件保存选项为不保存，则删除条件
	 * @param request
	 * @param subsys
	 * @param repId
	 * @param save
	 * @param session
	 */
	public static void handleRepCndRem(HttpServletRequest request, String subsys,
		int repId, boolean save, AppSession session)
	throws CharismaException
	{
		ReportCndBusi mgr = new ReportCndBusi(session);

		if(save)
		{
			String[] cndIDArr = RepCndUtil.getReqSelCndIDArr(request);
			String cndIDs = ArrayHelper.objArr2Str(cndIDArr, ",");
			Enumeration eProNames = request.getParameterNames();
			StringBuffer cndValues = new StringBuffer();
			String paraName;
			while(eProNames.hasMoreElements())
			{
				paraName = (String)eProNames.nextElement();
				//直接取的是cnd_${cndid}
				if(paraName.startsWith("cnd_"))
				{
					// Pairs are joined as id=value with && between them, so cnd_A=1 and cnd_B=2
					// give A=1&&B=2, with each value passed through htmlFilter. The string covers
					// every cnd_ parameter, not only the selected IDs.
					if(cndValues.length() > 0)
						cndValues.append("&&");
					cndValues.append(paraName.substring("cnd_".length()))
						.append("=").append(JspUtil.htmlFilter(RequestUtil.getParamValue(request, paraName)));
				}
			}

			mgr.saveCondition(subsys, repId, cndIDs, cndValues.toString(), session.getCurUserID());
		}
		else
			mgr.deleteCondition(subsys, repId, session.getCurUserID());
	}


	/**
	 * @Description: 判断是否相同条件值
	 */
	public static boolean isSameCnds(String[] reqCndIDArr, String[] repRemCndIDArr,
		List reqCndList, List remCndList)
	{
		// IDs must match in both length and order. The values are then compared up to reqCndList's
		// size, so remCndList must be at least that long.
		if(reqCndIDArr.length != repRemCndIDArr.length)
			return false;
		int i;
		for(i = 0; i < reqCndIDArr.length; i ++)
			if(!reqCndIDArr[i].equals(repRemCndIDArr[i]))
				return false;

		int cndCnt = reqCndList.size();
		for(i = 0; i < cndCnt; i ++)
			if(!CompareHelper.isEquals(reqCndList.get(i), remCndList.get(i), true))
				return false;

		return true;
	}

}
