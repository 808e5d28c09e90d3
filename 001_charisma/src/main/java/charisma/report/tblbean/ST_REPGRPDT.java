/*
 * Table bean for one row keyed by SUBSYS, REPID, GRPLEVEL and DTTYPE, the ST_REPDT key with
 * GRPLEVEL added; fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPGRPDT extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,GRPLEVEL,DTTYPE";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public Integer GRPLEVEL = null;
  public Integer DTTYPE = null;
  public String DTCONT = null;
  public String REMARK = null;
}
