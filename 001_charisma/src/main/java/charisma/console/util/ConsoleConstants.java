/*
 * Holds the subsystem identifier string for the management console.
 */
package charisma.console.util;

public interface ConsoleConstants {

	/**
	 * 管理控制台子系统
	 */
	public final static String SUBSYS_CONSOLE = "console";
	
}
