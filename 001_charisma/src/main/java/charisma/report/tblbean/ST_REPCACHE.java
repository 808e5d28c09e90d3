/*
 * Table bean for one row keyed by SUBSYS, REPID and the Long CACHETIME, so rows for the same
 * report differ by that value; fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * <p>Title: 报表缓存数据</p>
 *
 * <p>Description: 报表缓存数据结构</p>
 *
 */
public class ST_REPCACHE extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,CACHETIME";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public Long CACHETIME = null;
  public String CREATOR = null;
  public Integer CACHESOURCE = null;
  public String CNDVALUES = null;
  public String DATASRCFLAG = null;
  public Integer STARTROW = null;
  public Integer PERROWS = null;
  public Integer TOTALROWS = null;
  public Integer RSTROWS = null;
  /**
   * Held as a byte array, unlike the other fields, which are text or wrapper numbers.
   */
  public byte[] RESULTSET = null;
  public String REMARK = null;
}
