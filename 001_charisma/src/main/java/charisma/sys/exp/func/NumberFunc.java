/*
 * Expression functions that turn numbers into formatted or Chinese text and back, and that sum or
 * parse numeric arguments. Each reads its values from the argument list through their text form.
 * The conversions are left to NumberHelper, StringHelper and the java.text formatters, and the
 * session is not read. With no arguments, formatNumber and toNumber throw, sumNumber returns 0,
 * and the Chinese conversions return 0 or an empty string.
 */
package charisma.sys.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.NumberHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * <p>函数库之数字函数集</p>
 *
 */
public class NumberFunc {

	public NumberFunc() {
	}

	/**
	 * 将数字格式化为字符串，可以指定格式模式。如：
	 * #formatNumber(num,'#pattern,#.00')
	 */
	public String formatNumber(List list, AppSession session) throws CharismaException {
		if (list.size() == 0)
			throw new CharismaException(1, "函数formatNumber必须提供待格式化的参数!");
		Object dobj = list.get(0);
		if (dobj == null) return "";
		// The literal text "null" is treated like a null value, so it formats as an empty string
		// instead of failing to parse.
		if (dobj instanceof String && dobj.toString().equals("null")) return "";
		String s0 = String.valueOf(dobj);
		if (s0.length() == 0) return "";
		s0 = StringHelper.filterChar(s0, ',');
		double d = Double.valueOf(s0).doubleValue();
		NumberFormat nf = null;
		if (list.size() > 1) {
			// A second argument is used as a DecimalFormat pattern with the default locale's
			// symbols; e.g. "#,##0.00" formats 1234.5 as 1,234.50. An invalid pattern throws
			// IllegalArgumentException.
			nf = new DecimalFormat(String.valueOf(list.get(1)));
		}
		else
			nf = FormatHelper.getNumberInstance();
		return nf.format(d);
	}

	/**
	 * 将中文金额描述文字转换为阿拉伯数字，如：
	 * #parseCnMoney('人民币捌佰玖拾查兆万零玖圆')
	 */
	public double parseCnMoney(List list, AppSession session) throws CharismaException {
		if (list.size() == 0) return 0;
		Object obj = list.get(0);
		if (obj == null) return 0;
		String str = String.valueOf(obj);
		if (str.length() == 0) return 0;
		return NumberHelper.parseCnMoney(str);
	}

	/**
	 * 将中文数字描述文字转换为阿拉伯数字，如：
	 * #parseCnNumber('一十五',false)
	 */
	public double parseCnNumber(List list, AppSession session) throws CharismaException {
		if (list.size() == 0) return 0;
		Object obj = list.get(0);
		if (obj == null) return 0;
		String str = String.valueOf(obj);
		if (str.length() == 0) return 0;
		boolean pointNo = false;
		if (list.size() > 1) {
			// Only the exact text "true" turns pointNo on; "TRUE" or "1" leave it false.
			if (String.valueOf(list.get(1)).equals("true")) {
				pointNo = true;
			}
		}
		return NumberHelper.parseCnNumber(str, pointNo);
	}

	/**
	 * 费变量数字求和，总返回Number对象。如：
	 * #sumNumber(aa1,aa2,...)
	 */
	public Number sumNumber(List list, AppSession session) throws CharismaException {
		if (list.size() == 0) return new Integer(0);
		double sum = 0;
		for (int i = 0, n = list.size(); i < n; i++) {
			Object obj = list.get(i);
			// Number arguments are added directly and nulls or blank text are skipped. Other
			// non-numeric text throws NumberFormatException, whereas ListFunc.listSum ignores it.
			if (obj instanceof Number)
				sum += ((Number)obj).doubleValue();
			else if (obj != null && String.valueOf(obj).trim().length() != 0)
				sum += Double.parseDouble(String.valueOf(obj));
		}
		String res = String.valueOf(sum);
		if (StringHelper.isInteger(res))
			return Integer.valueOf(res);
		else if (StringHelper.isLong(res))
			return Long.valueOf(res);
		else
			return Double.valueOf(res);
	}

	/**
	 * 将数字转换为中文字符串。如：
	 * #toCnMoney(3.12)
	 */
	public String toCnMoney(List list, AppSession session) throws CharismaException {
		if (list.size() == 0) return "";
		Object obj = list.get(0);
		if (obj == null) return "";
		String str = String.valueOf(obj);
		if (str.length() == 0) return "";
		return NumberHelper.toCnMoney(Double.valueOf(StringHelper.filterChar(str, ',')));
	}

	/**
	 * 将数字转换为中文数字描述字符串。如：
	 * #toCnNumber(3.12)
	 */
	public String toCnNumber(List list, AppSession session) throws CharismaException {
		if (list.size() == 0) return "";
		Object obj = list.get(0);
		if (obj == null) return "";
		String str = String.valueOf(obj);
		if (str.length() == 0) return "";
		// Unlike toCnMoney, the text is parsed without first passing through
		// StringHelper.filterChar.
		double dbVal = Double.valueOf(str);
		boolean pointNo = false;
		if (list.size() > 1) {
			if (String.valueOf(list.get(1)).equals("true")) {
				pointNo = true;
			}
		}
		return NumberHelper.toCnNumber(dbVal, pointNo);
	}

	/**
	 * 将指定的字符串转换为数字类型，空值返回null，非法时抛出异常。如：
	 * #toNumber('123')
	 */
	public Number toNumber(List list, AppSession session) throws CharismaException {
		if (list.size() == 0) {
			throw new CharismaException(1, "toNumber函数没有提供参数!");
		}
		String str = String.valueOf(list.get(0));
		// A null argument also lands here, because String.valueOf(null) gives "null".
		if (str.equals("") || str.equals("null")) {
			return null;
		}
		if (!StringHelper.isNumber(str)) {
			throw new CharismaException(1, "给定的参数:" + str + "不能转化成数字!");
		}
		// The narrowest type accepted by the StringHelper checks wins: Integer, then Long,
		// otherwise Double.
		if (StringHelper.isInteger(str))
			return Integer.valueOf(str);
		else if (StringHelper.isLong(str))
			return Long.valueOf(str);
		else
			return Double.valueOf(str);
	}
}
