/*
 * Serializable TableBean row whose keyProps names only REMOTE as key, so SUBSYS is an ordinary
 * field here; every field is a String starting null.
 */
package charisma.sysmng.sysres.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_EJBINFO extends TableBean implements Serializable
{
	public String keyProps() {
		return "REMOTE";
	}

	public String SUBSYS = null;
	public String REMOTE = null;
	public String HOME = null;
	public String BEAN = null;
	public String EJBJNDI = null;
	public String FACTORY = null;
	public String PROVIDER = null;
	public String URLPKGS = null;
	public String JNDIOPTIONS = null;
	public String REMARK = null;

}
