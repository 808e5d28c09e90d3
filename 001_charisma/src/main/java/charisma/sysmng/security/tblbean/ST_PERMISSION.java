/*
 * Table bean for one permission row. keyProps returns the key column list SUBSYS,PERMISSIONID, and
 * every column field starts null.
 */
package charisma.sysmng.security.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_PERMISSION extends TableBean implements Serializable {

	public String keyProps() {return "SUBSYS,PERMISSIONID";}

	public String SUBSYS = null;
	public Integer PERMISSIONID = null;
	public String PERMISSIONDESC = null;
	public Integer PERMISSIONTYPE = null;
	public String REMARK = null;

}
