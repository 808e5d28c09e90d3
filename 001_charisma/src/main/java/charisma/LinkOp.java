/*
 * Describes one follow-up operation at run time. It records the kind of script, when the script
 * runs relative to the records being processed, the target subsystem, and the scripts with their
 * parameter lists. It is a plain serializable holder with accessors.
 */
package charisma;

import java.io.Serializable;
import java.util.List;

/**
 * 运行时的后续(关联)操作对象，由LinkOpConverter根据新增/更新/删除的后续操作定义生成，
 * 由TranExecutor按执行位置执行。
 */
public class LinkOp implements Serializable {

	/** 脚本类型:1-SQL语句 2-存储过程 3-JAVA方法 */
	private int scriptType = 1;

	/** 执行位置:1-每条记录操作前 2-每条记录操作后 3-所有记录操作前 4-所有记录操作后 */
	private int execPos = 1;

	/** 目标子系统 */
	private String subsys = null;

	/** 脚本内容，与参数列表一一对应 */
	private String[] scripts = null;

	/** 脚本参数列表 */
	private List[] params = null;

	/**
	 * A new LinkOp has type 1 and position 1 until the setters change them, and neither setter
	 * checks the range.
	 */
	public int getScriptType() {
		return scriptType;
	}

	public void setScriptType(int scriptType) {
		this.scriptType = scriptType;
	}

	public int getExecPos() {
		return execPos;
	}

	public void setExecPos(int execPos) {
		this.execPos = execPos;
	}

	public String getSubsys() {
		return subsys;
	}

	public void setSubsys(String subsys) {
		this.subsys = subsys;
	}

	public String[] getScripts() {
		return scripts;
	}

	public void setScripts(String[] scripts) {
		this.scripts = scripts;
	}

	public List[] getParams() {
		return params;
	}

	public void setParams(List[] params) {
		this.params = params;
	}
}
