/*
 * Carries the result of one flow step: the next node's ID, its evaluated operator string, and
 * whether the flow has ended. The engine fills in either the finish flag alone or all three
 * fields.
 */
package charisma.sysmng.simpleflow.data;

import charisma.sys.bean.DataBean;

public class NextNodeInfo extends DataBean {

	private String nextNodeID = null;
	private String nextNodeOperators = null;
	/**
	 * The engine sets this to true only when no successor node exists, and in that case it leaves
	 * the ID and the operators null.
	 */
	private boolean flowFinish = false;
	
	public NextNodeInfo() {}
	
	public NextNodeInfo(String nextNodeID, String nextNodeOperators) {
		this.nextNodeID = nextNodeID;
		this.nextNodeOperators = nextNodeOperators;
	}
	
	public String getNextNodeID() {
		return nextNodeID;
	}

	public String getNextNodeOperators() {
		return nextNodeOperators;
	}

	public boolean isFlowFinish() {
		return flowFinish;
	}

	public void setFlowFinish(boolean b) {
		flowFinish = b;
	}
	
	public void setNextNodeID(String string) {
		nextNodeID = string;
	}

	public void setNextNodeOperators(String string) {
		nextNodeOperators = string;
	}
}
