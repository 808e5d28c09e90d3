/*
 * Serializable TableBean row with one public field per column, each starting null; numbers use
 * Integer and BigDecimal wrappers so an unset value stays null instead of becoming zero.
 */
package charisma.sysmng.sysres.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.math.BigDecimal;

public class ST_COLINFO extends TableBean implements Serializable
{
	/**
	 * The three-part key is plain text naming fields of this class, so renaming SUBSYS, TBLNAME or
	 * COLNAME means changing this string too.
	 */
	public String keyProps() {
		return "SUBSYS,TBLNAME,COLNAME";
	}

	public String SUBSYS = null;
	public String TBLNAME = null;
	public String COLNAME = null;
	public Integer DISPNO = null;
	public String COLDESC = null;
	public Integer JTYPE = null;
	public Integer ISPKEY = null;
	public Integer ISNULLABLE = null;
	public Integer DICKIND = null;
	public String DICSUBSYS = null;
	public Integer DICSUBKIND = null;
	public String DICGRPID = null;
	public Integer VALDICCOL = null;
	public String POPDICURL = null;
	public String INSVALEXP = null;
	public String DISPFORMAT = null;
	public Integer TAGTYPE = null;
	public Integer COLSIZE = null;
	public Integer DECDIGITS = null;
	public BigDecimal MAXVAL = null;
	public BigDecimal MINVAL = null;
	public Integer MINLEN = null;
	public String CHECKFUNC = null;
	public Integer DISPLEN = null;
	public Integer ROWSIZE = null;
	public String TAGSTYLE = null;
	public String COLINFO = null;

}
