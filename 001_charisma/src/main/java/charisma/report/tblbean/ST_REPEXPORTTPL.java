/*
 * Table bean for one row keyed by SUBSYS, REPID and TPLID, holding FILENAME and TPLCONT as
 * strings; fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPEXPORTTPL extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,TPLID";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public String TPLID = null;
  public String TPLDESC = null;
  public Integer TPLTYPE = null;
  public String FILENAME = null;
  public String TPLCONT = null;
  public String REMARK = null;
}
