/*
 * Row bean pairing a WGID with a USERID; keyProps returns WGID,USERID, and these are the rows
 * SysUserSQL deletes.
 */
package charisma.sysmng.sysuser.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_WGUSER extends TableBean implements Serializable
{
  public String keyProps()
  {
    return "WGID,USERID";
  }

  public Integer WGID = null;
  public String USERID = null;
}
