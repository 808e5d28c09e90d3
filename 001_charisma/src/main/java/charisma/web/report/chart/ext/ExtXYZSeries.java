/*
 * Keeps x, y, z points in a JFreeChart series sorted ascending by x, using XYZItem's x-only
 * ordering. Every add overload funnels into add(XYZItem), which binary-searches for the insertion
 * point, optionally rejects a repeated x, drops the smallest-x item once the size limit is passed,
 * and then notifies change listeners such as ExtXYZSeriesCollection.
 */
package charisma.web.report.chart.ext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jfree.data.general.Series;
import org.jfree.data.general.SeriesException;

public class ExtXYZSeries extends Series implements Serializable {
    private List items = null;
    private int maximumItemCount = Integer.MAX_VALUE;
    private boolean allowDuplicateXValues = false;

    public ExtXYZSeries(String name) {
        // The name-only constructor allows duplicate x values, unlike the field's false default.
        this(name, true);
    }

    public ExtXYZSeries(String name, boolean allowDuplicateXValue) {
        super(name);
        allowDuplicateXValues = allowDuplicateXValue;
        items = new ArrayList();
    }

    public void add(double xValue, double yValue, double zValue) throws SeriesException {
        add(new Double(xValue), new Double(yValue), new Double(zValue));
    }

    public XYZItem getItem(int index) {
        return (XYZItem) items.get(index);
    }

    public void add(XYZItem item) throws SeriesException {
        if (item == null) {
            throw new IllegalArgumentException("XYZSeries.add(...): null item not allowed.");
        }

        // check if an item with the same x-value already exists (if not
        // allowed)...
        int index = Collections.binarySearch(items, item);
        // A negative result encodes the insertion point as -(point)-1: with x values 1 and 3
        // stored, adding x=2 returns -2 and inserts at index 1, keeping the list sorted.
        if (index < 0) {
            items.add(-index - 1, item);
            // Index 0 holds the smallest x, so exceeding maximumItemCount drops that point.
            if (getItemCount() > maximumItemCount) {
                items.remove(0);
            }
            this.fireSeriesChanged();
        } else {
            // On an existing x, throw when duplicates are disallowed; otherwise insert at the
            // matched index, placing the new item ahead of the found one.
            if (!allowDuplicateXValues) {
                throw new SeriesException("XYZSeries.add(...): x-value already exists.");
            } else {
                items.add(index, item);
                if (getItemCount() > maximumItemCount) {
                    items.remove(0);
                }
                this.fireSeriesChanged();
            }
        }

    }

    public void add(Number x, Number y, Number z) throws SeriesException {
        add(new XYZItem(x, y, z));
    }

    public Number getX(int index) {
        return getItem(index).getX();
    }

    public Number getY(int index) {
        return getItem(index).getY();
    }

    public Number getZ(int index) {
        return getItem(index).getZ();
    }

    public int getItemCount() {
        return items.size();
    }
}
