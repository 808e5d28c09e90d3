/*
 * Evaluates expressions one innermost function call at a time, working on text in which quoted
 * strings are already placeholders that index into a shared value list. splitFunction finds the
 * calls with a stack of open brackets and replaces the first call to close with a placeholder
 * numbered by the list's current size. extractArgs splits that call's text at top-level commas and
 * evaluates each argument. evaluate tokenizes what is left, parses it by recursive descent into a
 * tree and evaluates the tree, turning values into numbers, booleans or strings as each operator
 * needs. Because a placeholder's number is values.size() when the call is split, a call's result
 * must be appended before the next split, or two calls get the same number. Any syntax or type
 * mismatch makes evaluate return the expression text with its placeholders filled in.
 */
package charisma;

import charisma.sys.common.CompareHelper;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title: 表达式函数剥离及剩余表达式计算
 * </p>
 * <p>
 * Description: 各表达式计算器（系统、报表、表单、数据操作、简单流程）共用的静态方法。
 * 表达式先经 {@link ExpressHelper#filterWhiteSpaces(String)} 和
 * {@link ExpressHelper#filterQuotedStr(String, List)} 处理，引号字符串存入值列表，
 * 在表达式中以占位符 [~索引~] 代替；然后逐个剥离最内层的函数调用：
 * </p>
 * <ol>
 * <li>{@link #splitFunction(String, List)} 取出最左边的最内层函数调用，并在表达式中以下一个值的占位符代替；</li>
 * <li>{@link #extractArgs(String, List)} 计算该函数调用的各个实参；</li>
 * <li>调用者执行函数，把结果存入值列表的那个位置；</li>
 * <li>没有函数后，{@link #evaluate(String, List)} 计算剩余的运算式。</li>
 * </ol>
 * <p>
 * 例如 a(b(1),'x,y')+2：过滤引号后为 a(b(1),[~0~])+2，值列表为 [x,y]；第一次剥离得到
 * a([~1~],[~0~])+2 和 b(1)；第二次剥离得到 [~2~]+2 和 a([~1~],[~0~])；最后计算 [~2~]+2。
 * </p>
 * <p>
 * 剩余运算式支持的运算符（优先级由低到高）：||；&amp;&amp;；== !=；&lt; &lt;= &gt; &gt;=；+ -；* / %；
 * 单目 ! - +；以及圆括号。单独的一个操作数原样返回（占位符返回列表中的对象本身，其它文字返回字符串），
 * 因此部门编码 0101 之类的不带引号的实参保持原样。
 * </p>
 */
public final class ExpFuncSplitter {

	/** 占位符前缀的长度 */
	private static final int PREFIX_LEN = ExpressHelper.HOLDER_PREFIX.length();

	/** 占位符后缀的长度 */
	private static final int POSTFIX_LEN = ExpressHelper.HOLDER_POSTFIX.length();

	/** 除法的精度 */
	private static final MathContext DIVIDE_CONTEXT = MathContext.DECIMAL64;

	/** 表示运算式无法按运算符计算（语法或类型不符），此时整个表达式按文字处理 */
	private static final Object NOT_EVALUABLE = new Object();

	/** 防止实例化 */
	private ExpFuncSplitter() {
	}

	/**
	 * 从表达式中剥离一个函数调用：最左边的、实参中不再含有函数调用的那一个。
	 * <p>
	 * 函数调用是指紧跟在函数名（可带点号，以字母、下划线或$开头）之后的圆括号，名称与括号之间可有空格；
	 * 其它圆括号只是分组。被剥离的调用在表达式中替换为占位符 [~n~]，n 为当前值列表的长度，
	 * 即调用者随后在列表末尾为该函数结果预留的位置。
	 * 
	 * @param exp
	 *            已过滤引号字符串的表达式
	 * @param values
	 *            值列表
	 * @return 长度为2的数组：[0]为剥离后的表达式，[1]为被剥离的函数调用文本（如 abs([~0~])）；没有函数调用时[1]为""
	 * @throws CharismaException
	 *             函数调用的括号没有闭合
	 */
	public static String[] splitFunction(final String exp, final List values) throws CharismaException {
		// With a null expression, [1] is "", so a caller that loops until no call remains stops at
		// once.
		if (exp == null) {
			return new String[] {null, ""};
		}

		// For each open bracket: the start index of the function name, or -1 for a grouping bracket.
		int[] nameStarts = new int[exp.length()];
		// Only '(' raises depth, so it never exceeds the length of exp and nameStarts cannot
		// overflow.
		int depth = 0;

		final int length = exp.length();
		for (int i = 0; i < length; i++) {
			char c = exp.charAt(i);
			if (c == '(') {
				// A bracket preceded by a name, such as max (1,2), records where the name starts;
				// a bare (a+b) records -1 and is treated as grouping.
				nameStarts[depth] = findNameStart(exp, i);
				depth++;
			} else if (c == ')' && depth > 0) {
				// A ')' that arrives when depth is 0 is skipped here and left for evaluate, whose
				// parse then fails and returns the text.
				depth--;
				int nameStart = nameStarts[depth];
				if (nameStart >= 0) {
					// The first call bracket to close cannot contain another call: any call inside it
					// would have closed earlier.
					String before = exp.substring(0, nameStart);
					// Example: x+abs([~0~]) with one value yields x+[~1~] and abs([~0~]); the name
					// is kept in the call text, dots included, as in a.b(1).
					String after = exp.substring(i + 1);
					String holder = ExpressHelper.HOLDER_PREFIX + values.size() + ExpressHelper.HOLDER_POSTFIX;
					return new String[] {before + holder + after, exp.substring(nameStart, i + 1)};
				}
			}
		}

		// An unclosed call bracket is an error; unclosed grouping brackets are left to evaluate.
		for (int i = 0; i < depth; i++) {
			// Only brackets that are still open are checked, so (a+b is passed on unchanged while
			// f(a throws.
			if (nameStarts[i] >= 0) {
				throw new CharismaException(CharismaException.PARAM_ERR, "给定的表达式中函数的括号不匹配："
						+ restoreHolders(exp, values));
			}
		}

		// With no call left, the expression comes back unchanged and [1] is "", which signals the
		// caller to move on to evaluate.
		return new String[] {exp, ""};
	}

	/**
	 * 计算函数调用的各个实参：取函数名后第一个"("与最后一个")"之间的文本，
	 * 按不在圆括号内的逗号拆分，每个实参按 {@link #evaluate(String, List)} 计算。
	 * 
	 * @param funcExp
	 *            函数调用文本，如 round([~0~]*2,2)
	 * @param values
	 *            值列表
	 * @return 实参值列表；没有实参时为空列表
	 * @throws CharismaException
	 *             函数调用文本缺少括号，或实参计算出错
	 */
	public static List extractArgs(final String funcExp, final List values) throws CharismaException {
		// The first '(' and the last ')' are used, so any text after the last ')' is ignored.
		int open = funcExp.indexOf('(');
		int close = funcExp.lastIndexOf(')');
		if (open == -1 || close < open) {
			throw new CharismaException(CharismaException.SYS_ERR, "内部错误," + funcExp + "非合法函数表达式，缺少括号！");
		}

		List args = new ArrayList();
		String inner = funcExp.substring(open + 1, close);
		// Both f() and f( ) give no arguments, but f(,) gives two empty arguments, and evaluate
		// returns each as "".
		if (inner.trim().length() == 0) {
			return args;
		}

		// depth tracks grouping brackets, so in round(([~0~]+1)*2,2) only the second comma splits;
		// commas inside quotes are already placeholders and never split.
		int depth = 0;
		int argStart = 0;
		final int length = inner.length();
		for (int i = 0; i < length; i++) {
			char c = inner.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				// Example: for round([~0~]*2,2) with values [3], the first argument is Long 6 and
				// the second is the string "2", because a lone word is returned as text.
				args.add(evaluate(inner.substring(argStart, i), values));
				argStart = i + 1;
			}
		}
		// The text after the last top-level comma is always added, so a trailing comma produces an
		// extra "" argument.
		args.add(evaluate(inner.substring(argStart), values));

		return args;
	}

	/**
	 * 计算已剥离全部函数调用的剩余表达式。
	 * <p>
	 * 单独一个占位符返回值列表中的对象本身；单独一段文字（如 abc、0101、true）返回该文字；
	 * 含运算符时按运算符计算：两边都是数字（或数字文字）时按数字计算，+ 在非数字时连接字符串，
	 * 比较运算和逻辑运算返回 Boolean。无法按运算符计算时（如不带引号的 yyyy-MM-dd），
	 * 返回占位符还原后的表达式文字。
	 * 
	 * @param exp
	 *            已过滤引号字符串的表达式
	 * @param values
	 *            值列表
	 * @return 计算结果
	 * @throws CharismaException
	 *             除数为0
	 */
	public static Object evaluate(final String exp, final List values) throws CharismaException {
		if (exp == null) {
			return null;
		}

		String text = exp.trim();
		// Passing values.size() makes a placeholder whose number is too large for the list read as
		// an ordinary word.
		ExpNode root = parse(text, values.size());
		// A null tree means the syntax did not fit; for example, "a b" parses one word and leaves
		// one over, so the text "a b" is returned.
		if (root == null) {
			return restoreHolders(text, values);
		}

		// text is passed down only so that a divide-by-zero message can quote the whole
		// expression.
		Object result = root.eval(values, text);
		// Example: abc-1 tokenizes to abc, -, 1; abc is not a number, so subtraction is not
		// evaluable and "abc-1" is returned as text.
		if (result == NOT_EVALUABLE) {
			return restoreHolders(text, values);
		}
		return result;
	}

	/**
	 * 以多组值列表计算同一个剩余表达式，表达式只解析一次。
	 * 
	 * @param exp
	 *            已过滤引号字符串的表达式
	 * @param valueLists
	 *            多组值列表
	 * @return 与各组值列表一一对应的计算结果，规则同 {@link #evaluate(String, List)}
	 * @throws CharismaException
	 *             除数为0
	 */
	public static Object[] evaluate(final String exp, final List[] valueLists) throws CharismaException {
		// A null expression yields one null result per value list.
		Object[] results = new Object[valueLists.length];
		if (exp == null) {
			return results;
		}

		String text = exp.trim();
		// Placeholders must be valid for every list to be read as values.
		int minSize = Integer.MAX_VALUE;
		for (int i = 0; i < valueLists.length; i++) {
			minSize = Math.min(minSize, valueLists[i].size());
		}
		// The tree is built once for all lists, so a placeholder that is valid in only some of the
		// lists is read as a word in every one of them.
		ExpNode root = parse(text, minSize);

		for (int i = 0; i < valueLists.length; i++) {
			Object result = (root == null) ? NOT_EVALUABLE : root.eval(valueLists[i], text);
			// Text fallback uses each list's own values, so the same failed expression can restore
			// to different strings.
			results[i] = (result == NOT_EVALUABLE) ? restoreHolders(text, valueLists[i]) : result;
		}
		return results;
	}

	/**
	 * 判断已过滤引号字符串的表达式是否整个就是对指定函数的一次调用，如 repField([~0~])。
	 * 
	 * @param exp
	 *            已过滤引号字符串的表达式
	 * @param funcName
	 *            函数名称
	 * @return 判断结果
	 */
	public static boolean isFuncCall(final String exp, final String funcName) {
		if (exp == null || funcName == null) {
			return false;
		}

		String text = exp.trim();
		// A prefix match alone is not enough: for funcName rep and repField(x), the character
		// after the name is F, so the check below returns false.
		if (!text.startsWith(funcName)) {
			return false;
		}

		int i = funcName.length();
		final int length = text.length();
		// Spaces between the name and the bracket are skipped, the same rule findNameStart
		// applies.
		while (i < length && text.charAt(i) == ' ') {
			i++;
		}
		if (i >= length || text.charAt(i) != '(') {
			return false;
		}

		// The bracket opened after the name must close at the very end of the text.
		int depth = 0;
		// Example: for f(a)+g(b), depth returns to 0 at the first ')', which is not the last
		// character, so the result is false.
		for (; i < length; i++) {
			char c = text.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
				if (depth == 0) {
					return i == length - 1;
				}
			}
		}
		// Brackets that never close give false rather than an exception.
		return false;
	}

	/**
	 * 判断原始表达式（未过滤引号字符串）是否整个就是对指定函数的一次调用，如 htmlTag(a,"(b")，
	 * 引号内的括号不计。
	 * 
	 * @param exp
	 *            原始表达式
	 * @param funcName
	 *            函数名称
	 * @return 判断结果
	 * @throws CharismaException
	 *             过滤引号字符串时发生错误
	 */
	public static boolean isFuncExp(final String exp, final String funcName) throws CharismaException {
		if (exp == null) {
			return false;
		}

		// Quoted text is moved into a list that is thrown away, so that brackets inside quotes do
		// not count toward the match.
		String filtered = ExpressHelper.filterQuotedStr(ExpressHelper.filterWhiteSpaces(exp), new ArrayList());
		return isFuncCall(filtered, funcName);
	}

	/**
	 * 找出"("前的函数名的起始位置，名称与括号之间可有空格
	 * 
	 * @return 起始位置；括号前不是函数名时返回-1
	 */
	private static int findNameStart(final String exp, final int bracketPos) {
		int end = bracketPos;
		while (end > 0 && exp.charAt(end - 1) == ' ') {
			end--;
		}

		int start = end;
		// Walks back over letters, digits, underscores, $ and dots to find where the name begins.
		while (start > 0 && isNameChar(exp.charAt(start - 1))) {
			start--;
		}

		// The name must start like a Java identifier, so 3abc( or .a( count as grouping, and so
		// does a bracket right after an operator or a placeholder's ].
		if (start == end || !Character.isJavaIdentifierStart(exp.charAt(start))) {
			return -1;
		}
		return start;
	}

	/** 函数名中可出现的字符 */
	private static boolean isNameChar(final char c) {
		return c == '.' || Character.isJavaIdentifierPart(c);
	}

	/**
	 * 把表达式中的占位符替换为值列表中对应值的字符串形式（只替换一遍），索引越界的占位符保持原样
	 */
	private static String restoreHolders(final String exp, final List values) {
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int b = exp.indexOf(ExpressHelper.HOLDER_PREFIX);
		while (b >= 0) {
			// Only a well-formed placeholder whose number is below the list size is replaced; any
			// other [~ is copied as it is.
			int index = holderIndex(exp, b, values.size());
			if (index >= 0) {
				int e = exp.indexOf(ExpressHelper.HOLDER_POSTFIX, b);
				sb.append(exp.substring(from, b)).append(ObjectHelper.obj2String(values.get(index)));
				// Scanning resumes after the placeholder, so a value whose text itself contains a
				// placeholder is not expanded again.
				from = e + POSTFIX_LEN;
				b = exp.indexOf(ExpressHelper.HOLDER_PREFIX, from);
			} else {
				// Moves past an invalid [~ by one character, so a valid placeholder that follows
				// it is still found.
				b = exp.indexOf(ExpressHelper.HOLDER_PREFIX, b + 1);
			}
		}
		sb.append(exp.substring(from));
		return sb.toString();
	}

	/**
	 * 读取 pos 处的占位符索引
	 * 
	 * @return 索引；pos 处不是占位符或索引不小于 size 时返回-1
	 */
	private static int holderIndex(final String exp, final int pos, final int size) {
		if (!exp.startsWith(ExpressHelper.HOLDER_PREFIX, pos)) {
			return -1;
		}
		int e = exp.indexOf(ExpressHelper.HOLDER_POSTFIX, pos + PREFIX_LEN);
		if (e == -1) {
			return -1;
		}
		String s = exp.substring(pos + PREFIX_LEN, e);
		// At most nine digits, so parseInt stays below 999,999,999 and cannot overflow int.
		if (s.length() == 0 || s.length() > 9) {
			return -1;
		}
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) < '0' || s.charAt(i) > '9') {
				return -1;
			}
		}
		int index = Integer.parseInt(s);
		// A number at or above size, such as [~5~] with three values, returns -1 and is treated as
		// text.
		return index < size ? index : -1;
	}

	// ---------------------------------------------------------------------------------------------
	// 剩余表达式的解析
	// ---------------------------------------------------------------------------------------------

	/**
	 * 把剩余表达式解析为运算树
	 * 
	 * @param text
	 *            剩余表达式
	 * @param holderCount
	 *            有效占位符的个数（值列表的长度）
	 * @return 运算树；语法不符时返回 null
	 */
	private static ExpNode parse(final String text, final int holderCount) {
		List tokens = tokenize(text, holderCount);
		// Blank text has no tokens and becomes a text node of itself; because evaluate trims
		// first, this yields "".
		if (tokens.isEmpty()) {
			return new TextNode(text);
		}
		ExpParser parser = new ExpParser(tokens);
		ExpNode node = parser.parseOr();
		// Tokens left unread, as in "1)" or "a b", mean the expression is not a single well-formed
		// term, so the whole parse fails.
		if (node == null || parser.pos != tokens.size()) {
			return null;
		}
		return node;
	}

	/** 运算符，按先长后短的顺序匹配 */
	private static final String[] OPERATORS = new String[] {"||", "&&", "==", "!=", "<=", ">=", "<", ">", "+",
			"-", "*", "/", "%", "!", "(", ")"};

	/** 返回 pos 处的运算符，不是运算符时返回 null */
	private static String operatorAt(final String text, final int pos) {
		// Two-character operators come first in the table, so <= is read as one token, not as <
		// followed by =; a single | or & is not an operator and stays part of a word.
		for (int i = 0; i < OPERATORS.length; i++) {
			if (text.startsWith(OPERATORS[i], pos)) {
				return OPERATORS[i];
			}
		}
		return null;
	}

	/**
	 * 拆分为记号：运算符为 String[]{op}，占位符为 Integer，其它连续文字为 String
	 */
	private static List tokenize(final String text, final int holderCount) {
		List tokens = new ArrayList();
		final int length = text.length();
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			// Spaces only separate tokens and are never kept.
			if (c == ' ') {
				i++;
				continue;
			}

			// Operators are checked before words, so a-b splits into a, -, b even when no spaces
			// surround them.
			String op = operatorAt(text, i);
			if (op != null) {
				tokens.add(new String[] {op});
				i += op.length();
				continue;
			}

			int index = holderIndex(text, i, holderCount);
			if (index >= 0) {
				tokens.add(new Integer(index));
				// holderIndex has already found the postfix, so indexOf cannot return -1 here.
				i = text.indexOf(ExpressHelper.HOLDER_POSTFIX, i) + POSTFIX_LEN;
				continue;
			}

			// A word runs until a space, an operator or a valid placeholder.
			int start = i;
			// The first character is taken without checks, since it is known not to be a space,
			// operator or valid placeholder; with two values, [~9~]abc therefore becomes a single
			// word.
			i++;
			while (i < length && text.charAt(i) != ' ' && operatorAt(text, i) == null
					&& holderIndex(text, i, holderCount) < 0) {
				i++;
			}
			tokens.add(text.substring(start, i));
		}
		return tokens;
	}

	/**
	 * 递归下降解析器，任何语法不符都返回 null
	 */
	private static final class ExpParser {

		private final List tokens;

		/**
		 * The index of the next unread token; parse compares it with the token count to detect
		 * leftovers.
		 */
		private int pos = 0;

		ExpParser(final List tokens) {
			this.tokens = tokens;
		}

		/** 当前记号是否为给定运算符之一，是则返回该运算符并前移 */
		private String acceptOp(final String[] ops) {
			// Only String[] tokens are operators; words and placeholder Integers never match here.
			if (pos >= tokens.size() || !(tokens.get(pos) instanceof String[])) {
				return null;
			}
			String op = ((String[]) tokens.get(pos))[0];
			for (int i = 0; i < ops.length; i++) {
				if (ops[i].equals(op)) {
					// The position advances only on a match, so a failed accept consumes nothing.
					pos++;
					return op;
				}
			}
			return null;
		}

		ExpNode parseOr() {
			return parseBinary(0);
		}

		/** 各级双目运算符，优先级由低到高 */
		private static final String[][] LEVELS = new String[][] { {"||"}, {"&&"}, {"==", "!="},
				{"<", "<=", ">", ">="}, {"+", "-"}, {"*", "/", "%"}};

		private ExpNode parseBinary(final int level) {
			// Past the last binary level, operands come from unary parsing, so unary operators
			// bind tighter than any binary one, and -2*3 means (-2)*3.
			if (level == LEVELS.length) {
				return parseUnary();
			}
			ExpNode left = parseBinary(level + 1);
			if (left == null) {
				return null;
			}
			String op;
			// Looping at the same level makes operators left-associative: 8-3-2 builds ((8-3)-2),
			// which gives 3.
			while ((op = acceptOp(LEVELS[level])) != null) {
				ExpNode right = parseBinary(level + 1);
				if (right == null) {
					return null;
				}
				left = new BinaryNode(op, left, right);
			}
			return left;
		}

		private ExpNode parseUnary() {
			// Recursing on itself allows stacked prefixes such as !!x or --1.
			String op = acceptOp(new String[] {"!", "-", "+"});
			if (op != null) {
				ExpNode operand = parseUnary();
				return (operand == null) ? null : new UnaryNode(op, operand);
			}
			return parsePrimary();
		}

		private ExpNode parsePrimary() {
			// Running out of tokens, as in "1+", makes the parse fail.
			if (pos >= tokens.size()) {
				return null;
			}
			Object token = tokens.get(pos);
			if (token instanceof Integer) {
				pos++;
				return new HolderNode(((Integer) token).intValue());
			}
			if (token instanceof String) {
				pos++;
				return new TextNode((String) token);
			}
			if (acceptOp(new String[] {"("}) != null) {
				ExpNode inner = parseOr();
				// A missing ')', as in (1+2, makes the parse fail.
				if (inner == null || acceptOp(new String[] {")"}) == null) {
					return null;
				}
				return inner;
			}
			// Any other operator in operand position, such as a leading *, fails here.
			return null;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// 运算树及计算
	// ---------------------------------------------------------------------------------------------

	/** 运算树节点 */
	private abstract static class ExpNode {
		/**
		 * @param values
		 *            值列表
		 * @param text
		 *            整个表达式，用于出错信息
		 * @return 计算结果，无法计算时返回 NOT_EVALUABLE
		 */
		abstract Object eval(List values, String text) throws CharismaException;
	}

	/** 一段文字，原样返回 */
	private static final class TextNode extends ExpNode {
		private final String word;

		TextNode(final String word) {
			this.word = word;
		}

		Object eval(final List values, final String text) {
			// The word is returned raw; operators convert it to a number or boolean only when they
			// need to.
			return word;
		}
	}

	/** 占位符，返回值列表中的对象 */
	private static final class HolderNode extends ExpNode {
		private final int index;

		HolderNode(final int index) {
			this.index = index;
		}

		Object eval(final List values, final String text) {
			// parse creates holder nodes only for numbers below the list size, or below the
			// smallest size in the batch form, so get never goes out of range.
			return values.get(index);
		}
	}

	/** 单目运算 */
	private static final class UnaryNode extends ExpNode {
		private final String op;

		private final ExpNode operand;

		UnaryNode(final String op, final ExpNode operand) {
			this.op = op;
			this.operand = operand;
		}

		Object eval(final List values, final String text) throws CharismaException {
			Object v = operand.eval(values, text);
			if (v == NOT_EVALUABLE) {
				return v;
			}
			if ("!".equals(op)) {
				// ! accepts only a Boolean or true/false text; !abc is not evaluable.
				Boolean b = toBoolean(v);
				return (b == null) ? NOT_EVALUABLE : Boolean.valueOf(!b.booleanValue());
			}
			// Unary + and - need a number; +"5" yields Long 5.
			BigDecimal n = toNumber(v);
			if (n == null) {
				return NOT_EVALUABLE;
			}
			return normalize("-".equals(op) ? n.negate() : n);
		}
	}

	/** 双目运算 */
	private static final class BinaryNode extends ExpNode {
		private final String op;

		private final ExpNode left;

		private final ExpNode right;

		BinaryNode(final String op, final ExpNode left, final ExpNode right) {
			this.op = op;
			this.left = left;
			this.right = right;
		}

		Object eval(final List values, final String text) throws CharismaException {
			Object a = left.eval(values, text);
			// NOT_EVALUABLE propagates up the tree unchanged, so evaluate falls back to the whole
			// expression's text.
			if (a == NOT_EVALUABLE) {
				return a;
			}

			// Logical operators skip the right side once the left decides the result.
			if ("||".equals(op) || "&&".equals(op)) {
				Boolean ba = toBoolean(a);
				if (ba == null) {
					return NOT_EVALUABLE;
				}
				// True decides ||, and false decides &&; for example, false&&1/0 returns false
				// without evaluating the division, so it does not throw.
				if (ba.booleanValue() == "||".equals(op)) {
					return ba;
				}
				Object b = right.eval(values, text);
				if (b == NOT_EVALUABLE) {
					return b;
				}
				Boolean bb = toBoolean(b);
				// The result is the right side's boolean; true&&abc is not evaluable.
				return (bb == null) ? NOT_EVALUABLE : bb;
			}

			Object b = right.eval(values, text);
			if (b == NOT_EVALUABLE) {
				return b;
			}

			if ("==".equals(op)) {
				// Comparisons always give a Boolean and are never NOT_EVALUABLE.
				return Boolean.valueOf(isEqual(a, b));
			}
			if ("!=".equals(op)) {
				return Boolean.valueOf(!isEqual(a, b));
			}
			if ("<".equals(op)) {
				return Boolean.valueOf(compare(a, b) < 0);
			}
			if ("<=".equals(op)) {
				return Boolean.valueOf(compare(a, b) <= 0);
			}
			if (">".equals(op)) {
				return Boolean.valueOf(compare(a, b) > 0);
			}
			if (">=".equals(op)) {
				return Boolean.valueOf(compare(a, b) >= 0);
			}
			// Only + - * / % reach this point.
			return arithmetic(a, b, text);
		}

		private Object arithmetic(final Object a, final Object b, final String text) throws CharismaException {
			// null takes part in arithmetic as 0, and in joining as "".
			BigDecimal na = (a == null) ? BigDecimal.ZERO : toNumber(a);
			BigDecimal nb = (b == null) ? BigDecimal.ZERO : toNumber(b);

			if ("+".equals(op)) {
				if (a == null && b == null) {
					return null;
				}
				// Both sides numeric: 1.50+2.5 sums to 4.00, which normalize turns into Long 4.
				if (na != null && nb != null) {
					return normalize(na.add(nb));
				}
				// Otherwise the two sides are joined as strings, so a+1 gives "a1".
				return ObjectHelper.obj2String(a) + ObjectHelper.obj2String(b);
			}

			// - * / % require numbers on both sides; a null side counts as 0.
			if (na == null || nb == null) {
				return NOT_EVALUABLE;
			}
			if ("-".equals(op)) {
				return normalize(na.subtract(nb));
			}
			if ("*".equals(op)) {
				return normalize(na.multiply(nb));
			}
			// The zero check covers both / and %, and it throws instead of falling back to text; a
			// null divisor counts as 0 and also throws.
			if (nb.signum() == 0) {
				throw new CharismaException(CharismaException.PARAM_ERR, "表达式" + text + "中除数为0！");
			}
			if ("/".equals(op)) {
				// DECIMAL64 keeps 16 significant digits: 1/3 gives 0.3333333333333333.
				return normalize(na.divide(nb, DIVIDE_CONTEXT));
			}
			// BigDecimal remainder takes the sign of the dividend: -7%3 gives Long -1.
			return normalize(na.remainder(nb));
		}
	}

	/**
	 * 取对象的数字值：数字或数字文字（可带正负号和小数点）
	 * 
	 * @return 数字值；不是数字时返回 null
	 */
	private static BigDecimal toNumber(final Object v) {
		if (v instanceof BigDecimal) {
			return (BigDecimal) v;
		}
		String s;
		if (v instanceof Number) {
			// Other Number types go through their string form; a Double prints as 1.0E10, which
			// BigDecimal accepts.
			s = v.toString();
		} else if (v instanceof String) {
			s = ((String) v).trim();
			// Text counts as a number only if StringHelper.isNumber accepts it after trimming.
			if (!StringHelper.isNumber(s)) {
				return null;
			}
		} else {
			return null;
		}
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			// NaN and infinite doubles have no decimal value.
			return null;
		}
	}

	/**
	 * 取对象的布尔值：Boolean 或忽略大小写的 true/false 文字
	 * 
	 * @return 布尔值；不是布尔值时返回 null
	 */
	private static Boolean toBoolean(final Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		// Any non-Boolean is judged by its trimmed string, so " TRUE " becomes true.
		String s = ObjectHelper.obj2String(v).trim();
		if (s.equalsIgnoreCase("true")) {
			return Boolean.TRUE;
		}
		if (s.equalsIgnoreCase("false")) {
			return Boolean.FALSE;
		}
		return null;
	}

	/** 相等比较：两边都是数字时按数值，否则按字符串（null 与空字符串相等） */
	private static boolean isEqual(final Object a, final Object b) {
		BigDecimal na = toNumber(a);
		BigDecimal nb = toNumber(b);
		// Numbers are compared by value, so "1.0"=="1" is true, whereas text is compared exactly,
		// so "a"=="A" is false.
		if (na != null && nb != null) {
			return na.compareTo(nb) == 0;
		}
		return ObjectHelper.obj2String(a).equals(ObjectHelper.obj2String(b));
	}

	/** 大小比较：两边都是数字时按数值，否则按 {@link CompareHelper#compare(Object, Object)}（日期、字符串） */
	private static int compare(final Object a, final Object b) {
		BigDecimal na = toNumber(a);
		BigDecimal nb = toNumber(b);
		if (na != null && nb != null) {
			return na.compareTo(nb);
		}
		// If either side is not numeric, the ordering comes from CompareHelper.
		return CompareHelper.compare(a, b);
	}

	/** 计算结果：整数返回 Long（超出范围时为无小数的 BigDecimal），否则返回去掉末尾0的 BigDecimal */
	private static Object normalize(final BigDecimal n) {
		BigDecimal r = n.stripTrailingZeros();
		// A scale of 0 or less means the value is whole: 4.00 strips to 4 and 1E+3 to 1000, both
		// returned as Long, while 2.50 becomes BigDecimal 2.5.
		if (r.scale() <= 0) {
			try {
				return new Long(r.longValueExact());
			} catch (ArithmeticException e) {
				// Whole values beyond the long range, such as 1E+20, are returned as a BigDecimal
				// with scale 0.
				return r.setScale(0);
			}
		}
		return r;
	}
}
