/*
 * Lists the control stages an action uses and their run order; CTRLNO sorts the stages from low to
 * high.
 */
package charisma.mvc.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** <p>MVC操作控制级别.</p>
 * 
 */
 public class ST_MVCOPCTRL extends TableBean implements Serializable {
	/**
	 * One row per control id per action; the step tables such as ST_MVCCHECK carry the same CTRLID
	 * column.
	 */
	@Override
	public String keyProps() {return "SUBSYS,ACTID,CTRLID";}
	/** 所属子系统(ST_SUBSYS.SUBSYS). */
	public String SUBSYS=null;
	
	/** 操作功能ID. */
	public String ACTID=null;
	
	/** 操作控制ID（BASE_C，BASE_S，VALI_C，DAT_S，ALT_C，OPFAIL_C，ERROR_C，MESS_C）. */
	public String CTRLID=null;

	/** 控制执行顺序（由小到大执行）. */
	public Integer CTRLNO=null;	
	
	/** 控制说明. */
	public String CTRLDESC=null;

	/** 备注. */
	public String REMARK=null;
}
