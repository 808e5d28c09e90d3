/*
 * Table bean for one row keyed by SUBSYS, REPID, CHARTNO and AXISNO; fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPCHARTAXIS extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,CHARTNO,AXISNO";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public Integer CHARTNO = null;
  public Integer AXISNO = null;
  public String SUBCHARTS = null;
  public Integer AXISPOS = null;
  /**
   * Double bounds that stay null when not set, unlike a primitive double.
   */
  public Double SCALEMIN = null;
  public Double SCALEMAX = null;
  public String AXISTITLE = null;
  public String REMARK = null;
}
