/*
 * Static string routines that cut bracketed groups, embedded sub-expressions and quoted strings
 * out of expression text. Each cut piece is stored in a caller's list, and a placeholder of the
 * form [~n~] is left in its place, where n is that piece's index in the list. replaceHolders
 * reverses this, putting list entries back in place of placeholders and repeating until a pass
 * changes nothing; filterBracket calls it on each captured group and on its error message. Indexes
 * come from the list's current size, so several filter calls can share one list and all their
 * placeholders resolve in one later replaceHolders call. The remaining methods collapse whitespace
 * outside quotes, strip an enclosing quote pair and parse a boolean.
 */
package charisma.sys.common;

import charisma.sys.exception.CharismaException;

import java.util.List;

/**
 * 有关表达式和字符串处理的静态方法集合
 * 
 */
public final class ExpressHelper {

	/** 占位符的前缀 */
	public static final String HOLDER_PREFIX = "[~";

	/** 占位符的后缀 */
	public static final String HOLDER_POSTFIX = "~]";

	/** 圆括号 */
	public static final int BRACKET_TYPE_NORMAL = 1;

	/** 方括号 */
	public static final int BRACKET_TYPE_SQUARE = 2;

	/**
	 * Only these five characters count as white space for filterWhiteSpaces; other Unicode spaces
	 * are copied through unchanged.
	 */
	private static final char[] WHITE_CHARS = new char[] {' ', '\r', '\n', '\f', '\t'};

	/** 防止实例化 */
	private ExpressHelper() {
	}

	/**
	 * 判断给定的字符是否是空白字符
	 * 
	 * @param c
	 *            给定的字符
	 * @return 判断结果
	 */
	private static boolean isWhiteChar(final char c) {

		for (int i = 0; i < WHITE_CHARS.length; i++) {
			if (c == WHITE_CHARS[i]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 过滤表达式中的括号（替换为占位符），使得该表达式中不包含任何括号，将括号内容存放到给定的列表中。
	 * <p>
	 * 注意，所有括号均为圆括号
	 * 
	 * @param express
	 *            给定的表达式
	 * @param list
	 *            存放结果的列表
	 * @return 处理后的表达式
	 * @throws CharismaException
	 *             括号无法匹配时抛出异常
	 */
	public static String filterBracket(final String express, final List list) throws CharismaException {
		return filterBracket(express, list, BRACKET_TYPE_NORMAL);
	}

	/**
	 * 过滤表达式中的括号（替换为占位符），使得该表达式中不包含任何括号，将括号内容存放到给定的列表中。
	 * 
	 * @param express
	 *            给定的表达式
	 * @param list
	 *            存放结果的列表
	 * @param bracketType
	 *            指定的括号类型，可为 {@link #BRACKET_TYPE_NORMAL}和 {@link #BRACKET_TYPE_SQUARE} ，
	 *            否则按 {@link #BRACKET_TYPE_NORMAL}（圆括号）处理
	 * @return 处理后的表达式
	 * @throws CharismaException
	 *             括号无法匹配时抛出异常
	 */
	public static String filterBracket(final String express, final List list, final int bracketType)
			throws CharismaException {

		if (express == null) {
			return null;
		}

		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();

		final int openParen = '(';
		final int closeParen = ')';
		final int openSquare = '[';
		final int closeSquare = ']';

		// Any bracketType other than BRACKET_TYPE_SQUARE falls back to round brackets, so an
		// unknown value is not rejected.
		int bracketBegin = openParen;
		int bracketEnd = closeParen;
		if (bracketType == BRACKET_TYPE_SQUARE) {
			bracketBegin = openSquare;
			bracketEnd = closeSquare;
		}

		// These counts track nesting only inside the current outermost group; the group ends when
		// they become equal, so inner brackets stay part of the captured text.
		int beginCount = 0;
		int endCount = 0;
		boolean inBracket = false;

		final int length = express.length();
		for (int i = 0; i < length; i++) {

			char c1 = express.charAt(i);

			if (inBracket) {

				if (c1 == bracketBegin) {
					beginCount++;
				} else if (c1 == bracketEnd) {
					endCount++;
				}

				sb2.append(c1);
				// Example: for "a+(b*(c))" both counts reach 2 at the last character, giving the
				// expression "a+[~0~]" and the list entry "(b*(c))", outer brackets included.
				if (beginCount == endCount) {
					// 在生成占位符之前，先还原括号内容中已有的占位符
					String inner = replaceHolders(sb2.toString(), list);
					// The index is read before the add, so [~n~] names the entry that list.add
					// then stores at position n.
					sb1.append(HOLDER_PREFIX).append(list.size()).append(HOLDER_POSTFIX);
					list.add(inner);

					sb2 = new StringBuffer();
					inBracket = false;
					beginCount = 0;
					endCount = 0;
				}
			} else {
				// A closing bracket seen outside any group is copied as ordinary text; only an
				// unclosed opening bracket raises the error below.
				if (c1 == bracketBegin) {
					inBracket = true;
					beginCount++;
					sb2.append(c1);
				} else {
					sb1.append(c1);
				}
			}
		}

		// Ending while still inside a group means more openings than closings; placeholders in the
		// input are expanded in the message so it shows readable text.
		if (inBracket) {
			throw new CharismaException(5,
					"给定的表达式中括号不匹配：" + replaceHolders(express, list));
		}

		return sb1.toString();
	}

	/**
	 * 过滤表达式所有嵌套的独立式，包括{@code beginMark}和{@code endMark}在内，
	 * 将独立式文本内容作为参数存放到给定的列表中，使用占位符替换表达式中的独立式文本。
	 * <p>
	 * 独立式是指在{@code beginMark}和{@code endMark}之间的文本可以单独计算结果。
	 * <p>
	 * 注意，出现无法匹配的独立式文本将作为非独立文本处理
	 * 
	 * @param express
	 *            给定的表达式
	 * @param exps
	 *            存放结果的列表
	 * @param beginMark
	 *            独立式的起始标记
	 * @param endMark
	 *            独立式的结束标记
	 * @return 处理完成的表达式
	 */
	public static String filterEmbedExp(final String express, final List exps, final String beginMark,
			final String endMark) throws CharismaException {
		if (express == null) {
			return null;
		}

		// Without a begin mark the input is returned as is and nothing is added to exps.
		int index = express.indexOf(beginMark);
		if (index == -1) {
			return express;
		}

		StringBuffer sb = new StringBuffer();
		int e = 0;
		int f = 0;

		final int l1 = beginMark.length();
		final int l2 = endMark.length();
		while (index >= 0) {
			sb.append(express.substring(e, index));

			// Searching from index + l1 stops the end mark from matching inside the begin mark
			// itself.
			f = express.indexOf(endMark, index + l1);
			if (f == -1) {
				// 无法找到结束标记,则从当前标识开始不再处理
				sb.append(express.substring(index));
				return sb.toString();
			}

			// 是否存在嵌套式
			int b = express.indexOf(beginMark, index + l1);
			// With another begin mark before this end mark, the outer text up to the inner mark is
			// copied verbatim and only the inner part is captured: for "${x${y}}" with marks "${"
			// and "}" the result is "${x[~0~]}" with entry "${y}", and a second call on that
			// result captures the outer one.
			if (b >= 0 && b < f) {
				// 有嵌套式,并将位置移动至b
				sb.append(express.substring(index, b));
				index = b;
			}
			// The captured text keeps both marks; scanning resumes right after the end mark.
			String exp = express.substring(index, f + l2);
			sb.append(HOLDER_PREFIX).append(exps.size()).append(HOLDER_POSTFIX);
			exps.add(exp);

			e = f + l2;
			index = express.indexOf(beginMark, e);
		}

		// Copies the tail after the last captured part.
		sb.append(express.substring(e));

		return sb.toString();
	}

	/**
	 * 逐字复制给定的字符串（当前不过滤任何字符）
	 * 
	 * @param s
	 *            给定的字符串
	 * @return 复制后的字符串
	 */
	public static String filterMoreSpaces(final String s) {
		if (s == null) {
			return null;
		}

		char last = 0;

		StringBuffer sb = new StringBuffer();

		// Every character is appended unchanged, so the result equals the input text.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			sb.append(c);

			last = c;
		}

		return sb.toString();
	}

	/**
	 *
	 * 过滤表达式中的双引号字符串（替换为占位符），使得该表达式中不包含任何双引号和单引号字符串，将字符串存放到给定的列表中。
	 * <p>
	 * 注意，双引号和单引号均属于引号标记。
	 * <p>
	 * 单引号和双引号均要求匹配,类似双引号中的单引号，具有字符串属性，无法匹配到另一个双引号。
	 * <p>
	 * 对于字符串内部的特殊字符（引号本身和换行符等），必须采用反斜杠进行转义处理。
	 * <p>
	 * 在使用此方法过滤引号时，**请不要使用**多字节字符集代替双引号和单引号。
	 * 
	 * @param express
	 *            给定的表达式
	 * @param list
	 *            存放结果的列表
	 * @return 处理后的表达式
	 */
	public static String filterQuotedStr(final String express, final List list) throws CharismaException {

		return filterQuotedStr(express, list, false);
	}

	/**
	 *
	 * 过滤表达式中的双引号字符串（替换为占位符），使得该表达式中不包含任何双引号和单引号字符串，将字符串存放到给定的列表中。
	 * <p>
	 * 注意，双引号和单引号均属于引号标记。
	 * <p>
	 * 单引号和双引号均要求匹配,类似双引号中的单引号，具有字符串属性，无法匹配到另一个双引号。
	 * <p>
	 * 对于字符串内部的特殊字符（引号本身和换行符等），必须采用反斜杠进行转义处理。
	 * <p>
	 * 在使用此方法过滤引号时，**请不要使用**多字节字符集代替双引号和单引号。
	 * <p>
	 * 未闭合的字符串按原样追加到结果末尾。
	 * 
	 * @param express
	 *            给定的表达式
	 * @param list
	 *            存放结果的列表
	 * @param keepQuote
	 *            {@code true}时在保存时保留引号本身，否则抛弃
	 * @return 处理后的表达式
	 */
	public static String filterQuotedStr(final String express, final List list, final boolean keepQuote)
			throws CharismaException {

		if (express == null) {
			return null;
		}

		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();

		// returnIt is true while inside a quoted string, quoteFlag holds the quote that opened it,
		// and prevFlag and currentFlag carry the previous and current character so an escaping
		// backslash can be seen.
		boolean returnIt = false;
		char quoteFlag = 0;
		char prevFlag = 0;
		char currentFlag = 0;

		// quoteIndex lets an empty '' close at once: at its second quote prevFlag is a quote, but
		// quoteIndex == i - 1 still allows the close.
		int quoteIndex = -1;

		final int length = express.length();
		for (int i = 0; i < length; i++) {

			prevFlag = currentFlag;
			currentFlag = express.charAt(i);

			// 不在字符串中,且当前字符为引号

			if (!returnIt && (currentFlag == '"' || currentFlag == '\'')) {

				// Either kind of quote opens a string; the other kind inside it is plain text.
				quoteFlag = currentFlag;
				quoteIndex = i;

				returnIt = true;
				sb2 = new StringBuffer();

				if (keepQuote) {
					sb2.append(currentFlag);
				}

				// 在字符串中，当前引号终结
			} else if (returnIt && quoteFlag == currentFlag && prevFlag != '\\'
					// 单引号特例，即后面一个字符也是一个单引号，需排除
					&& (currentFlag != '\'' || (i >= length - 1 || express.charAt(i + 1) != '\'')
							// 单引号特例，即前面一个字符也是一个单引号，需排除
							&& (quoteIndex == i - 1 || prevFlag != '\''))) {

				// A quote closes the string only if it matches the opener and does not follow a
				// backslash; a single quote with another single quote right before or after it is
				// kept as text, so 'it''s' is stored as it''s with both quotes.
				returnIt = false;
				quoteIndex = -1;
				if (keepQuote) {
					sb2.append(currentFlag);
				}
				list.add(sb2.toString());

				// Example: a='x' gives a=[~0~] with entry x when keepQuote is false, or 'x' when
				// it is true.
				int index = list.size() - 1;
				sb1.append(HOLDER_PREFIX + index + HOLDER_POSTFIX);

			} else if (returnIt) {
				// With keepQuote every character is stored raw, escapes included; a backslash
				// after another backslash clears currentFlag so it cannot escape the next
				// character.
				if (keepQuote) {
					sb2.append(currentFlag);
					// an escaped backslash does not escape the next character
					if (currentFlag == '\\' && prevFlag == '\\')
						currentFlag = 0;
				} else {
					// 不保留引号本身时转义
					if (currentFlag == '\\' && i < length - 1) {
						// 看后面一个字符

						switch (express.charAt(i + 1)) {
						// A doubled backslash stores one backslash and consumes both characters.
						case '\\':
							sb2.append('\\');
							// The second backslash is consumed here, so it must not be seen
							// as an escape by the next character.
							currentFlag = 0;
							i++;
							continue;
						// Continuing without i++ leaves currentFlag as the backslash, which
						// becomes prevFlag for the quote on the next round and keeps it from
						// closing the string.
						case '"':
						case '\'':
							// 丢弃反斜杠，后一个字符在下一轮按普通字符处理
							continue;
						case 'n':
							sb2.append("\n");
							// currentFlag becomes the letter, not the backslash, so the character
							// after this escape is not treated as escaped.
							currentFlag = 'n';
							i++;
							continue;
						case 'r':
							sb2.append("\r");
							currentFlag = 'r';
							i++;
							continue;
						case 't':
							sb2.append("\t");
							currentFlag = 't';
							i++;
							continue;
						// Other pairs such as \x fall through and keep the backslash as ordinary
						// text.
						default:
							break;
						}
					}

					sb2.append(currentFlag);
				}

			} else {
				sb1.append(currentFlag);

			}
		}

		// An unclosed string goes back into the expression and is not added to the list; its
		// opening quote was not stored when keepQuote is false, so it is appended first, and its
		// text is the escape-processed form, so \n in it is already a newline.
		if (returnIt) {
			if (!keepQuote) {
				sb1.append(quoteFlag);
			}

			sb1.append(sb2);
		}

		return sb1.toString();
	}

	/**
	 * 过滤字符串中多余的空格和换行符等空白字符
	 * 
	 * @param s
	 *            给定的字符串
	 * @return 处理后的字符串
	 */
	public static String filterWhiteSpaces(final String s) {
		if (s == null) {
			return null;
		}

		boolean withQuote = false;

		char quoteChar = '\'';
		char last = 0;

		StringBuffer sb = new StringBuffer();

		final int len = s.length();
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);

			// Inside quotes every character, white space included, is copied as is; the string
			// ends at the next matching quote that does not follow a backslash.
			if (withQuote) {
				sb.append(c);
				// 不考虑单引号的两个引号

				if (c == quoteChar && ((last != '\\') && !(last == '\'' && c == '\''))) {
					withQuote = false;
				}

				last = c;
				continue;
			}

			if (c == '\'' || c == '"') {
				sb.append(c);
				withQuote = true;
				quoteChar = c;
				last = c;
				continue;
			}

			// 匹配任一空白字符
			if (isWhiteChar(c)) {
				// Each run of white characters becomes one space because last is set to ' ': "a
				// \t\n b" becomes "a b"; a leading or trailing run still leaves one space.
				if (last != ' ') {
					sb.append(' ');
				}
				last = ' ';

				// 跳过空白字符
				continue;
			}

			sb.append(c);

			last = c;
		}

		return sb.toString();
	}

	/**
	 * 将字符串值转换为布尔类型,若字符串不是True或False，则抛出异常
	 * 
	 * @param boo
	 *            给定的字符串值
	 * @return 对应的布尔值
	 * @throws CharismaException
	 *             给定的字符串值并不是有效的布尔值
	 */
	public static boolean isTrue(final String boo) throws CharismaException {

		// Comparison ignores case, so "TRUE" and "False" are accepted; anything else, including
		// text with surrounding spaces, raises code 5, and a null argument throws
		// NullPointerException.
		if (boo.equalsIgnoreCase("true")) {
			return true;
		} else if (boo.equalsIgnoreCase("false")) {
			return false;
		} else {
			throw new CharismaException(5, "给定的值" + boo + "不是合法的布尔值!");
		}
	}

	/**
	 * 去除两端紧贴的引号
	 * 
	 * @param s
	 *            给定的字符串
	 * @return 处理后的字符串
	 */
	public static String removeQuoteMark(final String s) {
		if (s == null) {
			return null;
		}

		String ret = s;
		// Only one pair is removed and only when both ends carry the same kind of quote: "'a'"
		// gives a, "''" gives an empty string, and "'a\"" or a lone quote stays unchanged.
		if (ret.length() >= 2
				&& ((ret.startsWith("'") && ret.endsWith("'")) || (ret.startsWith("\"") && ret.endsWith("\"")))) {
			ret = ret.substring(1, ret.length() - 1);
		}

		return ret;
	}

	/**
	 * 替换表达式中的占位符，占位符使用 {@link #HOLDER_PREFIX} 和 {@link #HOLDER_POSTFIX} 作为前缀和后缀。
	 * <p>
	 * 注意，对于嵌套的占位符，只要占位符内容为整数，就将其作为替位符，并中断之前的匹配直接给予替换。
	 * <p>
	 * 无法匹配的占位符或占位符对应的值不存在，则不对其进行替换。
	 * 
	 * @param exp
	 *            给定表达式
	 * @param args
	 *            存放值的列表
	 * @return 替换后的表达式字符串
	 */
	public static String replaceHolders(final String exp, final List args) {
		if (exp == null) {
			return null;
		}

		int b = exp.indexOf(HOLDER_PREFIX);
		if (b == -1) {
			return exp;
		}

		int e = 0;
		int e1 = 0;
		boolean replaced = false;
		StringBuffer sb = new StringBuffer();
		while (b >= 0) {
			// If no end mark follows, the loop stops and the rest is copied untouched.
			e = exp.indexOf(HOLDER_POSTFIX, b);
			if (e == -1) {
				break;
			}

			String s = exp.substring(b + HOLDER_PREFIX.length(), e);

			int u = -1;
			if (StringHelper.isInteger(s)) {
				u = Integer.valueOf(s);
			}

			else {
				// When StringHelper.isInteger rejects the text, the last begin mark before this
				// end mark is tried instead, so in "[~a[~1~]" the inner "[~1~]" is the candidate
				// and "[~a" is kept as text.
				int k = exp.lastIndexOf(HOLDER_PREFIX, e);
				if (k > b) {
					b = k;
					s = exp.substring(b + HOLDER_PREFIX.length(), e);
					if (StringHelper.isInteger(s)) {
						u = Integer.valueOf(s);
					}
				}
			}

			// Indexes outside 0..args.size()-1 leave the placeholder in place; e1 marks how far
			// the input has been copied into sb.
			if (u >= 0 && u <= args.size() - 1) {
				String t = ObjectHelper.obj2String(args.get(u));
				sb.append(exp.substring(e1, b)).append(t);

				e1 = e + HOLDER_POSTFIX.length();
				replaced = true;
			}

			b = exp.indexOf(HOLDER_PREFIX, e);

		}

		sb.append(exp.substring(e1));

		// 本轮没有任何替换时不再递归
		if (!replaced) {
			return sb.toString();
		}

		// Another pass follows any pass that replaced something, so entries that hold placeholders
		// are expanded too: with args ["(x)", "[~0~]+1"], "[~1~]*2" becomes "[~0~]+1*2", then
		// "(x)+1*2", and the third pass finds no placeholder and returns.
		return replaceHolders(sb.toString(), args);
	}
}
