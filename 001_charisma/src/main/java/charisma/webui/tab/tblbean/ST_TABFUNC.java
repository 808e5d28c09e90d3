/*
 * Entity for one tab function-menu entry. TabResManager.getTabFunList selects on SUBSYS and TABID
 * only and sorts by DISPNO, returning all entries of a tab.
 */
package charisma.webui.tab.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** 标签页功能菜单表实体类
 */
public class ST_TABFUNC extends TableBean implements Serializable {

	/**
	 * FUNCID completes the key, so display order alone does not have to be unique.
	 */
	public String keyProps() {
		return "SUBSYS,TABID,FUNCID";
	}

	public String SUBSYS = null;

	public Integer TABID = null;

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
