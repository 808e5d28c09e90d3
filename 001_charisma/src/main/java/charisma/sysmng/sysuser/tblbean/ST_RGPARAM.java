/*
 * Row bean for named per-RGID parameters; keyProps returns RGID,PARAMNAME, so the key is two
 * fields joined by a comma.
 */
package charisma.sysmng.sysuser.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_RGPARAM extends TableBean implements Serializable
{
  public String keyProps()
  {
    return "RGID,PARAMNAME";
  }

  public String RGID = null;
  public String PARAMNAME = null;
  public String PARAMVAL = null;
  public String REMARK = null;
}
