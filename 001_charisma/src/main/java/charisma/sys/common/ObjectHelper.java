/*
 * Turns an object into its String.valueOf text, giving an empty string rather than "null" when the
 * object is null.
 */
package charisma.sys.common;

/**
 * 对象处理的辅助方法集合
 */
public final class ObjectHelper {

	/** 防止实例化 */
	private ObjectHelper() {
	}

	/**
	 * 将对象转换为字符串，对象为null时返回空字符串
	 * 
	 * @param obj 对象
	 * @return String
	 */
	public static String obj2String(Object obj) {
		if (obj == null)
			return "";
		return String.valueOf(obj);
	}
}
