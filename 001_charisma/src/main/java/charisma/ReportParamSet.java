/*
 * Serializable holder of a named, captioned parameter set whose order defaults to 1. addParam
 * appends to names and values together, so index i of both lists describes one parameter. The
 * getters return the lists themselves, not copies.
 */
package charisma;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportParamSet
	implements Serializable
{
	private String name = null;
	private List names = new ArrayList();
	private List values = new ArrayList();
	private int order = 1;
	private String caption = null;
	private String remark = null;

	public List getValues()
	{
		return this.values;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void addParam(String paramName, Object paramValue)
	{
		this.names.add(paramName);
		this.values.add(paramValue);
	}

	public String getName()
	{
		return this.name;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return this.caption;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getOrder() {
		return this.order;
	}

	public String getRemark() {
		return this.remark;
	}

	public List getNames() {
		return this.names;
	}
}
