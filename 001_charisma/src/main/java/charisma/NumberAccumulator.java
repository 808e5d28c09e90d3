/*
 * Sums values as doubles, taking Numbers directly and anything else through
 * NumberHelper.parseDouble of its string form.
 */
package charisma;

import charisma.sys.common.NumberHelper;

/**
 * 求合计的汇总：只有能转换为数值的值才加入合计。
 */
public class NumberAccumulator implements ValueAggregator{
  private double sum = 0;
  private int count = 0;
  public NumberAccumulator() {
  }
  public void add(Object inObj){
   try{
     if (inObj instanceof Number){
       sum += ((Number)inObj).doubleValue();
     }
     else {
       sum += NumberHelper.parseDouble(String.valueOf(inObj));
     }
     // Counted only after the addition succeeds; a value that throws is dropped, and result gives
     // null until one value is counted.
     count++;
   }
   catch(Exception e){
     //ignore any exceptions
   }
  }
  public Object result(){
    if (count==0){
      return null;
    }

    return new Double(sum);//return double as result
  }
}
