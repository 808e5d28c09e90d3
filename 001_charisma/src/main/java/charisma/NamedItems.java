/*
 * Pairs a key and description with a list of records and an optional argument array. The
 * constructor fills the first three, args stays null until setArgs, and getters return the stored
 * references.
 */
package charisma;

import java.util.List;

/**
 * 命名项集合
 *
 */
public class NamedItems {
	// 项名称
	private String key;
	// 描述
	private String desc;
	// 记录集
	private List items;
	// 参数
	private Object[] args;

	// 构造函数
	public NamedItems(String key, String desc, List items) {
		super();
		this.key = key;
		this.desc = desc;
		this.items = items;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setItems(List items) {
		this.items = items;
	}

	public void setArgs(Object[] args) {
		this.args = args;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List getItems() {
		return items;
	}

	public Object[] getArgs() {
		return args;
	}
}
