/*
 * A serializable DataBean carrying three untyped maps, each starting as null and exposed through a
 * plain getter and setter, so callers decide what each map holds.
 */
package charisma;

import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.Map;

public class ReportDataBean extends DataBean implements Serializable {
	
	private Map mapOne = null;
	private Map mapTwo = null;
	private Map mapThree = null;

	public Map getMapOne() {
		return mapOne;
	}

	public void setMapOne(Map mapOne) {
		this.mapOne = mapOne;
	}

	public Map getMapTwo() {
		return mapTwo;
	}

	public void setMapTwo(Map mapTwo) {
		this.mapTwo = mapTwo;
	}

	public Map getMapThree() {
		return mapThree;
	}

	public void setMapThree(Map mapThree) {
		this.mapThree = mapThree;
	}

	
}
