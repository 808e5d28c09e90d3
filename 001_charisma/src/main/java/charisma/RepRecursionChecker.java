package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.util.RepCndUtil;

import java.util.List;

/**
 * Detects a nested report (by display type) that repeats a report already open higher up the chain, which would
 * otherwise nest forever.
 */
public class RepRecursionChecker
{
	private RepResult repResult = null;

	private RepInfo repInfo = null;

	private int dispType = -1;
	private String selCndIds[] = null;
	private List cndValues = null;

	public RepRecursionChecker(RepResult repResult,
								RepInfo repInfo,
								int dispType,
								String selCndIds[],
								List cndValues)
	{
		this.repResult = repResult;
		this.repInfo = repInfo;
		this.dispType = dispType;
		this.selCndIds = selCndIds;
		this.cndValues = cndValues;
	}

	/**
	 * Walks up the ancestor report results and fails if the nested report repeats one of them.
	 */
	public void checkRecursion() throws CharismaException
	{
		// The walk starts at repResult itself, so a match with the immediate parent also fails. A
		// null repResult checks nothing.
		for (RepResult current = repResult; current != null;)
		{
			checkAgainst(current);
			current = current.getSuperRepResult();
		}
	}

	private void checkAgainst(RepResult ancestor) throws CharismaException
	{
		ST_REPORT ancestorReport = ancestor.getRepInfo().getReport();
		ST_REPORT report = repInfo.getReport();
		// Only a match on all four points is a repeat: subsystem, REPID value, display type and
		// selected conditions.
		if (!ancestorReport.SUBSYS.equals(report.SUBSYS)) return;
		if (ancestorReport.REPID.intValue() != report.REPID.intValue()) return;
		if (dispType != ancestor.getRepParams().getDispType()) return;
		if (!RepCndUtil.isSameCnds(selCndIds,
									ancestor.getReqSelCndIDArr(),
									cndValues,
									ancestor.getReqCndValueList())) return;
		throw new CharismaException(7,
									new StringBuffer("当前处理的嵌套子报表").append(report.SUBSYS).append(".")
												.append(report.REPID)
												.append("与祖先报表重复，形成死循环！")
												.toString());
	}
}
