/*
 * Holds the parameter names used to look up system settings through ParamUtil. FormatHelper reads
 * the FORMAT_* keys under the sysmng subsystem; the other keys name application settings and
 * provider or listener classes.
 */
package charisma.sys.util;

/**
 * Declared as an interface so that implementing classes can use the constants without
 * qualification.
 */
public interface ParamKeys {

	/**报表分页，一页的条目数的键值*/
	public static final String REP_PERROWS_KEY = "repPerRows";
	
	/**应用访问根上下文*/
	public static final String CONTEXT_ROOT_KEY = "contextRoot";

	/**底部网页地址*/
	public static final String FOOTER_URL_KEY = "footerURL";
	
	/**编码集*/
	public static final String CHARSET_KEY = "appCharset";
	
	/**URI所需编码*/
	public static final String URI_ENCODING_KEY = "uriEncoding";
	
	/**公司名称*/
	public static final String COMPANY_NAME_KEY = "companyName";
	
	/**授权key*/
	public static final String LICENSE_KEY = "license";

	/**地区ID规则*/
	public static final String REGION_ID_RULE_KEY = "regionIDRule";
	
	/**地区ID类型*/
	public static final String REGION_ID_TYPE_KEY = "regionIDType";

	/**部门ID规则*/
	public static final String DEPT_ID_RULE_KEY = "deptIDRule";
	
	/**部门ID类型*/
	public static final String DEPT_ID_TYPE_KEY = "deptIDType";

	/**整型数字格式*/
	public static final String FORMAT_INT_KEY = "intFormat";
	
	/**浮点型数字格式*/
	public static final String FORMAT_DECIMAL_KEY = "decimalFormat";

	/**百分数字格式*/
	public static final String FORMAT_PERCENT_KEY = "percentFormat";

	/**日期格式*/
	public static final String FORMAT_DATE_KEY = "dateFormat";
	
	/**日期时间格式*/
	public static final String FORMAT_DATETIME_KEY = "dateTimeFormat";

	/**时间格式*/
	public static final String FORMAT_TIME_KEY = "timeFormat";
	
	/**用户信息提供者类*/
	public static final String SYSUSER_PROVIDER = "sysUserProvider";
	
	/**用户报表权限提供者类*/
	public static final String USER_REPPERMISION_PROVIDER = "userRepPermissionProvider";

	/**用户角色提供者类*/
	public static final String USER_ROLE_PROVIDER = "userRoleProvider";

	/**用户子系统提供者类*/
	public static final String USER_SUBSYS_PROVIDER = "userSubSysProvider";

	/**角色删除监听者类*/
	public static final String ROLE_DELETE_LISTENER = "roleDeleteListener";

	/**是否使用ScriptX控件*/
	public static final String IS_USE_SCRIPTX = "isUseScriptX";
	
	/**登录提交路径*/
	public static final String LOGON_POST = "logonPost";
    
	/**是否记录登录日志*/
	public static final String IS_LOG_LOGON = "isLogLogon";

	/**是否使用开发项*/
	public static final String IS_FACTORY_DEV = "isFactoryDev";
}
