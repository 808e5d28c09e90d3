/*
 * Serializable TableBean row keyed by SUBSYS and PARAMNAME; ISCACHE is the only non-String field,
 * an Integer that stays null until set.
 */
package charisma.sysmng.sysres.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_SYSPARAM extends TableBean implements Serializable
{
	public String keyProps() {
		return "SUBSYS,PARAMNAME";
	}

	public String SUBSYS = null;
	public String PARAMNAME = null;
	public String PARAMVALUE = null;
	public Integer ISCACHE = null;
	public String PARAMDESC = null;
	public String REMARK = null;

}
