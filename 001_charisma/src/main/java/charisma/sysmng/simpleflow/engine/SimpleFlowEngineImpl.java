/*
 * Picks the next node of a simple flow by scanning the flow's nodes in list order and testing each
 * candidate's execution condition, then evaluates the chosen node's OPERATORS expression.
 * findNextNode does the scan, getNextNodeID and getNextNodeInfo wrap its result, and
 * getNodeOperators reads a single node directly. The inherited tranEnv is passed to each
 * SimpleFlowManager and, when non-null, into a cloned session used for expression evaluation.
 */
package charisma.sysmng.simpleflow.engine;

import charisma.SFExpressionParser;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.exp.SysExpUtil;
import charisma.sysmng.simpleflow.data.NextNodeInfo;
import charisma.sysmng.simpleflow.exp.SFEngineExpParams;
import charisma.sysmng.simpleflow.model.SimpleFlowManager;
import charisma.sysmng.simpleflow.tblbean.ST_SFNODE;

import java.util.List;
import java.util.Map;

public class SimpleFlowEngineImpl extends BusiBase implements SimpleFlowEngine {

	public SimpleFlowEngineImpl() {
	}

	public SimpleFlowEngineImpl(AppSession appSession) {
		super(appSession);
	}

	/**
	 * Evaluates the node's OPERATORS text as a sysmng expression and returns its string form. A
	 * null result becomes the text "null" through String.valueOf.
	 */
	private String evalOperators(ST_SFNODE sfNode) throws CharismaException {
		String toEval = sfNode.OPERATORS;

		AppSession appSession = super.getAppSession();
		// With a transaction set, the expression runs on a cloned session that is given that
		// transaction instead of on the session this object holds.
		if (tranEnv != null) {
			appSession = appSession.cloneAppSession();
			appSession.setTranEnv(tranEnv);
		}
		Object evaled = SysExpUtil.dealExpression(toEval, "sysmng", appSession);
		return String.valueOf(evaled);
	}

	/**
	 * Returns the first node after nodeID whose EXECCND is empty or evaluates true, or null when
	 * nodeID is last or no later node qualifies. Example: for nodes A, B, C where B's condition is
	 * false, nodeID A yields C.
	 */
	private ST_SFNODE findNextNode(
		String subSys, 
		int sfID, 
		String nodeID,
		Map paramMap)
		throws CharismaException {

		SimpleFlowManager manager = new SimpleFlowManager(super.getAppSession());
		manager.setTranEnv(tranEnv);
		List nodeList = manager.getSFNodeList(subSys, sfID);
		// A flow with no nodes is error 7.
		if (nodeList.size() == 0)
			throw new CharismaException(
				7,
				"没有找到" + subSys + "." + sfID + "的流程节点信息!");

		//标识前一个节点是否是我们查找的
		boolean prevIsNodeID = false;
		// A null or empty nodeID means the flow has not started, so the first node is already a
		// candidate.
		if (nodeID == null || nodeID.equals(""))
			prevIsNodeID = true;

		int nodeCnt = nodeList.size();
		for (int i = 0; i < nodeCnt; i++) {
			ST_SFNODE sfNode = (ST_SFNODE) nodeList.get(i);

			// If the current node is the last entry, no successor exists.
			if (!prevIsNodeID && sfNode.NODEID.equals(nodeID)) {
				//说明已经到尽头
				if (i == nodeCnt - 1)
					return null;
				else {
					prevIsNodeID = true;
					continue;
				}
			}

			// Nodes before the current one fall through to the else branch and are skipped.
			if (prevIsNodeID) {
				//判断节点的执行条件是否满足
				String execCond = sfNode.EXECCND;
				// A node without a condition is taken at once.
				if (execCond == null || execCond.length() == 0)
					return sfNode;
				else {
					AppSession appSession = super.getAppSession();
					if (tranEnv != null) {
						appSession = appSession.cloneAppSession();
						appSession.setTranEnv(tranEnv);
					}

					// The condition sees the subsystem and the caller's paramMap through
					// SFEngineExpParams, which is where sfParam reads parameters from.
					SFEngineExpParams expParams =
						new SFEngineExpParams(subSys);
					expParams.setParamMap(paramMap);
					// The result is turned into a string and tested with ExpressHelper.isTrue. A
					// node that fails is skipped and the scan goes on.
					if (ExpressHelper.isTrue(
						String.valueOf(
							SFExpressionParser.evaluateExpr(execCond, expParams, appSession))))
						return sfNode;
				}
			} else
				continue;
		}

		// If prevIsNodeID is still false, nodeID matched no node (error 7). Otherwise every later
		// node failed its condition and the flow ends.
		if (prevIsNodeID)
			return null;
		else
			throw new CharismaException(
				7,
				"没有找到"
					+ subSys
					+ "."
					+ sfID
					+ "."
					+ nodeID
					+ "的流程节点信息!");
	}

	/**
	 * @see charisma.sysmng.simpleflow.engine.SimpleFlowEngine#getNextNodeID(String, int, String, Map)
	 */
	public String getNextNodeID(
		String subSys, 
		int sfID, 
		String nodeID,
		Map paramMap)
		throws CharismaException {

		ST_SFNODE nextNode =
			findNextNode(subSys, sfID, nodeID, paramMap);

		// A null node here means the flow is finished.
		if (nextNode == null)
			return null;
		else
			return nextNode.NODEID;
	}

	/**
	 * @see charisma.sysmng.simpleflow.engine.SimpleFlowEngine#getNextNodeInfo(String, int, String, Map)
	 */
	public NextNodeInfo getNextNodeInfo(
		String subSys, 
		int sfID, 
		String nodeID,
		Map paramMap)
		throws CharismaException {

		NextNodeInfo info = new NextNodeInfo();
		ST_SFNODE nextNode =
			findNextNode(subSys, sfID, nodeID, paramMap);

		// With no successor only the finish flag is set, and the ID and operators stay null.
		if (nextNode == null) {
			info.setFlowFinish(true);
			return info;
		}

		info.setNextNodeID(nextNode.NODEID);
		// Operators are evaluated only for the chosen node, so a node that is skipped never
		// evaluates its expression.
		info.setNextNodeOperators(this.evalOperators(nextNode));
		info.setFlowFinish(false);
		return info;
	}

	/**
	 * @see charisma.sysmng.simpleflow.engine.SimpleFlowEngine#getNodeOperators(String, int, String)
	 */
	public String getNodeOperators(String subSys, int sfID, String nodeID)
		throws CharismaException {

		SimpleFlowManager manager = new SimpleFlowManager(super.getAppSession());
		manager.setTranEnv(tranEnv);

		ST_SFNODE nextNode = manager.getSFNode(subSys, sfID, nodeID);

		// A node that is not found is error 5.
		if (nextNode == null)
			throw new CharismaException(
				5,
				"系统中没有找到简单流程节点："
					+ subSys
					+ "."
					+ sfID
					+ "nodeID!");
		return this.evalOperators(nextNode);
	}
}
