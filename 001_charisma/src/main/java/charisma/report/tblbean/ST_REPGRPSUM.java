/*
 * Table bean for one row keyed by SUBSYS, REPID, GRPLEVEL and the string SUMID, so one GRPLEVEL
 * can hold several SUMID rows; fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPGRPSUM extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,GRPLEVEL,SUMID";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public Integer GRPLEVEL = null;
  public String SUMID = null;
  public Integer DISPNO = null;
  public Integer DISPPOS = null;
  public Integer ISONEIGN = null;
  public Integer ISMERGEBLK = null;
  public String TRSTYLE = null;
  public String SUMDESC = null;
  public String REMARK = null;
}
