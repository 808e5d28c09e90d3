/*
 * Records user logons and logouts when a listener is bound to or unbound from an HTTP session,
 * using a ParamSet in which key1 is the IP address, key2 the host name and key3 the user ID. The
 * first binding event reads the sysmng isLogLogon parameter and resets every online flag through
 * LogonLogManager. Both flags are static, so the setting is read once and shared by all listeners.
 * Binding under the name "logonLogListenter" adds a logon row keyed by session ID, and unbinding
 * marks that session logged out.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.LogUtil;
import charisma.sys.util.ParamUtil;
import charisma.sysmng.log.tblbean.ST_LOGONLOG;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class LogonLogListener implements HttpSessionBindingListener,
		Serializable {
	private ParamSet userInfo = null;

	//是否已经初始化
	private static boolean initialized = false;
	
	//是否需要记录登录日志
	private static boolean logEnabled = false;
	
	public LogonLogListener(ParamSet userInfo) {
		this.userInfo = userInfo;
	}
	
	/**
	 * The initialized guard makes the online reset run once, with an AppSession built from
	 * whichever user triggers it. Logging is enabled only by "1" after trimming.
	 */
	private synchronized void initLogSetting() throws CharismaException {
		if (initialized) {
			return;
		}
		
		String isLogLogonStr = ParamUtil.getParamValue("sysmng",
                "isLogLogon");
		if (isLogLogonStr != null && isLogLogonStr.trim().equals("1")) {
			logEnabled = true;	
		} else {
			logEnabled = false;
		}
		
		LogonLogManager delegate = new LogonLogManager(new AppSession(
                userInfo.getKey3()));
		delegate.resetAllOnline();
		
		initialized = true;
	}
	
	public void setUserInfo(ParamSet userInfo) {
		this.userInfo = userInfo;
	}

	public void valueBound(HttpSessionBindingEvent event) {
		String userID = userInfo.getKey3();
		
		// Any CharismaException from setup or the insert is dropped, and the binding proceeds
		// without a logon row.
		try {
			if (!initialized) {
				initLogSetting();
			}
			
			if (!logEnabled) {
				return;
			}
			
			if (event.getName().equals("logonLogListenter")) {
				LogonLogManager logDelegate = new LogonLogManager(new AppSession(
	                    userID));
	            ST_LOGONLOG valueObj = new ST_LOGONLOG();		
	    		
	            valueObj.USERID = userID;
	            valueObj.IPDRESS = userInfo.getKey1();
	            valueObj.HOSTNAME = userInfo.getKey2();
	            valueObj.SESSIONID = event.getSession().getId();		    		
	    		
	    		logDelegate.addLogon(valueObj);
			}
		} catch (CharismaException e) {
			//记录登录日志失败时忽略
		}
	}

	public void valueUnbound(HttpSessionBindingEvent event) {
		String userID = userInfo.getKey3();
		try {
			if (!initialized) {
				initLogSetting();
			}
			
			if (!logEnabled) {
				return;
			}
			
			String sessionId = null;
			// getId throws IllegalStateException on an invalidated session, and in that case no
			// logout is written.
			try {
				sessionId = event.getSession().getId();
			} catch (IllegalStateException e) {
				//会话已经不存在，则不更新
			}
			if (sessionId != null) {
				LogonLogManager logDelegate = new LogonLogManager(new AppSession(
	                    userID));
				logDelegate.logout(userID, sessionId);
			}
		} catch (CharismaException e) {
    		// Unlike valueBound, logout failures are printed and passed to LogUtil.
    		e.printStackTrace();			
		    LogUtil.dealErr(e, new AppSession(userID));
		}	
	}
}
