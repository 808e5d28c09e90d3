/*
 * Table bean for one row keyed by SUBSYS, REPID, HDFTTYPE and DISPNO; fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPHDFT extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,HDFTTYPE,DISPNO";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public Integer HDFTTYPE = null;
  public Integer DISPNO = null;
  public String TRSTYLE = null;
  /**
   * Three fixed CONT and TDSTYLE pairs, numbered 1 to 3; a fourth would need two new fields.
   */
  public String CONT1 = null;
  public String TDSTYLE1 = null;
  public String CONT2 = null;
  public String TDSTYLE2 = null;
  public String CONT3 = null;
  public String TDSTYLE3 = null;
  public String REMARK = null;
}
