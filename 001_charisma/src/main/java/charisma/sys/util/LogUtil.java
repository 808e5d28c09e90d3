/*
 * Routes application errors and update SQL statements to the system log through ErrLogManager. The
 * Throwable overloads first drop CharismaExceptions of certain types, while the text overloads
 * always log. dealErr sends entries to the error log, and specialErr writes them to the error
 * file. Any failure while logging is printed to standard error and never reaches the caller.
 */
package charisma.sys.util;

import charisma.ErrLogManager;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

/**
 * 系统日志记录工具类
 */
public class LogUtil {

	private LogUtil() {}

	/**<p>判断应用异常是否需要进行系统日志记录</p>
	 * @param t	Throwable对象
	 * @return	<code>true</code>需要进行日志，否则不需要
	 */
	private static boolean needsLog(Throwable t) {
		// CharismaExceptions of type 2, 3, 4 or 8 are not logged; every other Throwable is,
		// including CharismaExceptions of other types.
		if (t instanceof CharismaException) {
			CharismaException ce = (CharismaException) t;
			int type = ce.getType();
			if (type == 3
					|| type == 8
					|| type == 4
					|| type == 2) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * <p>
	 * 处理普通异常并记录到系统日志中。
	 * </p>
	 * 
	 * @param className
	 *            业务类名
	 * @param methodName
	 *            方法名
	 * @param errText
	 *            异常文本
	 * @param session
	 *            应用会话对象
	 */
	public static void dealErr(String className, String methodName,
			String errText, AppSession session) {
		try {
			ErrLogManager log = new ErrLogManager(session);
			log.logErr(className, methodName, errText);
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * <p>
	 * 处理普通异常并记录到系统日志中。
	 * </p>
	 * 
	 * @param t
	 *            Throwable对象
	 * @param session
	 *            应用会话对象
	 */
	public static void dealErr(Throwable t, AppSession session) {
		// Filtered exceptions return before any ErrLogManager is built.
		if (!needsLog(t))
			return;
		try {
			ErrLogManager log = new ErrLogManager(session);
			log.logErr(t);
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}
	
	/* 记录更新类SQL日志，仅在参数isLogUpd为1时记录 */
	public static void dealSQLLog(String logRef, String sql, AppSession session) {
		// Null or blank SQL is ignored before the parameter lookup.
		if(sql == null || sql.trim().length() == 0) return;
		try {
			// The statement is trimmed before the SELECT check, so a statement with leading spaces
			// and a lowercase select is still skipped.
			sql = sql.trim();

			// 如果是select语句，则不记录该SQL
			if (sql.toUpperCase().startsWith("SELECT")) return;
			// If isLogUpd is not configured, getParamValue throws; the catch below prints that
			// error, and nothing is logged.
			String isLogSQL = ParamUtil.getParamValue("sysmng", "isLogUpd");
			// Only the exact value 1, after trimming, turns SQL logging on.
			boolean bIsLogSQL = (isLogSQL != null && isLogSQL.trim().equals("1"));
			if (!bIsLogSQL)
				return;
			ErrLogManager log = new ErrLogManager(session);
			log.logSql(logRef, sql);
		} catch (Exception ex) {
			System.err.println("记录SQL日志时出错，为避免死循环该错误不进行日志记录，错误如下：");
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * <p>
	 * 处理特殊异常并记录到系统日志中。
	 * </p>
	 * 
	 * @param errText
	 *            异常文本
	 * @param session
	 *            应用会话对象
	 */
	public static void specialErr(String errText, AppSession session) {
		try {
			ErrLogManager log = new ErrLogManager(session);
			// Unlike dealErr(String, ...), this overload writes to the error file instead of the
			// log.
			log.writeErrFile(errText);
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * <p>
	 * 处理特殊异常并记录到系统日志中。
	 * </p>
	 * 
	 * @param t
	 *            Throwable对象
	 * @param session
	 *            应用会话对象
	 */
	public static void specialErr(Throwable t, AppSession session) {
		if (!needsLog(t))
			return;
		try {
			ErrLogManager log = new ErrLogManager(session);
			log.writeErrFile(t);
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}
}
