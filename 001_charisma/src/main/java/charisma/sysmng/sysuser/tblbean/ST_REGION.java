/*
 * Row bean for regions with one public field per column, each null until set; keyProps returns
 * RGID as the key.
 */
package charisma.sysmng.sysuser.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_REGION extends TableBean implements Serializable
{
  public String keyProps()
  {
    return "RGID";
  }

  public String RGID = null;
  public String RGNAME = null;
  public Integer RGLEVEL = null;
  public String REMARK = null;
}
