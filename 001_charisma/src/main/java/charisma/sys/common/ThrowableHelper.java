/*
 * Turns a Throwable's stack trace, causes included, into a String by printing it into a
 * PrintWriter over a StringWriter.
 */
package charisma.sys.common;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常处理的辅助方法集合
 */
public final class ThrowableHelper {

	/** 防止实例化 */
	private ThrowableHelper() {
	}

	/**
	 * 取异常的堆栈信息
	 * 
	 * @param t 异常
	 * @return String 与printStackTrace输出相同的文本，t为null时返回空字符串
	 */
	public static String throwable2StackTrace(Throwable t) {
		if (t == null)
			return "";
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		// The flush pushes any buffered output into sw before it is read.
		pw.flush();
		return sw.toString();
	}
}
