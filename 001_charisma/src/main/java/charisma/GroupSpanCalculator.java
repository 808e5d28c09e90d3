/*
 * Works out each cell's row and column span for a list report whose rows may be split into groups.
 * getSpan asks MergeSpanCalc for the plain merge. It then shortens the row span so that it ends at
 * the first data row that is a group border or carries a sum band. isBorderRow checks each row
 * against the result's border matrix and band map. Cells inside a sum band always get a span of 1
 * by 1.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 列表报表单元格的合并行列计算，考虑分组汇总带。
 * 数据单元格按MergeSpanCalc合并，但垂直合并不跨越分组边界和其后有分组汇总带的数据行；
 * 分组汇总带中的行不被数据单元格覆盖，因此汇总带中的单元格不开始合并。
 */
public class GroupSpanCalculator {
	private HttpServletRequest request = null;
	private RepResult result = null;
	private AppSession session = null;
	/** 显示列对应的字段索引 */
	private int[] fieldIndexes = null;
	/** 是否有插入的功能列 */
	private boolean hasDetail = false;
	/** 插入功能列的位置 */
	private int detailIndex = 0;

	public GroupSpanCalculator(HttpServletRequest request, RepResult result,
			int[] fieldIndexes, boolean hasDetail, int detailIndex,
			AppSession session) {
		this.request = request;
		this.result = result;
		this.fieldIndexes = fieldIndexes;
		this.hasDetail = hasDetail;
		this.detailIndex = detailIndex;
		this.session = session;
	}

	/**
	 * 计算单元格的合并行列
	 * @param row int 数据行索引；在汇总带中为汇总带所在的数据行
	 * @param col int 显示列索引
	 * @param inBand boolean 是否为分组汇总带中的单元格
	 * @param bandRow int 汇总带中的行序号（inBand为true时有效）
	 * @param skipCounts int[] 各列被上方单元格覆盖的剩余行数
	 * @param editMode boolean 是否编辑模式
	 * @return int[] {行合并数, 列合并数, 合并的数据行数}
	 * @throws CharismaException
	 */
	public int[] getSpan(int row, int col, boolean inBand, int bandRow,
			int[] skipCounts, boolean editMode) throws CharismaException {
		if (inBand) {
			// The third element repeats the row span, so a band cell counts as one data row.
			return new int[] {1, 1, 1};
		}
		// A new MergeSpanCalc is built on every call, and the column span it returns is kept
		// unchanged.
		MergeSpanCalc calc = new MergeSpanCalc(result, fieldIndexes,
				hasDetail, detailIndex);
		int[] span = calc.getSpan(row, col, skipCounts, editMode);
		int rowSpan = span[0];
		// 垂直合并在分组边界（其后可能输出分组汇总带和分组表格）处截止
		boolean[][] grpBorder = result.getGrpBorder();
		Map bandMap = result.getGrpSumBandMap();
		if (rowSpan > 1 && (grpBorder != null || bandMap != null)) {
			// Only the rows before the last covered one are checked, because a border after the
			// last row cuts nothing. Example: row 3 with span 4 covers rows 3 to 6; if row 4 is a
			// border, the span becomes 4 - 3 + 1 = 2.
			for (int i = row; i < row + rowSpan - 1; i++) {
				if (isBorderRow(grpBorder, bandMap, i)) {
					rowSpan = i - row + 1;
					break;
				}
			}
		}
		return new int[] {rowSpan, span[1], rowSpan};
	}

	/**
	 * 判断数据行之后是否为分组边界或有分组汇总带
	 */
	private boolean isBorderRow(boolean[][] grpBorder, Map bandMap, int row) {
		// Band map keys are Integer data row indexes; the map's values are not read here.
		if (bandMap != null && bandMap.containsKey(new Integer(row))) {
			return true;
		}
		if (grpBorder != null) {
			for (int g = 0; g < grpBorder.length; g++) {
				// Each grpBorder[g] is one group level, and a row past the end of a level's array
				// counts as no border at that level.
				if (row < grpBorder[g].length && grpBorder[g][row]) {
					return true;
				}
			}
		}
		return false;
	}
}
