/*
 * Entity for the form resource row itself, holding tag, method, type, action, target, permission
 * and display settings of one form.
 */
package charisma.webui.form.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** 表单资源表实体类
 */
public class ST_FORMRES extends TableBean implements Serializable{
	
	/**
	 * Only SUBSYS and FORMID form the key, so there is one row per form; the other form tables
	 * extend this pair with a third field.
	 */
	public String keyProps() {
		return "SUBSYS,FORMID";
	}

	public String SUBSYS = null;
	public Integer FORMID = null;
	public String FORMTAGNAME = null;
	public String FORMDESC = null;
	public Integer ISACTRL = null;
	public Integer PERMISSIONID = null;
	public Integer ISSYSFMENU = null;
	public String FORMTAGID = null;
	public Integer FORMMETHOD = null;
	public Integer FORMTYPE = null;
	public String FORMACTION = null;
	public String FORMTARGET = null;
	public Integer ISBATCH = null;
	public String PUBELEMS = null;
	public String ARRAYFMT = null;
	public String DISPSTYLE = null;
	public String REMARK = null;

}
