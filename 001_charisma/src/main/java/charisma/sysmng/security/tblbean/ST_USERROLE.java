/*
 * Table bean linking a user to a role within a subsystem. keyProps lists all three fields as key
 * columns.
 */
package charisma.sysmng.security.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_USERROLE extends TableBean implements Serializable {

	public String keyProps() {return "SUBSYS,ROLEID,USERID";}

	public String SUBSYS = null;
	public Integer ROLEID = null;
	public String USERID = null;

}
