/*
 * Table bean for one role row per subsystem. keyProps lists SUBSYS and ROLEID as key columns, and
 * every field starts null.
 */
package charisma.sysmng.security.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_ROLE extends TableBean implements Serializable {

	public String keyProps() {return "SUBSYS,ROLEID";}

	public String SUBSYS = null;
	public Integer ROLEID = null;
	public String ROLEDESC = null;
	public Integer ISOUTACCESS = null;
	public String REMARK = null;

}
