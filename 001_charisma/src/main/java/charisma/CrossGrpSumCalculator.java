/*
 * Computes and caches group-summary values for a cross report. Each value comes from a summary
 * expression (SUMEXP) configured per group level, data subsystem and cross field, and is evaluated
 * through RepExpEvaluator. The cache is a grid of maps, one per group index and border column, and
 * it is stored on the CrossRepResult, so later calculators on the same result reuse it. A request
 * first maps any column to its group's border column. On a cache miss it evaluates every
 * configured field for that cell at once, so later requests in the same group become map lookups.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CRGRP;
import charisma.report.tblbean.crossrep.ST_CRGRPSUMFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.CrossRepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * 交叉表分组汇总计算类,负责计算报表中的由定义的计算表达式定义的分组汇总值.
 */
public class CrossGrpSumCalculator {
	
	private AppSession session = null;
    private HttpServletRequest request = null;
    private RepResult result = null;	//报表处理结果
    private CrossRepResult crossRepRst = null;
    private CrossRepInfo crossRepInfo = null;
    private boolean[][] grpBorder = null;
    private Map[][] grpSumResult = null;
    private Map grpSumFieldMap = null;  //key=grpLevel.subsys.crFieldID

	public CrossGrpSumCalculator(HttpServletRequest request, RepResult result, AppSession session) {
		this.request = request;
		this.result = result;
		this.session = session;
		this.crossRepRst = this.result.getCrossRepRst();
		this.crossRepInfo = this.result.getRepInfo().getCrossRepInfo();
		// grpBorder[g][c] flags column c as a border of group index g; its row count also sizes
		// the cache below.
		this.grpBorder = this.crossRepRst.getRowGrpFlags();
		this.grpSumFieldMap = this.crossRepInfo.getCrGrpSumFieldMap();
		this.grpSumResult = this.crossRepRst.getGrpSumResult();
		if (this.grpSumResult == null) {
			// The cache grid is groups by columns, with the column count taken from the length of
			// the first result list.
			this.grpSumResult = new Map[this.grpBorder.length][this.crossRepRst.getResultLists()[0].size()];
			this.crossRepRst.setGrpSumResult(this.grpSumResult);
		}
	}
	
	/**
	 * 根据分组级别查找对应数组下标
	 */
	private int findGrpIndexByLevel(int grpLevel) {
		// Returns the level's position in the group list, or 0 when no entry has that level.
		int grpIndex = 0;
		List l = this.crossRepInfo.getCrGrpList();
		int len = l.size();
		for (int i = 0; i < len; i++) {
			if (((ST_CRGRP)l.get(i)).GRPLEVEL.intValue() == grpLevel) {
				grpIndex = i;
				break;
			}
		}
		return grpIndex;
	}
	
	/**
	 * 根据给定当前列数取其所在分组的边界列
	 */
	private int findBorderCol(int grpIndex, int col) {
		if (col < 0) {
			col = 0;
		}
		// Scans forward to the first border at or after col; e.g. flags F,F,T,F,T give 2 for col 1
		// and 4 for col 3, and when no border is left the last column is used.
		for (int i = col; i < this.grpBorder[0].length; i++) {
			if (this.grpBorder[grpIndex][i]) {
				return i;
			}
		}
		return this.grpBorder[0].length - 1;
	}
	
	/**
	 * 取指定分组级别、指定列数据代码、指定字段索引的汇总值
	 * @param grpLevel 分组级别
	 * @param dataSubSys 数据子系统
	 * @param col 指定列数
	 * @param fieldIdx 字段索引
	 * @throws CharismaException
	 */
	public Object getGrpSumValue(int grpLevel, String dataSubSys, int col, int fieldIdx) throws CharismaException {
		Object o = null;
		int grpIndex = this.findGrpIndexByLevel(grpLevel);
		col = this.findBorderCol(grpIndex, col);
		// All columns of one group share the map at the border column, keyed by subsys.fieldIdx
		// such as rpt.3.
		Map m = this.grpSumResult[grpIndex][col];
		if (m == null) {
			m = new HashMap();
			this.grpSumResult[grpIndex][col] = m;
			this.computeGrpSum(m, grpLevel, grpIndex, col, dataSubSys, fieldIdx);
			o = m.get(new StringBuffer(String.valueOf(dataSubSys)).append(".").append(fieldIdx).toString());
		}
		else {
			o = m.get(new StringBuffer(String.valueOf(dataSubSys)).append(".").append(fieldIdx).toString());
			if (o == null) {
				String key = new StringBuffer().append(grpLevel).append(".").append(dataSubSys)
				   .append(".").append(this.crossRepRst.getCrFields()[fieldIdx].CRFIELDID).toString();
				// A stored null counts as already computed, so a field is evaluated again only
				// when it has a definition and its key is truly absent.
				if (this.grpSumFieldMap.containsKey(key)
				    && (! m.containsKey(new StringBuffer(String.valueOf(dataSubSys)).append(".").append(fieldIdx).toString()))) {
					this.computeGrpSum(m, grpLevel, grpIndex, col, dataSubSys, fieldIdx);
					o = m.get(new StringBuffer(String.valueOf(dataSubSys)).append(".").append(fieldIdx).toString());
				}
			}
		}
		return o;
	}
	
	private void computeGrpSum(Map m, int grpLevel, int grpIndex, int col, String dataSubSys, int fieldIdx) throws CharismaException {
		ST_CRFIELD[] arrCrField = this.crossRepRst.getCrFields();
		RepExpParams expParams = CrossRepGroupHelper.buildGrpParams(this.grpBorder, grpIndex, col, fieldIdx);
		// Definitions are keyed by grpLevel.subsys.CRFIELDID, while results are keyed by field
		// index, so both key forms are built here.
		String grpSumFieldKey = new StringBuffer().append(grpLevel).append(".").append(dataSubSys)
		   .append(".").append(arrCrField[fieldIdx].CRFIELDID).toString();
		ST_CRGRPSUMFIELD grpSumField = (ST_CRGRPSUMFIELD)this.grpSumFieldMap.get(grpSumFieldKey);
		if (grpSumField != null) {
			Object o = RepExpEvaluator.evalExp(grpSumField.SUMEXP, this.request, this.result, expParams, this.session);
			m.put(new StringBuffer(String.valueOf(dataSubSys)).append(".").append(fieldIdx).toString(), o);
		}
		for (int i = 0; i < arrCrField.length; i++) {
			if (i != fieldIdx) {
				String mapKey = new StringBuffer(String.valueOf(dataSubSys)).append(".").append(i).toString();
				if (m.containsKey(mapKey) == false) {
					grpSumFieldKey = new StringBuffer().append(grpLevel).append(".").append(dataSubSys)
                   .append(".").append(arrCrField[i].CRFIELDID).toString();
					grpSumField = (ST_CRGRPSUMFIELD)this.grpSumFieldMap.get(grpSumFieldKey);
					if (grpSumField != null) {
						String sumExp = grpSumField.SUMEXP;
						// The same parameter object is reused for every other field, with only the
						// current column switched to that field's index.
						expParams.setCrCurCol(i);
						Object o = RepExpEvaluator.evalExp(sumExp, this.request, this.result, expParams, this.session);
						m.put(mapKey, o);
					}
				}
			}
		}
	}
}
