/*
 * Entity for one form query-condition row, identified by SUBSYS, FORMID and DTTYPE together,
 * carrying DTCONT and a remark.
 */
package charisma.webui.form.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** 表单查询条件表实体类
 */
public class ST_FORMDT extends TableBean implements Serializable {

	/**
	 * Names the three fields, comma-separated, that together make up the row key.
	 */
	public String keyProps() {
		return "SUBSYS,FORMID,DTTYPE";
	}

	public String SUBSYS = null;

	public Integer FORMID = null;

	public Integer DTTYPE = null;

	public String DTCONT = null;

	public String REMARK = null;

}
