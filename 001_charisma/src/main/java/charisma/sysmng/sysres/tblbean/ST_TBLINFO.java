/*
 * Serializable TableBean row keyed by SUBSYS and TBLNAME, with four String fields that start null.
 */
package charisma.sysmng.sysres.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_TBLINFO extends TableBean implements Serializable
{
	public String keyProps() {
		return "SUBSYS,TBLNAME";
	}

	public String SUBSYS = null;
	public String TBLNAME = null;
	public String TBLDESC = null;
	public String REMARK = null;

}
