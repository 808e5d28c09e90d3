/*
 * Table bean for one row keyed by SUBSYS, REPID and the integer DTTYPE, with DTCONT as a string;
 * fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPDT extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,DTTYPE";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public Integer DTTYPE = null;
  public String DTCONT = null;
  public String REMARK = null;
}
