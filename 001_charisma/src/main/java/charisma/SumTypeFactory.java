package charisma;

import charisma.sys.exception.CharismaException;

public final class SumTypeFactory
{

    private SumTypeFactory()
    {
    }

    /**
     * Maps summary type codes to a new instance on every call: 1 sum, 2 average, 3 count of
     * non-null values, 4 maximum, 5 minimum (ValueAggregator.TYPE_1..TYPE_5). Any other code
     * throws error 7 with the code in the message.
     */
    public static ValueAggregator create(int type) throws CharismaException
    {
        switch (type)
        {
            case 1:
                return new NumberAccumulator();
            case 2:
                return new AverageAggregator();
            case 3:
                return new RowCounter();
            case 4:
                return new ExtremeAggregator(true);
            case 5:
                return new ExtremeAggregator(false);
            default:
                throw new CharismaException(7, "不支持的汇总类型" + type + "!");
        }
    }
}
