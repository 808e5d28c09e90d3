/*
 * Builds a cache-key string from a report's selected conditions and their values, and detects data
 * sources that contain embedded expressions. All methods are static and keep no state.
 */
package charisma;

import charisma.report.tblbean.ST_REPCND;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.ObjectHelper;

import java.util.List;

/**
 * Builds the condition part of a report cache key (ST_REPCACHE.CNDVALUES, ST_SRCACHE.CNDVALUES).
 * <p>
 * The key lists the selected conditions as {@code [CNDID=value]} in the order the report defines
 * its conditions, so the order in which a request names its conditions does not matter. Two
 * requests get the same key exactly when they select the same conditions with the same values.
 */
public final class CndValueHelper {

	/**
	 * Opening marker of an embedded expression in a data source string.
	 */
	private static final String EXP_FLAG = "[%=";

	private CndValueHelper() {
	}

	/**
	 * @param cndIDs selected condition IDs, parallel to cndValues; null means none
	 * @param cndValues values of the selected conditions
	 * @param repCndList the report's conditions (ST_REPCND) in definition order; null keys the
	 *            conditions in the order given by cndIDs
	 * @return the key, "" when no condition is selected
	 */
	public static String buildCndValues(String[] cndIDs, List cndValues, List repCndList) {
		if (cndIDs == null || cndIDs.length == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		if (repCndList == null) {
			// Without the report's condition list, the key follows the request order, so the same
			// selection given in another order gives another key.
			for (int i = 0; i < cndIDs.length; i++) {
				append(sb, cndIDs[i], valueAt(cndValues, i));
			}
			return sb.toString();
		}
		// Example: cndIDs {"B", "A"} with values {2, 1}, and conditions defined as A then B, gives
		// "[A=1][B=2]". Selected IDs that the report does not define are left out.
		for (int i = 0, n = repCndList.size(); i < n; i++) {
			ST_REPCND cnd = (ST_REPCND) repCndList.get(i);
			if (cnd == null || cnd.CNDID == null) {
				continue;
			}
			// The defined id is trimmed before the search, so padding in CNDID does not stop a
			// match; a result of -1 means the condition is not selected.
			String cndID = cnd.CNDID.trim();
			int pos = ArrayHelper.search(cndIDs, cndID);
			if (pos != -1) {
				append(sb, cndID, valueAt(cndValues, pos));
			}
		}
		return sb.toString();
	}

	/**
	 * Whether the report's data source holds "[%= %]" expressions, whose values then form the data
	 * source flag stored with each cache entry.
	 */
	public static boolean hasDataSrcFlag(String dataSrc) {
		return dataSrc != null && dataSrc.indexOf(EXP_FLAG) != -1;
	}

	private static Object valueAt(List values, int i) {
		if (values == null || i < 0 || i >= values.size()) {
			return null;
		}
		return values.get(i);
	}

	private static void append(StringBuffer sb, String cndID, Object value) {
		sb.append('[').append(cndID).append('=');
		// A missing or null value still writes the condition, as "[A=]", so it stays in the key.
		if (value != null) {
			sb.append(ObjectHelper.obj2String(value));
		}
		sb.append(']');
	}
}
