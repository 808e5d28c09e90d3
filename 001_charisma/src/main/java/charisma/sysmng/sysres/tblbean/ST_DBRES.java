/*
 * Serializable TableBean row keyed by the single field DBRESID, whose name keyProps returns as
 * text; all other fields start null, with DBTYPE and CONNTYPE as Integer so an unset value stays
 * null, not zero.
 */
package charisma.sysmng.sysres.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_DBRES extends TableBean implements Serializable
{
	public String keyProps() {
		return "DBRESID";
	}

	public String DBRESID = null;
	public String DBRESDESC = null;
	public Integer DBTYPE = null;
	public String READENC = null;
	public String WRITEENC = null;
	public Integer CONNTYPE = null;
	public String FACTORY = null;
	public String PROVIDER = null;
	public String URLPKGS = null;
	public String JNDIOPTIONS = null;
	public String DSJNDI = null;
	public String DRIVER = null;
	public String DBURL = null;
	public String DBUSER = null;
	public String PASSWD = null;
	public String CONNLISTENER = null;
	public String REMARK = null;

}
