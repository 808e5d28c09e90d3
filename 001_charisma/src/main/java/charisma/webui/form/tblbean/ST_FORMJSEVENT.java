/*
 * Entity for one JS event handler of a form, one JSFUNC per EVENTTYPE within the subsystem and
 * form pair.
 */
package charisma.webui.form.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** 表单JS事件处理表实体类
 */
public class ST_FORMJSEVENT extends TableBean implements Serializable {

	public String keyProps() {
		return "SUBSYS,FORMID,EVENTTYPE";
	}

	public String SUBSYS = null;

	public Integer FORMID = null;

	public Integer EVENTTYPE = null;

	public String JSFUNC = null;

	public String REMARK = null;

}
