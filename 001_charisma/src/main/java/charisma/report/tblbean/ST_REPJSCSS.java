/*
 * Table bean for one row keyed by SUBSYS, REPID and the integer JSCSSNO, with ISINIT an Integer;
 * fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPJSCSS extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,JSCSSNO";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public Integer JSCSSNO = null;
  public Integer ISINIT = null;
  public String JSCSS = null;
  public String REMARK = null;
}
