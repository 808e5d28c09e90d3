package charisma;

import charisma.sys.common.NumberHelper;

public class NumberAccumulator implements IIlIllIlIllIllII{
  private double sum = 0;
  private int count = 0;
  public NumberAccumulator() {
  }
  /**
   * An input whose conversion throws is skipped and not counted. result is null until one input
   * counts.
   */
  public void accumulate(Object inObj){
   try{
     if (inObj instanceof Number){
       sum += ((Number)inObj).doubleValue();
     }
     else {
       sum += NumberHelper.parseDouble(String.valueOf(inObj));
     }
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
