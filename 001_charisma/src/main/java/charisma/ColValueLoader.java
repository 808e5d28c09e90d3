/*
 * Reads column values from request parameters named prefix plus column name and converts each one
 * to the Java type given by the column's JTYPE. loadValues() reads a single record.
 * loadValueLists() reads parallel parameter arrays and builds one value list per row. Both go
 * through convert(), which turns an empty string into null before it looks up the column.
 */
package charisma;

import charisma.sys.common.ConvertHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 按列名从request中取得列值，并按列信息(ST_COLINFO.JTYPE)转换为对应的Java类型。
 * 参数名为 前缀+列名，空串作为null。
 */
public class ColValueLoader {

	private ColValueLoader() {
	}

	/**
	 * 取得单条记录的列值。
	 * @param request HttpServletRequest
	 * @param prefix 参数名前缀
	 * @param tblName 表名(用于出错信息)
	 * @param colMap 大写列名 -> ST_COLINFO
	 * @param colNames 列名
	 * @return 与colNames一一对应的列值
	 * @throws CharismaException request中没有某列对应的参数，或列信息中没有该列
	 */
	public static List loadValues(HttpServletRequest request, String prefix,
			String tblName, Map colMap, String[] colNames)
			throws CharismaException {
		// Values come back in colNames order; a missing parameter throws code 7, but an empty one
		// gives null.
		List values = new ArrayList(colNames.length);
		for (int i = 0; i < colNames.length; i++) {
			String paramName = prefix + colNames[i];
			String value = RequestUtil.getParamValue(request, paramName);
			if (value == null) {
				throw new CharismaException(7, "request中没有参数" + paramName + "!");
			}
			values.add(convert(tblName, colMap, colNames[i], value));
		}
		return values;
	}

	/**
	 * 取得多条记录的列值。
	 * @param request HttpServletRequest
	 * @param prefix 参数名前缀
	 * @param tblName 表名(用于出错信息)
	 * @param colMap 大写列名 -> ST_COLINFO
	 * @param colNames 列名
	 * @param rowNos 要取的行号(从1开始)，为null时取所有行
	 * @return 每个元素为一条记录与colNames一一对应的列值
	 * @throws CharismaException
	 */
	public static List[] loadValueLists(HttpServletRequest request,
			String prefix, String tblName, Map colMap, String[] colNames,
			int[] rowNos) throws CharismaException {
		// The first column decides how many rows there are: all its values, or one per requested
		// row number.
		List[] rows = null;
		for (int i = 0; i < colNames.length; i++) {
			String paramName = prefix + colNames[i];
			String[] values = RequestUtil.getUnMergedParamValues(request,
					paramName);
			if (values == null || values.length == 0) {
				throw new CharismaException(7, "request中没有参数" + paramName + "!");
			}
			// A later column with several values expands a single-row result. Example: ID has "5"
			// and NAME has "a", "b": after ID there is one row [5], which NAME copies into [5] and
			// [5] before adding a and b, giving [5, a] and [5, b].
			if (rows == null) {
				int rowCount = rowNos == null ? values.length : rowNos.length;
				rows = new List[rowCount];
				for (int j = 0; j < rowCount; j++) {
					rows[j] = new ArrayList(colNames.length);
				}
			} else if (rowNos == null && rows.length == 1 && values.length > 1) {
				// 前面的列只有一个值时，按本列的值数目用第一行复制出其它行
				List first = rows[0];
				rows = new List[values.length];
				for (int j = 0; j < rows.length; j++) {
					rows[j] = new ArrayList(first);
				}
			}
			for (int j = 0; j < rows.length; j++) {
				// 只有一个值时各行共用
				int index = 0;
				// Row numbers are 1-based, so rowNos {2} reads values[1]. A column with one value
				// gives that value to every row.
				if (values.length > 1) {
					index = rowNos == null ? j : rowNos[j] - 1;
				}
				// A column with more than one value but too few for the rows, or a row number past
				// the end, throws code 7; surplus values are ignored.
				if (index >= values.length) {
					throw new CharismaException(7, "request中，列" + colNames[i]
							+ "对应的参数" + paramName + "数目与其它列的不一致，或指定的行号集有误!");
				}
				rows[j].add(convert(tblName, colMap, colNames[i], values[index]));
			}
		}
		// Rows are still null only when colNames is empty; the result is then empty lists, one per
		// requested row, or no rows at all.
		if (rows == null) {
			int rowCount = rowNos == null ? 0 : rowNos.length;
			rows = new List[rowCount];
			for (int j = 0; j < rowCount; j++) {
				rows[j] = new ArrayList(0);
			}
		}
		return rows;
	}

	private static Object convert(String tblName, Map colMap, String colName,
			String value) throws CharismaException {
		// The empty-string check comes before the column lookup, so an empty value never throws,
		// even for a column missing from colMap.
		if (value.length() == 0)
			return null;
		// colMap is keyed by upper-case names, so the lookup upper-cases the column name and
		// ignores case.
		ST_COLINFO colInfo = (ST_COLINFO) colMap.get(colName.toUpperCase());
		if (colInfo == null) {
			throw new CharismaException(7, "在数据表" + tblName + "对应的表列信息中没有找到列"
					+ colName + "的信息。");
		}
		String className = SysAppUtil.GetJTypeClassName(colInfo.JTYPE.intValue());
		return ConvertHelper.convertValue(value, className);
	}
}
