/*
 * Table bean for one row keyed by SUBSYS, REPID and the integer DBOPTYPE, with RESID and REMARK as
 * strings; all fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_DBOPRESMAP extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,DBOPTYPE";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public Integer DBOPTYPE = null;
  public String RESID = null;
  public String REMARK = null;
}
