/*
 * Carries the prefix and table-split flag used to build request parameter names. getPrefix maps a
 * null prefix given to setPrefix to an empty string, so callers can always concatenate it.
 */
package charisma;

import java.io.Serializable;

/**
 * 数据维护处理参数：请求中数据参数名的前缀，以及批量处理时参数名是否再按表名区分
 * (即 前缀+"col_"+表名+"_"+列名)。
 */
public class UpdateParams implements Serializable {

	/** 参数名前缀，组合数据维护中为"子资源标识_" */
	private String prefix = "";

	/** 参数名是否按表名区分 */
	private boolean splitByTable = false;

	/**
	 * 不会返回null，可直接用于拼接参数名。
	 */
	public String getPrefix() {
		if (this.prefix == null)
			return "";
		return this.prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public boolean isSplitByTable() {
		return splitByTable;
	}

	public void setSplitByTable(boolean splitByTable) {
		this.splitByTable = splitByTable;
	}
}
