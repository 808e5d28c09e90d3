/*
 * A standalone main that prints several number and timestamp formatting results. It then times the
 * building of a large array of small lists followed by one ExpFuncSplitter.evaluate call over
 * them.
 */
package charisma.web.sys;

import charisma.ExpFuncSplitter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class Test {

    public Test() {
    }

    public static void main(String[] args) throws Exception {
        BigInteger d = new BigInteger("123456789098765432");
        // DecimalFormat formats the BigInteger itself, so all digits are printed.
        Format df = new DecimalFormat("##0");
        System.out.println(df.format(d));
        System.out.println(Timestamp.valueOf("2012-01-01 00:00:00").getTime());
        System.out.println(new Timestamp(1325347200000L));
        // Here the value passes through double before grouping with two decimals, so the printed
        // digits keep only double precision.
        String s = new DecimalFormat("#,##0.00").format(new BigDecimal("123456789098765432").doubleValue());
        System.out.println(s);
        // The printed difference is elapsed milliseconds for building 100000 three-element lists
        // plus the single evaluate call.
        long millis = System.currentTimeMillis();
        List[] arr = new List[100000];
        for (int i = 0; i < 100000; i++) {
            List list = new ArrayList(3);
            list.add("2");
            list.add("3");
            list.add("2");
            arr[i] = list;
        }
        // Each list holds the strings "2", "3", "2", and the expression refers to placeholders
        // [~0~] to [~3~].
        ExpFuncSplitter.evaluate("[~0~]>=([~1~]+[~2~])+[~3~]", arr);
        System.out.println(System.currentTimeMillis() - millis);
    }
}
