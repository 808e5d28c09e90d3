/*
 * Row bean for system users keyed by USERID through keyProps. Numeric columns are Integer rather
 * than int, so an unset column stays null instead of 0.
 */
package charisma.sysmng.sysuser.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_SYSUSER extends TableBean implements Serializable
{
  public String keyProps()
  {
    return "USERID";
  }

  public String USERID = null;
  public String PASSWD = null;
  public String USERNAME = null;
  public String REGION = null;
  public Integer GRADE = null;
  public String DEPT = null;
  public Integer POST = null;
  public Integer USERTYPE = null;
  public Integer DISPNO = null;
  public Integer USERSTAT = null;
  public String IPDRESS = null;
  public Integer ISBINDIP = null;
  public String EMAIL = null;
  public String MOBILE = null;
  public String REMARK = null;
}
