/*
 * Extends the query result with a map of output parameter values. The copying constructor takes
 * the start row, total rows and result array through init. The map is not copied: it starts null
 * and must be set separately with setOutParamValueMap.
 */
package charisma.sys.db.rstdata;

import java.io.Serializable;
import java.util.Map;

public class SPRstData extends QueryRstData implements Serializable{

	private Map outParamValueMap = null;

	//Constructor--------------------------------------------------------------------
	public SPRstData () {
		super();
	}
	public SPRstData (QueryRstData data) {
		super();
		super.init(data);
	}
	
	//getter-------------------------------------------------------------------------
	public Map getOutParamValueMap() {
		return outParamValueMap;
	}
	
	//setter-------------------------------------------------------------------------
	public void setOutParamValueMap(Map map) {
		outParamValueMap = map;
	}
}
