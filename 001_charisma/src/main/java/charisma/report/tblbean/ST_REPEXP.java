/*
 * Table bean for one row keyed by SUBSYS, REPID and the string EXPID; EXPTYPE is an integer
 * outside the key, and all fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPEXP extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,EXPID";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public String EXPID = null;
  public String EXPDESC = null;
  public Integer EXPTYPE = null;
  public String EXPCONT = null;
  public String REMARK = null;
}
