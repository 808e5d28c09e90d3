/*
 * Holds the ordinary non-file fields of a multipart form. addParam, which is package-private,
 * stores a name's first value as a String and switches to a List once the name repeats. The
 * getters read either shape and return null for unknown names.
 */
package charisma.web.upload;

import charisma.sys.common.ListHelper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 请求的参数信息，这些数据是表单提交的非UPLOAD信息
 */
public class RequestParams {

	private Map params = new HashMap();

	// 仅包内可见
	RequestParams() {

	}

	void addParam(String name, String value) {
		if (params.containsKey(name)) {
			Object tmpObj = params.get(name);
			if (tmpObj instanceof List) {
				((List) tmpObj).add(value);
			} else {
				List tmpList = new ArrayList(2);
				tmpList.add(tmpObj);
				tmpList.add(value);
				params.put(name, tmpList);
			}
		} else {
			// For example, adding a=1 then a=2 first stores "1", then replaces it with the list
			// ["1","2"]; a third value is appended to that list.
			params.put(name, value);
		}
	}

	/**
	 * 获取参数名列表
	 */
	public Enumeration getParamerNames() {
		// The enumeration runs over a copy, so later addParam calls do not change it.
		return new Hashtable(params).keys();
	}

	/**
	 * 获取单个参数值
	 */
	public String getParameter(String name) {
		if (!params.containsKey(name)) {
			return null;
		} else {
			Object tmpObj = params.get(name);
			if (tmpObj == null) {
				return null;
			} else {
				if (tmpObj instanceof List) {
					// With repeated values, the first one added is returned.
					return (String) ((List) tmpObj).get(0);
				} else {
					return (String) tmpObj;
				}
			}
		}

	}

	/**
	 * 获取多个参数值，对应“INPUT NAME='XXX'”形式
	 */
	public String[] getParameters(String name) {
		if (!params.containsKey(name)) {
			return null;
		} else {
			Object tmpObj = params.get(name);
			if (tmpObj == null) {
				return null;
			} else {
				if (tmpObj instanceof List) {
					return ListHelper.list2StrArr((List) tmpObj);
				} else {
					// A single stored value is wrapped in a one-element array, so callers always
					// get an array for a known name.
					return new String[] { (String) tmpObj };
				}
			}
		}
	}

}
