/*
 * Row bean for work groups keyed by the Integer WGID, with an RGID that the SysUserSQL delete
 * filters on.
 */
package charisma.sysmng.sysuser.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_WORKGROUP extends TableBean implements Serializable
{
  public String keyProps()
  {
    return "WGID";
  }

  public String RGID = null;
  public Integer WGID = null;
  public String WGNAME = null;
  public Integer DISPNO = null;
  public String REMARK = null;
}
