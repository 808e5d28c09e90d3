package charisma.sys.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 映射对象处理的辅助静态方法的集合
 * 
 * 
 */
public final class MapHelper {

	/** 防止实例化 */
	private MapHelper() {
	}

	/**
	 * 在映射对象中根据值获取目标键，若不存在则返回{@code null}
	 * 
	 * @param m
	 *            给定的映射对象
	 * @param val
	 *            需要获取对应键的值，若要对字符串忽略大小写匹配请使用
	 *            {@link #getKey(Map, String, boolean)}
	 * @return 映射对象中给定值对应的键对象
	 */
	public static Object getKey(final Map m, final Object val) {
		// The containsValue check returns early on a miss. The loop then returns the first key in
		// keySet iteration order whose value matches, and a null val matches a null value.
		if (m == null || !m.containsValue(val)) {
			return null;
		}

		Object[] keyArr = m.keySet().toArray();
		for (int i = 0; i < keyArr.length; i++) {
			Object obj = m.get(keyArr[i]);
			if (obj == null && val == null) {
				return keyArr[i];
			} else if (obj != null && obj.equals(val)) {
				return keyArr[i];
			}
		}
		return null;
	}

	/**
	 * 在映射对象中根据字符串值获取目标键，若不存在则返回{@code null}
	 * 
	 * @param m
	 *            给定的映射对象
	 * @param val
	 *            需要获取对应键的值
	 * @param isEqual
	 *            {@code true}时以值相等进行匹配；{@code false}时以值的字符串形式忽略大小写匹配
	 * @return 映射对象中给定值对应的键对象
	 */
	public static Object getKey(final Map m, final String val, final boolean isEqual) {
		if (m == null) {
			return null;
		}

		Object[] keyArr = m.keySet().toArray();
		for (int i = 0; i < keyArr.length; i++) {
			Object o = m.get(keyArr[i]);

			if (o == null && val == null) {
				return keyArr[i];
			} else if (o == null || val == null) {
				continue;
			}

			// When isEqual is true, val.equals is used, so only String values can match. Otherwise
			// each value's string form is compared ignoring case.
			if (isEqual && val.equals(o)) {
				return keyArr[i];
			} else if (!isEqual && val.equalsIgnoreCase(String.valueOf(o))) {
				return keyArr[i];
			}
		}
		return null;
	}

	/**
	 * 在映射对象中根据给定对象获取目标键对象数组，若不存在则返回空数组
	 * 
	 * @param m
	 *            给定的映射对象
	 * @param val
	 *            需要获取对应键的值
	 * @return 映射对象中给定值对应的键的对象数组
	 */
	public static Object[] getKeyArr(final Map m, final Object val) {
		if (m == null || m.containsValue(val) == false) {
			return new Object[0];
		}

		ArrayList al = new ArrayList();
		Object[] keyArr = m.keySet().toArray();
		for (int i = 0; i < keyArr.length; i++) {
			Object obj = m.get(keyArr[i]);
			// Null values are collected only when val is null. Every key whose value equals val is
			// returned, in keySet iteration order.
			if (obj == null && val == null) {
				al.add(keyArr[i]);
				continue;
			} else if (obj == null) {
				continue;
			}
			if (obj.equals(val)) {
				al.add(keyArr[i]);
				continue;
			}
		}
		return al.toArray();
	}

	/**
	 * 在映射对象中获取对应键的值，忽略键的字母大小写
	 * 
	 * @param m
	 *            映射对象
	 * @param key
	 *            键对象
	 * @return 对应键的值
	 */
	public static Object getValueIgnoreCase(final Map m, final String key) {
		if (m == null) {
			return null;
		}

		Iterator it = m.keySet().iterator();
		while (it.hasNext()) {
			String k = it.next().toString();
			// Keys are compared by their string form, and the first match in iteration order wins.
			if (k.equalsIgnoreCase(key)) {
				return m.get(k);
			}
		}

		return null;
	}

	/**
	 * 转换映射为数组对象
	 * 
	 * @param m
	 *            给定的映射对象
	 * @return 映射对象中所有键的数组（非同步）
	 */
	public static Object[] keyArray(final Map m) {
		// m must not be null.
		return m.keySet().toArray();
	}
}
