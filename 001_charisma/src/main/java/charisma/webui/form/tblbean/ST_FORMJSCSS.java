/*
 * Entity for one JS or CSS reference of a form, numbered by JSCSSNO within the subsystem and form
 * pair.
 */
package charisma.webui.form.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** 表单JS/CSS引用表实体类
 */
public class ST_FORMJSCSS extends TableBean implements Serializable {

	public String keyProps() {
		return "SUBSYS,FORMID,JSCSSNO";
	}

	public String SUBSYS = null;

	public Integer FORMID = null;

	public Integer JSCSSNO = null;

	public String JSCSS = null;

	public String REMARK = null;

}
