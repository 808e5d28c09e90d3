/*
 * Serializable TableBean row keyed by SUBSYS alone; its DBRESID field shares its name with the key
 * of ST_DBRES, and every field is a String starting null.
 */
package charisma.sysmng.sysres.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_SUBSYS extends TableBean implements Serializable
{
	public String keyProps() {
		return "SUBSYS";
	}

	public String SUBSYS = null;
	public String SYSDESC = null;
	public String DBRESID = null;
	public String TESTDBRESID = null;
	public String COLINFOSUBSYS = null;
	public String REMARK = null;

}
