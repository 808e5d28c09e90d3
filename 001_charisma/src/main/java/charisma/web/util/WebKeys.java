/*
 * Names of request, session or context keys shared by web components, so that the code storing a
 * value and the code reading it agree on the key. Only EXCEPTION_KEY is used by the code shown:
 * ServletUtil stores the wrapped exception under it before forwarding to the error page. The
 * values are plain strings, so two keys with the same text would clash; each value here is
 * distinct and must stay so.
 */
package charisma.web.util;

/**
 * 系统管理WEB常量
 * 
 */
public interface WebKeys {

	public final static String SUBSYS_KEY = "subSys";

	public final static String CUR_USER_ID_KEY = "sysmngCurSysUserID";
	
	public final static String CUR_USER_PWD_KEY = "sysmngCurSysUserPwd";

	public final static String MVC_ACTION_RES_KEY = "sysmngMvcActionRes";

	public final static String ACTION_MESSAGE_KEY = "sysmngActionMessage";

	public final static String IS_FIRST_UPDATE_KEY = "isFirstUpdate";

	public final static String BATCH_DELETE_KEY = "col_delrow_no";

	public final static String CUR_PAGE_URL_KEY = "curPageURL";

    public final static String CALLER_PAGE_URL_KEY = "callerPageURL";

	public final static String BACK_ACT_URL_KEY = "backActURL";

	public final static String CALLER_URL_KEY = "callerURL";

	/**
	 * ServletUtil sets this request attribute to a CharismaException before forwarding to
	 * error.jsp.
	 */
	public final static String EXCEPTION_KEY = "sysmngException";

	public final static String REP_INFO_KEY = "sysmngRepInfo";

	public final static String INS_INFO_KEY = "sysmngInsertInfo";

	public final static String UPD_INFO_KEY = "sysmngUpdateInfo";

	public final static String DEL_INFO_KEY = "sysmngDeleteInfo";

	public final static String ERR_DETAIL_MSG_KEY = "sysmngErrDetailMsg";

	public final static String LINK_FORM_TARGET_KEY = "linkFormTarget";

	public final static String LOGON_COUNTER_KEY = "logonCounterListenter";

	public final static String LOGON_LOG_KEY = "logonLogListenter";

	public final static String REP_INFO_LISTENER_KEY = "repInfoListener";

	public final static String UPDATE_INFO_LISTENER_KEY = "updateInfoListener";

	public final static String INSERT_INFO_LISTENER_KEY = "insertInfoListener";

	public final static String DELETE_INFO_LISTENER_KEY = "deleteInfoListener";

	//弹出页面部分
	public final static String POPDICURL_DICURL_KEY = "dicURL"; //字典url 
	/**
	 * Paired with WebConstants.POPDICURL_APPENDELEMS_SPLITOR, which separates the extra fields.
	 */
	public final static String POPDICURL_APPENDELEMS_KEY = "appendElems"; //增加其他查询指定字段

	public final static String MODNAVINFO_KEY = "sysmngModNavInfo";
	
	//重新登录非主页标志
	public final static String ISRELOGON_KEY = "isReLogon";

}
