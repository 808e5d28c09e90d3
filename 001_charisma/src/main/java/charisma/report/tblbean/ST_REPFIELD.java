/*
 * Table bean for one row keyed by SUBSYS, REPID and the string FIELDID, with FIELDNO as a separate
 * integer outside the key. TBLNAME and COLNAME are plain strings, and each IS flag but one is an
 * Integer that starts null.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REPFIELD extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,FIELDID";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public String FIELDID = null;
  public Integer FIELDNO = null;
  public String TBLNAME = null;
  public String COLNAME = null;
  public String DISPNAME = null;
  public Integer DISPTYPE = null;
  public String DISPFORMAT = null;
  public Integer JTYPE = null;
  public Integer DICKIND = null;
  public String DICSUBSYS = null;
  public Integer DICSUBKIND = null;
  public String DICGRPID = null;
  /**
   * DICBINDFIELDS sits beside the DIC fields shared with ST_REPCND and has no counterpart there.
   */
  public String DICBINDFIELDS = null;
  public String POPDICURL = null;
  public Integer ISEDIT = null;
  public Integer DISPLEN = null;
  public Integer ISTAGVALUE = null;
  public Integer ISPRINT = null;
  /**
   * ISHIDE through ISVMERGE are Integer flags, so null stays distinct from zero.
   */
  public Integer ISHIDE = null;
  public Integer ISHDHMERGE = null;
  public Integer ISHMERGE = null;
  public Integer ISVMERGE = null;
  public String LINKTARGET = null;
  public String LINKURL = null;
  public String PARAMFIELDS = null;
  public String QUERYINFO = null;
  public String FIRSTEXP = null;
  public String SECONDEXP = null;
  public String DISPEXP = null;
  /**
   * ISACCESSEXP is a String despite its IS prefix, unlike the Integer flags above.
   */
  public String ISACCESSEXP = null;
  public String LHDEXP = null;
  public String DHDEXP = null;
  public String LHDTDSTYLE = null;
  public String DHDTDSTYLE = null;
  public String LTDSTYLE = null;
  public String DTDSTYLE = null;
  public String REMARK = null;
}
