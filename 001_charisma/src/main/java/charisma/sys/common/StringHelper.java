/*
 * Static string helpers that avoid regular expressions: splitting on a literal separator, literal
 * replacement, case-insensitive prefix, suffix and substring search, number checks and number
 * extraction, and trimming of blanks or of a given character. Every split overload funnels into
 * the four-argument splitStr, which hands each piece to addItem, so trimming always happens before
 * the empty-item test. The methods keep no state, and most of them answer null input with the
 * input itself, null, false or an empty result rather than throwing.
 */
package charisma.sys.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串处理的辅助方法集合：拆分、替换、忽略大小写的查找、数字判断、去除空白或指定字符等
 */
public final class StringHelper {

	/** 防止实例化 */
	private StringHelper() {
	}

	// ----------------- 拆分 --------------------------

	/**
	 * 按分隔符拆分字符串，保留空元素，各元素去除首尾空白
	 * 
	 * @param str 源字符串
	 * @param sep 分隔符(整个字符串作为分隔符)
	 * @return List 拆分后的字符串列表，str为null时返回空列表
	 */
	public static List splitStr(String str, String sep) {
		// Defaults to keeping empty items and trimming them, so "a, ,b" split on "," gives [a, "",
		// b].
		return splitStr(str, sep, false);
	}

	/**
	 * 按分隔符拆分字符串，各元素去除首尾空白
	 * 
	 * @param str 源字符串
	 * @param sep 分隔符
	 * @param isDup 是否允许分隔符重复出现(true：连续的分隔符视为一个，即丢弃空元素)
	 * @return List 拆分后的字符串列表
	 */
	public static List splitStr(String str, String sep, boolean isDup) {
		return splitStr(str, sep, isDup, true);
	}

	/**
	 * 按分隔符拆分字符串
	 * 
	 * @param str 源字符串
	 * @param sep 分隔符
	 * @param isDup 是否允许分隔符重复出现(true：丢弃空元素，isTrim时按去除空白后的结果判断)
	 * @param isTrim 是否去除各元素的首尾空白
	 * @return List 拆分后的字符串列表
	 */
	public static List splitStr(String str, String sep, boolean isDup, boolean isTrim) {
		// A new ArrayList is returned even for null input, so callers can always add to the
		// result.
		List ret = new ArrayList();
		if (str == null)
			return ret;

		// No separator: the whole string is the only item.
		if (sep == null || sep.length() == 0) {
			// isDup and isTrim still apply here: splitting "  " with an empty separator and isDup
			// true gives [].
			addItem(ret, str, isDup, isTrim);
			return ret;
		}

		// "a,,b" gives [a, "", b], or [a, b] with isDup. "" gives [""], or [] with isDup.
		int sepLen = sep.length();
		// from marks where the current item starts; each pass cuts str[from, idx) and then jumps
		// past the whole separator.
		int from = 0;
		int idx = str.indexOf(sep);
		while (idx != -1) {
			addItem(ret, str.substring(from, idx), isDup, isTrim);
			// Advancing by the full separator length keeps matches from overlapping: "a;;;b" split
			// on ";;" gives ["a", ";b"].
			from = idx + sepLen;
			idx = str.indexOf(sep, from);
		}
		// The text after the last separator is always passed on, so a trailing separator gives a
		// final empty item unless isDup drops it.
		addItem(ret, str.substring(from), isDup, isTrim);

		return ret;
	}

	/**
	 * Trims before the emptiness test, so with isTrim an item of blanks counts as empty and isDup
	 * drops it.
	 */
	private static void addItem(List list, String item, boolean isDup, boolean isTrim) {
		if (isTrim)
			item = item.trim();
		if (isDup && item.length() == 0)
			return;
		list.add(item);
	}

	/**
	 * 按分隔符拆分字符串为数组，各元素去除首尾空白
	 * 
	 * @param str 源字符串
	 * @param sep 分隔符
	 * @param isDup 是否允许分隔符重复出现(true：丢弃空元素)
	 * @return String[] 拆分后的字符串数组
	 */
	public static String[] splitStrToArr(String str, String sep, boolean isDup) {
		// Goes through the three-argument splitStr, so the elements are always trimmed.
		return ListHelper.list2StrArr(splitStr(str, sep, isDup));
	}

	/**
	 * 按分隔符拆分字符串为数组
	 * 
	 * @param str 源字符串
	 * @param sep 分隔符
	 * @param isDup 是否允许分隔符重复出现(true：丢弃空元素)
	 * @param isTrim 是否去除各元素的首尾空白
	 * @return String[] 拆分后的字符串数组
	 */
	public static String[] splitStrToArr(String str, String sep, boolean isDup, boolean isTrim) {
		return ListHelper.list2StrArr(splitStr(str, sep, isDup, isTrim));
	}

	// ----------------- 替换与查找 --------------------------

	/**
	 * 替换字符串中所有的子串(非正则表达式)
	 * 
	 * @param str 源字符串
	 * @param sub 要替换的子串
	 * @param target 替换成的字符串
	 * @return String 替换后的字符串，str为null时返回null
	 */
	public static String replace(String str, String sub, String target) {
		// An empty sub is refused up front: indexOf would find it at from on every pass, and with
		// a length of 0 the loop below would never advance.
		if (str == null || sub == null || sub.length() == 0)
			return str;
		// A null target deletes every occurrence.
		if (target == null)
			target = "";

		int idx = str.indexOf(sub);
		// With no match the same instance comes back and no buffer is built.
		if (idx == -1)
			return str;

		// Matches do not overlap and replaced text is not searched again: "aaa", "aa", "b" gives
		// "ba".
		StringBuffer sb = new StringBuffer(str.length() + 16);
		int from = 0;
		int subLen = sub.length();
		while (idx != -1) {
			sb.append(str.substring(from, idx)).append(target);
			from = idx + subLen;
			idx = str.indexOf(sub, from);
		}
		sb.append(str.substring(from));
		return sb.toString();
	}

	/**
	 * 判断字符串是否以指定前缀开头(忽略大小写)
	 * 
	 * @param str 字符串
	 * @param prefix 前缀
	 * @return boolean 任一参数为null时返回false
	 */
	public static boolean startsWithIgnoreCase(String str, String prefix) {
		if (str == null || prefix == null)
			return false;
		// regionMatches is false when prefix is longer than str, so no length check is needed; an
		// empty prefix always matches.
		return str.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/**
	 * 判断字符串是否以指定后缀结尾(忽略大小写)
	 * 
	 * @param str 字符串
	 * @param suffix 后缀
	 * @return boolean 任一参数为null时返回false
	 */
	public static boolean endsWithIgnoreCase(String str, String suffix) {
		if (str == null || suffix == null)
			return false;
		// start is where the suffix would have to begin; it is negative when suffix is longer,
		// e.g. "ab" against "abc" gives -1.
		int start = str.length() - suffix.length();
		if (start < 0)
			return false;
		return str.regionMatches(true, start, suffix, 0, suffix.length());
	}

	/**
	 * 查找子串第一次出现的位置(忽略大小写)
	 * 
	 * @param str 字符串
	 * @param sub 子串
	 * @return int 位置，-1表示不存在
	 */
	public static int indexOfIgnoreCase(String str, String sub) {
		return indexOfIgnoreCase(str, sub, 0);
	}

	/**
	 * 从指定位置开始查找子串出现的位置(忽略大小写)
	 * 
	 * @param str 字符串
	 * @param sub 子串
	 * @param fromIndex 开始查找的位置，负数按0处理
	 * @return int 位置，-1表示不存在
	 */
	public static int indexOfIgnoreCase(String str, String sub, int fromIndex) {
		if (str == null || sub == null)
			return -1;
		if (fromIndex < 0)
			fromIndex = 0;

		int subLen = sub.length();
		// last is the final index where sub still fits: "Hello" and "LL" give last 3, so i runs
		// 0..3 and the match is found at 2. When sub is longer than str, last is negative and
		// nothing is tried; an empty sub returns fromIndex whenever fromIndex is at most
		// str.length().
		for (int i = fromIndex, last = str.length() - subLen; i <= last; i++) {
			if (str.regionMatches(true, i, sub, 0, subLen))
				return i;
		}
		return -1;
	}

	// ----------------- 数字判断 --------------------------

	/**
	 * 判断字符串是否为数字：可带正负号，至多一个小数点，至少一个数字，不含空白
	 * 
	 * @param str 字符串
	 * @return boolean
	 */
	public static boolean isNumber(String str) {
		if (str == null || str.length() == 0)
			return false;

		int i = 0;
		char c = str.charAt(0);
		// Only one leading sign is skipped; a sign anywhere else fails in the loop below.
		if (c == '+' || c == '-')
			i++;

		// "12", "-1.5", ".5" and "5." pass; "", "-", ".", "1e3", " 1" and "1,000" do not.
		boolean hasDigit = false;
		boolean hasPoint = false;
		for (int len = str.length(); i < len; i++) {
			c = str.charAt(i);
			if (c >= '0' && c <= '9') {
				hasDigit = true;
			} else if (c == '.' && !hasPoint) {
				// A second point falls into the else branch, so "1.2.3" is rejected.
				hasPoint = true;
			} else {
				return false;
			}
		}
		// hasDigit rejects input that is only a sign, only a point, or both.
		return hasDigit;
	}

	/**
	 * 判断字符串是否能转换为int整数
	 * 
	 * @param str 字符串
	 * @return boolean "3.0"及超出int范围的数返回false
	 */
	public static boolean isInteger(String str) {
		if (str == null)
			return false;
		try {
			// parseInt allows no surrounding blanks, so " 1" gives false.
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 判断字符串是否能转换为long整数
	 * 
	 * @param str 字符串
	 * @return boolean
	 */
	public static boolean isLong(String str) {
		if (str == null)
			return false;
		try {
			// Same test as isInteger but with the long range, so "3000000000" passes here and
			// fails there.
			Long.parseLong(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 判断字符串是否为十六进制数字串，允许以0x或0X开头
	 * 
	 * @param str 字符串
	 * @return boolean
	 */
	public static boolean isHexNumber(String str) {
		if (str == null)
			return false;

		String s = str;
		// Only one prefix is stripped: "0x0x1" leaves "0x1", whose 'x' fails the digit test.
		if (s.startsWith("0x") || s.startsWith("0X"))
			s = s.substring(2);
		// A bare "0x", or an empty string, has no digits left and is rejected.
		if (s.length() == 0)
			return false;

		for (int i = 0, len = s.length(); i < len; i++) {
			if (Character.digit(s.charAt(i), 16) == -1)
				return false;
		}
		return true;
	}

	/**
	 * 从字符串中提取数字：取出其中的数字及第一个小数点，紧挨第一个数字之前的负号表示负数
	 * 
	 * @param str 字符串，如"长12.5米"
	 * @return Number 有小数点时为Double，否则为Integer或Long；不含数字时返回null
	 */
	public static Number filterStr2Num(String str) {
		if (str == null)
			return null;

		StringBuffer sb = new StringBuffer();
		boolean hasDigit = false;
		boolean hasPoint = false;
		for (int i = 0, len = str.length(); i < len; i++) {
			char c = str.charAt(i);
			if (c >= '0' && c <= '9') {
				// The minus only counts when it sits right before the first digit: "-3 kg" is
				// negative, while "- 3" gives 3 and "3-4" gives 34.
				if (!hasDigit && i > 0 && str.charAt(i - 1) == '-')
					sb.insert(0, '-');
				hasDigit = true;
				sb.append(c);
			} else if (c == '.' && !hasPoint) {
				// Only the first point is kept and later ones are dropped, so "1.2.3" gives 1.23.
				hasPoint = true;
				sb.append(c);
			}
		}
		if (!hasDigit)
			return null;

		// "a1b2.5c" gives 12.5, "-3 kg" gives -3 and "no digits" gives null.
		String s = sb.toString();
		// A leading point gets a zero in front, so "$.5" yields "0.5" before parsing.
		if (s.startsWith("."))
			s = "0" + s;
		else if (s.startsWith("-."))
			s = "-0" + s.substring(1);
		// Any point makes a Double even when no digits follow it, so "5." gives 5.0.
		if (hasPoint)
			return Double.valueOf(s);
		// Without a point the narrowest type that holds the value wins: "123" gives an Integer,
		// "12345678901" a Long, and a 20-digit string a Double.
		if (isInteger(s))
			return Integer.valueOf(s);
		if (isLong(s))
			return Long.valueOf(s);
		return Double.valueOf(s);
	}

	// ----------------- 去除字符 --------------------------

	private static boolean isSpace(char c) {
		// Half-width blanks and control characters, plus the full-width space U+3000.
		return c <= ' ' || c == '\u3000';
	}

	/**
	 * 去除字符串左边的空白(包括全角空格)
	 * 
	 * @param str 字符串
	 * @return String str为null时返回null
	 */
	public static String lTrim(String str) {
		if (str == null)
			return null;
		int i = 0;
		int len = str.length();
		// Unlike String.trim, isSpace also strips the full-width space.
		while (i < len && isSpace(str.charAt(i)))
			i++;
		return str.substring(i);
	}

	/**
	 * 去除字符串右边的空白(包括全角空格)
	 * 
	 * @param str 字符串
	 * @return String str为null时返回null
	 */
	public static String rTrim(String str) {
		if (str == null)
			return null;
		int i = str.length();
		// i is the exclusive end of the kept text and walks back from the end, so an all-blank
		// string gives "".
		while (i > 0 && isSpace(str.charAt(i - 1)))
			i--;
		return str.substring(0, i);
	}

	/**
	 * 去除字符串左边连续出现的指定字符
	 * 
	 * @param str 字符串
	 * @param c 要去除的字符
	 * @return String 如 lTrimChar("000120", '0') 返回 "120"
	 */
	public static String lTrimChar(String str, char c) {
		if (str == null)
			return null;
		int i = 0;
		int len = str.length();
		// A string made only of c gives "", e.g. lTrimChar("000", '0').
		while (i < len && str.charAt(i) == c)
			i++;
		return str.substring(i);
	}

	/**
	 * 去除字符串右边连续出现的指定字符
	 * 
	 * @param str 字符串
	 * @param c 要去除的字符
	 * @return String 如 rTrimChar("1.500", '0') 返回 "1.5"
	 */
	public static String rTrimChar(String str, char c) {
		if (str == null)
			return null;
		int i = str.length();
		while (i > 0 && str.charAt(i - 1) == c)
			i--;
		return str.substring(0, i);
	}

	/**
	 * 去除字符串中所有的指定字符
	 * 
	 * @param str 字符串
	 * @param c 要去除的字符
	 * @return String 如 filterChar("1,234.5", ',') 返回 "1234.5"
	 */
	public static String filterChar(String str, char c) {
		// When c does not occur the same instance is returned without copying.
		if (str == null || str.indexOf(c) == -1)
			return str;
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0, len = str.length(); i < len; i++) {
			char ch = str.charAt(i);
			if (ch != c)
				sb.append(ch);
		}
		return sb.toString();
	}
}
