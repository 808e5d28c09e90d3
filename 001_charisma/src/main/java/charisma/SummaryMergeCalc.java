/*
 * Computes vertical spans for summary-report cells; the column span returned is always 1. The
 * constructor takes row and column lists from the summary info and flags each column whose
 * ISVMERGE is 1. It also builds a SummaryRepValueProvider that getSpan uses to read cell values
 * while counting the equal values below a cell.
 */
package charisma;

import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CompareHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SummaryMergeCalc {

	// 结果集
	private RepResult result = null;
	// 概述表信息
	private SummaryRepData summaryInfo = null;
	// 行集合
	private List rows = null;
	// 字段信息
	private List columns = null;
	// 字段Map
	private Map colMap = null;
	// 字段合并标志
	private boolean[] mergeable = null;
	// 单元格访问类
	private SummaryRepValueProvider cellAccess = null;

	// 用户会话信息
	private AppSession session = null;


	/**
	 * 构造函数
	 */
	public SummaryMergeCalc(HttpServletRequest request, RepResult result, AppSession session) {
		this.result = result;
		this.session = session;
		this.summaryInfo = result.getRepInfo().getSummaryRepInfo();
		// 行集合
		this.rows = this.summaryInfo.getRowList();
		// 字段信息
		this.columns = this.summaryInfo.getColList();

        // The array has one slot per column, so a colIndex outside the column list throws
        // ArrayIndexOutOfBoundsException in getSpan.
        this.mergeable = new boolean[this.columns.size()];
        for(int i = 0, icount = this.mergeable.length; i < icount; i++) {
        	if(((ST_SRCOLUMN) this.columns.get(i)).ISVMERGE.intValue() == 1)
        		this.mergeable[i] = true;
        }

		// 单元格访问类
		this.cellAccess = new SummaryRepValueProvider(request, this.result, this.session);
	}
	
	/**
	 * 计算合并行列
	 * @param rowIndex 当前行索引
	 * @param colIndex 当前列索引
	 * @param mergedSpanCalcFlags 已计算的合并标志
	 * @param isEditMode 是否编辑模式
	 * @return 合并数{行合并数,列合并数}
	 */
	public int[] getSpan(int rowIndex, int colIndex
			, int[] mergedSpanCalcFlags, boolean isEditMode) throws CharismaException {
		// 行合并数
		int rowSpan = 1;
		// 列合并数
		int colSpan = 1;

		if(!this.mergeable[colIndex])
			return new int[]{rowSpan, colSpan};

		ST_SRCOLUMN repField = (ST_SRCOLUMN) this.columns.get(colIndex);
		// 编辑模式下输入列不合并
		if(isEditMode && repField.COLTYPE.intValue() == 4)
			return new int[]{rowSpan, colSpan};

		Object value = this.cellAccess.getValue(rowIndex, colIndex);
		// Counting stops at the first differing row: values X, X, Y from rowIndex onward give
		// rowSpan 2.
		for(int i = rowIndex + 1, icount = this.rows.size(); i < icount; i++) {
			if(CompareHelper.isEquals(value, this.cellAccess.getValue(i, colIndex)))
            	rowSpan += 1;
			else
				break;
		}

		// The result has only two elements, with no next-row index.
		return new int[]{rowSpan, colSpan};
	}
}
