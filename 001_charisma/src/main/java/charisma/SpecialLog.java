package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.util.LogUtil;

/**
 * 对一些不利于跟踪的操作进行特定日志的记录。
 * 
 */
public final class SpecialLog {
	/**
	 * Static helpers only; the private constructor prevents instances. Every overload forwards to
	 * LogUtil with the caller's session.
	 */
	private SpecialLog() { }
	
	/**
	 * 特别操作记录。
	 * @param message 特征信息，例如“开始点击XX按钮”
	 */
	public static void logSpecial(String message,AppSession session) {
		LogUtil.specialErr(message,session);
	}
	
	/**
	 * 执行数据库操作，特别记录日志。
	 * @param sql 特别记录的sql语句
	 * @param mode 文件模式
	 */
	public static void logSpecial(String sql,String mode,AppSession session) {
		// dealSQLLog takes the mode first and the SQL second.
		LogUtil.dealSQLLog(mode, sql,session);
	}
	
	/**
	 * 出现异常，特别记录日志。
	 * 对异常跟踪有帮助。
	 * @param e 异常信息
	 */
	public static void logSpecial(Throwable e,AppSession session) {
		LogUtil.specialErr(e,session);
	}
}
