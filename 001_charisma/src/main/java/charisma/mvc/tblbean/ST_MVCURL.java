/*
 * Holds a URL bound to a single action: its path, redirect flag and description, looked up by path
 * id within that action.
 */
package charisma.mvc.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** <p>MVC的URL.</p>
 * 
 */
 public class ST_MVCURL extends TableBean implements Serializable {
	/**
	 * The three-column key lets each action define its own set of path ids.
	 */
	@Override
	public String keyProps() {return "SUBSYS,ACTID,URLPATHID";}
	/** 所属子系统(ST_SUBSYS.SUBSYS). */
	public String SUBSYS=null;
	
	/** 操作功能ID. */
	public String ACTID=null;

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
