package charisma.sys.common;

import java.util.Date;

// ===============================================================================================================
//
// CompareHelper 提供比较相关的实用性方法,包括：比较大小、相等比较 等
//
// ===============================================================================================================

public final class CompareHelper {
    private CompareHelper() {
    }

    /**
     * 取得两个对象的大小比较值
     * 
     * @param obj1 第一个对象
     * @param obj2 第二个对象
     * @return int <0: obj1<obj2, =0: obj1=obj2, >0: obj1>obj2 都是非空时, 比较返回由单元格类型决定 都是空时返回
     *         0 obj1空, obj2非空时返回 -1 obj1非空, obj2空时返回 1
     */
    public static int compare(Object obj1, Object obj2) {
        // Null sorts before any non-null value; here "" is not treated as null.
        return compare(obj1, obj2, false);
    }

    /**
     * 取得两个对象的大小比较值
     * 
     * @param obj1 第一个对象
     * @param obj2 第二个对象
     * @param nullIsEmpty 是否空字符串等于空值
     * @return int <0: obj1<obj2, =0: obj1=obj2, >0: obj1>obj2 都是非空时, 比较返回由单元格类型决定 都是空时返回
     *         0 obj1空, obj2非空时返回 -1 obj1非空, obj2空时返回 1
     */
    public static int compare(Object obj1, Object obj2, boolean nullIsEmpty) {
        // 空值比较进行特殊处理
        if (obj1 == null)
            return (obj2 == null || (nullIsEmpty == true && obj2.equals(""))) ? 0 : -1;

        // With nullIsEmpty, null and "" compare equal on either side.
        if (obj2 == null)
            return (nullIsEmpty == true && obj1.equals("")) ? 0 : 1;

        // 如果两个对象都是数字,按照数字的方式进行比较
        if ((obj1 instanceof Number) && (obj2 instanceof Number)) {
            // Numbers are compared as doubles only when both sides are numbers, so Integer 2
            // equals Double 2.0 and longs beyond 2^53 can lose precision. A number against a
            // string falls through to text comparison, where "10" sorts before "9".
            double dbl1 = ((Number) obj1).doubleValue();
            double dbl2 = ((Number) obj2).doubleValue();
            // Exact comparison here, unlike isEquals, which allows a tolerance.
            if (dbl1 == dbl2)
                return 0;
            else if (dbl1 > dbl2)
                return 1;
            else
                return -1;
        }

        // 如果两个对象都是日期,按照日期的方式进行比较
        if ((obj1 instanceof Date) && (obj2 instanceof Date))
            return ((Date) obj1).compareTo((Date) obj2);

        // 其它按字符方式进行比较返回
        return ObjectHelper.obj2String(obj1).compareTo(ObjectHelper.obj2String(obj2));
    }

    /**
     * double 相等比较
     * 
     * @param dbl1 第一个double数字
     * @param dbl2 第二个double数字
     * @return boolean
     */
    public static boolean isEquals(double dbl1, double dbl2) {
        // Absolute tolerance of 1e-13, independent of magnitude: near 1e6 adjacent doubles differ
        // by about 1.2e-10 and count as unequal. NaN never equals anything.
        if (dbl1 - dbl2 <= 1e-13 && dbl1 - dbl2 >= -1e-13)
            return true;

        return false;
    }

    /**
     * float 相等比较
     * 
     * @param flt1 第一个float数字
     * @param flt2 第二个float数字
     * @return boolean
     */
    public static boolean isEquals(float flt1, float flt2) {
        // Absolute tolerance of 1e-7: 1.0f and the next float up differ by about 1.19e-7 and count
        // as unequal.
        if (flt1 - flt2 <= 1e-07F && flt1 - flt2 >= -1e-07F)
            return true;

        return false;
    }

    /**
     * 相等比较,目前US只比较字符串、long、double、float和空字符串==null
     * 
     * @param obj1 第一个对象
     * @param obj2 第二个对象
     * @return boolean
     */
    public static boolean isEquals(Object obj1, Object obj2) {
        return isEquals(obj1, obj2, false);
    }

    /**
     * 相等比较,目前US只比较字符串、long、double、float和空字符串==null
     * 
     * @param obj1 第一个对象
     * @param obj2 第二个对象
     * @param nullIsEmpty 是否空值与空字符串相等
     * @return boolean
     */
    public static boolean isEquals(Object obj1, Object obj2, boolean nullIsEmpty) {

        // 空值比较进行特殊处理
        if (nullIsEmpty == true) {
            // Nulls become "" so that null equals "" in both directions.
            if (obj1 == null)
                obj1 = "";
            if (obj2 == null)
                obj2 = "";
        }

        // 如果obj1是 null,两个都是 null 才相等
        if (obj1 == null)
            if (obj2 == null)
                return true;
            else
                return false;

        // 如果两个对象都是数字,按照数字方式进行比较
        if ((obj1 instanceof Number) && (obj2 instanceof Number)) {
            // Mixed number types are equal within 1e-13 after conversion to double, so Integer 1
            // equals Double 1.0.
            double dbl1 = ((Number) obj1).doubleValue();
            double dbl2 = ((Number) obj2).doubleValue();
            return isEquals(dbl1, dbl2);
        }

        // 其它按对象相等方式进行比较
        return obj1.equals(obj2);
    }

}
