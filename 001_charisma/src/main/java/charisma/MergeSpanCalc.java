/*
 * Computes row and column spans for merged report cells from a query result stored field-major,
 * with one list of record values per field. The constructor caches the report info, the query
 * result and the field definitions from the RepResult. getSpan maps the cell's column through
 * fieldIndexes to a field, then grows the row span downward while values repeat. It grows the
 * column span rightward while neighbouring fields repeat the value over that whole row span.
 */
package charisma;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.sys.common.CompareHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;

import java.util.List;

/**
 * 合并单元格合并行列计算
 *
 */
public class MergeSpanCalc {
	/**
     * 结果集
     */
    private RepResult result = null;
	// 表达式主体格式信息
    private RepInfo repInfo = null;	
    // 表达式主体查询结果，数据结构跟ResultSet遍历前的行列相反(即反过来)
	// 行：字段，列：记录集
    private List[] queryResult = null;
	// 字段信息
	private ST_REPFIELD[] repFields = null;
	// 字段索引
	private int[] fieldIndexes = null;
	// 合并行列是否准备好
	private boolean ready = false;
	// 是否限制指定的列才允许合并
	private boolean limitToCurrent = false;
	// 限制的列号(仅当limitToCurrent为true时有效)
	private int currentCol = 0;
	
	/**
	 * 构造函数
	 */
	public MergeSpanCalc(RepResult result, int[] fieldIndexes
			, boolean limitToCurrent, int currentCol) {
		this.result = result;
		this.fieldIndexes = fieldIndexes;
		this.limitToCurrent = limitToCurrent;
		this.currentCol = currentCol;
	    this.repInfo = result.getRepInfo();
		this.queryResult = result.getQueryResult();
		this.repFields = this.repInfo.getRepFieldArr();
	}
	
	/**
	 * 计算合并行列
	 * @param rowIndex 当前行索引
	 * @param fieldIndex 当前列索引
	 * @param mergedSpanCalcFlags 已计算的合并标志
	 * @param isEditMode 是否编辑模式
	 * @return 合并数{行合并数,列合并数,下一行索引}
	 */
	public int[] getSpan(int rowIndex, int fieldIndex
			, int[] mergedSpanCalcFlags, boolean isEditMode) throws CharismaException
	{
		// 字段信息
		ST_REPFIELD repField = this.repFields[this.fieldIndexes[fieldIndex]];
		// 是否垂直合并列
		boolean vMerge = repField.ISVMERGE.intValue() != 1
			? false : true;
		// 是否水平合并列
		boolean hMerge = repField.ISHMERGE.intValue() != 1
			? false : true;
		// With neither merge flag set, the cell stands alone, and the third element, which always
		// equals rowSpan, is 1.
		if(!vMerge && !hMerge)
			return new int[]{1, 1, 1};
		// 行合并数
		int rowSpan = 1;
		// 列合并数
		int colSpan = 1;

		// 取得列值
		Object value = this.queryResult[this.fieldIndexes[fieldIndex]].get(rowIndex);
		// 行合并
		if(vMerge) {
			// queryResult[0].size() serves as the record count for every field; values A,A,A,B
			// starting at rowIndex 0 give rowSpan 3.
			for(int i = rowIndex + 1, icount = this.queryResult[0].size(); i < icount; i++) {
				if(CompareHelper.isEquals(value, this.queryResult[this.fieldIndexes[fieldIndex]].get(i)))
					rowSpan += 1;
				else
					break;
			}
		}
		// 列合并
		if(hMerge) {
        // 获取报表单元格字段信息
        ST_REPFIELD repFieldInfo = this.repFields[this.fieldIndexes[fieldIndex]];
			// 判断是否横向合并
			boolean hMergeFlag = isEditMode && 
					repFieldInfo.ISEDIT.intValue() == 1 ? true : false;
			// A true flag here blocks horizontal merging, which happens for an editable field in
			// edit mode or for the restricted current column; colSpan then stays 1.
			if(!hMergeFlag) {
				if(this.limitToCurrent && fieldIndex == this.currentCol)
					hMergeFlag = true;
				else {
					for(int i = fieldIndex + 1, icount = this.fieldIndexes.length; 
							!hMergeFlag && i < icount; i++) {
						// A neighbour qualifies only if it has not been merged yet, is not the
						// restricted column, and is not editable in edit mode; any failure ends
						// the scan.
						if(mergedSpanCalcFlags[i] <= 0 && (!this.limitToCurrent || i != this.currentCol) && 
								(!isEditMode || (isEditMode && this.repFields[this.fieldIndexes[i]].ISEDIT.intValue() != 1))) {
							// 因为字段可能相同而名称不同，需要全行检查
							// "先编辑再显示"原则，count是当前可合并的行数，而rowSpan是当前单元格显示的行数，
							// 如果当前单元格显示行数>2则表示有2行或以上的数据被合并，判断相邻的单元格时便不能
							// 只比较第一行而应该是本次显示数据的全部行
							int count = 0;
							// With rowSpan 2, a neighbour must match the value at rowIndex and
							// rowIndex+1, giving count 2; a match on the first row alone gives 1
							// and stops the merge.
							for(int j = rowIndex, jcount = this.queryResult[0].size(); j < jcount; j++) {
								if(CompareHelper
										.isEquals(value, this.queryResult[this.fieldIndexes[i]].get(j))) {
									count += 1;
									if(count >= rowSpan) break;
								} else {
									break;
								}
							}
							if(count < rowSpan) {
								hMergeFlag = false;
								break;
							} else
								colSpan += 1;
						} else {
							hMergeFlag = false;
							break;
						}
					}
				}
			}
		}
		// The third element repeats rowSpan and is the step to the next unprocessed row.
		return new int[]{rowSpan, colSpan, rowSpan};
	}
}
