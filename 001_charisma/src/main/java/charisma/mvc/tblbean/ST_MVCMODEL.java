package charisma.mvc.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** <p>MVC操作的模型.</p>
 * 
 */
 public class ST_MVCMODEL extends TableBean implements Serializable {
	/**
	 * EXECNO in the key allows several model steps per control. SCRIPTTYPE holds one of the four
	 * codes listed below and tells what kind of script SCRIPTCONT holds.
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
	
	/** 目的子系统. */
	public String TARGETSUBSYS=null;
		
	/** 脚本类型（1 核心js 2 查询语句 3 MVC操作 4 MVCSTORE操作）. */
	public Integer SCRIPTTYPE=null;
	
	/** 脚本内容. */
	public String SCRIPTCONT=null;
	
	/** 参数表达式. */
	public String PARAMEXPS=null;
	
	/** 结果属性设定. */
	public String RSTATTR=null;
			
	/** 备注. */
	public String REMARK=null;
}
