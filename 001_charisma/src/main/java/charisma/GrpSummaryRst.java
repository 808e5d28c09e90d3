/*
 * Group summary arrays plus an index, which ExpValueFetcher compares with the group's start row to
 * decide whether the cache is stale.
 */
package charisma;

import java.io.Serializable;

/**
 *
 * <p>Title:分组汇总结果 </p>
 *
 */
public class GrpSummaryRst extends ResultArrays implements Serializable {
  private int index = 0;

  public void setIndex(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }
}
