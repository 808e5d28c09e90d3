/*
 * Expression functions for List values. Each takes the call's arguments as a List. Most read the
 * target list from the first argument and return an element, its size, an array, joined text or a
 * converted copy. listSum and newList work on the argument list itself. No state is kept and the
 * session is not read.
 */
package charisma.sys.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.DateHelper;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>函数库之List对象函数集</p>
 *
 */
public class ListFunc {

	public ListFunc() {
	}

	/**
	 * 访问list集合对象中的元素。如：
	 * member[0].listAt(member,3)
	 */
	public Object listAt(List list, AppSession session) throws CharismaException {
		// Two arguments are needed: the target list and an index parsed from its text form, so 3
		// and "3" both work; a non-numeric index throws NumberFormatException.
		if (list.size() < 2)
			throw new CharismaException(7, "listAt函数必须提供参数：listObj,index!");
		Object obj = list.get(0);
		if (obj == null) return null;
		if (!(obj instanceof List)) throw new CharismaException(7, "listAt函数中给定的listObj参数不是List对象");
		List dataList = (List)obj;
		int index = Integer.parseInt(String.valueOf(list.get(1)));
		// Out-of-range indexes give null, not an exception: for a list of 4 elements, index 4 or
		// -1 returns null and index 3 returns the last one.
		if (index < 0 || index > dataList.size() - 1) return null;
		return dataList.get(index);
	}

	/**
	 * 取List集合对象的元素个数。如：
	 * member[0].listSize(member)
	 */
	public int listSize(List list, AppSession session) throws CharismaException {
		if (list.size() == 0)
			throw new CharismaException(7, "listSize函数必须提供参数：listObj!");
		Object valObj = list.get(0);
		if (valObj == null) return 0;
		if (!(valObj instanceof List)) throw new CharismaException(7, "listSize函数中给定的listObj参数不是List对象");
		return ((List)valObj).size();
	}

	/**
	 * 取List里所有数字的和，如：
	 * member.listSum()
	 */
	public Number listSum(List list, AppSession session) throws CharismaException {
		// Here the arguments themselves are summed; members whose text does not parse as a double,
		// null included, are skipped, so ("2", "x", 3) sums to 5.0.
		if (list.size() == 0) return new Integer(0);
		double sum = 0;
		for (int i = 0, n = list.size(); i < n; i++) {
			try {
				sum += Double.parseDouble(String.valueOf(list.get(i)));
			}
			catch (Exception e) {
				// 非数字的成员忽略不计
			}
		}
		// String.valueOf(double) always gives text like 5.0; the StringHelper checks on that text
		// choose Integer, then Long, otherwise Double.
		String res = String.valueOf(sum);
		if (StringHelper.isInteger(res))
			return Integer.valueOf(res);
		else if (StringHelper.isLong(res))
			return Long.valueOf(res);
		else
			return Double.valueOf(res);
	}

	/**
	 * listObj转换为数组对象。如：
	 * member.listToArr()
	 */
	public Object[] listToArr(List list, AppSession session) throws CharismaException {
		if (list.size() == 0)
			throw new CharismaException(7, "listToArr函数必须提供参数：listObj!");
		Object obj = list.get(0);
		if (obj == null) return null;
		if (!(obj instanceof List)) throw new CharismaException(7, "listToArr函数中给定的listObj参数不是List对象");
		return ((List)obj).toArray();
	}

	/**
	 * listObj转换为字符串。如：
	 * member.listToStr()
	 */
	public String listToStr(List list, AppSession session) throws CharismaException {
		if (list.size() == 0)
			throw new CharismaException(7, "listToStr函数必须提供参数：listObj!");
		Object obj = list.get(0);
		if (obj == null) return "";
		if (!(obj instanceof List)) throw new CharismaException(7, "listToStre函数中给定的listObj参数不是List对象");
		String splitChar = ",";
		// The separator is a comma unless a second argument is given.
		if (list.size() > 1) splitChar = String.valueOf(list.get(1));
		return ListHelper.list2Str((List)obj, splitChar);
	}

	/**
	 * 创建一个新的List对象。如：
	 * list.newList
	 */
	public List newList(List list, AppSession session) throws CharismaException {
		// The argument list is returned as is, so the call's arguments become the new list's
		// members.
		return list;
	}

	/**
	 * 将List成员转换为日期类型，如：
	 * dnasdde.toDateList()
	 **/
	public List toDateList(List list, AppSession session) throws CharismaException {
		if (list.size() == 0)
			throw new CharismaException(7, "函数toDateList必须提供参数objList!");
		Object obj = list.get(0);
		// Unlike listAt, a null first argument fails this type check instead of returning null.
		if (!(obj instanceof List)) {
			throw new CharismaException(7, "函数toDateList的参数必须是List类型！");
		}
		List objList = (List)obj;
		List resList = new ArrayList(objList.size());
		for (int i = 0, n = objList.size(); i < n; i++) {
			resList.add(DateHelper.toDate(objList.get(i)));
		}
		return resList;
	}


	/**
	 * 将List成员转换为数字类型，如：
	 * dnasdde.toNumList()
	 **/
	public List toNumList(List list, AppSession session) throws CharismaException {
		if (list.size() == 0)
			throw new CharismaException(7, "函数toNumList必须提供参数objList!");
		Object objs = list.get(0);
		if (!(objs instanceof List)) {
			throw new CharismaException(7, "函数toNumList的参数必须是List类型！");
		}
		// 为true时，空值或非数字的成员转换为0，否则为null
		boolean useNull = true;
		if (list.size() > 1) {
			String useNullStr = String.valueOf(list.get(1));
			if (!ExpressHelper.isTrue(useNullStr)) useNull = false;
		}
		List objList = (List)objs;
		List resList = new ArrayList(objList.size());
		for (int i = 0, n = objList.size(); i < n; i++) {
			Double dbVal = null;
			Object obj = objList.get(i);
			// Text is trimmed first. By default, ("1.5", " ", "abc", null) gives (1.5, 0.0, 0.0,
			// 0.0); a second argument that ExpressHelper.isTrue rejects gives (1.5, null, null,
			// null).
			if (obj == null || String.valueOf(obj).trim().length() == 0) {
				if (useNull) {
					dbVal = new Double(0);
				}
			}
			else {
				try {
					dbVal = Double.valueOf(String.valueOf(obj).trim());
				}
				catch (Exception e) {
					if (useNull) dbVal = new Double(0);
				}
			}
			resList.add(dbVal);
		}
		return resList;
	}


}
