/*
 * Converts between numbers and text: plain JDK string parsers, half-up rounding through
 * BigDecimal, and reading and writing of Chinese numerals and money amounts. The readers classify
 * each character with cnDigit, cnUnit and cnSectionUnit, split the text at a point or at 圆/元, and
 * feed the integer part to parseCnInteger; characters they do not recognise are skipped, not
 * rejected. The writers go through toCnInteger, which works in four-digit sections, and use the
 * CN_ tables for digits and units. Every method is static and keeps no state.
 */
package charisma.sys.common;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * 数字处理的辅助方法集合：字符串转数字、四舍五入、中文数字及中文金额的转换
 */
public final class NumberHelper {

	/** 大写数字 */
	private static final String CN_DIGITS = "零壹贰叁肆伍陆柒捌玖";

	/** 四位一节内的单位 */
	private static final String[] CN_UNITS = { "", "拾", "佰", "仟" };

	/** 节单位，每节四位 */
	private static final String[] CN_SECTION_UNITS = { "", "万", "亿", "万亿", "亿亿" };

	/** 防止实例化 */
	private NumberHelper() {
	}

	// ----------------- 字符串转数字 --------------------------

	/**
	 * 字符串转换为double
	 * 
	 * @param s 字符串
	 * @return double
	 * @throws NumberFormatException 不能转换时抛出
	 */
	public static double parseDouble(String s) {
		// Double.parseDouble ignores surrounding whitespace, and a null argument throws
		// NullPointerException instead of NumberFormatException.
		return Double.parseDouble(s);
	}

	/**
	 * 字符串转换为float
	 * 
	 * @param s 字符串
	 * @return float
	 * @throws NumberFormatException 不能转换时抛出
	 */
	public static float parseFloat(String s) {
		return Float.parseFloat(s);
	}

	/**
	 * 字符串转换为int
	 * 
	 * @param s 字符串
	 * @return int
	 * @throws NumberFormatException 不能转换时抛出
	 */
	public static int parseInt(String s) {
		// Integer.parseInt does not trim, so " 12" throws NumberFormatException; a null argument
		// does too.
		return Integer.parseInt(s);
	}

	/**
	 * 字符串转换为long
	 * 
	 * @param s 字符串
	 * @return long
	 * @throws NumberFormatException 不能转换时抛出
	 */
	public static long parseLong(String s) {
		return Long.parseLong(s);
	}

	/**
	 * 字符串转换为short
	 * 
	 * @param s 字符串
	 * @return short
	 * @throws NumberFormatException 不能转换时抛出
	 */
	public static short parseShort(String s) {
		return Short.parseShort(s);
	}

	/**
	 * 字符串转换为BigDecimal
	 * 
	 * @param s 字符串
	 * @return BigDecimal
	 * @throws NumberFormatException 不能转换时抛出
	 */
	public static BigDecimal parseBigDecimal(String s) {
		return new BigDecimal(s);
	}

	/**
	 * 字符串转换为BigInteger
	 * 
	 * @param s 字符串
	 * @return BigInteger
	 * @throws NumberFormatException 不能转换时抛出
	 */
	public static BigInteger parseBigInteger(String s) {
		return new BigInteger(s);
	}

	/**
	 * 四舍五入到指定的小数位数
	 * 
	 * @param d 数值
	 * @param scale 小数位数，负数表示整数部分的位数，如-1表示舍入到十位
	 * @return double 如 round(5.8208, 1) 返回 5.8，round(2.345, 2) 返回 2.35
	 */
	public static double round(double d, int scale) {
		// NaN and infinities cannot be rounded and are returned as they are.
		if (Double.isNaN(d) || Double.isInfinite(d))
			return d;
		// BigDecimal.valueOf uses the shortest decimal text of d, so 2.345 rounds to 2.35 rather
		// than down through its binary value. Halves round away from zero: -2.5 gives -3.
		return BigDecimal.valueOf(d).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	// ----------------- 中文数字 --------------------------

	/**
	 * 取中文数字字符对应的数值，支持小写(一二三、〇)及大写(壹贰叁)
	 * 
	 * @return 0-9，不是数字字符时返回-1
	 */
	private static int cnDigit(char c) {
		// Both Chinese zero forms and the ASCII '0' map to 0 here. ASCII '1'-'9' are handled after
		// the switch, so Arabic digits mixed into Chinese text are read as well.
		switch (c) {
			case '零':
			case '〇':
			case '0':
				return 0;
			case '一':
			case '壹':
			case '幺':
				return 1;
			case '二':
			case '贰':
			case '两':
				return 2;
			case '三':
			case '叁':
			case '参':
				return 3;
			case '四':
			case '肆':
				return 4;
			case '五':
			case '伍':
				return 5;
			case '六':
			case '陆':
				return 6;
			case '七':
			case '柒':
				return 7;
			case '八':
			case '捌':
				return 8;
			case '九':
			case '玖':
				return 9;
		}
		if (c >= '1' && c <= '9')
			return c - '0';
		return -1;
	}

	/**
	 * 取节内单位(十百千)的数值
	 * 
	 * @return 10、100、1000，不是节内单位时返回-1
	 */
	private static int cnUnit(char c) {
		switch (c) {
			case '十':
			case '拾':
				return 10;
			case '百':
			case '佰':
				return 100;
			case '千':
			case '仟':
				return 1000;
		}
		return -1;
	}

	/**
	 * 取节单位(万亿兆)的数值
	 * 
	 * @return 10^4、10^8、10^12，不是节单位时返回-1
	 */
	private static double cnSectionUnit(char c) {
		switch (c) {
			case '万':
			case '萬':
				return 1e4;
			case '亿':
			case '億':
				return 1e8;
			case '兆':
				return 1e12;
		}
		return -1;
	}

	/**
	 * 按位值法解析中文整数，如"一千零五"、"壹万贰仟"、"十五"；不能识别的字符被忽略
	 */
	private static double parseCnInteger(String s) {
		// Trace "一亿二千万": 一 sets number to 1; 亿 exceeds maxSectionUnit 1, so result becomes
		// (0+1)*1e8; 二千 builds a section of 2000; 万 is smaller than 1e8, so result gains 2000*1e4,
		// giving 1.2e8.
		double result = 0; // 已完成的各节之和
		double maxSectionUnit = 1; // result 中已出现的最大节单位
		long section = 0; // 当前节(万以下)已累计的值
		int number = 0; // 尚未遇到单位的数字
		for (int i = 0, len = s.length(); i < len; i++) {
			char c = s.charAt(i);
			int d = cnDigit(c);
			if (d != -1) {
				// A digit only waits for the next unit: a following digit replaces it and 零 resets
				// it to 0. So "一千零五" reads as 1000, then 5, for 1005.
				number = d;
				continue;
			}
			int unit = cnUnit(c);
			if (unit != -1) {
				// A unit without a digit before it counts as one: "十五" is 15.
				section += (number == 0 ? 1 : number) * (long) unit;
				number = 0;
				continue;
			}
			double sectionUnit = cnSectionUnit(c);
			if (sectionUnit != -1) {
				section += number;
				number = 0;
				// A larger unit scales everything before it ("一万亿" is 10^12); a smaller one
				// scales only the current section ("一亿二千万").
				if (sectionUnit > maxSectionUnit) {
					result = (result + section) * sectionUnit;
					maxSectionUnit = sectionUnit;
				} else {
					result += section * sectionUnit;
				}
				section = 0;
			}
		}
		// Whatever is still unscaled at the end, the open section and a trailing digit, is added
		// as plain units.
		return result + section + number;
	}

	/**
	 * 逐位解析中文数字串，如"二〇〇八"为2008；不能识别的字符被忽略
	 */
	private static double parseCnDigits(String s) {
		double result = 0;
		for (int i = 0, len = s.length(); i < len; i++) {
			int d = cnDigit(s.charAt(i));
			if (d != -1)
				result = result * 10 + d;
		}
		return result;
	}

	/**
	 * 解析小数点后逐位书写的中文数字，如"一二"为0.12
	 */
	private static double parseCnFraction(String s) {
		// Recognised digits are appended after "0." and parsed once, so "一二" becomes "0.12"; a
		// length of 2 means no digit was found, and the fraction is 0.
		StringBuffer sb = new StringBuffer("0.");
		for (int i = 0, len = s.length(); i < len; i++) {
			int d = cnDigit(s.charAt(i));
			if (d != -1)
				sb.append(d);
		}
		if (sb.length() == 2)
			return 0;
		return Double.parseDouble(sb.toString());
	}

	/**
	 * 将中文数字描述文字转换为数值，小写和大写数字都可识别，小数部分以"点"分隔并逐位书写
	 * 
	 * @param str 中文数字，如"一十五"、"壹佰零贰点伍"、"负三"
	 * @param pointNo 是否逐位书写的数字(如编号"二〇〇八")；false时按十百千万亿的位值解析
	 * @return double 如 parseCnNumber("一十五", false) 为15，parseCnNumber("一二三", true) 为123
	 */
	public static double parseCnNumber(String str, boolean pointNo) {
		if (str == null)
			return 0;
		String s = str.trim();
		boolean negative = false;
		// Only a leading 负 or '-' sets the sign; trimming first lets leading spaces pass.
		if (s.startsWith("负") || s.startsWith("-")) {
			negative = true;
			s = s.substring(1);
		}

		String intPart = s;
		String fracPart = "";
		// The first 点 wins; '.' is looked for only when no 点 is present.
		int idx = s.indexOf('点');
		if (idx == -1)
			idx = s.indexOf('.');
		if (idx != -1) {
			intPart = s.substring(0, idx);
			fracPart = s.substring(idx + 1);
		}

		// The two parts are parsed separately and summed, e.g. "壹佰零贰点伍" gives 102 + 0.5.
		double ret = pointNo ? parseCnDigits(intPart) : parseCnInteger(intPart);
		ret += parseCnFraction(fracPart);
		return negative ? -ret : ret;
	}

	/**
	 * 将中文金额转换为数值，如"人民币壹佰贰拾叁圆肆角伍分"为123.45
	 * 
	 * @param str 中文金额，整数部分以圆(元)结束，其后为角、分、厘；"人民币"、"整"等文字被忽略
	 * @return double
	 */
	public static double parseCnMoney(String str) {
		if (str == null)
			return 0;
		String s = str.trim();
		boolean negative = false;
		// 负 may appear anywhere; the text before it, such as a leading "人民币", is dropped along
		// with it.
		int idx = s.indexOf('负');
		if (idx != -1) {
			negative = true;
			s = s.substring(idx + 1);
		}

		int yuanIdx = -1;
		for (int i = 0, len = s.length(); i < len; i++) {
			char c = s.charAt(i);
			// Only the first 圆 or 元 splits the integer part from the fraction.
			if (c == '圆' || c == '元') {
				yuanIdx = i;
				break;
			}
		}

		// Without 圆 the text is all integer unless it holds 角/分/厘, as in "伍角".
		String intPart = s;
		String fracPart = "";
		if (yuanIdx != -1) {
			intPart = s.substring(0, yuanIdx);
			fracPart = s.substring(yuanIdx + 1);
		} else if (s.indexOf('角') != -1 || s.indexOf('分') != -1 || s.indexOf('厘') != -1) {
			intPart = "";
			fracPart = s;
		}

		// The total is kept in BigDecimal, so adding 0.4 and 0.05 carries no binary error until
		// the final doubleValue. Each 角, 分 or 厘 adds the last digit seen at 1, 2 or 3 decimal
		// places: "壹佰贰拾叁圆肆角伍分" is 123 + 0.4 + 0.05 = 123.45. Other text such as 整 is skipped.
		BigDecimal ret = BigDecimal.valueOf(parseCnInteger(intPart));
		int number = 0;
		for (int i = 0, len = fracPart.length(); i < len; i++) {
			char c = fracPart.charAt(i);
			int d = cnDigit(c);
			if (d != -1) {
				number = d;
			} else if (c == '角') {
				ret = ret.add(BigDecimal.valueOf(number, 1));
				number = 0;
			} else if (c == '分') {
				ret = ret.add(BigDecimal.valueOf(number, 2));
				number = 0;
			} else if (c == '厘') {
				ret = ret.add(BigDecimal.valueOf(number, 3));
				number = 0;
			}
		}
		double d = ret.doubleValue();
		return negative ? -d : d;
	}

	/**
	 * 按位值法将非负整数写成大写中文，如 1005 为"壹仟零伍"
	 */
	private static String toCnInteger(long n) {
		// Zero is the only input that produces 零 on its own; otherwise 零 is only inserted between
		// nonzero digits.
		if (n == 0)
			return String.valueOf(CN_DIGITS.charAt(0));

		// Split into four-digit sections, lowest first.
		int[] sections = new int[CN_SECTION_UNITS.length];
		int count = 0;
		while (n > 0) {
			sections[count++] = (int) (n % 10000);
			n /= 10000;
		}

		StringBuffer sb = new StringBuffer();
		boolean needZero = false; // 前面有值且中间出现过0，下一个非零数字前需补"零"
		// Sections are written highest first, each followed by its unit. Zeros inside or between
		// sections set needZero, so the next nonzero digit gets a single 零 in front. Trace 1005:
		// 壹仟, then two zero digits set the flag, then 零伍.
		for (int i = count - 1; i >= 0; i--) {
			int sec = sections[i];
			if (sec == 0) {
				if (sb.length() > 0)
					needZero = true;
				continue;
			}
			// A section below 1000 after a higher one needs a zero: 10005 is 壹万零伍.
			if (sb.length() > 0 && sec < 1000)
				needZero = true;
			for (int pos = 3; pos >= 0; pos--) {
				int div = 1;
				for (int k = 0; k < pos; k++)
					div *= 10;
				int d = (sec / div) % 10;
				if (d == 0) {
					if (sb.length() > 0)
						needZero = true;
					continue;
				}
				if (needZero) {
					sb.append(CN_DIGITS.charAt(0));
					needZero = false;
				}
				sb.append(CN_DIGITS.charAt(d)).append(CN_UNITS[pos]);
			}
			sb.append(CN_SECTION_UNITS[i]);
			// The flag is cleared after each section unit, because the unit itself separates the
			// sections. It is set again when the section's last digit is 0, so 201000 (sections 20
			// and 1000) gives 贰拾万零壹仟.
			needZero = false;
			if (sec % 10 == 0)
				needZero = true;
		}
		return sb.toString();
	}

	/**
	 * 将数值转换为大写中文数字，小数部分以"点"分隔并逐位书写，负数以"负"开头
	 * 
	 * @param d 数值
	 * @param pointNo 是否逐位书写(如编号2008为"贰零零捌")；false时按拾佰仟万亿的位值书写(贰仟零捌)
	 * @return String 如 toCnNumber(3.12, false) 为"叁点壹贰"，toCnNumber(15, false) 为"壹拾伍"
	 */
	public static String toCnNumber(double d, boolean pointNo) {
		StringBuffer sb = new StringBuffer();
		// A negative value is written as 负 followed by its magnitude; NaN or infinity reach
		// BigDecimal.valueOf below, which throws NumberFormatException.
		if (d < 0) {
			sb.append("负");
			d = -d;
		}

		// The shortest decimal text of d is used, so 3.12 gives digits 3 and 12, not its binary
		// expansion.
		String plain = BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
		String intPart = plain;
		String fracPart = "";
		int idx = plain.indexOf('.');
		if (idx != -1) {
			intPart = plain.substring(0, idx);
			fracPart = plain.substring(idx + 1);
		}

		if (pointNo) {
			// In digit-by-digit mode each character maps straight to CN_DIGITS, so 2008 becomes
			// 贰零零捌.
			for (int i = 0, len = intPart.length(); i < len; i++)
				sb.append(CN_DIGITS.charAt(intPart.charAt(i) - '0'));
		} else {
			// Place-value mode needs the integer part to fit in a long; larger magnitudes make
			// Long.parseLong throw NumberFormatException.
			sb.append(toCnInteger(Long.parseLong(intPart)));
		}

		if (fracPart.length() > 0) {
			sb.append("点");
			for (int i = 0, len = fracPart.length(); i < len; i++)
				sb.append(CN_DIGITS.charAt(fracPart.charAt(i) - '0'));
		}
		return sb.toString();
	}

	/**
	 * 将数值转换为大写中文金额，精确到分(四舍五入)
	 * 
	 * @param d 金额
	 * @return String 如 123.45 为"壹佰贰拾叁圆肆角伍分"，100 为"壹佰圆整"，1.05 为"壹圆零伍分"，0.5 为"伍角"
	 */
	public static String toCnMoney(double d) {
		StringBuffer sb = new StringBuffer();
		if (d < 0) {
			sb.append("负");
			d = -d;
		}

		// Rounding to two places, half-up, works on the shortest decimal text of d, so 1.005
		// becomes 101 fen. 123.45 gives 12345 fen, which splits into yuan 123, jiao 4 and fen 5.
		long fen = BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).movePointRight(2)
				.longValue();
		long yuan = fen / 100;
		int jiao = (int) (fen / 10 % 10);
		int f = (int) (fen % 10);

		// The yuan part is written when it is positive, or when the whole amount is zero, so 0
		// gives 零圆整; 0.5 therefore starts directly with 伍角.
		if (yuan > 0 || (jiao == 0 && f == 0))
			sb.append(toCnInteger(yuan)).append("圆");

		if (jiao == 0 && f == 0) {
			sb.append("整");
			return sb.toString();
		}

		if (jiao > 0) {
			sb.append(CN_DIGITS.charAt(jiao)).append("角");
		} else if (yuan > 0) {
			sb.append(CN_DIGITS.charAt(0));
		}
		if (f > 0)
			sb.append(CN_DIGITS.charAt(f)).append("分");
		return sb.toString();
	}
}
