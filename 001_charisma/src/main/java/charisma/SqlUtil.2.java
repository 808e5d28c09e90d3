package charisma;

public final class SqlUtil {

	public static final char DOT = '.';

	/**
	 * Only these five characters count as whitespace. Other characters, such as a vertical tab,
	 * are kept as they are.
	 */
	private static final char[] SPACE_CHARS = { ' ', '\r', '\n', '\f', '\t' };

	public static boolean isSpace(char p_char) {
		for (int i = 0; i < SPACE_CHARS.length; i++) {
			if (p_char == SPACE_CHARS[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 字符串规范化：去除首尾空格，将引号外任意多个连续空白字符替换为1个空格(单引号或双引号内的内容保持不变)
	 */
	public static String normalize(String p_str) {
		// A null input yields "", never null.
		if (p_str == null) {
			return "";
		}
		return collapseSpaces(p_str).trim();
	}

	/**
	 * 从给定的字串的开始索引起，搜索第一个未配对的右括号索引，找不到时返回-1
	 */
	public static int findClose(String p_str, int p_start) {
		// Nested brackets are counted, so findClose("a(b)c)d", 0) returns 5, skipping the matched
		// pair at 1 and 3.
		int i, bi = 0, len = p_str.length();
		char _char = 0;
		for (i = p_start; i < len; i++) {
			_char = p_str.charAt(i);
			if (_char == '(') {
				++bi;
			} else if (_char == ')') {
				if (bi == 0) {
					return i;
				}
				--bi;
			}
		}
		return -1;
	}

	private static final char[] OPEN_CHARS = { ' ', '(', '\r', '\n', '\t',
			'\f' };

	public static boolean isSpaceOrOpen(char p_char) {
		for (int i = 0; i < OPEN_CHARS.length; i++) {
			if (p_char == OPEN_CHARS[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collapses whitespace runs outside quotes to a single space, for example "a  \t b 'x  y'"
	 * becomes "a b 'x  y'". A quote preceded by a backslash does not end a quoted run, and neither
	 * does a single quote directly after another single quote. Leading and trailing spaces are
	 * kept; normalize trims them.
	 */
	public static String collapseSpaces(String p_str) {
		boolean i$str = false;
		char l$eSym = '\'', n$wSym = 0x0;
		StringBuffer l$str = new StringBuffer();
		int i, len = p_str.length();
		char _char = 0;
		for (i = 0; i < len; i++) {
			_char = p_str.charAt(i);
			if (i$str) {
				l$str.append(_char);
				if (_char == l$eSym && n$wSym != '\\'
						&& !(n$wSym == '\'' && _char == '\''))
					i$str = false;
				n$wSym = _char;
			} else {
				if (_char == '\'' || _char == '\"') {
					l$str.append(_char);
					i$str = true;
					n$wSym = _char;
					l$eSym = _char;
				} else {
					if (isSpace(_char)) {
						if (n$wSym != ' ') {
							l$str.append(' ');
						}
						n$wSym = ' ';
					} else {
						l$str.append(_char);
						n$wSym = _char;
					}
				}
			}
		}
		return l$str.toString();
	}

	private static final char[] CLOSE_CHARS = { ' ', ')', '\r', '\n', '\t',
			'\f' };

	public static boolean isSpaceOrClose(char p_char) {
		for (int i = 0; i < CLOSE_CHARS.length; i++) {
			if (p_char == CLOSE_CHARS[i]) {
				return true;
			}
		}
		return false;
	}
}
