/*
 * Interface of four shared string constants whose names mark them as sequence keys.
 */
package charisma.sys.util;

public interface SeqKeys
{
  public static final String SEQ_ERRLOG_ID = "errLogID";

  public static final String SEQ_SQLLOG_ID = "sqlLogID";

  public static final String SEQ_REGION_ID = "regionID";

  public static final String SEQ_DEPT_ID = "deptID";

}
