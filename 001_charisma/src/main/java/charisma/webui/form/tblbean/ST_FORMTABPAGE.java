/*
 * Entity for one tab page of a form, keyed by subsystem, form ID and the integer PAGENO, with
 * title and layout columns.
 */
package charisma.webui.form.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** 表单标签页表实体类
 */
public class ST_FORMTABPAGE extends TableBean implements Serializable {

	public String keyProps() {
		return "SUBSYS,FORMID,PAGENO";
	}

	public String SUBSYS = null;

	public Integer FORMID = null;

	public Integer PAGENO = null;

	public String PAGETITLE = null;

	public String ARRAYFMT = null;

	public String PAGEDT = null;

	public String REMARK = null;

}
