/*
 * Static helpers for table names and ST_COLINFO column metadata. Table names come straight from a
 * string or by calling tableName on a TableBean class found by name; column lists are loaded
 * through ColInfoManager and then searched, keyed by name or filtered for primary keys by the
 * other helpers. prefixAppendElems rewrites only the appendElems parameter inside an expression
 * string.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ListHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.ColInfoManager;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TblInfoUtil {
	private TblInfoUtil() {
	}

	/**
	 * 得到表名：tbType为1或3时直接返回tbInfo，否则把tbInfo作为类名调用其tableName方法
	 */
	public static String resolveTableName(int tbType, String tbInfo)
			throws CharismaException {
		if ((tbType == 1) || (tbType == 3)) {
			return tbInfo;
		}
		// For other types tbInfo is treated as a class name and its tableName method is called
		// with no arguments through ReflectHelper.
		return (String) ReflectHelper.invokeMethod(tbInfo, "tableName",
				new String[0], new Object[0]);
	}

	public static String toPropNames(TableBean tbBean, String colStr)
			throws CharismaException {
		// Blank input gives null; otherwise each comma-separated column becomes its property name,
		// keeping the order.
		if ((colStr == null) || (colStr.trim().length() == 0))
			return null;
		List cols = StringHelper.splitStr(colStr, ",", true, true);
		List props = new ArrayList();
		for (int i = 0, size = cols.size(); i < size; i++) {
			props.add(tbBean.getPropName((String) cols.get(i)));
		}
		return ListHelper.list2Str(props, ",");
	}

	/**
	 * 根据tableBean类名得到对应的表名，失败时返回原类名
	 */
	public static String tableNameOfClass(String tblBeanName) {
		// Any failure, including a class that is not a TableBean, falls back to the given name.
		try {
			return ((TableBean) ReflectHelper.classNewInstance(tblBeanName))
					.tableName();
		} catch (Exception e) {
			return tblBeanName;
		}
	}

	/**
	 * 给带appendElems参数的表达式中同时以prefix和col_开头的元素加上前缀，参数以|分隔
	 */
	public static String prefixAppendElems(String exp, String prefix)
			throws CharismaException {
		String keyName = "appendElems";

		// Only the first appendElems is handled, e.g. "a=1&&appendElems = col_x|y&&b=2" with
		// prefix "col_" becomes "a=1&&appendElems=col_col_x|y&&b=2"; text between the key and "="
		// is dropped.
		int startPos = exp.indexOf(keyName);
		if (startPos == -1)
			return exp;

		StringBuffer buffer = new StringBuffer();
		buffer.append(exp.substring(0, startPos));

		// The parameter value runs to the next "&&", or to the end of the string.
		int endPos = exp.indexOf("&&", startPos);
		if (endPos == -1) {
			endPos = exp.length();
		}

		String subStr = exp.substring(startPos, endPos);
		int equalPos = subStr.indexOf("=");
		// A key without "=" leaves the expression unchanged.
		if (equalPos == -1)
			return exp;
		subStr = subStr.substring(equalPos + 1).trim();
		List list = StringHelper.splitStr(subStr, "|", true, false);

		buffer.append(keyName).append("=");
		for (int i = 0, size = list.size(); i < size; i++) {
			String element = (String) list.get(i);

			// Both checks ignore case, and only elements passing both get the prefix prepended.
			if (StringHelper.startsWithIgnoreCase(element, prefix)
					&& StringHelper.startsWithIgnoreCase(element, "col_")) {
				element = prefix + element;
			}

			if (i > 0)
				buffer.append("|");
			buffer.append(element);
		}

		buffer.append(exp.substring(endPos));
		return buffer.toString();
	}

	/**
	 * 根据子系统和表名得到该表的所有列信息，如果没有找到，则抛错
	 * 
	 * @return List<ST_COLINFO>
	 */
	public static List getColInfos(String subSys, String tblName,
			AppSession session) throws CharismaException {
		ColInfoManager colMngr = new ColInfoManager(session);
		List colInfos = colMngr.getColInfoList(subSys, tblName);
		// An empty column list is an error (code 10), so callers always receive at least one
		// entry.
		if (colInfos.size() == 0)
			throw new CharismaException(10, "在数据表ST_TBLINFO没有找到SUBSYS="
					+ subSys + ",TBLNAME=" + tblName + "的数据表列信息!");
		return colInfos;
	}

	/**
	 * 从ST_COLINFO列表 得到主键列名列表
	 */
	public static String[] getPkeyColNames(List colInfos) throws CharismaException {
		if (colInfos.size() == 0)
			return new String[0];

		List pkeys = new ArrayList();
		for (int i = 0, size = colInfos.size(); i < size; i++) {
			ST_COLINFO ci = (ST_COLINFO) colInfos.get(i);
			if (ci.ISPKEY.intValue() == 1)
				pkeys.add(ci.COLNAME);
		}
		// Having columns but no ISPKEY of 1 is an error that names the table of the first entry.
		if (pkeys.size() == 0) {
			ST_COLINFO ci = (ST_COLINFO) colInfos.get(0);
			throw new CharismaException(7, "在表列信息中，SUBSYS=" + ci.SUBSYS
					+ ",TBLNAME=" + ci.TBLNAME + "的数据表中没有设定主键列!");
		}
		return ListHelper.list2StrArr(pkeys);
	}

	public static ST_COLINFO findColInfo(List colInfos, String colName) {
		for (int i = 0, size = colInfos.size(); i < size; i++) {
			ST_COLINFO ci = (ST_COLINFO) colInfos.get(i);
			// Names match ignoring case, the first match wins, and null means not found.
			if (ci.COLNAME.equalsIgnoreCase(colName))
				return ci;
		}
		return null;
	}

	/**
	 * 把List模式的ST_COLINFO转换成以列COLNAME为键值大写的Map
	 */
	public static Map toColInfoMap(List colInfoList) {
		Map map = new HashMap(colInfoList.size());
		for (int i = 0, size = colInfoList.size(); i < size; i++) {
			ST_COLINFO ci = (ST_COLINFO) colInfoList.get(i);
			// Keys are upper-cased, so names differing only in case keep the later entry.
			map.put(ci.COLNAME.toUpperCase(), ci);
		}
		return map;
	}
}
