/*
 * Serializable TableBean row keyed by SUBSYS and UPLOADID; its TBLNAME and COLNAME share names
 * with key fields of ST_COLINFO, FILEMAXSIZE is a Long, and ISUPDACTRL, UPDPID, ISREADACTRL and
 * READPID are Integers that stay null until set.
 */
package charisma.sysmng.sysres.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_UPLOADRES extends TableBean implements Serializable
{
	public String keyProps() {
		return "SUBSYS,UPLOADID";
	}

	public String SUBSYS = null;
	public String UPLOADID = null;
	public String UPLOADDESC = null;
	public String TBLNAME = null;
	public String COLNAME = null;
	public Integer COLTYPE = null;
	public String ALLOWFTYPE = null;
	public String DENYFTYPE = null;
	public Long FILEMAXSIZE = null;
	public Integer ISUPDACTRL = null;
	public Integer UPDPID = null;
	public Integer ISREADACTRL = null;
	public Integer READPID = null;
	public String APPENDCND = null;
	public String REMARK = null;

}
