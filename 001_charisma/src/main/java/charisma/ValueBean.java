/*
 * Serializable DataBean holding one string value, which starts as an empty string.
 */
package charisma;

import charisma.sys.bean.DataBean;

import java.io.Serializable;

/**
 * <p>值对象</p>
 */
public class ValueBean extends DataBean implements Serializable {

	private String value = "";

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
