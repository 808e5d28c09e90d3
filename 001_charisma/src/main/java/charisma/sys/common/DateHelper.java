/*
 * Normalizes dates around getTimestampStr, a character-by-character parser. It turns a Date or
 * loose date text into the form Timestamp.valueOf accepts, padding missing fields to the start or
 * end of the period as DATE_FLAG_MIN or DATE_FLAG_MAX asks. strToDate, isDate and the toDate
 * overloads all pass through it. getDaysOfMonth supplies month lengths both for validating days
 * and for end-of-month padding. No state is shared between calls.
 */
package charisma.sys.common;

import charisma.sys.exception.CharismaException;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间类型的数据处理类
 */
public final class DateHelper
{
    /** 日期信息不完整时向小补齐 */
    public static final int DATE_FLAG_MIN = 1;

    /** 日期信息不完整时向大补齐 */
    public static final int DATE_FLAG_MAX = 2;

    private DateHelper()
    {
    }

    /**
     * 将给定的时间转化成字符串
     *
     * @param date 给定的时间
     * @return 字符串
     */
    public static String dateToStr(java.util.Date date)
    {
        if (date == null)
        {
            return "";
        }
        else
        {
            // A new SimpleDateFormat is built per call because that class is not thread-safe. The
            // quoted 000000 after SSS yields nine fraction digits, for example 2020-01-02
            // 03:04:05.678000000, in the default time zone. A null date gives "" rather than null.
            return new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS'000000'").format(date);
        }
    }

    /**
     * 得到一个月的天数
     *
     * @param year 年
     * @param month 月
     * @return 天数
     */
    public static int getDaysOfMonth(int year, int month)
    {
        int day = 0;

        // The listed months have 31 days. Any month value not listed and not 2, including 0 or 13,
        // falls to the else branch and gets 30.
        if (ArrayHelper.contains(
                new int[]{ 1, 3, 5, 7, 8, 10, 12 }, month))
        {
            day = 31;
        }
        else if (month == 2)
        {
            // Gregorian leap rule: 2024 and 2000 give 29, while 2023 and 1900 give 28.
            if ((year % 4 != 0) || (year % 100 == 0 && year % 400 != 0))
            {
                day = 28;
            }
            else
            {
                day = 29;
            }
        }
        else
        {
            day = 30;
        }

        return day;
    }

    /**
     * 得到字符串类型的时间戳，日期时间不足位数的自动补零
     *
     * @param obj 给定的值
     * @param flag 此变量指定因传入的日期参数信息不完整引起的自动补齐，
     * 指定方向如果为DATE_FLAG_MIN则向小补，否则向大补，如果值为1977-02时，
     * 也要进行补齐操作，如果此标志为DATE_FLAG_MIN则向小补，则补齐为1977-02-01，
     * 如果此标志为DATE_FLAG_MAX，则应该补齐为1977-02-28或29，也就是说此标志
     * 可以用来取得某一个日期（或者说日期范围）的最大时间或者最小时间
     * @return 字符串类型的时间戳
     * @throws CharismaException 系统内部异常
     */
    public static String getTimestampStr(Object obj, int flag)
            throws CharismaException
    {
        // The literal text "null" is treated like a null reference.
        if ((obj == null) || (obj.equals("null")))
        {
            return null;
        }

        String result = null;
        String datestr = null;

        if (obj instanceof java.util.Date)
        {
            // Timestamp.toString already gives the full form, so a Date is returned directly with
            // MIN. With any other flag it is reparsed, so that trailing all-zero time fields are
            // padded upward.
            datestr = new Timestamp(((java.util.Date) obj).getTime())
                    .toString();

            if (flag == DATE_FLAG_MIN)
            {
                return datestr;
            }
        }
        else
        {
            datestr = obj.toString();
        }

        if (datestr.length() == 0)
        {
            return null;
        }
        else
        {
            // The appended '.' ensures the last field is followed by a non-digit, so it is flushed
            // by the switch, or appended as a fraction in state 6.
            datestr += ".";
        }

        // pointer selects the field being read: 0 year, 1 month, 2 day, 3 hour, 4 minute, 5
        // second, 6 fraction. tempstr collects the current field's digits and result builds the
        // normalized text.
        int pointer = 0; //当前状态

        result = "";

        int year = 0;
        int month = 0;
        int day = 0;

        String tempstr = "";

        int maxlen = datestr.length();

        for (int i = 0; i < maxlen; i++)
        {
            char c = datestr.charAt(i);
            boolean isnumber = false; //是否是一个数字

            if ((c >= '0') && (c <= '9'))
            {
                isnumber = true;
                tempstr += String.valueOf(c);

                // 处于毫秒部分时只累积数字
                if (pointer == 6)
                {
                    continue;
                }
            }
            else if (pointer == 6)
            {
                //如果现在处于毫秒部分又遇到非数字，则追加毫秒并中止
                result += "." + tempstr;
                break;
            }

            boolean succeed = false;

            switch (pointer)
            {
            case 0: //读年，两位年份大于50视为19xx，否则视为20xx
            {
                // Year digits keep collecting until four are read or a non-digit ends the run. A
                // run ending at two digits is a short year ("77" gives 1977, "50" gives 2050); any
                // other length throws. Leading non-digit text also throws here, since tempstr is
                // then empty.
                if ((tempstr.length() != 4) && (isnumber))
                {
                    break;
                }

                if ((tempstr.length() != 2) && (tempstr.length() != 4))
                {
                    throw new CharismaException(5,
                            "请提供4位年，给定日期参数：" + datestr + "无法转化成日期！");
                }

                year = Integer.parseInt(tempstr);

                // After the expansion, year holds the four-digit value that getDaysOfMonth needs
                // for day checks and end-of-month padding.
                if (tempstr.length() == 2)
                {
                    if (year > 50)
                    {
                        tempstr = "19" + tempstr;
                    }
                    else
                    {
                        tempstr = "20" + tempstr;
                    }

                    year = Integer.parseInt(tempstr);
                }

                result += tempstr;
                succeed = true;
                break;
            }
            case 1: //读月
            {
                // The later fields take one or two digits: a run ends at two digits or at the
                // first non-digit. So "2020-1-5" reads 1 and 5 and pads them to 01 and 05, and the
                // compact "20200105" splits into 2020, 01, 05.
                if ((tempstr.length() != 2) && (isnumber))
                {
                    break;
                }

                month = Integer.parseInt(tempstr);

                if ((month < 1) || (month > 12))
                {
                    throw new CharismaException(5,
                            "月份必须在1-12之间，给定日期参数：" + datestr + "错误!");
                }

                if (tempstr.length() == 1)
                {
                    tempstr = "0" + tempstr;
                }

                result += "-" + tempstr;
                succeed = true;
                break;
            }
            case 2: //读日
            {
                if ((tempstr.length() != 2) && (isnumber))
                {
                    break;
                }

                day = Integer.parseInt(tempstr);

                // Days are checked against the already-parsed year and month, so "2021-02-29"
                // throws while "2020-02-29" passes.
                if ((day < 1) || (day > getDaysOfMonth(year, month)))
                {
                    throw new CharismaException(5,
                            "天数不符合实际，给定日期参数：" + datestr + "错误!");
                }

                if (tempstr.length() == 1)
                {
                    tempstr = "0" + tempstr;
                }

                result += "-" + tempstr;
                succeed = true;
                break;
            }
            case 3: //读小时
            {
                if ((tempstr.length() != 2) && (isnumber))
                {
                    break;
                }

                int hour = Integer.parseInt(tempstr);

                if ((hour < 0) || (hour > 23))
                {
                    throw new CharismaException(5,
                            "小时必须在0-23之间，给定日期参数：" + datestr + "错误!");
                }

                if (tempstr.length() == 1)
                {
                    tempstr = "0" + tempstr;
                }

                result += " " + tempstr;
                succeed = true;
                break;
            }
            case 4: //读分钟
            {
                if ((tempstr.length() != 2) && (isnumber))
                {
                    break;
                }

                int minute = Integer.parseInt(tempstr);

                if ((minute < 0) || (minute > 59))
                {
                    throw new CharismaException(5,
                            "分钟必须在0-59之间，给定日期参数：" + datestr + "错误!");
                }

                if (tempstr.length() == 1)
                {
                    tempstr = "0" + tempstr;
                }

                result += ":" + tempstr;
                succeed = true;
                break;
            }
            case 5: //读秒
            {
                if ((tempstr.length() != 2) && (isnumber))
                {
                    break;
                }

                int second = Integer.parseInt(tempstr);

                if ((second < 0) || (second > 59))
                {
                    throw new CharismaException(5,
                            "秒必须在0-59之间，给定日期参数：" + datestr + "错误!");
                }

                if (tempstr.length() == 1)
                {
                    tempstr = "0" + tempstr;
                }

                result += ":" + tempstr;
                succeed = true;
                break;
            }
            default:
                break;
            }

            // After a field is accepted, the parser moves to the next field and skips any run of
            // non-digits. Any such characters, such as '-', ':', a space or letters, act as
            // separators.
            if (succeed)
            {
                pointer++;
                tempstr = "";

                // 跳过后续的非数字分隔符
                for (int j = i + 1; j < maxlen; j++)
                {
                    char nc = datestr.charAt(j);
                    boolean isnextnumber = ((nc >= '0') && (nc <= '9'));

                    if (isnextnumber)
                    {
                        break;
                    }
                    else
                    {
                        i++;
                    }
                }
            }
        }

        // Scanning backward, zero digits are passed over and each separator seen before the first
        // nonzero digit becomes the cut point. This drops trailing all-zero fields: "2020-03-01
        // 00:00:00.0" becomes "2020-03-01", and "2020-03-10 10:00" becomes "2020-03-10 10".
        int maxp = result.length();

        for (int i = result.length() - 1; i >= 0; i--)
        {
            char c = result.charAt(i);

            if ((c >= '0') && (c <= '9'))
            {
                if (c != '0')
                {
                    break;
                }
            }
            else
            {
                maxp = i;
            }
        }

        result = result.substring(0, maxp).trim();

        // The remaining length shows which fields exist: 4 year, 7 month, 10 day, 13 hour, 16
        // minute, 19 second. Missing fields are filled with their smallest values for MIN and
        // their largest otherwise.
        switch (result.length())
        {
        case 4: //只有年，补齐月日时分秒
        {
            if (flag == DATE_FLAG_MIN)
            {
                result += "-01-01 00:00:00.0";
            }
            else
            {
                result += "-12-31 23:59:59.999999999";
            }

            break;
        }
        case 7: //没有天，补齐日时分秒
        {
            // Example with MAX: "1977-2" is normalized to "1977-02", length 7, and
            // getDaysOfMonth(1977, 2) is 28, giving 1977-02-28 23:59:59.999999999.
            String days = String.valueOf(getDaysOfMonth(year, month));

            if (flag == DATE_FLAG_MIN)
            {
                result += "-01 00:00:00.0";
            }
            else
            {
                result += "-" + days + " 23:59:59.999999999";
            }

            break;
        }
        case 10: //没有时，补齐时分秒
        {
            if (flag == DATE_FLAG_MIN)
            {
                result += " 00:00:00.0";
            }
            else
            {
                result += " 23:59:59.999999999";
            }

            break;
        }
        case 13: //没有分，补齐分秒
        {
            if (flag == DATE_FLAG_MIN)
            {
                result += ":00:00.0";
            }
            else
            {
                result += ":59:59.999999999";
            }

            break;
        }
        case 16: //没有秒，补齐秒
        {
            if (flag == DATE_FLAG_MIN)
            {
                result += ":00.0";
            }
            else
            {
                result += ":59.999999999";
            }

            break;
        }
        case 19: //没有毫秒，补齐毫秒
        {
            if (flag == DATE_FLAG_MIN)
            {
                result += ".0";
            }
            else
            {
                result += ".999999999";
            }

            break;
        }
        default:
        {
            // Longer results carry a fraction. Other lengths below 19 mean fields were misread and
            // are reported with code 1. With MAX the fraction is padded with 9s to nine digits (29
            // characters), so ".5" becomes ".599999999".
            if (result.length() < 19)
            {
                throw new CharismaException(1,
                        "系统内部处理错误，得到的日期非法：" + result);
            }

            if (flag == DATE_FLAG_MAX)
            {
                result += "999999999".substring(0, 29 - result.length());
            }

            break;
        }
        }

        return result;
    }

    /**
     * 判断是否是日期
     *
     * @param obj 给定对象
     * @return 给定的参数是否是日期
     */
    public static boolean isDate(Object obj)
    {
        if (obj instanceof java.util.Date)
        {
            return true;
        }

        boolean result = true;

        try
        {
            // Any exception means the value is not a date. Null or "null" return true, because
            // getTimestampStr returns null for them without throwing.
            DateHelper.getTimestampStr(obj, DATE_FLAG_MIN);
        }
        catch (Exception ex)
        {
            result = false;
        }

        return result;
    }

    /**
     * 将给定字符串转化成日期对象
     *
     * @param value 给定的字符串
     * @return 转化后的日期对象
     * @throws CharismaException 系统内部异常
     */
    public static Date strToDate(String value)
        throws CharismaException
    {
        if ((value == null) || (value.trim().length() == 0))
        {
            return null;
        }
        else
        {
            // The result is a Timestamp padded downward, so "2020-5-1" becomes 2020-05-01
            // 00:00:00.0.
            return Timestamp.valueOf(DateHelper.getTimestampStr(value, DATE_FLAG_MIN));
        }
    }

    /**
     * 将一个对象转化成java.util.Date类型的对象
     *
     * @param obj 一个未知类型的Java对象
     * @return 一个java.sql.Timestamp类型的Java对象
     * @throws CharismaException 系统内部异常
     */
    public static Date toDate(Object obj)
        throws CharismaException
    {
        return toDate(obj, DateHelper.DATE_FLAG_MIN);
    }

    /**
     * 将一个对象转化成java.sql.Timestamp类型的对象
     *
     * @param obj 一个未知类型的Java对象
     * @param extFlag 日期字符串位数不全时的扩展标记
     * @return 一个java.sql.Timestamp类型的Java对象
     * @throws CharismaException 系统内部异常
     */
    public static Date toDate(Object obj, int extFlag)
        throws CharismaException
    {
        if (obj == null)
        {
            return null;
        }

        // With MIN a Date is returned as the same instance. With MAX it is reparsed, so midnight
        // on 2020-01-01 becomes 2020-01-01 23:59:59.999999999, and 12:30:00 becomes
        // 12:30:59.999999999.
        if ((extFlag == DateHelper.DATE_FLAG_MIN)
            && (obj instanceof java.util.Date))
        {
            return (java.util.Date)obj;
        }

        if (String.valueOf(obj).length() == 0)
        {
            return null;
        }

        Date date = null;

        try
        {
            String timestampStr = DateHelper.getTimestampStr(obj, extFlag);
            date = Timestamp.valueOf(timestampStr);
        }
        catch (Exception ex)
        {
            // Every failure, including the specific CharismaException messages from
            // getTimestampStr, is replaced by this one generic code 5 error.
            throw new CharismaException(5,
                    "给定对象无法转变成时间对象!");
        }

        return date;
    }

    /**
     * 将一个对象转化成java.sql.Timestamp类型的对象
     *
     * @param obj 一个未知类型的Java对象
     * @param extFlag 日期字符串位数不全时的扩展标记
     * @param isTruncateTime 是否截断时间信息
     * @return 一个java.sql.Timestamp类型的Java对象
     * @throws CharismaException 系统内部异常
     */
    public static Date toDate(Object obj, int extFlag, boolean isTruncateTime)
        throws CharismaException
    {
        if (obj == null)
        {
            return null;
        }

        // The same-instance shortcut applies only when no truncation is requested, because
        // truncation must build a new value.
        if ((extFlag == DateHelper.DATE_FLAG_MIN) && !isTruncateTime
            && (obj instanceof java.util.Date))
        {
            return (java.util.Date)obj;
        }

        if (String.valueOf(obj).length() == 0)
        {
            return null;
        }

        Date date = null;

        try
        {
            date = Timestamp.valueOf(DateHelper.getTimestampStr(obj, extFlag));
        }
        catch (Exception ex)
        {
            throw new CharismaException(5,
                "给定对象无法转变成时间对象!");
        }

        // 截取时分秒信息
        if (isTruncateTime == false)
        {
            return date;
        }
        else
        {
            // Calendar.getInstance uses the default time zone, so truncation goes to local
            // midnight. The result is the plain java.util.Date from getTime, not a Timestamp.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // 使所有的Calendar对象的时分秒值都为0，保证拥有相同的时分秒值
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTime();
        }
    }
}
