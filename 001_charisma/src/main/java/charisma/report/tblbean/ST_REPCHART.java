/*
 * Table bean for one row keyed by SUBSYS, REPID and CHARTNO; every field is a wrapper number,
 * Double or string that starts at null, so an unset value stays null rather than zero.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPCHART
    extends TableBean implements Serializable {
  /**
   * Each name here matches a field declared below; renaming one of those fields leaves this string
   * naming a field that no longer exists.
   */
  public String keyProps() {
    return "SUBSYS,REPID,CHARTNO";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public Integer CHARTNO = null;
  public String CHARTDESC = null;
  public Integer ISSHOWDATA = null;
  public Integer DATAPOS = null;
  public Integer CHARTTYPE = null;
  public Integer ORIENTATION = null;
  public String TITLE = null;
  public String SUBTITLEEXP = null;
  public String CATTITLE = null;
  public String DATATITLE = null;
  public Integer WIDTH = null;
  public Integer HEIGHT = null;
  public String SERIESFIELD = null;
  public String CATFIELD = null;
  /**
   * Five numbered string slots, DATA1EXP to DATA5EXP; adding a sixth means declaring a new field
   * here.
   */
  public String DATA1EXP = null;
  public String DATA2EXP = null;
  public String DATA3EXP = null;
  public String DATA4EXP = null;
  public String DATA5EXP = null;
  public Integer PIEMAXCAT = null;
  public String LISTENER = null;
  public String BGCOLOR = null;
  public Integer TIMEPERIOD = null;
  public Double SCALEMIN = null;
  public Double SCALEMAX = null;
  public Integer ISCHARTDATA = null;
  public String DATAFMT = null;
  public Integer ISDATAFLAG = null;
  public Integer ISMAP = null;
  public String MAPTARGET = null;
  public String MAPURL = null;
  public String REMARK = null;
}
