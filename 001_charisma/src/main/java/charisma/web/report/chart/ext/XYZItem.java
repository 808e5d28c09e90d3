/*
 * Value object holding one x, y, z point for ExtXYZSeries; its ordering by x lets the series keep
 * items sorted and binary-searchable. x is fixed after construction, while y and z have setters.
 */
package charisma.web.report.chart.ext;

import java.io.Serializable;

public class XYZItem implements Cloneable, Comparable, Serializable {
    private Number x;

    private Number y;

    private Number z;

    public XYZItem(double x, double y, double z) {
        this(new Double(x), new Double(y), new Double(z));
    }

    public XYZItem(Number x, Number y, Number z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Number getX() {
        return x;
    }

    public void setY(Number y) {
        this.y = y;
    }

    public Number getY() {
        return y;
    }

    public void setZ(Number z) {
        this.z = z;
    }

    public Number getZ() {
        return z;
    }

    /**
     * Compares x only, by the sign of the double difference: x=2.5 against 1.0 gives 1, and y and
     * z play no part. Any non-XYZItem compares as greater.
     */
    public int compareTo(Object object) {
        int i = 0;
        if (object instanceof XYZItem) {
            XYZItem item = (XYZItem) object;
            double d = (this.x).doubleValue() - (item.getX()).doubleValue();
            if (d > 0.0) {
                i = 1;
            } else if (d < 0.0) {
                i = -1;
            } else {
                i = 0;
            }
        } else {
            i = 1;
        }
        return i;
    }
}
