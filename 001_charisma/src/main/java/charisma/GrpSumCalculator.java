/*
 * Computes and caches group-summary values for an ordinary grouped report, parallel to the
 * cross-report calculator. A summary expression, configured per group level, data subsystem and
 * field ID, is evaluated over one group's rows through RepExpEvaluator.evalExpSafe. Results live
 * in a grid of maps, one per group index and border position, stored on the RepResult so that
 * later instances share them. A lookup maps the position to its group's border. On a cache miss it
 * evaluates every configured field of that level and subsystem at once.
 */
package charisma;

import charisma.report.tblbean.ST_REPGRP;
import charisma.report.tblbean.ST_REPGRPSUMFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * 分组汇总计算类,负责计算报表中的由定义的计算表达式定义的分组汇总值.
 */
public class GrpSumCalculator {

	private AppSession session = null;
    private HttpServletRequest request = null;
    private RepResult result = null;	//报表处理结果
    private RepInfo repInfo = null;
    private boolean[][] grpBorder = null;
    private Map[][] grpSumResult = null;
    private Map grpSumFieldMap = null;//key=grpLevel.subsys.fieldID
    

	public GrpSumCalculator(HttpServletRequest request, RepResult result, AppSession session) {
		this.request = request;
		this.result = result;
		this.session = session;
		this.repInfo = this.result.getRepInfo();
		this.grpBorder = this.result.getGrpBorder();
		this.grpSumFieldMap = this.result.getRepInfo().getRepGrpSumFieldMap();
		this.grpSumResult = this.result.getGrpSumResult();
		if (this.grpSumResult == null) {
			// The grid is group count by the size of the first query-result entry.
			this.grpSumResult = new Map[this.grpBorder.length][this.result.getQueryResult()[0].size()];
			this.result.setGrpSumResult(this.grpSumResult);
		}
	}
	
	/**
	 * 根据分组级别查找对应数组下标
	 */
	private int findGrpIndexByLevel(int grpLevel) {
		int grpIndex = 0;
		List l = this.repInfo.getRepGrpList();
		int len = l.size();
		for (int i = 0; i < len; i++) {
			if (((ST_REPGRP)l.get(i)).GRPLEVEL.intValue() == grpLevel) {
				grpIndex = i;
				break;
			}
		}
		return grpIndex;
	}
	
	/**
	 * 根据给定当前列取其所在分组的边界列
	 */
	private int findBorderCol(int grpIndex, int col) {
		if (col < 0) {
			col = 0;
		}
		for (int i = col; i < this.grpBorder[0].length; i++) {
			if (this.grpBorder[grpIndex][i]) {
				return i;
			}
		}
		return this.grpBorder[0].length - 1;
	}
	
	/**
	 * 取指定分组级别、指定列数据代码、指定字段名的汇总值
	 * @param col 指定列数
	 * @param grpLevel 分组级别
	 * @param dataSubSys 数据子系统
	 * @param fieldID 字段名
	 * @throws CharismaException
	 */
	public Object getGrpSumValue(int col, int grpLevel, String dataSubSys, String fieldID) throws CharismaException {
		// The parameter order differs from the cross-report calculator: the position comes first
		// and the field is named by FIELDID, not by index.
		Object o = null;
		int grpIndex = this.findGrpIndexByLevel(grpLevel);
		col = this.findBorderCol(grpIndex, col);
		// Any position inside a group is moved to the group's border, so all members share one map
		// keyed by subsys.fieldID, e.g. rpt.AMOUNT.
		Map m = this.grpSumResult[grpIndex][col];
		if (m == null) {
			m = new HashMap();
			this.grpSumResult[grpIndex][col] = m;
			this.computeGrpSum(m, grpLevel, grpIndex, col, dataSubSys, fieldID);
			o = m.get(new StringBuffer(String.valueOf(dataSubSys)).append(".").append(fieldID).toString());
		}
		else {
			o = m.get(new StringBuffer(String.valueOf(dataSubSys)).append(".").append(fieldID).toString());
			// A null stored after evaluation is not recomputed; only a configured field whose key
			// is missing triggers another pass.
			if (o == null && this.grpSumFieldMap.containsKey(new StringBuffer().append(grpLevel)
			   .append(".").append(dataSubSys).append(".").append(fieldID).toString())
			   && (! m.containsKey(new StringBuffer(String.valueOf(dataSubSys)).append(".").append(fieldID).toString()))) {
				this.computeGrpSum(m, grpLevel, grpIndex, col, dataSubSys, fieldID);
				o = m.get(new StringBuffer(String.valueOf(dataSubSys)).append(".").append(fieldID).toString());
			}
		}
		return o;
	}
	
	private void computeGrpSum(Map m, int grpLevel, int grpIndex, int col, String dataSubSys, String fieldID) throws CharismaException {
		RepExpParams expParams = this.buildExpParams(grpIndex, col);
		String grpSumFieldKey = new StringBuffer().append(grpLevel).append(".").append(dataSubSys).append(".").append(fieldID).toString();
		ST_REPGRPSUMFIELD grpSumField = (ST_REPGRPSUMFIELD)this.grpSumFieldMap.get(grpSumFieldKey);
		if (grpSumField != null) {
			Object o = RepExpEvaluator.evalExpSafe(grpSumField.SUMEXP, this.request, this.result, expParams, this.session);
			m.put(new StringBuffer(String.valueOf(dataSubSys)).append(".").append(fieldID).toString(), o);
		}
		Iterator it = this.grpSumFieldMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			// The prefix includes the trailing dot, so level 1 matches 1.rpt.X but not 11.rpt.X;
			// each match is stored under its definition's FIELDID.
			if (key.startsWith(new StringBuffer().append(grpLevel).append(".").append(dataSubSys).append(".").toString())
			   && (! key.equals(grpSumFieldKey))) {
				grpSumField = (ST_REPGRPSUMFIELD)this.grpSumFieldMap.get(key);
				String mapKey = new StringBuffer(String.valueOf(dataSubSys)).append(".").append(grpSumField.FIELDID).toString();
				if (m.containsKey(mapKey) == false) {
					// Unlike the cross version, every field is evaluated with the same parameters,
					// because all of them cover the same row range.
					Object o = RepExpEvaluator.evalExpSafe(grpSumField.SUMEXP, this.request, this.result, expParams, this.session);
					m.put(mapKey, o);
				}
			}
		}
	}
	
	private RepExpParams buildExpParams(int grpIndex, int col) {
		RepExpParams expParams = new RepExpParams(col);
		expParams.setGrpBand(true);
		expParams.setGrpIndex(grpIndex);
		int grpStartRow = 0;
		// The group starts one past the previous border and ends at col; e.g. flags F,F,T,F,T give
		// rows 3 to 4 for col 4, and rows 0 to 2 for col 2.
		for (int i = col - 1; i >= 0; i--) {
			if (this.grpBorder[grpIndex][i]) {
				grpStartRow = i + 1;
				break;
			}
		}
		expParams.setGrpStartRow(grpStartRow);
		expParams.setGrpEndRow(col);
		return expParams;
	}
}
