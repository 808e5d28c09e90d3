/*
 * Header row for a simple flow, keyed by subsystem and flow ID, with a description and a remark.
 */
package charisma.sysmng.simpleflow.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_SIMPLEFLOW extends TableBean implements Serializable {

	public String keyProps() {return "SUBSYS,SFID";}

	public String SUBSYS = null;
	public Integer SFID = null;
	public String SFDESC = null;
	public String REMARK = null;

}
