/*
 * Contract for stepping through a simple flow. Given a subsystem, a flow ID, the current node and
 * a parameter map, it returns the next node's ID or full NextNodeInfo, or a node's operators.
 * setTranEnv supplies the database transaction that the lookups use.
 */
package charisma.sysmng.simpleflow.engine;

import charisma.sys.db.DBMng;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.simpleflow.data.NextNodeInfo;

import java.util.Map;

public interface SimpleFlowEngine {
	
	public void setTranEnv(DBMng tranEnv) throws CharismaException;
	
	public String getNextNodeID(
		String subSys, int sfID, String nodeID, 
		Map paramMap)
		throws CharismaException ;

	public NextNodeInfo getNextNodeInfo(
		String subSys, int sfID, String nodeID, 
		Map paramMap)
		throws CharismaException ;

	public String getNodeOperators(String subSys, int sfID, String nodeID) 
		throws CharismaException ;
}
