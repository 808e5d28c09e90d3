/*
 * Numeric expression functions that read each argument through its text form, parse it as a double
 * and pass it to java.lang.Math; round also uses NumberHelper. A missing argument is reported as
 * CharismaException. Non-numeric arguments end in NumberFormatException instead, and so does null,
 * except for round's first argument.
 */
package charisma.sys.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.NumberHelper;
import charisma.sys.exception.CharismaException;

import java.util.List;

/**
 * <p>函数库之Math函数集</p>
 *
 */
public class MathFunc {

	public MathFunc() {
	}

	/**
	 * 求绝对值的函数，需要提供浮点数做参数。如
	 * #abs(num)
	 */
	public double abs(List list, AppSession session) throws CharismaException {
		if (list.size() == 0)
			throw new CharismaException(5, "abs函数没有提供参数！");
		return Math.abs(Double.valueOf(String.valueOf(list.get(0))).doubleValue());
	}

	/**
	 * 取大于或者等于指定表达式的最小整数。如：
	 * #ceil(floatNum)
	 */
	public double ceil(List list, AppSession session) throws CharismaException {
		if (list.size() == 0)
			throw new CharismaException(5, "ceil函数没有提供参数！");
		// The result stays a double, so ceil of 3.2 is 4.0, not the integer 4.
		return Math.ceil(Double.valueOf(String.valueOf(list.get(0))));
	}

	/**
	 * 返回自然对数底数e的指定次幂。如，求e的3.1次幂：
	 * #exp(3.1)
	 */
	public double exp(List list, AppSession session) throws CharismaException {
		if (list.size() == 0)
			throw new CharismaException(5, "exp函数没有提供参数！");
		return Math.exp(Double.valueOf(String.valueOf(list.get(0))));
	}

	/**
	 * 返回小于或者等于指定表达式的最大整数。如：
	 * #floor(floatNum)
	 */
	public double floor(List list, AppSession session) throws CharismaException {
		if (list.size() == 0)
			throw new CharismaException(5, "floor函数没有提供参数！");
		return Math.floor(Double.valueOf(String.valueOf(list.get(0))));
	}

	/**
	 * 对指定表达式取自然对数。如：
	 * #log(floatNum)
	 */
	public double log(List list, AppSession session) throws CharismaException {
		if (list.size() == 0)
			throw new CharismaException(5, "log函数没有提供参数！");
		// Math.log returns NaN for negative input and negative infinity for 0, and no check is
		// made here.
		return Math.log(Double.valueOf(String.valueOf(list.get(0))));
	}

	/**
	 * 取所有参数里数字最大的值。如：
	 * #maxNum(num1,num2,...)
	 */
	public double maxNum(List list, AppSession session) throws CharismaException {
		if (list.size() < 2)
			throw new CharismaException(5, "maxNum函数必须提供2个以上参数！");
		double dmax = Double.valueOf(String.valueOf(list.get(0)));
		// Every argument is parsed, so one non-numeric value fails the whole call; (3, 7, 5)
		// returns 7.
		for (int i = 0; i < list.size(); i++) {
			double val = Double.valueOf(String.valueOf(list.get(i)));
			if (dmax < val) {
				dmax = val;
			}
		}
		return dmax;
	}

	/**
	 * 取所有参数里数字最小的值。如：
	 * #minNum(num1,num2,...)
	 */
	public double minNum(List list, AppSession session) throws CharismaException {
		if (list.size() < 2)
			throw new CharismaException(5, "minNum函数必须提供2个以上参数！");
		double dmax = Double.valueOf(String.valueOf(list.get(0)));
		// This is the maxNum scan with the comparison reversed, so dmax holds the running minimum;
		// (3, 7, 5) returns 3.
		for (int i = 0; i < list.size(); i++) {
			double val = Double.valueOf(String.valueOf(list.get(i)));
			if (dmax > val) {
				dmax = val;
			}
		}
		return dmax;
	}

	/**
	 * 返回一个数的指定的次方。如，求3.23的3次方函数为：
	 * #pow(3.23,3)
	 */
	public double pow(List list, AppSession session) throws CharismaException {
		if (list.size() < 2)
			throw new CharismaException(5, "pow函数没有提供两个参数！");
		return Math.pow(Double.valueOf(String.valueOf(list.get(0))), Double.valueOf(String.valueOf(list.get(1))));
	}

	/**
	 * 四舍五入算法。
	 *　如对3.1415926精确到3位小数：
	 * #round(3.1415926,3)
	 */
	public Number round(List list, AppSession session) throws CharismaException {
		if (list.size() == 0) {
			throw new CharismaException(5, "函数round没有提供参数！");
		}
		Object numObj = list.get(0);
		// A null number returns null, and a missing or null second argument means zero decimal
		// places.
		if (numObj == null) return null;
		int sizeObj = 0;
		if (list.size() > 1) {
			Object sizeArg = list.get(1);
			if (sizeArg != null) {
				sizeObj = Integer.parseInt(String.valueOf(sizeArg));
			}
		}
		double res = Double.parseDouble(numObj.toString());

		// With zero places Math.round is used and a Long comes back, e.g. 2.5 gives 3 and -2.5
		// gives -2; any other place count goes to NumberHelper.round and returns a Double.
		if (sizeObj == 0)
			return new Long(Math.round(res));
		else
			return new Double(NumberHelper.round(res, sizeObj));
	}

	/**
	 * 取得一个指定表达式的平方根。如：
	 * #sqrt(4)
	 */
	public double sqrt(List list, AppSession session) throws CharismaException {
		if (list.size() == 0)
			throw new CharismaException(5, "sqrt函数没有提供参数！");
		return Math.sqrt(Double.valueOf(String.valueOf(list.get(0))));
	}
}
