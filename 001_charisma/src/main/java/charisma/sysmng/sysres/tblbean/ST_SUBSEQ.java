/*
 * Serializable TableBean row keyed by SUBSYS, SEQID and SUBSEQID, sharing its first two key field
 * names with ST_SEQUENCE; CURVAL is a nullable Long.
 */
package charisma.sysmng.sysres.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_SUBSEQ extends TableBean implements Serializable
{
	public String keyProps() {
		return "SUBSYS,SEQID,SUBSEQID";
	}

	public String SUBSYS = null;
	public String SEQID = null;
	public String SUBSEQID = null;
	public Long CURVAL = null;
	public String REMARK = null;

}
