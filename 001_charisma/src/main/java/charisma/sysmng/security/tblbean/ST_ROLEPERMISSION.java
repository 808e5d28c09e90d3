/*
 * Table bean linking a role to a permission within a subsystem. All three fields are the key that
 * keyProps returns.
 */
package charisma.sysmng.security.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_ROLEPERMISSION extends TableBean implements Serializable {

	public String keyProps() {return "SUBSYS,ROLEID,PERMISSIONID";}

	public String SUBSYS = null;
	public Integer ROLEID = null;
	public Integer PERMISSIONID = null;
	

}
