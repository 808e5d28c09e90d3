/*
 * Table bean for one row keyed by SUBSYS, REPID and the integer GRPLEVEL; fields start null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPGRP extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,GRPLEVEL";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public Integer GRPLEVEL = null;
  public String GRPFIELDS = null;
  /**
   * A String, while ISNEWPAGE and ISNEWPAGENO are Integers.
   */
  public String ISBREAK = null;
  public Integer ISNEWPAGE = null;
  public Integer ISNEWPAGENO = null;
  public String REMARK = null;
}
