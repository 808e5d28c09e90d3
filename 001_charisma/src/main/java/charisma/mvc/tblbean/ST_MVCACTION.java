package charisma.mvc.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** <p>MVC的操作.</p>
 * 
 */
 public class ST_MVCACTION extends TableBean implements Serializable {
	/**
	 * The key is SUBSYS plus ACTID, giving one action row per subsystem and action ID. The flag
	 * fields are Integer, so null means unset rather than 0.
	 */
	@Override
	public String keyProps() {return "SUBSYS,ACTID";}
	/** 所属子系统(ST_SUBSYS.SUBSYS). */
	public String SUBSYS=null;
	
	/** 操作功能ID. */
	public String ACTID=null;

	/** 操作功能描述. */
	public String ACTDESC=null;

	/** 是否缓存 0.不带缓存 1.缓存. */
	public Integer ISCACHE=null;	

	/** MVC的处理类(CHARISMA用). */
	public String ACTCLASS=null;

	/** 是否带例外处理控制 0.不带 1.带例外控制. */
	public Integer ISACTRL=null;			
	
	/** 权限ID(ST_SYSPERMISSION.PERMISSIONID). */
	public Integer PERMISSIONID=null;	

	/** 是否自动返回(0.不返回 1.返回). */
	public Integer ISAUTOBACK=null;	

	/** URL路径ID. */
	public String URLPATHID=null;

	/** 是否重定向(0.不使用重定向 1.使用重定向). */
	public Integer ISREDIRECT=null;
	
	/** URL路径. */
	public String URLPATH=null;

	/** URL描述. */
	public String URLDESC=null;
	
	/** 备注. */
	public String REMARK=null;
}
