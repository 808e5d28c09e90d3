/*
 * Holds one exception-operation step of an action: an execution condition plus the operation
 * content, ordered within its control by EXECNO.
 */
package charisma.mvc.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** <p>MVC异常操作执行参数.</p>
 * 
 */
 public class ST_MVCEXPOP extends TableBean implements Serializable {
	/**
	 * Shares the four-column step key used by the check, model and result chains.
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
	
	/** 执行条件. */
	public String EXECCND=null;

	/** 异常操作内容. */
	public String EXPCONT=null;
					
	/** 备注. */
	public String REMARK=null;
}
