/*
 * Converts an arbitrary value into an instance of a named target type. The target name is
 * normalized through ReflectHelper.getFullClassName and then matched against a fixed chain of
 * wrapper, primitive, big-number, date and character names. Numbers are parsed by NumberHelper and
 * date-like targets by DateHelper.strToDate. Null and blank input become null, and unmatched
 * target names return the input unchanged.
 */
package charisma.sys.common;

import charisma.sys.exception.CharismaException;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/** 
 * 转化方法集合
 */
public final class ConvertHelper
{
    private ConvertHelper()
    {
    }

    /**
     * 将给定对象转化成指定类型的对象
     *
     * @param value 给定的参数对象
     * @param beanType 目标参数类型名称
     * @return 转型后的参数对象
     * @throws CharismaException 系统内部异常信息
     */
    public static Object convertValue(Object value, String beanType)
        throws CharismaException
    {
        // Passes isWelcomeEmpty as false, so an empty string stays "" when the target is String.
        return convertValue(value, beanType, false);
    }

    /**
     * 将给定对象转化成指定类型的对象
     *
     * @param value 给定的参数对象
     * @param beanType 目标参数类型名称
     * @param isWelcomeEmpty 目标为字符串时是否将空字符串转为null
     * @return 转型后的参数对象
     * @throws CharismaException 系统内部异常信息
     */
    public static Object convertValue(
        Object value, String beanType, boolean isWelcomeEmpty)
        throws CharismaException
    {
        if (value == null)
        {
            return value;
        }

        // Every comparison below uses fully qualified names such as java.lang.Integer or primitive
        // names such as int, so it sees the normalized name and not the caller's text.
        beanType = ReflectHelper.getFullClassName(beanType);
        Class cls = value.getClass();

        // Only an exact class match returns early; a subclass does not match. A Timestamp
        // requested as java.util.Date falls through, is turned into its toString text and is
        // reparsed by DateHelper.strToDate, which again yields a Timestamp.
        if (cls.getName().equals(beanType))
        {
            return value;
        }

        String valueStr = String.valueOf(value);

        // A String target is not trimmed, so " a " keeps its spaces. Only the exactly empty string
        // becomes null, and only when isWelcomeEmpty is set.
        if (beanType.equals("java.lang.String"))
        {
            if (isWelcomeEmpty)
            {
                if (valueStr.length() == 0)
                {
                    return null;
                }
            }

            return valueStr;
        }

        // For every non-String target, surrounding whitespace is dropped and blank text gives
        // null. For example, "  " with target int returns null rather than 0, even for primitive
        // names.
        valueStr = valueStr.trim();

        if (valueStr.length() == 0)
        {
            return null;
        }

        Object newValue = null;

        if (beanType.equals("java.lang.Integer")
            || beanType.equals("int"))
        {
            // Example: " 42 " with beanType "int" is trimmed to "42" and returned as an Integer
            // wrapper, never as a primitive.
            newValue = new Integer(NumberHelper.parseInt(valueStr));
        }
        else if (beanType.equals("java.lang.Long")
                 || beanType.equals("long"))
        {
            newValue = new Long(NumberHelper.parseLong(valueStr));
        }
        else if (beanType.equals("java.lang.Float")
                 || beanType.equals("float"))
        {
            newValue = new Float(NumberHelper.parseFloat(valueStr));
        }
        else if (beanType.equals("java.lang.Double")
                 || beanType.equals("double"))
        {
            newValue = new Double(NumberHelper.parseDouble(valueStr));
        }
        else if (beanType.equals("java.lang.Short")
                 || beanType.equals("short"))
        {
            newValue = new Short(NumberHelper.parseShort(valueStr));
        }
        else if (beanType.equals("java.math.BigDecimal"))
        {
            newValue = NumberHelper.parseBigDecimal(valueStr);
        }
        else if (beanType.equals("java.math.BigInteger"))
        {
            newValue = NumberHelper.parseBigInteger(valueStr);
        }
        else if (beanType.equals("java.lang.Boolean")
                 || beanType.equals("boolean"))
        {
            // new Boolean(String) is true only for "true" in any letter case; any other text gives
            // false rather than an error.
            newValue = new Boolean(valueStr);
        }
        else if (beanType.equals("java.util.Date"))
        {
            // strToDate pads missing parts downward, so "2020-05" becomes 2020-05-01 00:00:00.0.
            newValue = DateHelper.strToDate(valueStr);
        }
        else if (beanType.equals("java.sql.Timestamp"))
        {
            // A Date source keeps its millisecond value directly; any other value is reparsed from
            // its trimmed text. The same split applies to java.sql.Date and Time below.
            if (value instanceof java.util.Date)
            {
                newValue = new Timestamp(((java.util.Date)value).getTime());
            }
            else
            {
                newValue = new Timestamp(
                    DateHelper.strToDate(valueStr).getTime());
            }
        }
        else if (beanType.equals("java.sql.Date"))
        {
            if (value instanceof java.util.Date)
            {
                newValue = new java.sql.Date(((java.util.Date)value).getTime());
            }
            else
            {
                newValue = new java.sql.Date(
                    DateHelper.strToDate(valueStr).getTime());
            }
        }
        else if (beanType.equals("java.sql.Time"))
        {
            if (value instanceof java.util.Date)
            {
                newValue = new Time(((java.util.Date)value).getTime());
            }
            else
            {
                newValue = new Time(
                    DateHelper.strToDate(valueStr).getTime());
            }
        }
        else if (beanType.equals("java.lang.Character")
                 || beanType.equals("char"))
        {
            // Only the first character of the trimmed text is kept, so "abc" gives 'a'.
            newValue = new Character(valueStr.charAt(0));
        }
        else if (beanType.equals("java.lang.Boolean"))
        {
            newValue = new Boolean(valueStr);
        }
        else if (beanType.equals("java.lang.Byte"))
        {
            // new Byte parses decimal text and throws NumberFormatException, not
            // CharismaException, for text it cannot hold, such as "300".
            newValue = new Byte(valueStr);
        }
        else
        {
            // An unrecognized target name returns the original object itself, not its trimmed
            // text.
            newValue = value;
        }

        return newValue;
    }
}
