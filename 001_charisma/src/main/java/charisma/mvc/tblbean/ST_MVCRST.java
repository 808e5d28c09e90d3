/*
 * Holds one result rule of an action: a return condition paired with a return message and a URL
 * path id matching the URLPATHID column of the URL tables.
 */
package charisma.mvc.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** <p>MVC操作的结果.</p>
 * 
 */
 public class ST_MVCRST extends TableBean implements Serializable {
	/**
	 * Uses the same four-column step key as the other chains, so results are ordered by EXECNO
	 * within a control.
	 */
	@Override
	public String keyProps() {return "SUBSYS,ACTID,CTRLID,EXECNO";}
	/** 所属子系统(ST_SUBSYS.SUBSYS). */
	public String SUBSYS=null;
	
	/** 操作功能ID. */
	public String ACTID=null;
	
	/** 所属控制ID. */
	public String CTRLID=null;

	/** 所属控制下的执行序号. */
	public Integer EXECNO=null;
	
	/** 返回条件. */
	public String RETURNCND=null;
	
	/** 返回URL表ID. */
	public String URLPATHID = null;
	
	/** 返回信息. */
	public String RETURNMSG=null;	
		
	/** 备注. */
	public String REMARK=null;
}
