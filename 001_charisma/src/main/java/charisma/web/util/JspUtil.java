/*
 * Helpers called from JSP pages that build URLs, paths and attribute strings and read request and
 * session details. Configured paths (context root, main web path, footer URL) and the isUseScriptX
 * flag are read once through ParamUtil and kept in static fields, so later configuration changes
 * are not seen while the class stays loaded. handleURL is the hub for URL rewriting, used by
 * getHandleLinkURL and handlePopDicURL, and it runs checkLicense until one check has passed and
 * set licenseChecked. The filtering methods only delegate to HTMLUtil.
 */
package charisma.web.util;

import charisma.sys.bean.AppSession;
import charisma.sys.common.CryptHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.ParamUtil;
import charisma.web.common.BrowserInfo;
import charisma.web.common.URLHelper;
import charisma.web.html.util.HTMLUtil;

import java.net.InetAddress;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 一些常用的jsp工具类。
 * <p><b>主要设计目标：</b>定义一些在jsp中执行的特殊功能。</p>
 */
public final class JspUtil
{
	/** Web应用程序的上下文根路径。 */
	private static String contextRoot = null;
	
	/** 系统主路径，命名规则：‘/’＋xxxx。 */
	private static String mainWebPath = null;
	
	/** Footer的URL地址。定义Footer的页面逻辑路径。 */
	private static String footerURL = null;
	
	/** 是否使用scriptx平台。 */
	private static Boolean useScriptX = null;
	
	/** 当前系统License是否正确。 */
	private static boolean licenseChecked = false;
	
	/** 此版本的发布时间。 */
	private static long releaseTime = 1082304000000L;
	
	/** license 公钥。 */
	private final static String publicKey = "30819F300D06092A864886F70D010101050003818D0030818902818100BE0C59D90E7A5A582626A209492452475130557AAE4400180BCB5B0E4138F8C8DED8185E51D17A5FF8B873084742CC245C6DC636432CBAA5401E5312EBA05A4AB79CB71C71A0E0221BB39DA9893026110447F9820B48C88B8A9862ABADB3E5462FADD45E3DD251658F48124C6AA091831404E52471A72A4D6CC989EA4959DECB0203010001";
	
	/**
	 * Filled on first need through loadClass and used in checkLicense as the lock object when
	 * licenseChecked is set.
	 */
	static Class jspUtilClass;
	
	//去除默认的构造方法
	private JspUtil()
	{
	}
	
	/** 验证License。 */
	private static void checkLicense() throws CharismaException
	{
		// The license string from configuration is decrypted with the embedded RSA public key. The
		// result must start with the company name and be more than 25 characters longer than it;
		// otherwise the final check throws error code 7.
		String companyName = ParamUtil.getConfigParamValue("companyName");
		String code = ParamUtil.getConfigParamValue("license");
		code = CryptHelper.decryptRSA(code, publicKey);
		boolean isAuthorizated = false;
		if (code.startsWith(companyName) && (code.length() > companyName.length() + 25))
		{
			// The last 25 characters hold fields counted from the end: a 13-character number read
			// as a millisecond time into tempTime, and a type character at length minus 9.
			long tempTime = Long.valueOf(code.substring(code.length() - 25, code.length() - 12)).longValue();
			char licType = code.charAt(code.length() - 9);
			// Types '1' and '2' carry a host address between the company name and the fixed tail,
			// optionally followed by '*' and an end time. Any other type is a trial license whose
			// middle part is only an end time.
			if ((licType == '2') || (licType == '1'))
			{
				String s = code.substring(companyName.length(), code.length() - 25);
				int x = s.indexOf("*");
				if (x != -1)
				{	//带有效期的license
					long tempTime0 = Long.valueOf(s.substring(x + 1)).longValue();
					// A time-limited license passes only while the current time is before its end
					// time and tempTime is not in the future; otherwise error code 4 is thrown.
					if (new Date().getTime() < tempTime0)
					{
						isAuthorizated = true;
					}
					if (isAuthorizated && (tempTime > new Date().getTime()))
						isAuthorizated = false;
					if (isAuthorizated == false)
					{
						throw new CharismaException(4, "您所用的license已失效，请与开发商联系！");
					}
					s = s.substring(0, x);
				}
				//单机license，检查机器
				try
				{
					// The address must equal the local host address or one of the addresses
					// resolved for the local host name. Any lookup failure becomes error code 1.
					if (! s.equals(InetAddress.getLocalHost().getHostAddress()))
					{
						InetAddress[] address = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
						for (int i=0;i<address.length;i++)
						{
							if (address[i].getHostAddress().equals(s))
							{
								isAuthorizated = true;
								break;
							}
						}
					} else
						isAuthorizated = true;
				} catch (Exception e)
				{
					throw new CharismaException(1, "", e);
				}
				// 365*24*60*60 is computed as int (31,536,000), and multiplying by 1000L widens it
				// to long, giving 31,536,000,000 ms without int overflow. A license whose tempTime
				// plus that span is still before releaseTime is refused with error code 4.
				if (isAuthorizated && (releaseTime > tempTime + 365*24*60*60*1000L))
				{	//license过期不能用于新版本。
					throw new CharismaException(4, "您所用的license无法用于新版本!");
				}
			} else
			{	//试用license
				// For a trial license the whole middle part must parse as a number, or
				// Long.valueOf throws NumberFormatException.
				long tempTime0 = Long.valueOf(code.substring(companyName.length(), code.length() - 25)).longValue();
				if (new Date().getTime() < tempTime0)
				{
					isAuthorizated = true;
				}
				if (isAuthorizated && (tempTime > new Date().getTime()))
					isAuthorizated = false;
				if (isAuthorizated == false)
				{
					throw new CharismaException(4, "您所有的license不在有效的试用期内！");
				}
			}
		}
		// Any path that never set isAuthorizated ends here with error code 7.
		if (isAuthorizated == false)
			throw new CharismaException(7, "您所用的License不正确，请核实！");
		synchronized ((jspUtilClass != null) ? jspUtilClass : (jspUtilClass = JspUtil.loadClass("charisma.web.util.JspUtil")))
		{
			// Set only after every check has passed, so a failing license makes each later
			// handleURL call run the whole check again.
			licenseChecked = true;
		}
	}
	
	/**
	 * 反向过滤html文本。
	 * @param text	需要处理的文本。
	 * @return		处理后的文本。
	 * @see #htmlFilter(String, boolean)
	 */
	public static String antiHtmlFilter(String text)
	{
		return HTMLUtil.antiHtmlFilter(text);
	}
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked error, so
	 * it can be called inside the synchronized expression in checkLicense.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * 创建AppSession。
	 * @return		构造好的AppSession。
	 * @throws CharismaException	如果生成出现错误，抛出异常。
	 * @see charisma.sys.bean.AppSession
	 */
	public static AppSession createAppSession(HttpServletRequest request) throws CharismaException
	{
		// getSession(true) creates a session when none exists, so a request without one always
		// gets user ID "-1".
		String curUserID = JspUtil.getCurUserID(request.getSession(true));
		return new AppSession(curUserID);
	}
	
	/**
	 * 得到Web应用程序的上下文根路径
	 * @return		上下文根。例如，取值为＂/sys＂等等，没有包括最后的一个“/”。
	 * @throws CharismaException	如果得到参数配置出现错误，抛出异常。
	 * @see charisma.sys.util.ParamUtil
	 */
	public static String getContextRoot() throws CharismaException
	{
		// Cached after the first call. The value is trimmed, gets a leading '/', and loses one
		// trailing '/'; "/" alone becomes empty. For example " sys/ " gives "/sys", and a missing
		// value gives "".
		if (contextRoot != null)
			return contextRoot;
		String s = ParamUtil.getParamValue("sysmng", "contextRoot");
		if (s == null)
		{
			s = "";
		} else
		{
			s = s.trim();
			if (s.equals("/"))
				s = "";
			else
			{
				if (s.startsWith("/") == false)
					s = "/" + s;
			}
			if (s.endsWith("/"))
			{
				s = s.substring(0, s.length() - 1);
				s = s.trim();
			}
		}
		contextRoot = s;
		return s;
	}
	
	/**
	 * 得到当前用户ID。
	 * @param session	当前的Session。
	 * @return		当前用户ID，如果Session中没有，则返回"-1"。
	 */
	public static String getCurUserID(HttpSession session)
	{
		// A missing attribute, or one that is not a String, does not return null: absence gives
		// "-1", and a non-String throws ClassCastException.
		String userID = (String)session.getAttribute("sysmngCurSysUserID");
		if (userID == null)
			userID = "-1";	//匿名用户
		return userID;
	}
	
	/**
	 * Footer的URL地址。
	 * <p>可通过sysmng的footerURL参数重新定义Footer页面的位置，
	 * 否则，默认为系统主路径下的/includes/footer.jsp。
	 * </p>
	 * @return		Footer的URL地址，以“/”开头。
	 * @throws CharismaException	如果装配的配置参数有错误，抛出异常。
	 * @see charisma.sys.util.ParamUtil
	 */
	public static String getFooterURL() throws CharismaException
	{
		if (footerURL != null)
			return footerURL;
		// A blank or missing footerURL falls back to the main web path plus /includes/footer.jsp,
		// which is "/charisma/includes/footer.jsp" by default. A configured value without a
		// leading '/' gets one.
		String s = ParamUtil.getParamValue("sysmng", "footerURL");
		if ((s == null) || (s.trim().length() == 0))
		{
			s = getMainWebPath() + "/includes/footer.jsp";
		} 
		if (! s.startsWith("/"))
			s = "/" + s;
		footerURL = s;
		return s;
	}
	
	/**
	 * 得到格式化好的链接代码。
	 * @param url		原URL。
	 * @param dirID		目录ID。
	 * @param originID	原始ID。
	 * @param method	使用的脚本函数名。
	 * @return		构建好的javascript调用语句。如果url中已含有method或url本身是脚本，则返回url。
	 * @throws CharismaException	如果构建链接至过程中发生错误，抛出异常。
	 */
	public static String getHandleLinkURL(String url, String dirID, String originID, String method) throws CharismaException
	{
		// url is returned untouched when it already contains method (case-insensitive) or is a
		// script. Otherwise it goes through handleURL, and double quotes in url and originID are
		// escaped so they stay inside the JavaScript string literals. With url "a.jsp", dirID "3",
		// originID null, method "openLink" and root "/sys", the result is
		// javascript:openLink("/sys/a.jsp","3","").
		if (StringHelper.indexOfIgnoreCase(url, method) != -1)
			return url;
		if (JspUtil.isScript(url))
			return url;
		if (dirID == null)
			dirID = "";
		if (originID == null)
			originID = "";
		
		String s;
		StringBuffer sBuf = new StringBuffer();
		s = JspUtil.handleURL(url);
		s = StringHelper.replace(s, "\"", "\\\"");
		
		originID = StringHelper.replace(originID, "\"", "\\\"");
		
		sBuf.append("javascript:").append(method).append("(\"").append(s).append("\",\"").append(dirID).append("\",\"").append(originID).append("\")");
		
		return sBuf.toString();
	}
	
	/**
	 * 得到系统主路径。
	 * <p><b>命名规则：</b>“/”＋xxxx<br>
	 * 取自参数中的mainWebPath，如果没有定义，则默认为“/charisma”
	 * </p>
	 * @return		系统主路径。
	 * @throws CharismaException	如果获取参数中的mainWebPath的过程中出现失败，抛出异常。
	 */
	public static String getMainWebPath() throws CharismaException
	{
		if (mainWebPath != null)
			return mainWebPath;
		String s = "";
		// containsConfigParam picks the default: an absent key gives "/charisma", while a present
		// key whose value is null gives "". Normalisation then matches getContextRoot.
		if (ParamUtil.containsConfigParam("mainWebPath"))
		{
			s = ParamUtil.getConfigParamValue("mainWebPath");
		} else
		{	//默认为charisma。
			s = "/charisma";
		}
		
		if (s == null)
		{
			s = "";
		} else
		{
			s = s.trim();
			if (s.equals("/"))
				s = "";
			else
			{
				if (s.startsWith("/") == false)
					s = "/" + s;
			}
			if (s.endsWith("/"))
			{
				s = s.substring(0, s.length() - 1);
				s = s.trim();
			}
		}
		mainWebPath = s;
		return s;
	}
	
	/**
	 * 得到客户端的计算机的IP地址。
	 * @param request	当前的Request。
	 * @return		客户端计算机的IP地址的字符串形式。
	 */
	public static String getRemoteAddr(HttpServletRequest request)
	{
		// Proxy headers are tried in order, X-Forwarded-For, then Proxy-Client-IP, then
		// WL-Proxy-Client-IP, and the first non-empty value is returned as is. Only when all are
		// empty is the socket address used.
		String s = request.getHeader("X-Forwarded-For");
		if ((s == null) || (s.length() == 0))
			s = request.getHeader("Proxy-Client-IP");
		if ((s == null) || (s.length() == 0))
			s = request.getHeader("WL-Proxy-Client-IP");
		if ((s == null) || (s.length() == 0))
			s = request.getRemoteAddr();
		return s;
	}
	
	/**
	 * 对于以弹出窗口方式显示的URL进行处理。
	 * <p>参数列表以＂&&＂为分割符，每项为参数名与值的对应关系，如＂dicURL=./demo.jsp&&width=800＂。
	 * 其中dicURL参数的值将用{@link #handleURL(String) handleURL(String)}处理。
	 * 如果只有一项且不以dicURL开头，则整项作为URL处理。不含“=”的项将被忽略。
	 * </p>
	 * @param url	以＂&&＂分割的参数列表。
	 * @return		组装好的参数列表。
	 * @throws CharismaException	如果处理出现错误，抛出异常。
	 */
	public static String handlePopDicURL(String url) throws CharismaException
	{
		List arrList = StringHelper.splitStr(url, "&&", true, true);
		// A single item is treated as a URL unless it starts with dicURL. In that case only the
		// part after '=' is rewritten, so "demo.jsp" with root "/sys" becomes "/sys/demo.jsp".
		if (arrList.size() == 1)
		{
			String s = (String)arrList.get(0);
			if (StringHelper.startsWithIgnoreCase(s, "dicURL"))
			{
				int x = s.indexOf("=");
				if (x != -1)
				{
					s = s.substring(0, x) + "=" + JspUtil.handleURL(s.substring(x + 1).trim());
				}
			} else
				s = JspUtil.handleURL(s);
			return s;
		}
		
		//非单个参数时逐项处理
		StringBuffer buf = new StringBuffer();
		for (int i=0,length=arrList.size();i<length;i++)
		{
			String s = (String)arrList.get(i);
			// With several items, empty items and items without '=' are dropped, and names and
			// values are trimmed. Only the dicURL value is passed to handleURL, so
			// "dicURL=./demo.jsp&&width=800" becomes "dicURL=/sys/./demo.jsp&&width=800" for root
			// "/sys".
			if (s.length() == 0)
				continue;
			int x = s.indexOf("=");
			if (x == -1)
				continue;
		
			String paramName = s.substring(0, x).trim();
			String paramValue = s.substring(x+1).trim();
			if (paramName.equalsIgnoreCase("dicURL"))
				paramValue = JspUtil.handleURL(paramValue);
			if (buf.length() > 0)
				buf.append("&&");
			buf.append(paramName).append("=").append(paramValue);
		}
		
		return buf.toString();
	}
	
	/**
	 * 处理样式表达式。
	 * <p>当样式表达式exp不是以class或style开头时，组合成以style=开头的样式表达式。否则，不作任何处理。
	 * 结果始终以空格开头。
	 * </p>
	 * @param exp	用来使对象具有样式的表达式。如果此项为null或空串则返回空串。
	 * @return		处理好的CSS调用语句。
	 */
	public static String handleStyleExp(String exp)
	{
		if (exp == null)
			exp = "";
		if (! exp.trim().equals(""))
		{
			String lowerExp = exp.toLowerCase().trim();
			boolean isHasStylePrefix = false;
			boolean isWithoutLineFlag = false;
			// The prefix test uses the trimmed lower-case copy, while the quote test uses exp as
			// given. So "color:red" becomes ' style="color:red"', "'color:red'" becomes "
			// style='color:red'", and "class=x" only gains the leading space.
			isHasStylePrefix = (lowerExp.startsWith("class") || lowerExp.startsWith("style"));
			isWithoutLineFlag = (exp.startsWith("'") || exp.startsWith("\""));
			if (! isHasStylePrefix)
			{
				exp = "style=" + (isWithoutLineFlag ? "" : "\"") +
						exp + (isWithoutLineFlag ? "" : "\"");
			}
			if (! exp.startsWith(" "))
			{
				exp = " " + exp;
			}
		}
		return exp;
	}
	
	/**
	 * 实际可显示在页面中的实际URL地址。
	 * <p>当url为null或空串时，返回url本身。当url以＂/＂开头时，表示url已经是以全文名的形式出现了。不需要再作处理。否则，默认的url是相对于应用程序的上下文根路径。
	 * </p>
	 * @param		url	页面的逻辑路径。如果该路径以＂/＂、＂http＂、＂ftp＂、＂javascript＂、＂vbscript＂开头，则直接返回。否则，在前面加上应用程序的上下文根路径。
	 * @return		替换好的URL地址。例如，取值如：＂/charisma/static/redir.jsp＂等等。
	 */
	public static String handleURL(String url) throws CharismaException
	{
		// A blank url returns before the license check. Any other url triggers checkLicense until
		// it has once passed, so an invalid license makes every URL-building call throw.
		if ((url == null) || (url.trim().length() == 0))
			return url;
		if (licenseChecked == false)
			checkLicense();
		if (! url.startsWith("/"))
		{
			// The context root is read before the scheme test, so a configuration error surfaces
			// even for an http url. Absolute paths and urls starting with http, ftp, javascript or
			// vbscript (case-insensitive) come back unchanged. Otherwise "static/redir.jsp" with
			// root "" becomes "/static/redir.jsp".
			String s = JspUtil.getContextRoot();
			String[] strArr = new String[]{"http","ftp","javascript","vbscript"};
			for (int i=0;i<strArr.length;i++)
			{
				if (StringHelper.startsWithIgnoreCase(url, strArr[i]))
					return url;
			}
			url = s + "/" + url;
		}
		return url;
	}
	
	/**
	 * 过滤html文本，相当于{@link #htmlFilter(String, boolean) htmlFilter(text, true)}。
	 * @param			text	需要过滤的原始文本。
	 * @return			过滤好的文本。
	 */
	public static String htmlFilter(String text)
	{
		return JspUtil.htmlFilter(text, true);
	}
	
	/**
	 * 过滤html文本。
	 * @param			text	需要过滤的原始文本。
	 * @param fsc		传给HTMLUtil.htmlFilter的过滤选项。
	 * @return			过滤好的文本。
	 * @see #antiHtmlFilter(String)
	 */
	public static String htmlFilter(String text, boolean fsc)
	{
		return HTMLUtil.htmlFilter(text, fsc);
	}
	
	/**
	 * 请求是否来自于java的进程。
	 * <p>即请求的服务器名与客户端地址相同，并且user-agent以java开头。
	 * </p>
	 * @throws	CharismaException	如果执行过程中发生错误，抛出异常。
	 */
	public static boolean isFromJavaURL(HttpServletRequest request) throws CharismaException
	{
		String UA = request.getHeader("user-agent");
		// The server name and remote address are compared as plain strings, so a request addressed
		// to a host name rather than an IP never counts. After that, the user-agent must start
		// with "java", ignoring case.
		if (! request.getServerName().equals(request.getRemoteAddr()))
			return false;
		if (StringHelper.startsWithIgnoreCase(UA, "java"))
			return true;
		return false;
	}
	
	/**
	 * 判断给定的文本是否是脚本，即是否以javascript或vbscript开头（忽略大小写和首尾空格）。
	 * @param			str	需要判断的文本。
	 * @return			是否是脚本。
	 * @throws			CharismaException	如果在此过程发生错误，抛出异常。
	 */
	public static boolean isScript(String str) throws CharismaException
	{
		// str must be non-null, since trim is called on it directly before the case-insensitive
		// prefix checks.
		str = str.trim();
		if (StringHelper.startsWithIgnoreCase(str, "javascript") ||
			StringHelper.startsWithIgnoreCase(str, "vbscript"))
		{	
			return true;
		} else
			return false;
	}
	
	/**
	 * 是否使用ScriptX。
	 * <p>只有浏览器类型为1时才可能返回true；此时取配置参数isUseScriptX，取值为“1”时返回true，未配置时默认为true。
	 * </p>
	 * @param	request	当前客户端的request。
	 * @return		true为使用ScriptX。
	 */
	public static boolean isUseScriptX(HttpServletRequest request) throws CharismaException
	{
		BrowserInfo browser = new BrowserInfo(request);
		browser.parse();
		// The browser type is tested before the cache, so any type other than 1 returns false
		// whatever is cached. Configuration is read only once, when a type-1 browser first asks.
		if (browser.getBrowserType() != 1)
			return false;
		
		if (useScriptX != null)
			return useScriptX.booleanValue();	//使用缓存
		if (! ParamUtil.containsConfigParam("isUseScriptX"))
		{
			useScriptX = new Boolean(true);
			return true;
		}
		boolean b = ParamUtil.getConfigParamValue("isUseScriptX").equals("1");
		useScriptX = new Boolean(b);
		return b;
	}
	
	/**
	 * 将给定URL地址中的参数项进行URL参数方式的编码，不影响URL中其它部分的内容。
	 * <p>参数对的左边不进行编码。参数编码规则详见{@link URLHelper#urlEncode(String, boolean)}。<br>
	 * <b>注意：</b>如果参数值中已存在“%”字符，则认为已编码，不再对该参数值编码。
	 * </p>
	 * @param	url	原始URL。
	 * @return		编码好的URL。
	 * @throws CharismaException	执行过程中发生错误，抛出异常。
	 */
	public static String urlParamEncode(String url) throws CharismaException
	{
		if ((url == null) || (url.trim().length() == 0))
			return url;
		// Without '?' the url is returned whole, and everything up to and including '?' is copied
		// unchanged.
		int x = url.indexOf("?");
		if (x == -1)
			return url;
		StringBuffer sBuf = new StringBuffer();
		sBuf.append(url.substring(0, x + 1));
		List arrList = StringHelper.splitStr(url.substring(x + 1), "&");
		for (int i=0,length=arrList.size();i<length;i++)
		{
			if (i > 0)
				sBuf.append("&");
			String s = (String)arrList.get(i);
			x = s.indexOf("=");
			// Every '&'-separated segment must contain '=', otherwise error code 7 is thrown. With
			// "a.jsp?x=a b&y=%20", x's value goes through URLHelper.urlEncode, and y's is left
			// alone because it already holds '%'.
			if (x == -1)
				throw new CharismaException(7, "给定的URL中参数错误，缺少=，URL：" + url);
			sBuf.append(s.substring(0, x + 1));
			s = s.substring(x + 1);
			if (s.indexOf("%") == -1)
			{	//未曾经编码，则进行编码
				s = URLHelper.urlEncode(s, false);
			}
			sBuf.append(s);
		}
		return sBuf.toString();
	}
	
}
