/*
 * Table bean for one row keyed by SUBSYS, REPID and the string FUNCID; DISPNO, DISPPOS and
 * DISPTYPE are integers outside the key, and all fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPFUNC extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,FUNCID";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public String FUNCID = null;
  public String DISPNAME = null;
  public Integer DISPNO = null;
  public Integer DISPPOS = null;
  public Integer DISPTYPE = null;
  public Integer FUNCTYPE = null;
  public String FUNCURL = null;
  public String URLPARAMS = null;
  public String TARGET = null;
  public Integer ISALWAYSSHOW = null;
  /**
   * An Integer, unlike the string FUNCID in the key.
   */
  public Integer LINKPID = null;
  public String DISPCND = null;
  public String QUERYINFO = null;
  public String FUNCINFO = null;
  public String REMARK = null;
}
