/*
 * Value holder for one chart data point, with five data slots and a comparator that sorts items by
 * the numeric value of the first slot. Series and category can only be set, not read back here.
 */
package charisma;

import charisma.sys.common.StringHelper;

import java.util.Comparator;

/**
 * One (series, category) cell of chart data: the values of the chart's data expressions
 * DATA1EXP to DATA5EXP evaluated over that group of rows. As a Comparator it orders items by
 * their first data value, ascending.
 */
public class ChartDataItem implements Comparator {
    private String series = null;
    private Object category = null;
    private Object data1 = null;
    private Object data2 = null;
    private Object data3 = null;
    private Object data4 = null;
    private Object data5 = null;

    public ChartDataItem() {
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setCategory(Object category) {
        this.category = category;
    }

    public Object getData1() {
        return data1;
    }

    public void setData1(Object data1) {
        this.data1 = data1;
    }

    public Object getData2() {
        return data2;
    }

    public void setData2(Object data2) {
        this.data2 = data2;
    }

    public Object getData3() {
        return data3;
    }

    public void setData3(Object data3) {
        this.data3 = data3;
    }

    public Object getData4() {
        return data4;
    }

    public void setData4(Object data4) {
        this.data4 = data4;
    }

    public Object getData5() {
        return data5;
    }

    public void setData5(Object data5) {
        this.data5 = data5;
    }

    /**
     * A null or non-numeric first value counts as 0.
     */
    private static double toDouble(Object o) {
        // Numbers use doubleValue(); other objects are compared through their string form, so
        // "12.5" gives 12.5 while "abc" gives 0.
        if (o == null) {
            return 0.0d;
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        String s = String.valueOf(o);
        if (StringHelper.isNumber(s)) {
            return Double.parseDouble(s);
        }
        return 0.0d;
    }

    /**
     * Both arguments must be ChartDataItem, or the cast fails. Equal values, including two that
     * both fall back to 0, compare as 0, so a stable sort keeps their input order.
     */
    public int compare(Object o1, Object o2) {
        double d1 = toDouble(((ChartDataItem) o1).getData1());
        double d2 = toDouble(((ChartDataItem) o2).getData1());
        if (d1 < d2) {
            return -1;
        }
        if (d1 > d2) {
            return 1;
        }
        return 0;
    }
}
