/*
 * Rewrites SQL between clauses into explicit comparisons, one occurrence per loop pass, until none
 * remains. Example: "where a between 1 and 5 and b=2" becomes "where (a >= 1 and a <= 5) and b=2";
 * "a not between 1 and 5" becomes " (a < 1 or a > 5)".
 */
package charisma;

import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.util.List;

/**
 * <p>运行期between表达式扩展类</p>
 */
public class BetweenExpander {

	/**
	 * 构造BetweenExpander的实例，参数不被使用。
	 * @param condition String 未使用
	 * @param formatArgs List 未使用
	 */
	public BetweenExpander(String condition, List formatArgs) {
		super();
	}
	
	/**
	 * 对参数指定的查询条件串中的between&not between进行扩展。
	 * @param condition String 查询条件串
	 * @return String 扩展后的查询条件串
	 * @throws CharismaException 系统发生错误时抛出
	 */
	public static String expandBetween(String condition) throws CharismaException {
		String curCnd = condition;
		final String BETWEEN = " between ";
		int idx = StringHelper.indexOfIgnoreCase(curCnd, BETWEEN);
		if (idx == -1)
			return condition;
		
		// Each pass replaces the first match and searches the rewritten string again.
		while (idx != -1) {
			String pre = curCnd.substring(0, idx).trim();
			String post = curCnd.substring(
					idx + BETWEEN.length()).trim();
			// 标记是否需要替换成(<fld> < 1 or <fld> > 5)
			boolean nullToLess = false;	
			// A trailing " not" is stripped and flips the comparisons to < and > joined by or.
			if (StringHelper.endsWithIgnoreCase(pre, " not")) {
				nullToLess = true;
				pre = pre.substring(0, pre.length()-4).trim();
			}
			
			int idx1 = pre.lastIndexOf(" ");
			if (idx1 == -1 && pre.length() == 0)
				throw new CharismaException(5,
						"给定的SQL语句不完整！\r\nSQL:" + curCnd);
			// The field is the last space-separated word before between; with no space the whole
			// prefix is the field.
			String fldVal = pre.substring(idx1+1);
			
			StringBuffer newExp = new StringBuffer();
			newExp.append(pre.substring(0, Math.max(idx1, 0))).append(" (")
				.append(fldVal);
			
			// 起始值
			if (nullToLess == false)
				newExp.append(" >= ");
			else
				newExp.append(" < ");
			
			// 去掉and
			int idx2 = post.toLowerCase().indexOf(" and ");
			if (idx2 == -1)
				throw new CharismaException(5,
					"给定的SQL语句between表达式无and关键字！\r\nSQL:" + curCnd);
			newExp.append(post.substring(0, idx2));
			
			if (nullToLess == false)
				newExp.append(" and ");
			else
				newExp.append(" or ");
			newExp.append(fldVal);
			
			if (nullToLess == false)
				newExp.append(" <= ");
			else
				newExp.append(" > ");
			
			// After " and " the end value runs to the next space; everything after it is appended
			// unchanged after the closing parenthesis.
			String endVal = post.substring(idx2+5).trim();
			// 结束值
			idx2 = endVal.indexOf(" ");
			if (idx2 == -1)
				idx2 = endVal.length();
			newExp.append(endVal.substring(0, idx2)).append(")");
			newExp.append(endVal.substring(idx2));
			
			curCnd = newExp.toString();
			
			idx = curCnd.toLowerCase().indexOf(BETWEEN);
		}
		
		return curCnd;
	}
}
