/*
 * Implements the date functions of the expression language. Each public method takes the evaluated
 * arguments as a List, ignores the session, and returns a Date (always a Timestamp), a number or a
 * string. Arguments pass through readDate, readInt, readRange and readYear. These turn a null,
 * blank or "null" date into a null result and bad input into a CharismaException with code 5 that
 * names the function and parameter. Period functions read year, month and day from a Monday-first
 * Calendar built by newCalendar, then build the bound through dayStart or dayEnd. The only shared
 * state is the two lookup tables, filled once in the static initializer.
 */
package charisma.sys.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.DateHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.FormatHelper;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>函数库之日期函数集</p>
 * <p>
 * 约定：
 * <ul>
 * <li>日期参数可以是日期对象，也可以是能被DateHelper识别的日期字符串，如'2008-03-15'、'2008-03-15 10:20:30'、'20080315'；</li>
 * <li>"当前日期"取自DateUtil.getCurDate()，即系统数据库的时间（now函数除外）；</li>
 * <li>周从星期一开始，到星期日结束；周次按GB/T 7408（ISO 8601）计算，第一周是含有当年第一个星期四的那一周；</li>
 * <li>旬：1-10日为上旬、11-20日为中旬、21日至月末为下旬；半月：1-15日为上半月、16日至月末为下半月；</li>
 * <li>各"...Start"函数返回该期间第一天的00:00:00.0，各"...End"函数返回该期间最后一天的23:59:59.999999999
 * （即DateHelper向大补齐的结果），可直接用作期间的上下限。</li>
 * </ul>
 * </p>
 *
 */
public class DateFunc {

	/** 星期名称，下标0为星期一 */
	private static final String[] WEEK_DAY_NAMES = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

	/** 日历字段名称与Calendar字段常量的对应关系，键为大写 */
	private static final Map<String, Integer> FIELD_MAP = new HashMap<String, Integer>();

	/** dateAdd等函数的时间单位名称，值为{Calendar字段, 倍数}，键为小写 */
	private static final Map<String, int[]> UNIT_MAP = new HashMap<String, int[]>();

	static {
		// Keys are upper case because parseField upper-cases its input before the lookup, so
		// "day_of_year" and "Day_Of_Year" both resolve; DATE and DAY_OF_MONTH map to the same
		// constant.
		FIELD_MAP.put("ERA", Integer.valueOf(Calendar.ERA));
		FIELD_MAP.put("YEAR", Integer.valueOf(Calendar.YEAR));
		FIELD_MAP.put("MONTH", Integer.valueOf(Calendar.MONTH));
		FIELD_MAP.put("WEEK_OF_YEAR", Integer.valueOf(Calendar.WEEK_OF_YEAR));
		FIELD_MAP.put("WEEK_OF_MONTH", Integer.valueOf(Calendar.WEEK_OF_MONTH));
		FIELD_MAP.put("DATE", Integer.valueOf(Calendar.DATE));
		FIELD_MAP.put("DAY_OF_MONTH", Integer.valueOf(Calendar.DAY_OF_MONTH));
		FIELD_MAP.put("DAY_OF_YEAR", Integer.valueOf(Calendar.DAY_OF_YEAR));
		FIELD_MAP.put("DAY_OF_WEEK", Integer.valueOf(Calendar.DAY_OF_WEEK));
		FIELD_MAP.put("DAY_OF_WEEK_IN_MONTH", Integer.valueOf(Calendar.DAY_OF_WEEK_IN_MONTH));
		FIELD_MAP.put("AM_PM", Integer.valueOf(Calendar.AM_PM));
		FIELD_MAP.put("HOUR", Integer.valueOf(Calendar.HOUR));
		FIELD_MAP.put("HOUR_OF_DAY", Integer.valueOf(Calendar.HOUR_OF_DAY));
		FIELD_MAP.put("MINUTE", Integer.valueOf(Calendar.MINUTE));
		FIELD_MAP.put("SECOND", Integer.valueOf(Calendar.SECOND));
		FIELD_MAP.put("MILLISECOND", Integer.valueOf(Calendar.MILLISECOND));
		FIELD_MAP.put("ZONE_OFFSET", Integer.valueOf(Calendar.ZONE_OFFSET));
		FIELD_MAP.put("DST_OFFSET", Integer.valueOf(Calendar.DST_OFFSET));

		// Word and Chinese unit names are matched in lower case. The one-letter forms are matched
		// case-sensitively in parseUnit, because "M" (month) and "m" (minute) differ.
		UNIT_MAP.put("year", new int[]{Calendar.YEAR, 1});
		// The second element is a multiplier that addDate applies to num, so a quarter is three
		// months: adding 2 quarters becomes MONTH +6. parseUnit returns these arrays themselves,
		// so no caller may write into them.
		UNIT_MAP.put("年", new int[]{Calendar.YEAR, 1});
		UNIT_MAP.put("quarter", new int[]{Calendar.MONTH, 3});
		UNIT_MAP.put("季", new int[]{Calendar.MONTH, 3});
		UNIT_MAP.put("month", new int[]{Calendar.MONTH, 1});
		UNIT_MAP.put("月", new int[]{Calendar.MONTH, 1});
		// A week is 7 days on the DATE field rather than WEEK_OF_YEAR, so adding weeks moves the
		// day count and never depends on week-numbering rules.
		UNIT_MAP.put("week", new int[]{Calendar.DATE, 7});
		UNIT_MAP.put("周", new int[]{Calendar.DATE, 7});
		UNIT_MAP.put("day", new int[]{Calendar.DATE, 1});
		UNIT_MAP.put("日", new int[]{Calendar.DATE, 1});
		UNIT_MAP.put("天", new int[]{Calendar.DATE, 1});
		UNIT_MAP.put("hour", new int[]{Calendar.HOUR_OF_DAY, 1});
		UNIT_MAP.put("时", new int[]{Calendar.HOUR_OF_DAY, 1});
		UNIT_MAP.put("小时", new int[]{Calendar.HOUR_OF_DAY, 1});
		UNIT_MAP.put("minute", new int[]{Calendar.MINUTE, 1});
		UNIT_MAP.put("分", new int[]{Calendar.MINUTE, 1});
		UNIT_MAP.put("分钟", new int[]{Calendar.MINUTE, 1});
		UNIT_MAP.put("second", new int[]{Calendar.SECOND, 1});
		UNIT_MAP.put("秒", new int[]{Calendar.SECOND, 1});
		UNIT_MAP.put("millisecond", new int[]{Calendar.MILLISECOND, 1});
		UNIT_MAP.put("毫秒", new int[]{Calendar.MILLISECOND, 1});
	}

	/**
	 * Stateless. Each function reads its arguments from the List in order and ignores session.
	 */
	public DateFunc() {
	}

	/**
	 * 取日期的指定日历字段值，字段可以是java.util.Calendar的字段名称或字段常量值，
	 * 返回值与Calendar.get相同（如MONTH从0开始，DAY_OF_WEEK以星期日为1）。如：
	 * #calendarField(date,'DAY_OF_YEAR')
	 * #calendarField('HOUR_OF_DAY')  取当前日期的字段值
	 */
	public Integer calendarField(List params, AppSession session) throws CharismaException {
		// Only an empty list is refused; with one argument that argument is the field and the date
		// is the current database date.
		if (params.size() == 0)
			throw new CharismaException(5, "函数calendarField必须提供参数date,field!");
		Date date = null;
		Object fieldObj = null;
		if (params.size() == 1) {
			date = getCurDate();
			fieldObj = params.get(0);
		}
		else {
			// A null, blank or "null" date argument yields null here, but the field is still
			// parsed and checked below.
			date = readDate(params.get(0), "calendarField", "date");
			fieldObj = params.get(1);
		}
		// The field is parsed before the null-date return, so an invalid field name raises an
		// error even when the date is blank.
		int field = parseField(fieldObj, "calendarField", "field");
		if (date == null) return null;
		// The calendar is the same Monday-first one the week functions use, so WEEK_OF_YEAR here
		// equals weekOfYear.
		return Integer.valueOf(toCalendar(date).get(field));
	}

	/**
	 * 取当前日期时间（系统数据库时间），可以指定格式模式，指定模式时返回格式化后的字符串。
	 * curDateTime与本函数相同。如：
	 * #curDate()
	 * #curDate('yyyy-MM-dd HH:mm:ss')
	 */
	public Object curDate(List params, AppSession session) throws CharismaException {
		// A non-empty first argument is taken as a format pattern and a string comes back;
		// otherwise the Timestamp itself is returned.
		return formatIfPattern(getCurDate(), params, "curDate");
	}

	/**
	 * 当前日期时间加上指定数量的时间单位，单位默认为天。如，取昨天的这个时刻：
	 * #curDateAdd(-1)
	 * #curDateAdd(2,'month')
	 */
	public Date curDateAdd(List params, AppSession session) throws CharismaException {
		if (params.size() == 0)
			throw new CharismaException(5, "函数curDateAdd必须提供参数num!");
		// num must be a whole number; readInt also accepts 3.0 from arithmetic. A missing unit is
		// passed on as null, which parseUnit treats as days.
		int num = readInt(params.get(0), "curDateAdd", "num");
		Object unitObj = (params.size() > 1) ? params.get(1) : null;
		return addDate(getCurDate(), num, unitObj, "curDateAdd");
	}

	/**
	 * 日期加上指定数量的时间单位，num可以为负数，单位默认为天。单位可以是：
	 * y/year/年、q/quarter/季、M/month/月、w/week/周、d/day/日/天、H/hour/小时、m/minute/分钟、
	 * s/second/秒、S/millisecond/毫秒，也可以是Calendar字段名称（如DAY_OF_YEAR）。
	 * 月末日期加月时，结果日超出目标月天数的取目标月末日。如：
	 * #dateAdd(date,7)
	 * #dateAdd(date,-1,'M')
	 */
	public Date dateAdd(List params, AppSession session) throws CharismaException {
		if (params.size() < 2)
			throw new CharismaException(5, "函数dateAdd必须提供参数date,num!");
		// Both date and num are read before the null check, so a bad num raises an error even when
		// the date is blank.
		Date date = readDate(params.get(0), "dateAdd", "date");
		int num = readInt(params.get(1), "dateAdd", "num");
		Object unitObj = (params.size() > 2) ? params.get(2) : null;
		if (date == null) return null;
		return addDate(date, num, unitObj, "dateAdd");
	}

	/**
	 * 取日期距1970-01-01 00:00:00 GMT的毫秒数。如：
	 * #dateToMs(date)
	 */
	public Long dateToMs(List params, AppSession session) throws CharismaException {
		if (params.size() == 0)
			throw new CharismaException(5, "函数dateToMs必须提供参数date!");
		Date date = readDate(params.get(0), "dateToMs", "date");
		if (date == null) return null;
		// Timestamp.getTime includes the millisecond part of the nanos, so digits below a
		// millisecond are lost.
		return Long.valueOf(date.getTime());
	}

	/**
	 * 取日期是当月的第几天，不提供日期时取当前日期。如：
	 * #day(date)
	 */
	public Integer day(List params, AppSession session) throws CharismaException {
		Date date = optDate(params, "day");
		if (date == null) return null;
		// Calendar.DATE is the day of the month, 1 to 31.
		return Integer.valueOf(toCalendar(date).get(Calendar.DATE));
	}

	/**
	 * 取星期几，星期一为1……星期日为7，不提供日期时取当前日期。如：
	 * #dayOfWeek(date)
	 */
	public Integer dayOfWeek(List params, AppSession session) throws CharismaException {
		Date date = optDate(params, "dayOfWeek");
		if (date == null) return null;
		// Calendar numbers Sunday as 1; isoDayOfWeek maps this to the Monday=1 through Sunday=7
		// scale.
		return Integer.valueOf(isoDayOfWeek(toCalendar(date)));
	}

	/**
	 * 取日期所在月的天数，也可以指定年、月；不提供参数时取当前月。如：
	 * #daysOfMonth(date)
	 * #daysOfMonth(2008,2)
	 */
	public Integer daysOfMonth(List params, AppSession session) throws CharismaException {
		// Two or more arguments mean the (year, month) form. The check comes before optDate, so a
		// single argument is always read as a date.
		if (params.size() > 1) {
			int year = readYear(params.get(0), "daysOfMonth");
			// The month is 1-based here and passed to DateHelper as is; a 13 is refused rather
			// than rolled into the next year.
			int month = readRange(params.get(1), "daysOfMonth", "month", 1, 12);
			return Integer.valueOf(DateHelper.getDaysOfMonth(year, month));
		}
		Date date = optDate(params, "daysOfMonth");
		if (date == null) return null;
		Calendar cal = toCalendar(date);
		// Calendar.MONTH is zero-based, so 1 is added to match the 1-based month used by the
		// two-argument branch.
		return Integer.valueOf(DateHelper.getDaysOfMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1));
	}

	/**
	 * 将日期格式化为字符串，可以指定格式模式，不指定时按系统日期格式（默认yyyy-MM-dd）。如：
	 * #formatDate(date,'yyyy年MM月')
	 */
	public String formatDate(List params, AppSession session) throws CharismaException {
		if (params.size() == 0)
			throw new CharismaException(5, "函数formatDate必须提供参数date!");
		Date date = readDate(params.get(0), "formatDate", "date");
		// A null or blank date formats as "", as in FormatHelper.
		if (date == null) return "";
		String pattern = null;
		if (params.size() > 1 && params.get(1) != null) {
			// Any non-null value is used by its text. With one argument the pattern stays null and
			// FormatHelper applies its default.
			pattern = String.valueOf(params.get(1));
		}
		return format(date, pattern, "formatDate");
	}

	/**
	 * 取日期是上半月(1)还是下半月(2)，不提供日期时取当前日期。如：
	 * #halfMonth(date)
	 */
	public Integer halfMonth(List params, AppSession session) throws CharismaException {
		Date date = optDate(params, "halfMonth");
		if (date == null) return null;
		// Day 15 gives 1 and day 16 gives 2, whatever the month length.
		return Integer.valueOf(halfMonthOfDay(toCalendar(date).get(Calendar.DATE)));
	}

	/**
	 * 取半月的结束时间。不提供参数时取当前日期所在半月，提供年、月、半月序号(1或2)时取指定的半月，
	 * 只提供一个日期时同halfMonthEndOfDate。如：
	 * #halfMonthEnd()
	 * #halfMonthEnd(2008,2,2)
	 */
	public Date halfMonthEnd(List params, AppSession session) throws CharismaException {
		if (params.size() > 1) {
			// With more than one argument all three of year, month and half are needed; two
			// arguments raise an error. ym holds {year, month, half}.
			int[] ym = readYearMonthPart(params, "halfMonthEnd", "half", 2);
			return halfMonthEndDay(ym[0], ym[1], ym[2]);
		}
		Date date = optDate(params, "halfMonthEnd");
		if (date == null) return null;
		return halfMonthEndOfDate(date);
	}

	/**
	 * 取日期所在半月的结束时间：上半月为15日，下半月为月末。如：
	 * #halfMonthEndOfDate(date)
	 */
	public Date halfMonthEndOfDate(List params, AppSession session) throws CharismaException {
		// An empty list raises an error, but a present null or blank argument gives null.
		Date date = requireDate(params, "halfMonthEndOfDate");
		if (date == null) return null;
		return halfMonthEndOfDate(date);
	}

	/**
	 * 取半月的开始时间。不提供参数时取当前日期所在半月，提供年、月、半月序号(1或2)时取指定的半月，
	 * 只提供一个日期时同halfMonthStartOfDate。如：
	 * #halfMonthStart()
	 * #halfMonthStart(2008,2,2)
	 */
	public Date halfMonthStart(List params, AppSession session) throws CharismaException {
		if (params.size() > 1) {
			int[] ym = readYearMonthPart(params, "halfMonthStart", "half", 2);
			// Half 1 starts on day 1 and half 2 on day 16; for example (2008,2,2) gives 2008-02-16
			// 00:00:00.0.
			return dayStart(ym[0], ym[1], (ym[2] == 1) ? 1 : 16);
		}
		Date date = optDate(params, "halfMonthStart");
		if (date == null) return null;
		return halfMonthStartOfDate(date);
	}

	/**
	 * 取日期所在半月的开始时间：上半月为1日，下半月为16日。如：
	 * #halfMonthStartOfDate(date)
	 */
	public Date halfMonthStartOfDate(List params, AppSession session) throws CharismaException {
		Date date = requireDate(params, "halfMonthStartOfDate");
		if (date == null) return null;
		return halfMonthStartOfDate(date);
	}

	/**
	 * 取日期的月份(1-12)，不提供日期时取当前日期。如：
	 * #month(date)
	 */
	public Integer month(List params, AppSession session) throws CharismaException {
		Date date = optDate(params, "month");
		if (date == null) return null;
		return Integer.valueOf(toCalendar(date).get(Calendar.MONTH) + 1);
	}

	/**
	 * 取月末时间。不提供参数时取当前月，提供年、月时取指定月，只提供一个日期时同monthEndOfDate。如：
	 * #monthEnd()
	 * #monthEnd(2008,2)
	 */
	public Date monthEnd(List params, AppSession session) throws CharismaException {
		if (params.size() > 1) {
			int year = readYear(params.get(0), "monthEnd");
			int month = readRange(params.get(1), "monthEnd", "month", 1, 12);
			// The last day comes from DateHelper.getDaysOfMonth for that year and month, so
			// February's end follows the leap-year count.
			return dayEnd(year, month, DateHelper.getDaysOfMonth(year, month));
		}
		Date date = optDate(params, "monthEnd");
		if (date == null) return null;
		return monthEndOfDate(date);
	}

	/**
	 * 取日期所在月的月末时间。如：
	 * #monthEndOfDate(date)
	 */
	public Date monthEndOfDate(List params, AppSession session) throws CharismaException {
		Date date = requireDate(params, "monthEndOfDate");
		if (date == null) return null;
		return monthEndOfDate(date);
	}

	/**
	 * 取月初时间。不提供参数时取当前月，提供年、月时取指定月，只提供一个日期时同monthStartOfDate。如：
	 * #monthStart()
	 * #monthStart(2008,2)
	 */
	public Date monthStart(List params, AppSession session) throws CharismaException {
		if (params.size() > 1) {
			int year = readYear(params.get(0), "monthStart");
			int month = readRange(params.get(1), "monthStart", "month", 1, 12);
			return dayStart(year, month, 1);
		}
		Date date = optDate(params, "monthStart");
		if (date == null) return null;
		return monthStartOfDate(date);
	}

	/**
	 * 取日期所在月的月初时间。如：
	 * #monthStartOfDate(date)
	 */
	public Date monthStartOfDate(List params, AppSession session) throws CharismaException {
		Date date = requireDate(params, "monthStartOfDate");
		if (date == null) return null;
		return monthStartOfDate(date);
	}

	/**
	 * 将距1970-01-01 00:00:00 GMT的毫秒数转换为日期。如：
	 * #msToDate(1205510400000)
	 */
	public Date msToDate(List params, AppSession session) throws CharismaException {
		if (params.size() == 0)
			throw new CharismaException(5, "函数msToDate必须提供参数ms!");
		Object obj = params.get(0);
		// null, blank and the text "null" all give null rather than an error, as in readDate.
		if (obj == null) return null;
		String str = String.valueOf(obj).trim();
		if (str.length() == 0 || str.equals("null")) return null;
		long ms;
		// A Number is read directly, so a Double whose text form uses an exponent, such as 1.2E12,
		// still converts where the string checks would fail.
		if (obj instanceof Number) {
			ms = ((Number) obj).longValue();
		}
		else if (StringHelper.isLong(str)) {
			ms = Long.parseLong(str);
		}
		else if (StringHelper.isNumber(str)) {
			// Text such as "1205510400000.0" from arithmetic is accepted; any fraction is dropped.
			ms = (long) Double.parseDouble(str);
		}
		else {
			throw new CharismaException(5, "函数msToDate的参数ms必须为数字，给定值" + str + "错误!");
		}
		// A Timestamp is returned so that the result type matches the other date functions.
		return new Timestamp(ms);
	}

	/**
	 * 取应用服务器的当前时间，可以指定格式模式，指定模式时返回格式化后的字符串。
	 * 与curDate不同，本函数不访问数据库。如：
	 * #now()
	 * #now('HH:mm:ss')
	 */
	public Object now(List params, AppSession session) throws CharismaException {
		// This reads the application server's clock and does not call getCurDate.
		return formatIfPattern(new Timestamp(System.currentTimeMillis()), params, "now");
	}

	/**
	 * 取日期所在季度(1-4)，不提供日期时取当前日期。如：
	 * #quarter(date)
	 */
	public Integer quarter(List params, AppSession session) throws CharismaException {
		Date date = optDate(params, "quarter");
		if (date == null) return null;
		// Zero-based months 0–2 give quarter 1; August (index 7) gives 7/3+1 = 3.
		return Integer.valueOf(toCalendar(date).get(Calendar.MONTH) / 3 + 1);
	}

	/**
	 * 取季末时间。不提供参数时取当前季度，提供一个日期时取该日期所在季度，提供年、季度(1-4)时取指定季度。如：
	 * #quarterEnd()
	 * #quarterEnd(date)
	 * #quarterEnd(2008,1)
	 */
	public Date quarterEnd(List params, AppSession session) throws CharismaException {
		int year;
		int quarter;
		// Two or more arguments mean (year, quarter). Otherwise the year and quarter come from the
		// date, and a blank date gives null.
		if (params.size() > 1) {
			year = readYear(params.get(0), "quarterEnd");
			quarter = readRange(params.get(1), "quarterEnd", "quarter", 1, 4);
		}
		else {
			Date date = optDate(params, "quarterEnd");
			if (date == null) return null;
			Calendar cal = toCalendar(date);
			year = cal.get(Calendar.YEAR);
			quarter = cal.get(Calendar.MONTH) / 3 + 1;
		}
		// The quarter's last month is quarter*3, so quarter 2 ends in month 6, on the day count
		// returned for June of that year.
		int endMonth = quarter * 3;
		return dayEnd(year, endMonth, DateHelper.getDaysOfMonth(year, endMonth));
	}

	/**
	 * 取季初时间。不提供参数时取当前季度，提供一个日期时取该日期所在季度，提供年、季度(1-4)时取指定季度。如：
	 * #quarterStart()
	 * #quarterStart(date)
	 * #quarterStart(2008,1)
	 */
	public Date quarterStart(List params, AppSession session) throws CharismaException {
		int year;
		int quarter;
		if (params.size() > 1) {
			year = readYear(params.get(0), "quarterStart");
			quarter = readRange(params.get(1), "quarterStart", "quarter", 1, 4);
		}
		else {
			Date date = optDate(params, "quarterStart");
			if (date == null) return null;
			Calendar cal = toCalendar(date);
			year = cal.get(Calendar.YEAR);
			quarter = cal.get(Calendar.MONTH) / 3 + 1;
		}
		// The first month is quarter*3-2: quarter 3 starts on month 7, day 1.
		return dayStart(year, quarter * 3 - 2, 1);
	}

	/**
	 * 取日期所在的旬：上旬为1，中旬为2，下旬为3，不提供日期时取当前日期。如：
	 * #tenDays(date)
	 */
	public Integer tenDays(List params, AppSession session) throws CharismaException {
		Date date = optDate(params, "tenDays");
		if (date == null) return null;
		// Days 1–10 give 1, 11–20 give 2, and 21 to the month end give 3.
		return Integer.valueOf(tenDaysOfDay(toCalendar(date).get(Calendar.DATE)));
	}

	/**
	 * 取旬末时间。不提供参数时取当前日期所在旬，提供年、月、旬序号(1-3)时取指定的旬，
	 * 只提供一个日期时同tenDaysEndOfDate。如：
	 * #tenDaysEnd()
	 * #tenDaysEnd(2008,2,3)
	 */
	public Date tenDaysEnd(List params, AppSession session) throws CharismaException {
		if (params.size() > 1) {
			int[] ym = readYearMonthPart(params, "tenDaysEnd", "tenDays", 3);
			// ym holds {year, month, tenDays}. For example (2008,2,3) ends on the last day of
			// February 2008, as reported by DateHelper.
			return tenDaysEndDay(ym[0], ym[1], ym[2]);
		}
		Date date = optDate(params, "tenDaysEnd");
		if (date == null) return null;
		return tenDaysEndOfDate(date);
	}

	/**
	 * 取日期所在旬的旬末时间：上旬为10日，中旬为20日，下旬为月末。如：
	 * #tenDaysEndOfDate(date)
	 */
	public Date tenDaysEndOfDate(List params, AppSession session) throws CharismaException {
		Date date = requireDate(params, "tenDaysEndOfDate");
		if (date == null) return null;
		return tenDaysEndOfDate(date);
	}

	/**
	 * 取旬初时间。不提供参数时取当前日期所在旬，提供年、月、旬序号(1-3)时取指定的旬，
	 * 只提供一个日期时同tenDaysStartOfDate。如：
	 * #tenDaysStart()
	 * #tenDaysStart(2008,2,2)
	 */
	public Date tenDaysStart(List params, AppSession session) throws CharismaException {
		if (params.size() > 1) {
			int[] ym = readYearMonthPart(params, "tenDaysStart", "tenDays", 3);
			// (part-1)*10+1 maps part 1, 2 and 3 to days 1, 11 and 21.
			return dayStart(ym[0], ym[1], (ym[2] - 1) * 10 + 1);
		}
		Date date = optDate(params, "tenDaysStart");
		if (date == null) return null;
		return tenDaysStartOfDate(date);
	}

	/**
	 * 取日期所在旬的旬初时间：上旬为1日，中旬为11日，下旬为21日。如：
	 * #tenDaysStartOfDate(date)
	 */
	public Date tenDaysStartOfDate(List params, AppSession session) throws CharismaException {
		Date date = requireDate(params, "tenDaysStartOfDate");
		if (date == null) return null;
		return tenDaysStartOfDate(date);
	}

	/**
	 * 将对象转换为日期，可以指定解析字符串的格式模式，不指定时按DateHelper的规则识别。如：
	 * #toDate('2008-03-15')
	 * #toDate('15/03/2008','dd/MM/yyyy')
	 */
	public Date toDate(List params, AppSession session) throws CharismaException {
		if (params.size() == 0)
			throw new CharismaException(5, "函数toDate必须提供参数obj!");
		Object obj = params.get(0);
		String pattern = null;
		if (params.size() > 1 && params.get(1) != null) {
			pattern = String.valueOf(params.get(1));
		}
		// A Date argument is returned as it is, whatever the pattern.
		if (pattern == null || pattern.length() == 0 || obj instanceof Date) {
			return readDate(obj, "toDate", "obj");
		}
		// Reached only with a non-empty pattern and a non-Date argument. Here blank or "null" text
		// gives null, as readDate would give.
		if (obj == null) return null;
		String str = String.valueOf(obj).trim();
		if (str.length() == 0 || str.equals("null")) return null;
		try {
			// A new formatter is built on each call because SimpleDateFormat keeps mutable state
			// while parsing.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			// Strict parsing, so "2008-02-30" is refused rather than rolled into March.
			sdf.setLenient(false);
			// The parsed java.util.Date is wrapped as a Timestamp to match the other results.
			return new Timestamp(sdf.parse(str).getTime());
		}
		catch (ParseException e) {
			// ParseException means the text does not fit the pattern, or names a day that strict
			// parsing refuses.
			throw new CharismaException(5, "函数toDate无法按格式" + pattern + "将" + str + "转换为日期!");
		}
		catch (IllegalArgumentException e) {
			// IllegalArgumentException comes from the SimpleDateFormat constructor when the
			// pattern itself is invalid.
			throw new CharismaException(5, "函数toDate给定的格式" + pattern + "错误!");
		}
	}

	/**
	 * 取当天日期（系统数据库时间，时分秒为0），可以指定格式模式，指定模式时返回格式化后的字符串。如：
	 * #today()
	 * #today('yyyy-MM-dd')
	 */
	public Object today(List params, AppSession session) throws CharismaException {
		// The current database time is cut to midnight by rebuilding it from its year, month and
		// day, and is then formatted if a pattern is given.
		return formatIfPattern(dayStart(toCalendar(getCurDate())), params, "today");
	}

	/**
	 * 取日期的星期名称（星期一……星期日），不提供日期时取当前日期。如：
	 * #weekDayName(date)
	 */
	public String weekDayName(List params, AppSession session) throws CharismaException {
		Date date = optDate(params, "weekDayName");
		// A blank date gives an empty name rather than null, as in formatDate.
		if (date == null) return "";
		// Subtracting 1 turns the Monday=1 scale into an array index, so Monday is index 0 and
		// Sunday is index 6.
		return WEEK_DAY_NAMES[isoDayOfWeek(toCalendar(date)) - 1];
	}

	/**
	 * 取周末（星期日）时间。不提供参数时取本周，提供年、周次时取该年的指定周（周次同weekOfYear），
	 * 只提供一个日期时同weekEndOfDate。如：
	 * #weekEnd()
	 * #weekEnd(2008,12)
	 */
	public Date weekEnd(List params, AppSession session) throws CharismaException {
		if (params.size() > 1) {
			// weekMonday returns the Monday of the requested ISO week; 6 days later is its Sunday,
			// which may fall in the next calendar year.
			Calendar cal = weekMonday(params, "weekEnd");
			cal.add(Calendar.DATE, 6);
			return dayEnd(cal);
		}
		Date date = optDate(params, "weekEnd");
		if (date == null) return null;
		return weekEndOfDate(date);
	}

	/**
	 * 取日期所在周的周末（星期日）时间。如：
	 * #weekEndOfDate(date)
	 */
	public Date weekEndOfDate(List params, AppSession session) throws CharismaException {
		Date date = requireDate(params, "weekEndOfDate");
		if (date == null) return null;
		return weekEndOfDate(date);
	}

	/**
	 * 取日期在一年中的周次，按GB/T 7408（ISO 8601）计算：周一为一周的第一天，
	 * 含有当年第一个星期四的周为第1周，因此年初、年末的几天可能属于上一年的末周或下一年的第1周。
	 * 不提供日期时取当前日期。如：
	 * #weekOfYear(date)
	 */
	public Integer weekOfYear(List params, AppSession session) throws CharismaException {
		Date date = optDate(params, "weekOfYear");
		if (date == null) return null;
		// With Monday first and at least four days in week 1, WEEK_OF_YEAR is the ISO week number.
		// Only the number is returned, not its year: 2007-12-31 (a Monday) gives 1, because it
		// belongs to week 1 of 2008.
		return Integer.valueOf(toCalendar(date).get(Calendar.WEEK_OF_YEAR));
	}

	/**
	 * 取周初（星期一）时间。不提供参数时取本周，提供年、周次时取该年的指定周（周次同weekOfYear），
	 * 只提供一个日期时同weekStartOfDate。如：
	 * #weekStart()
	 * #weekStart(2008,12)
	 */
	public Date weekStart(List params, AppSession session) throws CharismaException {
		if (params.size() > 1) {
			// For example weekStart(2008,1) gives 2007-12-31 00:00:00.0, since 2008-01-01 is a
			// Tuesday.
			return dayStart(weekMonday(params, "weekStart"));
		}
		Date date = optDate(params, "weekStart");
		if (date == null) return null;
		return weekStartOfDate(date);
	}

	/**
	 * 取日期所在周的周初（星期一）时间。如：
	 * #weekStartOfDate(date)
	 */
	public Date weekStartOfDate(List params, AppSession session) throws CharismaException {
		Date date = requireDate(params, "weekStartOfDate");
		if (date == null) return null;
		return weekStartOfDate(date);
	}

	/**
	 * 取日期的年份，不提供日期时取当前日期。如：
	 * #year(date)
	 */
	public Integer year(List params, AppSession session) throws CharismaException {
		Date date = optDate(params, "year");
		if (date == null) return null;
		return Integer.valueOf(toCalendar(date).get(Calendar.YEAR));
	}

	// ------------------------------------------------------------------ 期间计算

	private static Date halfMonthStartOfDate(Date date) throws CharismaException {
		Calendar cal = toCalendar(date);
		int day = cal.get(Calendar.DATE);
		// Any day up to 15 maps to day 1; any later day maps to day 16.
		return dayStart(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, (day <= 15) ? 1 : 16);
	}

	private static Date halfMonthEndOfDate(Date date) throws CharismaException {
		Calendar cal = toCalendar(date);
		return halfMonthEndDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				halfMonthOfDay(cal.get(Calendar.DATE)));
	}

	private static Date halfMonthEndDay(int year, int month, int half) throws CharismaException {
		// The first half always ends on the 15th; the second half ends on the month's last day.
		int day = (half == 1) ? 15 : DateHelper.getDaysOfMonth(year, month);
		return dayEnd(year, month, day);
	}

	/**
	 * The split is fixed at 15, so in February the second half has 13 or 14 days.
	 */
	private static int halfMonthOfDay(int day) {
		return (day <= 15) ? 1 : 2;
	}

	private static Date monthStartOfDate(Date date) throws CharismaException {
		Calendar cal = toCalendar(date);
		return dayStart(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 1);
	}

	private static Date monthEndOfDate(Date date) throws CharismaException {
		Calendar cal = toCalendar(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		return dayEnd(year, month, DateHelper.getDaysOfMonth(year, month));
	}

	private static Date tenDaysStartOfDate(Date date) throws CharismaException {
		Calendar cal = toCalendar(date);
		int tenDays = tenDaysOfDay(cal.get(Calendar.DATE));
		// The period number maps back to its first day: 2 gives 11, 3 gives 21.
		return dayStart(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, (tenDays - 1) * 10 + 1);
	}

	private static Date tenDaysEndOfDate(Date date) throws CharismaException {
		Calendar cal = toCalendar(date);
		return tenDaysEndDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				tenDaysOfDay(cal.get(Calendar.DATE)));
	}

	private static Date tenDaysEndDay(int year, int month, int tenDays) throws CharismaException {
		// The last ten-day period runs to the month end, so it has 8 to 11 days.
		int day = (tenDays == 3) ? DateHelper.getDaysOfMonth(year, month) : tenDays * 10;
		// For example tenDays 2 gives day 20, and tenDays 3 in a 31-day month gives day 31.
		return dayEnd(year, month, day);
	}

	private static int tenDaysOfDay(int day) {
		// The bounds are inclusive: day 10 is in the first period and day 20 in the second.
		if (day <= 10) return 1;
		if (day <= 20) return 2;
		return 3;
	}

	private static Date weekStartOfDate(Date date) throws CharismaException {
		Calendar cal = toCalendar(date);
		// Stepping back isoDayOfWeek-1 days lands on Monday: a Wednesday (3) moves -2 days and a
		// Sunday (7) moves -6, possibly into the previous month or year.
		cal.add(Calendar.DATE, 1 - isoDayOfWeek(cal));
		return dayStart(cal);
	}

	private static Date weekEndOfDate(Date date) throws CharismaException {
		Calendar cal = toCalendar(date);
		// Stepping forward 7-isoDayOfWeek days lands on Sunday: a Wednesday moves +4 and a Sunday
		// stays put.
		cal.add(Calendar.DATE, 7 - isoDayOfWeek(cal));
		return dayEnd(cal);
	}

	/**
	 * 按参数(year,week)取该周星期一的日历对象
	 */
	private static Calendar weekMonday(List params, String funcName) throws CharismaException {
		// No size check is made here; both callers enter only when at least two arguments exist.
		int year = readYear(params.get(0), funcName);
		int week = readInt(params.get(1), funcName, "week");
		Calendar cal = newCalendar();
		// Clearing every field first keeps the current time and date out of setWeekDate, so only
		// the week-year, week and weekday decide the result.
		cal.clear();
		// Years have 52 or 53 weeks under the ISO rule; the count is read from the calendar.
		cal.setWeekDate(year, 1, Calendar.MONDAY);
		// The week count differs by year; for example 2009 has 53 ISO weeks and 2008 has 52.
		int maxWeek = cal.getWeeksInWeekYear();
		// The range is checked before the second setWeekDate because a lenient calendar would roll
		// week 60 into the following year instead of failing.
		if (week < 1 || week > maxWeek) {
			throw new CharismaException(5, "函数" + funcName + "的参数week必须在1-" + maxWeek + "之间，给定值" + week + "错误!");
		}
		// The returned calendar is at midnight of that Monday and may lie in the previous calendar
		// year; callers pass it through dayStart or dayEnd.
		cal.setWeekDate(year, week, Calendar.MONDAY);
		return cal;
	}

	/**
	 * 星期一为1……星期日为7
	 */
	private static int isoDayOfWeek(Calendar cal) {
		int dow = cal.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers SUNDAY as 1 and MONDAY as 2, so Monday 2 gives 1, Saturday 7 gives 6,
		// and Sunday gives 7.
		return (dow == Calendar.SUNDAY) ? 7 : dow - 1;
	}

	// ------------------------------------------------------------------ 日期构造

	/**
	 * 周从星期一开始，第一周至少含4天（GB/T 7408）
	 */
	private static Calendar newCalendar() {
		// getInstance uses the JVM default time zone and locale, so every field read in this class
		// follows that zone.
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		// A minimum of four days puts the first Thursday of the year into week 1, which is the ISO
		// rule that weekOfYear and weekMonday depend on.
		cal.setMinimalDaysInFirstWeek(4);
		return cal;
	}

	private static Calendar toCalendar(Date date) {
		Calendar cal = newCalendar();
		// A new calendar is created on each call, so the callers' add() steps never alter a shared
		// object.
		cal.setTime(date);
		return cal;
	}

	private static Date dayStart(Calendar cal) throws CharismaException {
		// Rebuilding the date from year, month and day drops the time of day, so the bound depends
		// only on the calendar day.
		return dayStart(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
	}

	private static Date dayEnd(Calendar cal) throws CharismaException {
		return dayEnd(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
	}

	/**
	 * 指定日的00:00:00.0，由DateHelper向小补齐
	 */
	private static Date dayStart(int year, int month, int day) throws CharismaException {
		// The month is 1-based here; every caller adds 1 to Calendar.MONTH before passing it in.
		return DateHelper.toDate(dayStr(year, month, day), DateHelper.DATE_FLAG_MIN);
	}

	/**
	 * 指定日的23:59:59.999999999，由DateHelper向大补齐
	 */
	private static Date dayEnd(int year, int month, int day) throws CharismaException {
		// Period ends carry nanoseconds beyond the millisecond, which addDate keeps when such a
		// value is shifted.
		return DateHelper.toDate(dayStr(year, month, day), DateHelper.DATE_FLAG_MAX);
	}

	private static String dayStr(int year, int month, int day) {
		// The string always has the form yyyy-MM-dd: (8,2,5) gives "0008-02-05" and (2008,12,31)
		// gives "2008-12-31".
		StringBuffer buffer = new StringBuffer(10);
		String strYear = String.valueOf(year);
		// The year is zero-padded to four digits; readYear caps years from arguments at 9999, so
		// those never grow longer.
		for (int i = strYear.length(); i < 4; i++) {
			buffer.append('0');
		}
		buffer.append(strYear).append('-');
		if (month < 10) buffer.append('0');
		buffer.append(month).append('-');
		if (day < 10) buffer.append('0');
		buffer.append(day);
		return buffer.toString();
	}

	private static Date addDate(Date date, int num, Object unitObj, String funcName) throws CharismaException {
		// The unit is parsed first, so an unknown unit raises an error before any calendar work.
		int[] unit = parseUnit(unitObj, funcName);
		Calendar cal = toCalendar(date);
		try {
			// Calendar.add keeps the day within the target month: 2008-01-31 plus 1 month gives
			// 2008-02-29, and a negative num moves backwards the same way.
			cal.add(unit[0], num * unit[1]);
		}
		catch (IllegalArgumentException e) {
			// Calendar.add rejects fields such as ZONE_OFFSET, which a field name or constant
			// given as the unit can reach.
			throw new CharismaException(5, "函数" + funcName + "不支持时间单位" + unitObj + "!");
		}
		Timestamp result = new Timestamp(cal.getTimeInMillis());
		// Calendar keeps only milliseconds, so sub-millisecond digits of a Timestamp argument (such
		// as the .999999999 of a period end) are carried over by hand.
		if (date instanceof Timestamp) {
			// Only the sub-millisecond part (nanos % 1000000) is added, because the result already
			// holds the milliseconds. For example .999000000 plus 999999 restores .999999999.
			result.setNanos(result.getNanos() + ((Timestamp) date).getNanos() % 1000000);
		}
		return result;
	}

	/**
	 * 取当前日期时间（系统数据库时间）
	 */
	private static Date getCurDate() throws CharismaException {
		// The value is copied into a new Timestamp so callers always get that type; digits below a
		// millisecond are not kept.
		return new Timestamp(DateUtil.getCurDate().getTime());
	}

	/**
	 * 第一个参数为非空格式模式时返回格式化后的字符串，否则返回日期本身
	 */
	private static Object formatIfPattern(Date date, List params, String funcName) throws CharismaException {
		// A null or empty first argument returns the date unchanged. The pattern is not trimmed,
		// so a space is passed to the formatter as a pattern.
		if (params.size() > 0 && params.get(0) != null) {
			String pattern = String.valueOf(params.get(0));
			if (pattern.length() > 0) {
				return format(date, pattern, funcName);
			}
		}
		return date;
	}

	private static String format(Date date, String pattern, String funcName) throws CharismaException {
		try {
			// An invalid pattern raises IllegalArgumentException, which is turned into a
			// CharismaException naming the function.
			return FormatHelper.formatDate(date, pattern);
		}
		catch (IllegalArgumentException e) {
			throw new CharismaException(5, "函数" + funcName + "给定的格式" + pattern + "错误!");
		}
	}

	// ------------------------------------------------------------------ 参数读取

	/**
	 * 读取第一个参数为日期，没有参数时取当前日期
	 */
	private static Date optDate(List params, String funcName) throws CharismaException {
		// Only an absent argument means the current date; a present null or blank argument gives
		// null through readDate.
		if (params.size() == 0) {
			return getCurDate();
		}
		return readDate(params.get(0), funcName, "date");
	}

	/**
	 * 读取第一个参数为日期，没有参数时抛出异常
	 */
	private static Date requireDate(List params, String funcName) throws CharismaException {
		if (params.size() == 0)
			throw new CharismaException(5, "函数" + funcName + "必须提供参数date!");
		return readDate(params.get(0), funcName, "date");
	}

	/**
	 * 将参数转换为日期，空值及空串返回null
	 */
	private static Date readDate(Object obj, String funcName, String paramName) throws CharismaException {
		if (obj == null) return null;
		// A Date argument is returned as the same object, so a Timestamp keeps its nanoseconds.
		if (obj instanceof Date) return (Date) obj;
		String str = String.valueOf(obj).trim();
		// The text "null" counts as missing, as in NumberFunc.formatNumber.
		if (str.length() == 0 || str.equals("null")) return null;
		try {
			return DateHelper.toDate(str);
		}
		catch (CharismaException e) {
			// DateHelper's own exception is replaced by one naming the function and parameter; its
			// message is not kept.
			throw new CharismaException(5, "函数" + funcName + "的参数" + paramName + "无法转换为日期，给定值" + str + "错误!");
		}
	}

	/**
	 * 将参数转换为整数，接受"3"、3、3.0等形式
	 */
	private static int readInt(Object obj, String funcName, String paramName) throws CharismaException {
		// A null argument becomes the text "null", fails both checks below and raises the "must be
		// an integer" error.
		String str = String.valueOf(obj).trim();
		if (StringHelper.isInteger(str)) {
			return Integer.parseInt(str);
		}
		// Arithmetic in an expression may give a Double such as 3.0; a whole value is accepted.
		if (StringHelper.isNumber(str)) {
			double d = Double.parseDouble(str);
			// A whole value within int range is accepted: 3.0 gives 3, while 3.5 or 1e10 are
			// refused rather than cut or clamped by the cast.
			if (d == Math.floor(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
				return (int) d;
			}
		}
		throw new CharismaException(5, "函数" + funcName + "的参数" + paramName + "必须为整数，给定值" + str + "错误!");
	}

	private static int readRange(Object obj, String funcName, String paramName, int min, int max)
			throws CharismaException {
		int val = readInt(obj, funcName, paramName);
		// Both bounds are inclusive: month accepts 1 and 12.
		if (val < min || val > max) {
			throw new CharismaException(5, "函数" + funcName + "的参数" + paramName + "必须在" + min + "-" + max
					+ "之间，给定值" + val + "错误!");
		}
		return val;
	}

	private static int readYear(Object obj, String funcName) throws CharismaException {
		// The upper limit of 9999 keeps the year to four digits in dayStr.
		return readRange(obj, funcName, "year", 1, 9999);
	}

	/**
	 * 读取(year,month,part)三个参数，part为半月或旬的序号
	 */
	private static int[] readYearMonthPart(List params, String funcName, String partName, int maxPart)
			throws CharismaException {
		// At least three arguments are needed; any beyond the third are ignored.
		if (params.size() < 3)
			throw new CharismaException(5, "函数" + funcName + "必须提供参数year,month," + partName + "!");
		int year = readYear(params.get(0), funcName);
		int month = readRange(params.get(1), funcName, "month", 1, 12);
		int part = readRange(params.get(2), funcName, partName, 1, maxPart);
		return new int[]{year, month, part};
	}

	/**
	 * 解析日历字段：字段名称（不区分大小写）或Calendar字段常量值
	 */
	private static int parseField(Object obj, String funcName, String paramName) throws CharismaException {
		String str = String.valueOf(obj).trim();
		// Names are matched case-insensitively through the upper-case keys before the text is
		// tried as a number.
		Integer field = FIELD_MAP.get(str.toUpperCase());
		if (field != null) return field.intValue();
		if (StringHelper.isInteger(str)) {
			int val = Integer.parseInt(str);
			// Any constant from 0 up to FIELD_COUNT-1 is accepted; for example "6" selects
			// DAY_OF_YEAR.
			if (val >= 0 && val < Calendar.FIELD_COUNT) return val;
		}
		throw new CharismaException(5, "函数" + funcName + "的参数" + paramName + "不是合法的日历字段，给定值" + str + "错误!");
	}

	/**
	 * 解析时间单位，返回{Calendar字段, 倍数}；未提供时为天
	 */
	private static int[] parseUnit(Object obj, String funcName) throws CharismaException {
		// A missing or blank unit means days, so dateAdd(date,7) adds seven days.
		if (obj == null) return new int[]{Calendar.DATE, 1};
		String str = String.valueOf(obj).trim();
		if (str.length() == 0) return new int[]{Calendar.DATE, 1};
		// One-letter units follow the SimpleDateFormat letters, plus q for quarter.
		if (str.length() == 1) {
			// Only the one-letter forms are case-sensitive: 'M' is month, 'm' is minute, and 'h'
			// adds hours of the day like 'H'.
			switch (str.charAt(0)) {
			case 'y':
			case 'Y':
				return new int[]{Calendar.YEAR, 1};
			case 'q':
			case 'Q':
				return new int[]{Calendar.MONTH, 3};
			case 'M':
				return new int[]{Calendar.MONTH, 1};
			case 'w':
			case 'W':
				return new int[]{Calendar.DATE, 7};
			case 'd':
			case 'D':
				return new int[]{Calendar.DATE, 1};
			case 'H':
			case 'h':
				return new int[]{Calendar.HOUR_OF_DAY, 1};
			case 'm':
				return new int[]{Calendar.MINUTE, 1};
			case 's':
				return new int[]{Calendar.SECOND, 1};
			case 'S':
				return new int[]{Calendar.MILLISECOND, 1};
			default:
				break;
			}
		}
		// Longer names are lower-cased, so "Month" matches. A one-letter value the switch does not
		// know, such as "5", falls through to parseField; "5" is the DATE constant, so it adds
		// days.
		int[] unit = UNIT_MAP.get(str.toLowerCase());
		if (unit != null) return unit;
		// Otherwise a Calendar field name (DAY_OF_YEAR, HOUR_OF_DAY, ...) or a field constant.
		return new int[]{parseField(str, funcName, "unit"), 1};
	}
}
