package charisma.web.dbop.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.exp.InitExpParams;
import charisma.web.dbop.output.DBOpOutput;
import charisma.web.webui.util.ElemTag;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据库操作时初始化函数
 */
public class DBOpInitFunc {
	/**
	 * 根据列名生成列的标签索引名称
	 * @param colName	列名称
	 * @return			列标签索引名称
	 */
	private static String toColumnKey(String colName) {
		// Only the first dot splits the name: "t.name" gives "t_col_name", "name" gives
		// "col_name", and "a.b.c" gives "a_col_b.c".
		int seperIndex = colName.indexOf(".");
		if(seperIndex != -1) {
			return new StringBuffer(String.valueOf(colName.substring(0, seperIndex))).append("_")
					   .append("col_").append(colName.substring(seperIndex + 1)).toString();
		}
		else
			return new StringBuffer("col_").append(colName).toString();
	}
	
	/**
	 * 查找元素标签，标签名称不区分大小写
	 * @param elemTagMap		元素标签映射表
	 * @param elemTagKey		元素标签索引
	 * @return					元素标签,若查找不到则为null
	 */
	private static ElemTag findElemTag(Map elemTagMap, String elemTagKey) {
		// Tries an exact match on the lower-cased key first, so this hits only for map keys that
		// are stored in lower case.
		ElemTag elemTag = (ElemTag) elemTagMap.get(elemTagKey.toLowerCase());
		if(elemTag != null)
			return elemTag;
			
		// Falls back to the first key whose lower-cased form ends with the column key, so
		// "col_name" also matches "t_col_name". If several keys match, the map's iteration order
		// decides which one wins.
		Set keys = elemTagMap.keySet();
		String columnName = elemTagKey.toLowerCase();
		Iterator it = keys.iterator();
		String key = null;
		while(it.hasNext()) {
			key = (String) it.next();
			if(key.toLowerCase().endsWith(columnName)) {
				elemTag = (ElemTag) elemTagMap.get(key);
				break;
			}
		}
		return elemTag;
	}
	
	/**
	 * 根据列名取列标签
	 * @param request		http请求对象
	 * @param args			函数参数列表，参数1代表要取列标签的列名称
	 * @param params		初始化表达式参数对象
	 * @param session		客户会话对象
	 * @return String		列标签
	 * @throws CharismaException
	 */
	public String dbOpColLb(HttpServletRequest request, List args, InitExpParams params, AppSession session)
		throws CharismaException {
		if(args.size() == 0)
			throw new CharismaException(1, "必须提供代表列名的参数！");
		String columnName = String.valueOf(args.get(0));
		String colKey = toColumnKey(columnName);
		ElemTag elem = findElemTag(params.getElemTagMap(), colKey);
		if(elem == null) {
			// A missing column is an error only when element tags exist at all. With a null or
			// empty tag list, the lookup yields "" instead.
			if(params.getElemTagList() != null && params.getElemTagList().size() != 0)
				throw new CharismaException(1, 
											new StringBuffer("列").append(columnName).append("不存在，或没有设定为编辑(包括只显示)列!").toString());
			else
				return "";
		}
		return elem.getDispName();
	}
	
	/**
	 * 根据列名输出列元素标签
	 * @param request		http请求对象
	 * @param args			函数参数列表，参数1代表列名称，参数2为初始值，参数3控制是否只显示
	 * @param params		初始化表达式参数对象
	 * @param session		客户会话对象
	 * @return String		列元素标签输出文本
	 * @throws CharismaException
	 */
	public static String dbOpColTag(HttpServletRequest request, List args, InitExpParams params, AppSession session)
		throws CharismaException {
		if(args.size() == 0)
			throw new CharismaException(1, "必须提供代表列名的参数！");
		String columnName = String.valueOf(args.get(0));
		String colKey = toColumnKey(columnName);
		ElemTag elem = findElemTag(params.getElemTagMap(), colKey);
		// Same rule as dbOpColLb, but an empty tag list yields "&nbsp;" so the HTML cell is not
		// empty.
		if(elem == null) {
			if(params.getElemTagList() != null && params.getElemTagList().size() != 0)
				throw new CharismaException(1, 
											new StringBuffer("列").append(columnName).append("不存在,或没有设定为编辑(包括只显示)列!").toString());
			else
				return "&nbsp;";
		}
		// These setters act on the tag object held in the element map, not on a copy. Display-only
		// is only ever switched on here, never off.
		if(args.size() > 1) {
			elem.setInitValue(args.get(1));
			if(args.size() > 2 && ExpressHelper.isTrue(String.valueOf(args.get(2))))
				elem.setDispOnly(true);
		}
		return elem.output();
	}

	/**
	 * 根据列名取列值
	 * @param request		http请求对象
	 * @param args			函数参数列表，参数1代表要取列值的列名称，参数2控制是否取字典列的显示值
	 * @param params		初始化表达式参数对象
	 * @param session		客户会话对象
	 * @return Object		列值
	 * @throws CharismaException
	 */
	public Object dbOpColValue(HttpServletRequest request, List args, InitExpParams params, AppSession session)
		throws CharismaException {
		if(args.size() == 0)
			throw new CharismaException(1, "必须提供代表列名的参数！");		
		String columnName = String.valueOf(args.get(0));
		String colKey = toColumnKey(columnName);
		ElemTag elem = findElemTag(params.getElemTagMap(), colKey);
		// A column with no element tag falls back to the update column values by the raw column
		// name, not the derived key.
		if(elem == null)
			return params.getUpdColValue(columnName);
		Object initValue = elem.getInitValue();
		if(args.size() > 1 && ExpressHelper.isTrue(String.valueOf(args.get(1)))) {
			//字典列取显示值
			int dicKind = elem.getDicKind();
			// The display value replaces the raw value only when getValDicCol() is 1 and the
			// dictionary kind is neither 0 nor 3. Otherwise the init value is returned.
			if(elem.getValDicCol() == 1 && dicKind != 0 && dicKind != 3)
				initValue = elem.getDispValue(false);
		}
		return initValue;
	}

	/**
	 * 根据列名取列标签名称
	 * @param request		http请求对象
	 * @param args			函数参数列表，参数1代表要取列标签的列名称
	 * @param params		初始化表达式参数对象
	 * @param session		客户会话对象
	 * @return String		列标签名称
	 * @throws CharismaException
	 */
	public String dbOpTagName(HttpServletRequest request, List args, InitExpParams params, AppSession session)
		throws CharismaException {
		if(args.size() == 0)
			throw new CharismaException(1, "必须提供代表列名的参数！");
		String columnName = String.valueOf(args.get(0));
		String colKey = toColumnKey(columnName);
		ElemTag elem = findElemTag(params.getElemTagMap(), colKey);
		if(elem == null) {
			if(params.getElemTagList() != null && params.getElemTagList().size() != 0)
				throw new CharismaException(1, 
											new StringBuffer("列").append(columnName).append("不存在,或没有设定为编辑(包括只显示)列!").toString());

			else
				return "";
		}
		return elem.getTagName();
	}

	/**
	 * 取组合维护的子资源输出
	 * @param request		http请求对象
	 * @param args			函数参数列表，参数1代表子资源的标识
	 * @param params		初始化表达式参数对象
	 * @param session		客户会话对象
	 * @return String		子资源输出文本
	 * @throws CharismaException
	 */
	public static String mDBOpSubTags(HttpServletRequest request, List args, InitExpParams params, AppSession session)
		throws CharismaException {
		if(args.size() == 0)
			throw new CharismaException(1, "必须提供代表列名的参数！");
		// Only allowed when getDbOpType() is 4; other types fail with code 7.
		if(params.getDbOpType() != 4)
			throw new CharismaException(7, "只有在组合维护中才能用mDBOpSubTags函数!");
		// Cast rather than String.valueOf, so the argument must already be a String.
		String subId = (String) args.get(0);
		DBOpOutput subOutput = (DBOpOutput) params.getSubOutputMap().get(subId);
		if(subOutput == null)
			throw new CharismaException(7,
										new StringBuffer("没有标识为").append(subId).append("的组合维护子资源!").toString());
		// The hidden flag is cleared on the shared sub-output before rendering and stays cleared
		// afterwards.
		subOutput.setOutputHide(false);
		return subOutput.output();
	}
}
