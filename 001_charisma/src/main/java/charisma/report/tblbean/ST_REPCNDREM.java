/*
 * Table bean for one row keyed by SUBSYS, REPID and USERID, giving one key per user and report;
 * fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPCNDREM extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,USERID";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public String USERID = null;
  public String SELCNDIDS = null;
  public String CNDVALUES = null;
  public String REMARK = null;
}
