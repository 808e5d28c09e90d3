/*
 * Table bean for one row keyed by SUBSYS, REPID and the string CNDID; CNDNO is a separate integer
 * outside the key. All fields start null, so an unset number is null rather than zero.
 */
package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.math.BigDecimal;

public class ST_REPCND extends TableBean implements Serializable {
  public String keyProps() {
    return "SUBSYS,REPID,CNDID";
  }

  public String SUBSYS = null;
  public Integer REPID = null;
  public String CNDID = null;
  public Integer CNDNO = null;
  public String CNDNAME = null;
  public Integer CNDTYPE = null;
  public String DISPNAME = null;
  public Integer TAGTYPE = null;
  public Integer MAXCNDLEN = null;
  public Integer DISPLEN = null;
  /**
   * BigDecimal bounds keep decimal values exact, and either may stay null.
   */
  public BigDecimal MINVAL = null;
  public BigDecimal MAXVAL = null;
  public String CHECKFUNC = null;
  public String DISPFORMAT = null;
  public String INITVALEXP = null;
  public String CNDVALEXP = null;
  public Integer JTYPE = null;
  /**
   * DICKIND, DICSUBSYS, DICSUBKIND and DICGRPID form a group of fields with the same prefix, also
   * declared in ST_REPFIELD.
   */
  public Integer DICKIND = null;
  public String DICSUBSYS = null;
  public Integer DICSUBKIND = null;
  public String DICGRPID = null;
  public Integer VALDICCOL = null;
  public String POPDICURL = null;
  public Integer ISMUSTSEL = null;
  public Integer ISNULLABLE = null;
  public Integer ISHIDE = null;
  public String LINKCNDS = null;
  public String JSEVENT = null;
  public String TAGSTYLE = null;
  public String CNDINFO = null;
  public String REMARK = null;
}
