/*
 * Logs the failed license check with its code through SpecialLog, then always throws a
 * CharismaException whose message carries that code, so raise never returns normally.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

/**
 * 许可证校验失败时记录并抛出异常, 代码如 "0001"(许可证已过期)、"0002"(许可证无效).
 */
public final class ExceptionHandler {

	private ExceptionHandler() { }

	public static void raise(String code, AppSession session) throws CharismaException {
		SpecialLog.logSpecial("license check failed: " + code, session);
		throw new CharismaException(7, "许可证校验失败(" + code + ")!");
	}
}
