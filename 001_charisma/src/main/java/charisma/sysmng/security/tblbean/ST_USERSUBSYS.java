/*
 * Table bean linking a user to a subsystem, keyed by SUBSYS and USERID, with an OPTYPE column
 * outside the key.
 */
package charisma.sysmng.security.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_USERSUBSYS extends TableBean implements Serializable {

	public String keyProps() {return "SUBSYS,USERID";}

	public String SUBSYS = null;
	public String USERID = null;
	public Integer OPTYPE = null;

}
