/*
 * Collects values through repeated add calls and yields the aggregate from result. The constants
 * select the aggregate kind, as passed to SumTypeFactory and ExpValueFetcher.
 */
package charisma;

import charisma.sys.exception.CharismaException;

/**
 *
 * <p>Title: 汇总值的处理器 </p>
 *
 */
public interface ValueAggregator {
  public final static int TYPE_1 = 1;
  public final static int TYPE_2 = 2;
  public final static int TYPE_3 = 3; //num(*)或num(field),行数
  public final static int TYPE_4 = 4;
  public final static int TYPE_5 = 5;

  public void add(Object obj) throws CharismaException;

  public Object result() throws CharismaException;

}
