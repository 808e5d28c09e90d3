/*
 * Serializable TableBean row keyed by SUBSYS and SEQID; CURVAL is a Long and STEPLEN, SEQTYPE,
 * ISFOURYEAR and BASESIZE are Integer, all starting null.
 */
package charisma.sysmng.sysres.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_SEQUENCE extends TableBean implements Serializable
{
	public String keyProps() {
		return "SUBSYS,SEQID";
	}

	public String SUBSYS = null;
	public String SEQID = null;
	public String SEQDESC = null;
	public Long CURVAL = null;
	public Integer STEPLEN = null;
	public Integer SEQTYPE = null;
	public Integer ISFOURYEAR = null;
	public Integer BASESIZE = null;
	public String REMARK = null;

}
