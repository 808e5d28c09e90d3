/*
 * Keeps a running sum and count of inputs that are numbers or parse as numbers; result() returns
 * their mean as a Double, or null when nothing was counted.
 */
package charisma;

import charisma.sys.common.NumberHelper;

/**
 * 处理求平均值的汇总。
 * 只有能转换为数值的值才加入计数。
 */
public class AverageAggregator implements ValueAggregator {
    private double sum = 0;
    private int count = 0;

    public AverageAggregator() {
    }

    public void add(Object obj) {
        try {
            if (obj instanceof Number) {
                sum += ( (Number) obj).doubleValue();
            } else {
                sum += NumberHelper.parseDouble(String.valueOf(obj));
            }

            // Reached only after a successful add, so an input that fails to parse changes neither
            // sum nor count.
            count++;
        } catch (Exception ex) {
        }
    }

    public Object result() {
        if (count == 0) {
            return null;
        }
        double d = sum / count;
        return new Double(d);
    }
}
