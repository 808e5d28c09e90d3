/*
 * Serializable TableBean row whose key mixes types: SUBSYS and URL are Strings while URLTYPE is an
 * Integer.
 */
package charisma.sysmng.sysres.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_URLRES extends TableBean implements Serializable
{
	public String keyProps() {
		return "SUBSYS,URLTYPE,URL";
	}

	public String SUBSYS = null;
	public Integer URLTYPE = null;
	public String URL = null;
	public String REMARK = null;

}
