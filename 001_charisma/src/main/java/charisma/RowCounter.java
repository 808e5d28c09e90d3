/*
 * Implements ValueAggregator: add raises an int tally, and result returns it as an Integer without
 * resetting it.
 */
package charisma;

/**
 * 统计非空值个数的聚合操作实现
 */
public class RowCounter implements ValueAggregator {
    private int count = 0;

    public RowCounter () {
    }

    public void add (Object value) {
        if (value != null) {
            count++;
        }
    }

    public Object result () {
        return (new Integer (count));
    }
}
