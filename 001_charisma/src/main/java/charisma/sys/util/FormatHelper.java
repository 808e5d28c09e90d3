/*
 * Turns dates, numbers and arbitrary objects into display strings, returning an empty string for
 * null. Each no-pattern method uses a lazily built, statically cached formatter whose pattern
 * comes from the sysmng system parameters, or from a built-in default when that lookup throws.
 * Callers clone the cached formatter before use, so the shared instance is never used directly for
 * formatting. Methods that take a pattern build a fresh formatter, and they fall back to the
 * cached one when the pattern is null or empty.
 */
package charisma.sys.util;

import charisma.sys.exception.CharismaException;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>系统格式化工具类。</p>
 *
 */
public class FormatHelper {
	
	//默认日期格式
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	
	//默认日期时间格式
	private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	//默认时间格式
	private static final String TIME_PATTERN = "HH:mm:ss";
	
	//默认浮点数字格式
	private static final String DECIMAL_PATTERN = "##0.##";
	
	//默认整数格式
	private static final String INT_PATTERN = "##0";
	
	//默认百分数格式
	private static final String PERCENT_PATTERN = "###.#%";
	//缓存的日期格式化对象
	private static SimpleDateFormat dateFormat = null;
	
	//缓存的日期时间格式化对象
	private static SimpleDateFormat dateTimeFormat = null;
	
	//缓存的时间格式化对象
	private static SimpleDateFormat timeFormat = null;
	
	//缓存的整数格式化对象
	private static DecimalFormat intFormat = null;
	
	//缓存的浮点数字格式化对象
	private static DecimalFormat decimalFormat = null;
	
	//缓存的百分数格式化对象
	private static DecimalFormat percentFormat = null;
	
	
	/**
	 * All members are static, so the constructor is private.
	 */
	private FormatHelper() {
		
	}
	
	/* 日期格式化 */
	public static final String formatDate(Date date) throws CharismaException {
		if(date==null) return "";
		// SimpleDateFormat keeps mutable state while formatting, so the cached instance is cloned
		// and each call works on its own copy.
		return ((DateFormat)FormatHelper.getDateInstance().clone()).format(date);
	}
	
	/* 按指定模式格式化日期 */
	public static final String formatDate(Date date, String pattern) throws CharismaException {
		if(date==null) return "";
		// A null or empty pattern delegates to the default-format overload.
		if(pattern==null || pattern.length()==0) 
			return FormatHelper.formatDate(date);
		else {
			// A new formatter per call means an invalid pattern throws IllegalArgumentException
			// here instead of a CharismaException.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			return sdf.format(date);
		}
	}
	
	/* 数字格式化，含小数点的按浮点数格式，否则按整数格式 */
	public static final String formatNumber(Number number) throws CharismaException {
		if(number==null) return "";
		String decimalPointChar = ".";
		// The choice depends on the number's toString: Integer 42 has no '.' and uses the integer
		// format, while Double 3.0 prints as "3.0" and uses the decimal format, which with the
		// default ##0.## gives "3".
		if(number.toString().indexOf(decimalPointChar) >= 0) {
			return ((NumberFormat)FormatHelper.getDecimalInstance().clone()).format(number);
		}else {	
			return ((NumberFormat)FormatHelper.getIntInstance().clone()).format(number);
		}
	}
	
	/* 按指定模式格式化数字 */
	public static final String formatNumber(Number number, String pattern) throws CharismaException {
		if(number==null) return "";
		if(pattern==null || pattern.length()==0) 
			return FormatHelper.formatNumber(number);
		else {
			DecimalFormat df = new DecimalFormat(pattern);
			return df.format(number);
		}		
	}
	
	/* 格式化对象 */
	public static final String formatObj(Object obj) throws CharismaException {
		if(obj==null) return "";
		// Dates and numbers follow the same rules as formatDate and formatNumber with no pattern;
		// any other type uses String.valueOf.
		if(obj instanceof Date) {
			return ((DateFormat)FormatHelper.getDateInstance().clone()).format((Date)obj);
		}else if(obj instanceof Number) {
			String decimalPointChar = ".";  //小数点
			if(obj.toString().indexOf(decimalPointChar) >= 0) {
				return ((NumberFormat)FormatHelper.getDecimalInstance().clone()).format((Number)obj);
			}else {
				return ((NumberFormat)FormatHelper.getIntInstance().clone()).format((Number)obj);
			}
		}else {
			return String.valueOf(obj);
		}
	}
	
	/* 按指定模式格式化对象 */
	public static final String formatObj(Object obj, String pattern) throws CharismaException {
		if(obj==null) return "";
		if(pattern==null || pattern.length()==0)
			return FormatHelper.formatObj(obj);
		// With a pattern, a value that is neither Date nor Number ignores the pattern and is
		// printed with String.valueOf.
		if(obj instanceof Date) {
			return FormatHelper.formatDate((Date)obj, pattern);
		}else if(obj instanceof Number) {
			return FormatHelper.formatNumber((Number)obj, pattern);
		}else {
			return String.valueOf(obj);
		}
	}
	
	/* 获取日期格式化对象 */
	public static final DateFormat getDateInstance() {
		// Once set, the cached formatter is reused, so a later change to the dateFormat parameter
		// takes no effect until the class is reloaded.
		if(dateFormat != null) return dateFormat;
		String format = DATE_PATTERN;
		try {
			// When the lookup throws, the exception is only printed and format keeps the built-in
			// yyyy-MM-dd default.
			format = ParamUtil.getParamValue("sysmng",ParamKeys.FORMAT_DATE_KEY);
		}catch(CharismaException e) {
			System.err.println(e.toString());
		}
		SimpleDateFormat dateInstance = new SimpleDateFormat(format);
		// The lock is the FormatHelper Class object, loaded by name on first use; the same lock
		// guards all five cached formatters.
		synchronized(formatHelperClass != null ? formatHelperClass 
				: (formatHelperClass = loadClass("charisma.sys.util.FormatHelper"))) {
			dateFormat = dateInstance;
		}
		// The freshly built local instance is returned, not the field, so this call gets the
		// formatter it just created.
		return dateInstance;
	}
	
	/* 获取日期时间格式化对象 */
	public static final DateFormat getDateTimeInstance() {
		if(dateTimeFormat != null) return dateTimeFormat;
		String format = DATETIME_PATTERN;
		try {
			format = ParamUtil.getParamValue("sysmng",ParamKeys.FORMAT_DATETIME_KEY);
		}catch(CharismaException e) {
			System.err.println(e.toString());
		}
		SimpleDateFormat timeInstance = new SimpleDateFormat(format);
		synchronized(formatHelperClass != null ? formatHelperClass 
				: (formatHelperClass = loadClass("charisma.sys.util.FormatHelper"))) {
			dateTimeFormat = timeInstance;
		}
		return timeInstance;
	}
	
	/* 获取浮点数字格式化对象 */
	public static final DecimalFormat getDecimalInstance() {
		// With the default ##0.## pattern, 1234.567 formats as "1234.57" and 5 as "5": at most two
		// fraction digits are shown, and none when the fraction is zero.
		if(decimalFormat != null) return decimalFormat;
		String format = DECIMAL_PATTERN;
		try {
			format = ParamUtil.getParamValue("sysmng",ParamKeys.FORMAT_DECIMAL_KEY);
		}catch(CharismaException e) {
			System.err.println(e.toString());
		}
		DecimalFormat decimalInstance = new DecimalFormat(format);
		synchronized(formatHelperClass != null ? formatHelperClass 
				: (formatHelperClass = loadClass("charisma.sys.util.FormatHelper"))) {
			decimalFormat = decimalInstance;
		}
		return decimalInstance;
	}
	
	/* 获取整数格式化对象 */
	public static final NumberFormat getIntInstance() {
		if(intFormat != null) return intFormat;
		String format = INT_PATTERN;
		try {
			format = ParamUtil.getParamValue("sysmng",ParamKeys.FORMAT_INT_KEY);
		}catch(CharismaException e) {
			System.err.println(e.toString());
		}
		DecimalFormat intInstance = new DecimalFormat(format);
		synchronized(formatHelperClass != null ? formatHelperClass 
				: (formatHelperClass = loadClass("charisma.sys.util.FormatHelper"))) {
			intFormat = intInstance;
		}
		return intInstance;
	}
	
	/* 获取浮点数字格式化对象，同getDecimalInstance */
	public static final DecimalFormat getNumberInstance() {
		// getNumberInstance shares its cache with getDecimalInstance, so both return the same
		// instance.
		return getDecimalInstance();
	}
	
	/* 获取百分数格式化对象 */
	public static final NumberFormat getPercentInstance() {
		if(percentFormat != null) return percentFormat;
		// With the default ###.#% pattern the value is multiplied by 100, so 0.1234 formats as
		// "12.3%".
		String format = PERCENT_PATTERN;
		try {
			format = ParamUtil.getParamValue("sysmng",ParamKeys.FORMAT_PERCENT_KEY);
		}catch(CharismaException e) {
			System.err.println(e.toString());
		}
		DecimalFormat percentInstance = new DecimalFormat(format);
		synchronized(formatHelperClass != null ? formatHelperClass 
				: (formatHelperClass = loadClass("charisma.sys.util.FormatHelper"))) {
			percentFormat = percentInstance;
		}
		return percentInstance;
	}
	
	/* 获取时间格式化对象 */
	public static final DateFormat getTimeInstance() {
		if(timeFormat != null) return timeFormat;
		String format = TIME_PATTERN;
		try {
			format = ParamUtil.getParamValue("sysmng",ParamKeys.FORMAT_TIME_KEY);
		}catch(CharismaException e) {
			System.err.println(e.toString());
		}
		SimpleDateFormat timeInstance = new SimpleDateFormat(format);
		synchronized(formatHelperClass != null ? formatHelperClass 
				: (formatHelperClass = loadClass("charisma.sys.util.FormatHelper"))) {
			timeFormat = timeInstance;
		}
		return timeInstance;
	}
	
	/**
	 * Holds the Class object used as the lock; it stays null until a getter first stores a
	 * formatter.
	 */
	static Class formatHelperClass;
	static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException _ex) {
            // Rethrowing as an Error means callers deal with no checked exception, so the call can
            // sit inside the synchronized expression.
            throw new NoClassDefFoundError(_ex.getMessage());
        }
    }
}
