/*
 * Reads a Reader to its end into a string, one character at a time, wrapping any IOException in a
 * CharismaException.
 */
package charisma.sys.common;

import charisma.sys.exception.CharismaException;

import java.io.StringWriter;
import java.io.IOException;
import java.io.Reader;

/**
 * 输入输出操作的辅助方法集合
 * 
 * 
 */
public class IOHelper {

	/** 防止实例化 */
	private IOHelper() {
	}

	/**
	 * 将给定的{@code Reader}转换成字符串对象
	 * 
	 * @param reader
	 *            给定的{@code Reader}
	 * @return 转换后的字串
	 * @throws CharismaException
	 *             出现IO异常时抛出
	 */
	public static String readString(final Reader reader) throws CharismaException {
		// A null reader gives null, not an empty string; the reader itself is never closed here.
		if (reader == null) {
			return null;
		}

		StringWriter writer = null;
		try {
			writer = new StringWriter();

			long l = 0;
			int ch = 0;
			while ((ch = reader.read()) != -1) {
				writer.write(ch);
				l++;
			}

			if (l > 0) {
				writer.flush();
			}
			return writer.toString();
		} catch (IOException e) {
			// The IOException is wrapped with code 6 and an empty message, keeping it as the
			// cause.
			throw new CharismaException(6, "", e);
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
			}
		}
	}

}
