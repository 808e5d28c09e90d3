/*
 * Declares integer permission codes for report super-administration, inserting modules during
 * import, and maintaining popup dynamic code.
 */
package charisma.console.util;

public interface ConsolePermissions {

	/**
	 * 报表管理－超级管理权限
	 */
	public final static int REP_SUPER_ADMIN = 10;

	/**
	 * 导入－插入功能模块
	 */
	public final static int RES_INS_MODULE = 64;

	/**
	 * 报表设计－动态代码－弹出代码维护权限
	 */
	public final static int REP_DBOPMAP_ADMIN = 21;
	
}
