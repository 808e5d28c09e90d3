/*
 * Template expression functions that read and write request, session and cookie state. Each takes
 * a positional params list, and most also take the request and AppSession. The concater, counter,
 * minuser and sumer functions keep running values in request attributes under keys prefixed
 * "concater_", "counter_", "minuser_" and "sumer_". Repeated calls with the same ID therefore
 * accumulate for the life of one request. regRepRst stores a report result under "repRst_" and
 * "repRstRepInfo_" keys, and repRst reads them back, so regRepRst must run earlier in the same
 * request with the same ID.
 */
package charisma.web.exp.func;

import charisma.ReportUrl;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.common.URLHelper;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.datasource.RepResultProvider;
import charisma.web.report.util.ReportUtil;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * WEB表达式函数
 * 
 */
public class WebExpFunc {

	/**
	 * 读取当前<strong>request</strong>中的“backActURL”参数值，然后根据指定的参数值附加到后缀字符串中。
	 * 
	 * <p>
	 * param1:是否以问号开始后缀字符串，true||false
	 * </p>
	 * 
	 */
	public String backActParam(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		boolean isQ = false;
		// The flag is set only when ExpressHelper.isTrue accepts the first parameter. Otherwise
		// the suffix starts with "&".
		if (params.size() > 0 && ExpressHelper.isTrue(String.valueOf(params.get(0))))
			isQ = true;

		StringBuffer sb = new StringBuffer();

		String backActURL = RequestUtil.getParamValue(request, "backActURL");
		// The fallback applies only when backActURL is absent. An empty backActURL is kept, and it
		// produces an empty result.
		if (backActURL == null)	// 未提供backActURL时，以callerPageURL代替
			backActURL = RequestUtil.getParamValue(request, "callerPageURL");
		if (backActURL != null && backActURL.length() > 0) {
			// For example, isQ true with a non-empty backActURL yields "?backActURL=" followed by
			// the value encoded by URLHelper.urlEncode.
			sb.append(isQ ? "?" : "&").append("backActURL").append("=")
					.append(URLHelper.urlEncode(backActURL, false));			
		}
			 
		// Returns "" when neither request parameter has a non-empty value.
		return sb.toString();
	}
	
	/**
	 * 两个以上的字符串连接函数，将多个字符串在当前请求中进行连接。
	 * f.concater(concaterID, value, isNew, isReturnOld)
	 * <li>param1 连接者ID
	 * <li>param2 连接对象
	 * <li>isNew  是否创建新的连接，true||false
	 * <li>isReturnOld  是否返回原来的连接，true||false
	 * @return 若isReturnOld=true则返回原来的连接值；否则返回向连接目标对象加入新对象后的连接值
	 * 
	 */
	public String concater(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		if (params.size() < 2)
			throw new CharismaException(7
					, "函数concater必须提供参数concaterID,value!");
		
		// The prefix keeps concater state apart from counter, minuser and sumer attributes that
		// use the same ID.
		String pKey = "concater_" + String.valueOf(params.get(0));
		Object value = params.get(1);
		boolean isNew = false;
		// Only the exact string "true" sets these flags, so "TRUE" or "1" leave them false.
		if (params.size() > 2 && String.valueOf(params.get(2)).equals("true"))
			isNew = true;
		boolean isReturnOld = false;
		if (params.size() > 3 && String.valueOf(params.get(3)).equals("true"))
			isReturnOld = true;
	
		Object oldAttr = request.getAttribute(pKey);
		// Any attribute already under the key is turned into text with String.valueOf, not only a
		// String.
		String oldValue = oldAttr == null ? null : String.valueOf(oldAttr);
		// Example with ID "a": passing "x" and then "y" returns "x", then "xy". With isReturnOld,
		// the second call returns "x". When isNew is set, earlier text is dropped and the old
		// value is reported as "".
		if (oldValue == null || isNew)
			oldValue = "";
		StringBuffer sb = new StringBuffer();
		// A null value appends the text "null".
		sb.append(oldValue).append(String.valueOf(value));
		String newValue = sb.toString();
		request.setAttribute(pKey, newValue);
		
		return isReturnOld ? oldValue : newValue;
	}

	/**
	 * 返回当前应用的上下文根
	 * 
	 */
	public String contextRoot(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		return JspUtil.getContextRoot();
	}

	/**
	 * 获取指定名称的Cookie的值
	 * 
	 * @return String cookie值
	 */
	public String cookie(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		if (params.size() == 0)
			throw new CharismaException(7
					, "函数cookie必须提供参数name!");
		
		String name = String.valueOf(params.get(0));
		Cookie cookies[] = request.getCookies();
		// 请求未携带任何Cookie
		if (cookies == null)
			return null;
		// Names are compared case-sensitively with equals, and the first matching cookie wins.
		// Returns null when none matches.
		for (int i = 0; i < cookies.length; i++) {
			if (cookies[i].getName().equals(name)) {
				return cookies[i].getValue();
			}
		}
		return null;
	}

	/**
	 * 计数函数(counter)，计算某计数者的累加值。
	 * f.counter(counterID, isNew, isReturnOld)
	 * <li>param1 计数者ID:
	 * <li>param2 是否创建新的计数器，true||false
	 * <li>param3 是否返回原来的计数器值，true||false
	 * 
	 */
	public int counter(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		if (params.size() == 0)
			throw new CharismaException(7
					, "函数counter必须提供参数counterID!");
		
		// Counter state lives in the request, so every new request starts again from 0.
		String pKey = "counter_" + String.valueOf(params.get(0));
		boolean isNew = false;
		if (params.size() > 1 && String.valueOf(params.get(1)).equals("true"))
			isNew = true;
		boolean isReturnOld = false;
		if (params.size() > 2 && String.valueOf(params.get(2)).equals("true"))
			isReturnOld = true;
		
		Object value = request.getAttribute(pKey);
		Integer cntr = null;
		// Only an Integer under the key is reused. Anything else stored there restarts the count
		// at 0.
		if (value instanceof Integer)
			cntr = (Integer) value;
		if (cntr == null || isNew)
			cntr = new Integer(0);
		// Example: the first call returns 1 and the second returns 2, while isReturnOld on the
		// second call returns 1. With isNew, a call returns 1, or 0 when isReturnOld is also set.
		Integer newCntr = new Integer(cntr.intValue() + 1);
		request.setAttribute(pKey, newCntr);
		
		return isReturnOld ? cntr.intValue() : newCntr.intValue();
	}

	/**
	 * 从当前Session中获取当前登录用户的密码。
	 * 
	 * <p>
	 * 表达式为：f.curUserPwd()
	 * </p>
	 * 
	 * @return String
	 */
	public String curUserPwd(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		// getSession(true) creates a session when none exists. The result is null when the
		// attribute is unset, and the cast fails if the attribute is not a String.
		return (String) request.getSession(true).getAttribute(
				"sysmngCurSysUserPwd");
	}

	/**
	 * 实现html代码的过滤。
	 * 
	 * <p>
	 * 应使用表达式：f.htmlFilter(html)
	 * </p>
	 */
	public String htmlFilter(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		// A missing or null parameter returns "", so JspUtil.htmlFilter is only ever given a
		// non-null string.
		if (params.size() == 0)
			return "";
		Object parameter = params.get(0);
		if (parameter == null)
			return "";
		else
			return JspUtil.htmlFilter(String.valueOf(parameter));
	}

	/**
	 * 将传入的字符串原样输出到客户端。
	 */
	public String htmlTag(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		// The value is returned unchanged, and a null parameter becomes "null".
		if (params.size() > 0)
			return String.valueOf(params.get(0));
		return "";
	}

	/**
	 * 减法函数（minuser），将多个数在当前请求中进行减法。
	 * f.minuser(minuserID, value, isNew, isReturnOld)
	 * <li>param1 减法者ID
	 * <li>param2 数字变量或常数
	 * <li>param3 是否创建新的减法器，true||false
	 * <li>param4 是否返回原来的减法值，true||false
	 * @return 若isReturnOld=true则返回原来的计算值；否则返回与给定数字变量或常数进行计算后的结果值。
	 * 
	 */
	public double minuser(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		if (params.size() < 2)
			throw new CharismaException(7
					, "函数minuser必须提供参数minuserID,value!");
		
		String pKey = "minuser_" + String.valueOf(params.get(0));
		Object value = params.get(1);
		// A null value, or one StringHelper.isNumber rejects, is treated as 0.0.
		if (!(value != null && StringHelper.isNumber(String.valueOf(value))))
			value = new Double(0.0);
		boolean isNew = false;
		if (params.size() > 2 && String.valueOf(params.get(2)).equals("true"))
			isNew = true;
		boolean isReturnOld = false;
		if (params.size() > 3 && String.valueOf(params.get(3)).equals("true"))
			isReturnOld = true;
	
		Object valPara = request.getAttribute(pKey);
		Double oldObj = null;
		if (valPara instanceof Double)
			oldObj = (Double) valPara;
		Double newObj = null;
		// The first value starts the running result instead of being subtracted from 0. For
		// example, calls with 10, 3 and 2 return 10, 7 and 5, and isReturnOld on the third call
		// returns 7. On a fresh start the old value is reported as 0.0.
		if (oldObj == null || isNew) {
			newObj = Double.valueOf(String.valueOf(value));
			oldObj = new Double(0.0);
		} else
			newObj = new Double(oldObj.doubleValue() - Double.parseDouble(String.valueOf(value)));
		request.setAttribute(pKey, newObj);
		
		return isReturnOld ? oldObj.doubleValue() : newObj.doubleValue();
	}

	/**
	 * 根据给定查询条件构造指定的报表结果集，以备在其它标签中使用。
	 * f.regRepRst(repRstID, subSys, repID, cndURL)
	 * <li>param1 报表结果ID，用于在表达式获取报表结果（repRst）时使用。
	 * <li>param2、param3、param4， 同报表表达式rep.repTags函数中的参数。
	 * 此方法执行后，查询结果及报表信息被放入request的属性中，供repRst函数使用。
	 * 
	 */
	public void regRepRst(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		// All four parameters are required, and fewer raise error code 7.
		if (params.size() < 4)
			throw new CharismaException(7
					, "函数regRepRst必须提供参数repRstID,subSys,repID,cndURL!");
		
		String repRstID = String.valueOf(params.get(0));
		String subSys = String.valueOf(params.get(1));
		int repID = Integer.parseInt(String.valueOf(params.get(2)));
		String cndURL = String.valueOf(params.get(3));

		ReportUrl urlP = new ReportUrl(request, cndURL, subSys, appSession);
		urlP.setEvalExpression(false);
		urlP.parse();
		String[] columns = urlP.getCndNames();
		List selects = urlP.getCndValues();
		// RepParams is built fresh here instead of through RepParamsMapper as in rep.repTags, so
		// extra parameters in cndURL do not shape the query.
		RepParams repParam = new RepParams();
		// 表达式使用时，要看到所有的行
		repParam.setPerRows(-1);
		repParam.setDispType(1);
		
		// The query runs once, here, and repRst later reads only the stored copy.
		RepResult rr = new RepResultProvider(appSession).getRepResult(request, subSys, repID, columns, selects, repParam);

		String pKey = "repRst_" + repRstID;
		// Both the query result and the report info are keyed by repRstID. Calling again with the
		// same ID replaces the earlier result.
		request.setAttribute(pKey, rr.getQueryResult());

		pKey = "repRstRepInfo_" + repRstID;
		request.setAttribute(pKey, rr.getRepInfo());
	}

	/**
	 * 获取当前请求来源的远程IP
	 * 
	 * @return IP值
	 */
	public String remoteAddr(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		return request.getRemoteAddr();
	}

	/**
	 * 获取当前请求来源的远程主机名
	 * 
	 * @return 主机名
	 */
	public String remoteHost(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		return request.getRemoteHost();
	}

	/**
	 * repRst函数（即报表结果函数），取得之前由regRepRst函数注册的报表结果中指定字段、指定行的值。
	 * f.repRst(repRstID, fieldID, rowNum)
	 * <li>param1 报表结果ID
	 * <li>param2 字段ID
	 * <li>param3 行号，从1开始，默认为1
	 * @return 字段或行不存在时返回null
	 * 
	 */
	public Object repRst(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		if (params.size() < 2)
			throw new CharismaException(7
					, "函数repRst必须提供参数repRstID,fieldID!");
		
		String repRstID = String.valueOf(params.get(0));
		String fieldID = String.valueOf(params.get(1));

		String pKey = "repRst_" + repRstID;
		// The stored result is treated as one List per column, indexed [column][row] by the lookup
		// below.
		List[] queryRstMtx = (List[]) request.getAttribute(pKey);
		// A missing result means regRepRst has not run with this ID earlier in the request.
		if (queryRstMtx == null)
			throw new CharismaException(7
					, "调用函数repRst前，必须调用函数regRepRst注册报表结果！");

		int rowNum = 1;
		if (params.size() > 2) {
			// Rows count from 1, and a non-numeric row number raises NumberFormatException.
			rowNum = Integer.parseInt(String.valueOf(params.get(2)));
		}

		pKey = "repRstRepInfo_" + repRstID;
		RepInfo repInfo = (RepInfo) request.getAttribute(pKey);
		// An unknown field ID gives -1, and the function returns null.
		int colNum = ReportUtil.getFieldIndex(fieldID, repInfo);
		if (colNum == -1)
			return null;
		// The row count is taken from the first column. For example, with 3 rows, rowNum 4 returns
		// null and rowNum 3 reads index 2.
		if (queryRstMtx[0].size() < rowNum) {
			return null;
		}
		return queryRstMtx[colNum].get(rowNum - 1);
	}

	/**
	 * 获取当前 request 中的参数值
	 * 
	 * @return 参数值，如果指定的参数值序号超过参数的数量，则返回第一个值。
	 */
	public String request(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		if (params.size() == 0)
			throw new CharismaException(7
					, "函数request必须提供参数paramName!");
		
		String pKey = String.valueOf(params.get(0));
		int nIndex = 0;
		if (params.size() > 1)
			nIndex = Integer.parseInt(String.valueOf(params.get(1)));
		String[] values = null;
		String vl = null;
		// An index of 0, or no index, uses the single-value lookup. A positive index reads every
		// value and falls back to the first when it is out of range. For example, with values
		// ["a","b"], index 1 returns "b" and index 5 returns "a". The result is null when there
		// are no values.
		if (nIndex > 0) {
			values = RequestUtil.getParamValues(request, pKey);
			if (values == null || values.length == 0)
				return null;
			if (values.length < nIndex + 1)
				vl = values[0];
			else
				vl = values[nIndex];
		} else
			vl = RequestUtil.getParamValue(request, pKey);
		return vl;
	}

	/**
	 * 函数功能：获取 request 中的属性值
	 * 
	 * <p>
	 * param1 必须提供属性名(attrName)；
	 * param2 可选提供序号，属性为数组或列表时取该序号的元素。
	 * </p>
	 */
	public Object requestAttr(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		if (params.size() == 0)
			throw new CharismaException(7
					, "函数reqAttr必须提供参数attrName!");
		
		String pKey = String.valueOf(params.get(0));
		int nIndex = -1;
		if (params.size() > 1)
			nIndex = Integer.parseInt(String.valueOf(params.get(1)));		
		
		Object request_attr = request.getAttribute(pKey);
		// The default index of -1 returns the attribute whole. A non-negative index selects an
		// element from an Object[] or a List, but any other attribute type is returned whole. An
		// index outside the array or list raises an exception.
		if (nIndex >= 0) {
			if (!(request_attr instanceof Object[])) {
				if (request_attr instanceof List)
					request_attr = ((List) request_attr).get(nIndex);
			} else
				request_attr = ((Object[]) request_attr)[nIndex];
		}
		return request_attr;
	}

	/**
	 * 获取当前request对象，使之可用作参数对象的值。
	 *
	 */
	public HttpServletRequest requestObj(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		return request;
	}

	/**
	 * 从request中取多选字段的全部值，当传入的参数在request中不存在时，返回空数组。
	 * 
	 */
	public String[] requests(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		if (params.size() == 0)
			throw new CharismaException(7
					, "函数requests必须提供参数paramName!");
		
		String pKey = String.valueOf(params.get(0));
		String[] vls = RequestUtil.getParamValues(request, pKey);
		// A missing parameter yields an empty array, never null, so callers can iterate without a
		// check.
		if (vls == null)
			vls = new String[0];
		return vls;
	}

	/**
	 * 返回当前HttpSession中指定属性的值。
	 */
	public Object session(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		if (params.size() == 0)
			throw new CharismaException(7
					, "函数session必须提供参数key!");
		
		String pKey = String.valueOf(params.get(0));
		// getSession(true) creates a session when none exists. The result is null when the key is
		// unset.
		return request.getSession(true).getAttribute(pKey);
	}

	/**
	 * f.setReqAttr(attrName, attrValue) 表达式的java对应函数，
	 * 用于将一个<key,value>对放入HttpServletRequest对象的属性集内。
	 * 
	 */
	public void setRequestAttr(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		if (params.size() < 2)
			throw new CharismaException(7
					, "函数setReqAttr必须提供参数attrName,attrValue!");
		
		// The name is converted with String.valueOf, and the value is stored as given, including
		// null.
		request.setAttribute(String.valueOf(params.get(0)), params.get(1));
	}

	/**
	 * 设置 session 中的值
	 */
	public void setSession(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		if (params.size() < 2)
			throw new CharismaException(7
					, "函数setSession必须提供参数key及value!");
		
		String pKey = String.valueOf(params.get(0));
		Object value = params.get(1);

		// The session is created if needed, so the value is always stored.
		request.getSession(true).setAttribute(pKey, value);
	}

	/**
	 * 累加函数(sumer)，将多个数在当前请求中进行累加。
	 * <li>param1 累加者ID
	 * <li>param2 数字变量或常数
	 * <li>param3 是否创建新的累加器，true||false
	 * <li>param4 是否返回原来的累加值，true||false
	 * @return 若isReturnOld=true则返回原来的计算值；否则返回与给定数字变量或常数进行计算后的结果值。
	 * 
	 */
	public double sumer(HttpServletRequest request, List params, AppSession appSession) throws CharismaException {
		if (params.size() < 2)
			throw new CharismaException(7
					, "函数sumer必须提供参数sumerID,value!");
		
		String pKey = "sumer_" + String.valueOf(params.get(0));
		Object value = params.get(1);
		if (!(value != null && StringHelper.isNumber(String.valueOf(value))))
			value = new Double(0.0);
		
		boolean isNew = false;
		if (params.size() > 2 && String.valueOf(params.get(2)).equals("true"))
			isNew = true;
		boolean isReturnOld = false;
		if (params.size() > 3 && String.valueOf(params.get(3)).equals("true"))
			isReturnOld = true;
	
		Object valPara = request.getAttribute(pKey);
		Double oldObj = null;
		if (valPara instanceof Double)
			oldObj = (Double) valPara;
		Double newObj = null;
		if (oldObj == null || isNew)
			oldObj = new Double(0.0);
		newObj = new Double(oldObj.doubleValue() + Double.parseDouble(String.valueOf(value)));
		request.setAttribute(pKey, newObj);
		
		return isReturnOld ? oldObj.doubleValue() : newObj.doubleValue();
	}

	/**
	 * f.urlDecode 对主调者提供的参数值进行URL解码返回。
	 * 未提供参数或参数为null时，返回空串。
	 * 
	 */
	public String urlDecode(List params, AppSession appSession) throws CharismaException {
		if (params.size() == 0)
			return "";
		Object parameter = params.get(0);
		if (parameter == null)
			return "";
		else
			return URLDecoder.decode(String.valueOf(parameter));
	}

	/**
	 * f.urlEncode 对主调者提供的参数值进行URL编码返回，编码值大于255的字符保持原样。
	 * 未提供参数或参数为null时，返回空串。
	 * 
	 */
	public String urlEncode(List params, AppSession appSession) throws CharismaException {
		if (params.size() == 0)
			return "";
		Object parameter = params.get(0);
		if (parameter == null)
			return "";
		else {
			// Each character is encoded on its own. Characters above 255 are appended as they are,
			// while the rest go one at a time through URLEncoder.encode using the default charset.
			// For example, "a b" becomes "a+b".
			String s = ObjectHelper.obj2String(parameter);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c > 255)
					sb.append(c);
				else
					sb.append(URLEncoder.encode(String.valueOf(c)));
			}
			return sb.toString();
		}
	}
}
