/*
 * Holds the parameter key strings for the subsystem-delete listener and the
 * report-group-definition listener.
 */
package charisma.console.util;

public interface ConsoleParamKeys {

	
	/**
	 * 子系统删除监听器参数KEY
	 */
	public final static String SUBSYS_DEL_LISTENER_KEY = "subSysDeleteListener";
	

	/**
	 * 报表组定义监听器参数KEY
	 */
	public final static String REP_ADMIN_LISTENER_KEY = "repAdminListener";
	
}
