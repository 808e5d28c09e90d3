/*
 * Report expression functions that look up report condition values by condition ID. cndSelected
 * and repCnd read the ID from the first function parameter and find its position in the
 * selected-condition ID array. They then use that same position to index the condition value list.
 * An ID that the report defines but the user has not selected yields false or null, while an ID
 * the report does not define throws. repCurCnd does the same lookup for the current condition ID
 * but returns null instead of checking existence.
 */
package charisma.web.report.exp.func;

import charisma.report.tblbean.ST_REPCND;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.exp.RepCndExpParams;

import java.util.List;

public class RepCndExpFunc {

	/**
	 * 判断指定的条件是否已经选择(出现在报表条件栏中)
	 */
	public boolean cndSelected(RepCndExpParams params, List funcParams, AppSession appSession) throws CharismaException {
		// The first function parameter is the condition ID, so an empty parameter list is rejected
		// with code 7.
		if (funcParams.size() == 0) {
			throw new CharismaException(7, "函数cndSelected必须提供参数cndID!");
		}
		String cndID = String.valueOf(funcParams.get(0));
		// The position in the selected-ID array is reused as the index into the condition value
		// list, so both lists must stay in the same order.
		int cndIndex = ArrayHelper.search(params.getSelCndIDArr(), cndID);
		if (cndIndex == -1) {// 当前cndID没有在条件栏中选定
			// 先判断指定的条件是否存在
			List repCndList = params.getRepCndList();
			int cnt = repCndList.size();
			for (int i = 0; i < cnt; i++) {
				ST_REPCND repCnd = (ST_REPCND) repCndList.get(i);
				// The match uses plain equals, so it is case-sensitive, as the error message
				// warns.
				if (repCnd.CNDID.equals(cndID)) {// 存在，即使指定条件cndID没在条件栏中出现
					return false;
				}
			}
			// 不存在，报出错误(如可能设置了错误的条件cndID或者cndID本身写法错误)
			throw new CharismaException(7, "报表" + params.getSubSys() + "." + params.getRepID() + "中，不存在标识为" + cndID + "的条件，注意区分大小写!");

		} else {
			return true;
		}
	}

	/**
	 * 根据指定的条件cndID返回条件的值
	 */
	public Object repCnd(RepCndExpParams params, List funcParams, AppSession appSession) throws CharismaException {
		if (funcParams.size() == 0) {
			throw new CharismaException(7, "函数repCnd必须提供参数cndID!");
		}
		String cndID = String.valueOf(funcParams.get(0));
		int cndIndex = ArrayHelper.search(params.getSelCndIDArr(), cndID);
		if (cndIndex == -1) {// 当前cndID没有在条件栏中选定
			// 先判断指定的条件是否存在
			List repCndList = params.getRepCndList();
			int cnt = repCndList.size();
			for (int i = 0; i < cnt; i++) {
				ST_REPCND repCnd = (ST_REPCND) repCndList.get(i);
				if (repCnd.CNDID.equals(cndID)) {// 存在，即使指定条件cndID没在条件栏中出现
					return null;
				}
			}
			// 不存在，报出错误(如可能设置了错误的条件cndID或者cndID本身写法错误)
			throw new CharismaException(7, "报表" + params.getSubSys() + "." + params.getRepID() + "中，不存在标识为" + cndID + "的条件，注意区分大小写!");

		} else {
			// For example, if cndID is at position 2 of the selected IDs, the value returned is
			// element 2 of the value list.
			List cndValueList = params.getCndValueList();
			return cndValueList.get(cndIndex);
		}
	}

	/**
	 * 返回报表的当前条件对应的值
	 */
	public Object repCurCnd(RepCndExpParams params, List funcParams, AppSession appSession) throws CharismaException {
		String cndID = params.getCurCndID();
		// A null or empty current condition ID returns null rather than throwing, unlike the two
		// functions above.
		if (cndID == null || cndID.length() == 0)
			return null;
		int cndIndex = ArrayHelper.search(params.getSelCndIDArr(), cndID);
		if (cndIndex == -1) {// 当前条件未在条件栏中选定
			return null;
		} else {
			List cndValueList = params.getCndValueList();
			return cndValueList.get(cndIndex);
		}
	}

}
