/*
 * Entity for one form function-menu entry, with display name, order, position, type, URL, target
 * and condition columns; its fields mirror those of ST_TABFUNC.
 */
package charisma.webui.form.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 表单功能菜单表实体类
 */
public class ST_FORMFUNC extends TableBean implements Serializable {

	/**
	 * The FUNCID string, not DISPNO, is the third key field, so two entries may share a display
	 * order.
	 */
	public String keyProps() {
		return "SUBSYS,FORMID,FUNCID";
	}

	public String SUBSYS = null;

	public Integer FORMID = null;

	public String FUNCID = null;

	public String DISPNAME = null;

	public Integer DISPNO = null;

	public Integer DISPPOS = null;

	public Integer FUNCTYPE = null;

	public String FUNCURL = null;

	public String TARGET = null;

	public Integer LINKPID = null;

	public String DISPCND = null;

	public String QUERYINFO = null;

	public String REMARK = null;

}
