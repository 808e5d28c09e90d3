/*
 * Reads simple-flow node rows from the sysmng database: either one node by its full key, or all
 * nodes of one flow in NODENO order.
 */
package charisma.sysmng.simpleflow.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.simpleflow.tblbean.ST_SFNODE;

import java.util.List;

public class SimpleFlowManager extends BusiBase {

	public SimpleFlowManager() {}

	public SimpleFlowManager(AppSession appSession) {
		super(appSession);
	}

	public ST_SFNODE getSFNode(String subSys, int sfID, String nodeID)
		throws CharismaException {

		ST_SFNODE sfNode = new ST_SFNODE();
		sfNode.SUBSYS = subSys;
		sfNode.SFID = new Integer(sfID);
		sfNode.NODEID = nodeID;

		// The key fields filled in above act as the lookup condition. The engine treats a null
		// return as a missing node.
		return (ST_SFNODE) this.newDBOpUtil("sysmng").selectOne(sfNode);
	}

	public List getSFNodeList(String subSys, int sfID) throws CharismaException {

		ST_SFNODE cond = new ST_SFNODE();
		cond.SUBSYS = subSys;
		cond.SFID = new Integer(sfID);

		// Filters on SUBSYS and SFID and sorts by NODENO. findNextNode relies on this list order
		// to decide which node comes next.
		return this.newDBOpUtil("sysmng").select(cond, "SUBSYS,SFID", "NODENO");
	}
}
