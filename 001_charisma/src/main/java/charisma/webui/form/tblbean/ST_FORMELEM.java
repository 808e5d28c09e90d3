/*
 * Entity for one form interface element, identified by subsystem, form ID and ELEMTAGNAME
 * together. Each column is a public field of a boxed or String type that starts as null, so an
 * unset column stays distinct from zero or an empty string.
 */
package charisma.webui.form.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.math.BigDecimal;

/** 表单界面元素表实体类
 */
public class ST_FORMELEM extends TableBean implements Serializable {
	
	/**
	 * A form can hold many elements; only the triple of fields listed here, not FORMID alone,
	 * tells them apart.
	 */
	public String keyProps() {
		return "SUBSYS,FORMID,ELEMTAGNAME";
	}

	public String SUBSYS = null;

	public Integer FORMID = null;

	public String ELEMTAGNAME = null;

	public Integer DISPNO = null;

	public String ELEMDESC = null;

	public String ELEMTAGID = null;

	public Integer JTYPE = null;

	public Integer ISNULLABLE = null;

	public Integer DICKIND = null;

	public String DICSUBSYS = null;

	public Integer DICSUBKIND = null;

	public String DICGRPID = null;

	public Integer VALDICCOL = null;

	public String DISPFORMAT = null;

	public Integer TAGTYPE = null;

	public Integer ISDISPONLY = null;

	public Integer DISPLEN = null;

	public Integer ROWSIZE = null;

	public Integer MAXLEN = null;

	public Integer MINLEN = null;

	/**
	 * MAXVAL and MINVAL are BigDecimal rather than Integer, so these bounds can hold fractional
	 * values exactly, unlike MAXLEN and MINLEN above.
	 */
	public BigDecimal MAXVAL = null;

	public BigDecimal MINVAL = null;

	public String CHECKFUNC = null;

	public String POPDICURL = null;

	public String TAGSTYLE = null;

	public String INITVALEXPS = null;

	public String JSEVENT = null;

	public String ELEMINFO = null;

}
