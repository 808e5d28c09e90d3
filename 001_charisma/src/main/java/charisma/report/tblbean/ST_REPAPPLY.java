/*
 * Table bean for one row keyed by SUBSYS, REPID and APPLYTIME, with all fields starting null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.sql.Timestamp;

public class ST_REPAPPLY extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,APPLYTIME";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public String APPLYOR = null;
  /**
   * This Timestamp is part of the key, so one report may have several rows that differ only here.
   */
  public Timestamp APPLYTIME = null;
  public Integer APPLYTYPE = null;
  public Integer ISCHECKED = null;
  public Integer CHECKRST = null;
  public String CHECKER = null;
  public Timestamp CHECKTIME = null;
  public String FEEDBACK = null;
}
