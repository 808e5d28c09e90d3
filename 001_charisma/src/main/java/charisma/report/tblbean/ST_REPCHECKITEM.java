/*
 * Table bean for one row keyed by SUBSYS, REPID, CHECKID and ITEMNO, so several items can share
 * one CHECKID; fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPCHECKITEM extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,CHECKID,ITEMNO";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public String CHECKID = null;
  public Integer ITEMNO = null;
  public Integer CHECKRATE = null;
  public String CHECKEXP = null;
  public String PASSINFO = null;
  public String ERRINFO = null;
  public String REMARK = null;
}
