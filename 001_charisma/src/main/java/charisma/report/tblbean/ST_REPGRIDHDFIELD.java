/*
 * Table bean for one row keyed by SUBSYS, REPID, HDROWID and FIELDID, sharing HDROWID with the
 * ST_REPGRIDHD key and FIELDID with the ST_REPFIELD key.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPGRIDHDFIELD extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,HDROWID,FIELDID";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public Integer HDROWID = null;
  public String FIELDID = null;
  public String HDEXP = null;
  public Integer ISHMERGE = null;
  public Integer ISVMERGE = null;
  public String TDSTYLE = null;
  public String REMARK = null;
}
