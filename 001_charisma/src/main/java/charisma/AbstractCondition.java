/*
 * Defines the base for conditions: subclasses supply execute and describe. A static helper tells
 * whether a token is one plain symbol rather than an expression.
 */
package charisma;

import charisma.sys.common.ArrayHelper;
import charisma.sys.exception.CharismaException;

/**
 * 条件的抽象基类。
 *
 */
public abstract class AbstractCondition {
	/**
	 * 可能的分隔符。
	 */
	private static final char[] DELIMITERS = {
			' ', '\r', '\n', '\t', '\f',
			',', '+', '-', '*', '/', '%',
			')', '(', '=',
			'<', '>', '!', '\\',
			'#', '\'', '&', '|', '^', '~'
	};

	/**
	 * 执行实际操作。
	 *
	 * @throws CharismaException
	 */
	public abstract void execute() throws CharismaException;

	/**
	 * 判断一个字符串是否为单个简单的字符标记，即不为运算表达式。
	 *
	 * @param token token
	 * @return boolean
	 */
	public static boolean isSimpleToken(String token) {
		// Null and empty strings are never simple tokens.
		if (token == null || token.length() == 0) {
			return false;
		}

		//如果包含分隔字符，即不是。
		for (int i = 0; i < token.length(); i++) {
			char ch = token.charAt(i);

			// Any whitespace, operator, bracket or other listed delimiter marks an expression. For
			// example "a+b" fails at '+', while "abc" passes.
			if (ArrayHelper.contains(DELIMITERS, ch)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 返回当前条件的描述。
	 *
	 * @return 描述。
	 * @throws CharismaException
	 */
	public abstract String describe() throws CharismaException;
}
