/*
 * Holds the subsystem and the flow parameter map that are handed to flow expression functions. The
 * map stays null until setParamMap is called, which the engine does after construction.
 */
package charisma.sysmng.simpleflow.exp;

import java.util.Map;

public class SFEngineExpParams {

	private String subSys = null;
	private Map paramMap = null;

	public SFEngineExpParams(String subSys) {
		this.subSys = subSys;
	}
	
	public Map getParamMap() {
		return paramMap;
	}

	public String getSubSys() {
		return subSys;
	}

	public void setParamMap(Map map) {
		paramMap = map;
	}

	public void setSubSys(String string) {
		subSys = string;
	}

}
