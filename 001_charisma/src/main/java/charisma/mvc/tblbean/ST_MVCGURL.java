/*
 * Holds a URL shared across a whole subsystem rather than tied to one action: its path, redirect
 * flag and description, stored under a path id.
 */
package charisma.mvc.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** <p>MVC全局URL表.</p>
 * 
 */
 public class ST_MVCGURL extends TableBean implements Serializable {
	/**
	 * There is no ACTID in the key, so each path id is unique within a subsystem.
	 */
	@Override
	public String keyProps() {return "SUBSYS,URLPATHID";}
	/** 所属子系统(ST_SUBSYS.SUBSYS). */
	public String SUBSYS=null;
	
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
