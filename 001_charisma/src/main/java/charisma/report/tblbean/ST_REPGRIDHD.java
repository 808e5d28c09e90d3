/*
 * Table bean for one row keyed by SUBSYS, REPID and HDROWID; ROWNO is a separate integer, and
 * fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPGRIDHD extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,HDROWID";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public Integer HDROWID = null;
  public Integer ROWNO = null;
  public String TRSTYLE = null;
  public String REMARK = null;
}
