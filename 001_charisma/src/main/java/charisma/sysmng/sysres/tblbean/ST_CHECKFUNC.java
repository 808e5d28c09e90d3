/*
 * Serializable TableBean row of four String fields, all null until set; keyProps lists SUBSYS and
 * FUNCNAME, comma-separated, as its key fields.
 */
package charisma.sysmng.sysres.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_CHECKFUNC extends TableBean implements Serializable
{
	public String keyProps() {
		return "SUBSYS,FUNCNAME";
	}

	public String SUBSYS = null;
	public String FUNCNAME = null;
	public String FUNCDESC = null;
	public String REMARK = null;

}
