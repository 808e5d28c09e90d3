/*
 * Table bean for one row keyed by the ST_REPGRPSUM key plus FIELDID, five names in all; ISMERGEBLK
 * appears in both beans. Fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPGRPSUMFIELD extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,GRPLEVEL,SUMID,FIELDID";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public Integer GRPLEVEL = null;
  public String SUMID = null;
  public String FIELDID = null;
  public String SUMEXP = null;
  public String DISPFORMAT = null;
  public Integer ISMERGEBLK = null;
  public String TDSTYLE = null;
  public String REMARK = null;
}
