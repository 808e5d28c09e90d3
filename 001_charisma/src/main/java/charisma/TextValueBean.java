/*
 * Serializable data bean holding one string value, which starts as an empty string rather than
 * null.
 */
package charisma;

import charisma.sys.bean.DataBean;

import java.io.Serializable;

public class TextValueBean extends DataBean implements Serializable
{
	//取值
	private String value = "";
	
	public String getValue()
	{
		return value;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
}
