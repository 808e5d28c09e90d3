/*
 * Handles user logon in two modes chosen by the isOuterLogon parameter. The ordinary mode checks
 * the plain password and answers through the "ok"/"fail" path IDs or a PostURL. The outer mode
 * first decrypts the password and then reports through writeErrorResponse. logon validates through
 * UserProxy and keeps two static structures that every request shares: failedLogons, which drives
 * a five-minute lock after six failures, and loggedUsers, which is capped by a count read from the
 * decrypted "license" configuration value.
 */
package charisma.web.action.syspub;

import charisma.LogonLogListener;
import charisma.ParamSet;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ByteHelper;
import charisma.sys.common.CryptHelper;
import charisma.sys.common.NumberHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.ParamUtil;
import charisma.sys.util.UserProxy;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.mvc.PostURL;
import charisma.web.sys.logon.LogonPost;
import charisma.web.sys.logon.LogonUtil;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class LogonAction extends AbstractAction {

	private final static String SESSION_PREFIX = "session_";
	
	// 许可证验证公钥
	private static final String PUBLIC_KEY_HEX = "30819F300D06092A864886F70D010101050003818D0030818902818100BE0C5"
		+ "9D90E7A5A582626A209492452475130557AAE4400180BCB5B0E4138F8C8DED8185E51D17A5FF8B87"
		+ "3084742CC245C6DC636432CBAA5401E5312EBA05A4AB79CB71C71A0E0221BB39DA9893026110447"
		+ "F9820B48C88B8A9862ABADB3E5462FADD45E3DD251658F48124C6AA091831404E52471A72A4D6CC9"
		+ "89EA4959DECB0203010001";
	
	static {
		// decryptRsa asks for the cipher by the provider name "BC", so that lookup depends on this
		// registration.
		Provider provider = new BouncyCastleProvider();
		if (Security.getProperty(provider.getName()) == null)
			Security.addProvider(provider);
	}

	// 可同时登录系统的用户数（非lic用户）
	private static List loggedUsers = new ArrayList();
	/**
	 * Defaults to 3 and is overwritten in logon with ten times the license's last digit, so a
	 * digit 2 gives 20; being static, the value lasts across requests.
	 */
	private static int maxUsers = 3;
	/**
	 * Maps a userID to its LogonAttempt. An entry is removed only when a locked account is checked
	 * after its lock has expired.
	 */
	private static final Map failedLogons = new HashMap();

	/**
	 * Computes a^b mod 37627 without fast exponentiation. The result starts at a when b is odd and
	 * at 1 when b is even, then is multiplied by a² mod c b/2 times. For example, a=2 and b=3
	 * starts at 2, runs one pass with a3=4, and returns 8. a1*a1 stays within a long for inputs up
	 * to 65535.
	 */
	private long modPow(Integer a, int b) {		
		int c = 37627;
		long result = 0;
		long a1 = a.longValue(); 
		long a3 = 0;
		if (b % 2 == 0){
			result = 1;
			for(int i=1;i<=b/2;i++){
				a3 = (a1*a1) % c;
				result = (result * a3) % c; 
			}
		}else{
			result = a1;
			for(int i=1;i<=b/2;i++){
				a3 = (a1*a1) % c;
				result = (result * a3) % c; 
			}
		}
		return result;
	}

	/**
	 * The hex ciphertext is decrypted with the PKCS#8 private key held as hex in the
	 * "logonPrivateKey" config value. The cipher reports a block size, and each chunk of that size
	 * goes through its own doFinal call, with the plaintexts joined in order. The bytes become a
	 * String in the platform default charset. A CharismaException passes through unchanged; any
	 * other exception is wrapped as type 1.
	 */
	private String decryptRsa(String decryptValue) throws CharismaException {
		byte[] decryptedBytes = null;
		try {
			PKCS8EncodedKeySpec pvk = new PKCS8EncodedKeySpec(ByteHelper.hex2Byte(ParamUtil.getConfigParamValue("logonPrivateKey")));
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey prik = keyf.generatePrivate(pvk);
			// decrypt
			Cipher cipher = Cipher.getInstance("RSA", "BC");
			cipher.init(Cipher.DECRYPT_MODE, prik);
			byte[] decryptSource = ByteHelper.hex2Byte(decryptValue);
			int blockSize = cipher.getBlockSize();
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			for (int offset = 0; offset < decryptSource.length;) {
				int inputLen = (decryptSource.length - offset);
				if (inputLen > blockSize)
					inputLen = blockSize;

				byte[] decryptedBlock = cipher.doFinal(decryptSource, offset, inputLen);
				bout.write(decryptedBlock);
				offset += blockSize;
			}
			bout.flush();
			bout.close();
			decryptedBytes = bout.toByteArray();
		}
		catch (Exception e) {
			if (e instanceof CharismaException)
				throw (CharismaException) e;
			else
				throw new CharismaException(1, "", e);
		}
		return new String(decryptedBytes);
	}

	/**
	 * Copies each "session_"-prefixed request parameter into the session with the prefix removed,
	 * so session_deptID=5 becomes the attribute deptID="5". logon sets the four excluded names
	 * just before calling this, and skipping them keeps those values from being replaced by
	 * request input.
	 */
	private void saveSessionParams(HttpServletRequest request) throws CharismaException {
		HttpSession session = request.getSession(true);
		Enumeration enumParam = RequestUtil.getParamNames(request);
		String curPnm = null;
		while (enumParam.hasMoreElements()) {
			curPnm = String.valueOf(enumParam.nextElement());
			if (curPnm.startsWith(SESSION_PREFIX)) {
				String attrName = curPnm.substring(SESSION_PREFIX.length());
				// 系统帐号、密码及登录监听器不放入session中
				if (!attrName.equals("sysmngCurSysUserID") && !attrName.equals("sysmngCurSysUserPwd")
					&& !attrName.equals("logonCounterListenter") && !attrName.equals("logonLogListenter"))
					session.setAttribute(attrName, RequestUtil.getParamValue(request, curPnm));
			}
		}
	}

	/**
	 * A relative URL with no scheme and no authority counts as local. Otherwise the URL must be
	 * http or https and its host must match the server name, ignoring case. For example,
	 * "/app/main.jsp?x=1" is local, while "//host/x" has an authority but no scheme and is
	 * refused. Query and fragment are cut off before parsing, and a parse error gives false.
	 */
	private boolean isLocalURL(HttpServletRequest request, String url) {
		try {
			URI uri = new URI(url.trim().split("[?#]", 2)[0]);
			if (uri.getScheme() == null && uri.getRawAuthority() == null)
				return true;
			return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
				&& request.getServerName().equalsIgnoreCase(uri.getHost());
		}
		catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Builds one of two replies. With isByIFrame=1 the message goes to the "ssoMsg" page, and the
	 * prefix is added only to a non-empty message. Otherwise an error.txt attachment is written,
	 * holding an <error> tag with the message or an empty tag when ok is true. The ok flag matters
	 * only in this second branch, write failures are ignored, and the result is marked with
	 * setNoPostPage after the body is written.
	 */
	private ActionResult writeErrorResponse(HttpServletRequest request, HttpServletResponse response,
		boolean ok, String errMsg) throws CharismaException {
		ActionResult actRst = new ActionResult();
		String isByIFrame = RequestUtil.getParamValue(request, "isByIFrame");
		boolean rtnIFrameResult = (isByIFrame != null && isByIFrame.equals("1"));
		if (rtnIFrameResult) {
			if (errMsg != null && errMsg.length() > 0)
				errMsg = "单点登录CHAIRSMA平台时失败！\r\n" + errMsg;

			actRst.setActMessage(errMsg);
			actRst.setUrlPathID("ssoMsg");
		}
		else {
			response.setContentType("application/octet-stream;charset=UTF-8");
			response.setHeader("Content-Disposition", "attachment; filename=error.txt");

			PrintWriter writer = null;
			try {
				writer = response.getWriter();
				if (!ok)
					writer.print("<error>单点登录CHAIRSMA平台时失败！\r\n" + errMsg + "</error>");
				else
					writer.print("<error></error>");

				writer.close();
			}
			catch (IOException e) {
			}
			actRst.setNoPostPage(true);
		}
		return actRst;
	}

	private ActionResult logon(HttpServletRequest request, boolean isOuter, AppSession appSession)
		throws CharismaException {

		ActionResult actRst = new ActionResult();
		String userID = RequestUtil.getParamValue(request, "userID");
		if (userID == null) {
			actRst.setActMessage("请输入用户帐号！");
			actRst.setUrlPathID("fail");
			return actRst;
		}

		HttpSession session = request.getSession(true);
		// An outer logon for the user already stored in the session succeeds at once, with no
		// password check.
		if (isOuter) {
			String curSysUserID = (String) session.getAttribute("sysmngCurSysUserID");
			if (curSysUserID != null && curSysUserID.equals(userID)) {
				actRst.setUrlPathID("ok");
				return actRst;
			}
		}

		LogonAttempt logonAttempt = (LogonAttempt) failedLogons.get(userID);
		// The lock holds while the last failure is under 300000 ms old. The message gives the
		// remaining minutes as a fraction: a failure 120000 ms ago gives (300000-120000)/60000.0 =
		// 3.0. After the window the entry is dropped, so counting restarts at 1.
		if (logonAttempt != null && logonAttempt.getFailCount() >= 6) {
			long lastFailTime = logonAttempt.getLastFailTime();
			if (DateUtil.getCurDate().getTime() - lastFailTime < 5 * 60 * 1000) {
				actRst.setActMessage(new StringBuffer().append("该帐号因六次密码输入错误已锁定，")
					.append((lastFailTime + 5 * 60 * 1000 - DateUtil.getCurDate().getTime()) / (1000 * 60.0)).append("分钟后解锁！")
					.toString());
				actRst.setUrlPathID("fail");
				return actRst;
			}
			else
				failedLogons.remove(userID);
		}

		// 解码
		String userPwd = RequestUtil.getParamValue(request, "password");
		
		// Only outer logons decrypt: src=asp selects decryptAsp, and any other value selects RSA.
		// Ordinary form logons pass the password on as received.
		if (isOuter) {
			String src = RequestUtil.getParamValue(request, "src");
			if (src != null && src.equals("asp"))
				userPwd = decryptAsp(userPwd);
			else
				userPwd = decryptRsa(userPwd);
		}

		// 判断用户帐号、密码是否正确，正确后注册用户session
		UserProxy logonMethod = new UserProxy(appSession);
		if (logonMethod.isValidUser(userID, userPwd, request.getRemoteAddr())) {
			session.setAttribute("sysmngCurSysUserID", userID);
			session.setAttribute("sysmngCurSysUserPwd", userPwd);
			session.setAttribute("logonCounterListenter", LogonUtil.getLogonListener());
			ParamSet logBean = new ParamSet(JspUtil.getRemoteAddr(request),
				request.getRemoteHost(), userID);

			session.setAttribute("logonLogListenter", new LogonLogListener(logBean));

			// 尝试获取用户数量限制
			String logonedUserCountStr = CryptHelper.decryptRSA(ParamUtil.getConfigParamValue("license"), PUBLIC_KEY_HEX);
			char businessFlag = logonedUserCountStr.charAt(logonedUserCountStr.length() - 9); // 为'1'时不限制系统帐号数
			int maxUserCount = NumberHelper.parseInt(logonedUserCountStr.substring(logonedUserCountStr.length() - 1));
			if(maxUserCount > 0 ) maxUsers = maxUserCount * 10;
			
			// A user already in loggedUsers is not counted again. Nothing in this class removes
			// entries, so the cap counts distinct users since the class was loaded.
			if ( businessFlag != '1' && !loggedUsers.contains(userID)) {
				if (loggedUsers.size() >= maxUsers)
					throw new CharismaException(4, new StringBuffer().append("当前版本只支持")
						.append(maxUsers).append("个系统帐号！").toString());
				else
					loggedUsers.add(userID);
			}

			if (isOuter)
				saveSessionParams(request);

			//调用logonPost
			String logonPostName = ParamUtil.getParamValue("sysmng","logonPost");
			if (logonPostName != null) {
				LogonPost logonPost = (LogonPost)ReflectHelper.classNewInstance(logonPostName);
				appSession.setCurUserID(userID);
				logonPost.doLogonPost(request,appSession);
			}

			String callerURL = RequestUtil.getParamValue(request, "callerURL");
			// The caller is sent back to callerURL only when isLocalURL accepts it; otherwise the
			// "ok" path is used.
			if (callerURL != null && callerURL.trim().length() != 0 && isLocalURL(request, callerURL)) {
				PostURL pu = new PostURL();
				pu.setUrl(callerURL);
				actRst.setPostURL(pu);
			}
			else {
				actRst.setUrlPathID("ok");
			}
		}
		else {
			// Each wrong password raises the count and refreshes the time, or creates an entry
			// with count 1. The sixth failure therefore locks the account for five minutes from
			// that moment.
			LogonAttempt logonAm = (LogonAttempt) failedLogons.get(userID);
			if (logonAm != null) {
				logonAm.setFailCount(logonAm.getFailCount() + 1);
				logonAm.setLastFailTime(DateUtil.getCurDate().getTime());
			}
			else {
				failedLogons.put(userID, new LogonAttempt(userID, 1, DateUtil.getCurDate().getTime()));
			}

			actRst.setUrlPathID("fail");
			actRst.setActMessage("您输入的密码错误!");
		}
		return actRst;

	}


	/**
	 * Holds a user's failure count and last failure time in milliseconds, as read by the lock
	 * check in logon.
	 */
	private class LogonAttempt {
		private String userID = null;
		private int failCount = 0;
		private long lastFailTime = 0;

		public LogonAttempt(String userID, int failCount, long lastFailTime) {
			this.userID = userID;
			this.failCount = failCount;
			this.lastFailTime = lastFailTime;
		}

		public int getFailCount() {
			return failCount;
		}

		public void setFailCount(int failCount) {
			this.failCount = failCount;
		}

		public void setLastFailTime(long lastFailTime) {
			this.lastFailTime = lastFailTime;
		}

		public void setUserID(String userID) {
			this.userID = userID;
		}

		public long getLastFailTime() {
			return lastFailTime;
		}

		public String getUserID() {
			return userID;
		}
	}


	/**
	 * Each group of four hex digits becomes a value from 0 to 65535. modPow with exponent 36923
	 * then maps that value to one character. The input length must be a multiple of four, or
	 * substring throws StringIndexOutOfBoundsException.
	 */
	private String decryptAsp(String decryptValue) throws CharismaException{
		// 每4位十六进制数经模幂运算还原为一个字符
		int i, b;
		b = 36923;

		String result = "";
		int len = decryptValue.length();

		Integer bytecount = new Integer(0);
		long tempResult = 0;
		String param = "";

		for (i = 0; i < len; i = i + 4) {
			param = decryptValue.substring(i, i + 4);
			bytecount = Integer.valueOf(param, 16);
			tempResult = modPow(bytecount, b);
			result = new StringBuffer().append(result).append((char) tempResult).toString();
		}
		return result;
	}

	/**
	 * In ordinary mode, CharismaException types 2, 3 and 4 become a "fail" result with the
	 * exception message, and other exceptions are rethrown; type 4 is the user-limit error from
	 * logon. In outer mode every CharismaException or RuntimeException becomes a
	 * writeErrorResponse with ok=false.
	 */
	public ActionResult perform(HttpServletRequest request, HttpServletResponse response,
		AppSession appSession) throws CharismaException {
		String isOuterPar = RequestUtil.getParamValue(request, "isOuterLogon");
		
		boolean isOuter = isOuterPar != null && isOuterPar.equals("1");
		ActionResult actRst = null;
		try {
			actRst = logon(request, isOuter, appSession);
		}
		catch (CharismaException e) {
			if (!isOuter) {
				if (e.getType() == 2
					|| e.getType() == 3
					|| e.getType() == 4) {
					ActionResult actRst2 = new ActionResult();
					actRst2.setUrlPathID("fail");
					actRst2.setActMessage(e.getMessage());
					return actRst2;
				}
				else
					throw e;
			}
			else
				return writeErrorResponse(request, response, false, e.getMessage());
		}
		catch (RuntimeException e) {
			if (!isOuter)
				throw e;
			else
				return writeErrorResponse(request, response, false, e.getMessage());
		}

		// Outer mode always answers through writeErrorResponse: an "ok" path gives ok=true with an
		// empty message, and any other result passes its message on with ok=false.
		if (isOuter) {
			String urlPathID = actRst.getUrlPathID();
			if (urlPathID != null && urlPathID.equals("ok"))
				return writeErrorResponse(request, response, true, "");
			else
				return writeErrorResponse(request, response, false, actRst.getActMessage());
		}
		else
			return actRst;
	}

}
