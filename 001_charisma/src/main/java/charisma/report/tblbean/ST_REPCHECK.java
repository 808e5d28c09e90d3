/*
 * Table bean for one row keyed by SUBSYS, REPID and the string CHECKID, the same key prefix that
 * ST_REPCHECKITEM extends with ITEMNO.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPCHECK extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,CHECKID";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public String CHECKID = null;
  public String CHECKDESC = null;
  public String RSTFILE = null;
  public String RSTHD = null;
  public String RSTFT = null;
  public String REMARK = null;
}
