/*
 * Table bean for one row keyed by SUBSYS, REPID and the integer CHECKNO, holding CHECKEXP and
 * ERRINFO as strings; fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPCNDSVRCHECK extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,CHECKNO";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public Integer CHECKNO = null;
  public String CHECKEXP = null;
  public String ERRINFO = null;
  public String REMARK = null;
}
