/*
 * Row bean for departments with one public field per column, each null until set; keyProps returns
 * DEPTID as the key.
 */
package charisma.sysmng.sysuser.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_DEPT extends TableBean implements Serializable
{
  public String keyProps()
  {
    return "DEPTID";
  }

  public String RGID = null;
  public String DEPTID = null;
  public String DEPTNAME = null;
  public Integer DEPTLEVEL = null;
  public String REMARK = null;
}
