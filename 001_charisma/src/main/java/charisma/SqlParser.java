/*
 * Parses a SELECT statement held in whitespace-normalized form. parse checks the leading keyword
 * and passes the text and a shared list to ExpressHelper.filterQuotedStr. It then cuts out the
 * select list with selectClause and lets parseColumns fill columns with expressions and labels.
 * The same list goes to every ExpressHelper.replaceHolders call. parseClauses separately collects
 * the text after each " from ".
 */
package charisma;

import charisma.sys.common.ExpressHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a SELECT statement: the select list into column expressions and their labels.
 */
public class SqlParser {

	public static final String SELECT = "select";

	public static final String FROM = "from";

	public static final String WHERE = "where";

	public static final String GROUP_BY = "group by";

	public static final String HAVING = "having";

	public static final String ORDER_BY = "order by";

	public static final String AS = "as"; // 必定加空格

	public static final String ALL = "all"; // 必定加空格

	public static final String DISTINCT = "distinct"; // 必定加空格

	protected static String[] clauseKeywords = { WHERE, GROUP_BY, "union",
			ORDER_BY };

	protected String sql = null;

	protected List[] clauseLists = null;

	protected String[][] columns = null;

	protected List resultList = null;

	/**
	 * 
	 * @param p_sql -
	 *            SELECT语句
	 */
	public SqlParser(String p_sql) {
		// 规范化语句中的空白字符
		sql = normalize(p_sql);
	}

	public void parse() throws CharismaException {
		// The check is case-insensitive, and a null statement was normalized to "", so it is
		// rejected here.
		if (!StringHelper.startsWithIgnoreCase(sql, SELECT)) {
			throw new CharismaException(5,
					"给定的SQL非合法的SELECT语句!SQL:\r\n" + sql);
		}
		List l$t = new ArrayList();
		String sqlV = ExpressHelper.filterQuotedStr(sql, l$t, true);
		parseColumns(selectClause(sqlV, l$t), l$t);
	}

	/**
	 * 获取sql中SELECT和FROM之间的子句(去掉开头的all或distinct)
	 */
	protected String selectClause(String p_sql, List p_strRef)
			throws CharismaException {
		// Blanks are required on both sides, so a column such as "fromdate" does not match.
		int i = StringHelper.indexOfIgnoreCase(p_sql, " " + FROM + " ");
		if (i == -1) {
			throw new CharismaException(5,
					"给定的SQL错误，没有找到from关键字!");
		}
		// This skips "select " (seven characters). For example, "select distinct a, b from t"
		// gives "distinct a, b", then "a, b".
		String l$sql = p_sql.substring(SELECT.length() + 1, i).trim();
		// 去掉select后面的关键字
		if (StringHelper.startsWithIgnoreCase(l$sql, ALL + " ")) {
			l$sql = l$sql.substring(ALL.length() + 1).trim();
		} else if (StringHelper.startsWithIgnoreCase(l$sql, DISTINCT + " ")) {
			l$sql = l$sql.substring(DISTINCT.length() + 1).trim();
		}

		return l$sql;
	}

	public String getFirstClause() {
		return (String) clauseLists[0].get(0);
	}

	/**
	 * 解析获取select后面的字段列表和输出字段别名
	 * 
	 * @param p_sql
	 *            -
	 *            select后面直到from前面的子句，可能包含keyword，可能包含函数调用，字段可以别名，运算等
	 * @throws CharismaException
	 */
	protected void parseColumns(String p_sql, List p_strRef)
			throws CharismaException {
		// 解析上面的子句，获取字段列表的数组
		p_sql = ExpressHelper.filterBracket(p_sql, p_strRef);
		List columnList = StringHelper.splitStr(p_sql, ",", true, true);
		// Row 0 holds the expressions and row 1 the labels, with one column per comma-separated
		// item. A column without an alias gets the label "".
		columns = new String[2][columnList.size()];
		int i, len = columnList.size();
		for (i = 0; i < len; i++) {
			String tmp = (String) columnList.get(i);
			int tmpIdx = 0;
			String label = "";
			// For example, "sum(x) as total" gives the label "total" and the expression "sum(x)".
			// The search for " as " is case-insensitive.
			if ((tmpIdx = StringHelper.indexOfIgnoreCase(tmp, " " + AS + " ")) >= 0) {
				label = ExpressHelper.replaceHolders(tmp
						.substring(tmpIdx + AS.length() + 2).trim(), p_strRef);
				tmp = tmp.substring(0, tmpIdx).trim();
			} else if ((tmpIdx = tmp.lastIndexOf(" ")) >= 0
					&& !OperatorUtil.endsWithOperator(tmp.substring(0,
							tmpIdx))) {
				// 字段别名不带as关键字
				label = ExpressHelper.replaceHolders(tmp.substring(tmpIdx + 1),
						p_strRef);
				// Without as, the word after the last blank becomes the label unless
				// OperatorUtil.endsWithOperator is true for the text before it. If it is false for
				// "a", then "a b" gives expression "a" and label "b".
				tmp = tmp.substring(0, tmpIdx).trim();
			}

			// Matching single or double quotes around a label are removed, so 'Total' becomes
			// Total.
			if ((label.startsWith("'") && label.endsWith("'"))
					|| (label.startsWith("\"") && label.endsWith("\""))) {
				label = label.substring(1, label.length() - 1);
			}
			columns[0][i] = ExpressHelper.replaceHolders(tmp, p_strRef);
			columns[1][i] = label;
		}
	}

	public List[] getClauseLists() {
		return clauseLists;
	}

	/**
	 * 解析from子句
	 * 
	 * @return 每个from后面直到下一个子句关键字或未配对右括号之间的文本列表
	 */
	protected List parseClauses(String p_sql, List p_strRef)
			throws CharismaException {
		String l$Sql = p_sql;
		p_sql = p_sql.toLowerCase();
		// The lowercased copy is used only to find keywords, and text is cut from the original
		// l$Sql at the same positions.
		int fromIdx = p_sql.indexOf(" " + FROM + " ");
		if (fromIdx == -1) {
			throw new CharismaException(5,
					"给定的SQL语句缺少from关键字!\r\nSQL:" + sql);
		}
		List resultList = new ArrayList();
		// This adds one entry per " from " in order, and each search resumes where the previous
		// clause ended.
		while (fromIdx > -1) {
			int nextClauseIdx = -1;
			// The keyword that occurs soonest after from ends the clause.
			for (int i = 0; i < clauseKeywords.length; i++) {
				int idx = p_sql.indexOf(
						new StringBuffer(" ").append(clauseKeywords[i]).append(
								" ").toString(), fromIdx + 1);
				if (idx != -1 && (nextClauseIdx == -1 || idx < nextClauseIdx)) {
					nextClauseIdx = idx;
				}
			}
			// When no keyword follows, the clause runs to the end of the statement.
			if (nextClauseIdx == -1) {
				nextClauseIdx = l$Sql.length();
			}
			// 处理括号
			int closeIdx = findClose(l$Sql, fromIdx + 2);
			if ((closeIdx != -1) && closeIdx < nextClauseIdx) {
				nextClauseIdx = closeIdx;
			}
			// The start is fromIdx plus six (four keywords plus two), which is just past " from ".
			// For example, "select a from t where b = 1" gives "t".
			resultList.add(l$Sql.substring(fromIdx + clauseKeywords.length + 2,
					nextClauseIdx).trim());
			fromIdx = p_sql.indexOf(" " + FROM + " ", nextClauseIdx);
		}
		return resultList;
	}

	/**
	 * 取得字段表达式([0])与字段别名([1])
	 */
	public String[][] getColumns() {
		return columns;
	}

	/**
	 * 取得解析出的结果
	 */
	public List getResultList() {
		return resultList;
	}

	/**
	 * Every run of whitespace (blanks, tabs, line breaks) becomes one blank; leading and trailing
	 * whitespace is removed. A null statement gives "".
	 */
	private static String normalize(String p_sql) {
		if (p_sql == null) {
			return "";
		}
		return p_sql.replaceAll("\\s+", " ").trim();
	}

	/**
	 * Position of the first ")" from fromIdx on that closes a bracket opened before fromIdx, -1 if
	 * there is none. Brackets opened at or after fromIdx are skipped with their closing ones.
	 */
	private static int findClose(String p_sql, int fromIdx) {
		int depth = 0;
		for (int i = Math.max(fromIdx, 0); i < p_sql.length(); i++) {
			char ch = p_sql.charAt(i);
			if (ch == '(') {
				depth++;
			} else if (ch == ')') {
				if (depth == 0) {
					return i;
				}
				depth--;
			}
		}
		return -1;
	}
}
