/*
 * Holds one check step of an action: a check expression and its error text, run before or after
 * according to EXECPOS, and ordered within its control by EXECNO.
 */
package charisma.mvc.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** <p>MVC的检查表.</p>
 * 
 */
 public class ST_MVCCHECK extends TableBean implements Serializable {
	/**
	 * With a four-column key, one control of an action can hold many checks, told apart by EXECNO.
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
	
	/** 控制执行位置(0.前检查 1.后检查). */
	public Integer EXECPOS=null;	

	/** 检查表达式. */
	public String CHECKEXP=null;

	/** 错误信息. */
	public String ERRINFO=null;
				
	/** 备注. */
	public String REMARK=null;
}
