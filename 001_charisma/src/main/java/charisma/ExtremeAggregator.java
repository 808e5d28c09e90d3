/*
 * Keeps a running maximum or minimum over values fed one at a time through add. The max flag picks
 * the direction, and result returns the kept object as it was given, not a converted number.
 */
package charisma;

import charisma.sys.common.NumberHelper;

import java.util.Date;

/**
 * 求最大值或最小值的汇总。空值不参与比较；数值按数值大小比较，日期按时间先后比较，
 * 其它值能转换为数值时按数值比较，否则按字符串比较。没有非空值时结果为null。
 */
public class ExtremeAggregator implements ValueAggregator {

    private final boolean max;

    private Object extreme = null;

    /**
     * @param max true时求最大值，false时求最小值
     */
    public ExtremeAggregator(boolean max) {
        this.max = max;
    }

    public void add(Object obj) {
        if (obj == null) {
            return;
        }
        // The first non-null value becomes the extreme without any comparison.
        if (extreme == null) {
            extreme = obj;
            return;
        }
        int cmp = compare(obj, extreme);
        // Ties keep the earlier value. With max true, adding 3 and then "10" stores the String
        // "10", because both parse as numbers and 10 > 3.
        if ((max && cmp > 0) || (!max && cmp < 0)) {
            extreme = obj;
        }
    }

    public Object result() {
        return extreme;
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        Double da = toNumber(a);
        Double db = toNumber(b);
        if (da != null && db != null) {
            return Double.compare(da.doubleValue(), db.doubleValue());
        }
        // Example: "abc" against 5 compares "abc" with "5" as strings, because "abc" gives no
        // number.
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static Double toNumber(Object o) {
        if (o instanceof Number) {
            return new Double(((Number) o).doubleValue());
        }
        try {
            String s = String.valueOf(o).trim();
            // A blank string gives null, so it is ordered as a string.
            if (s.length() == 0) {
                return null;
            }
            return new Double(NumberHelper.parseDouble(s));
        } catch (Exception e) {
            return null;
        }
    }
}
