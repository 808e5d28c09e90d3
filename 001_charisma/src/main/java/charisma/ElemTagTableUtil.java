/*
 * Lays out element tags as a table: it rewrites a table definition so each cell names an existing
 * tag, then passes the rewritten layout to EditFormHtml.renderLayout for output. The class has
 * only static members and cannot be instantiated.
 */
package charisma;

import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.util.List;
import java.util.Map;

/**
 * 按数据表格定义把元素标签排成表格输出。
 */
public class ElemTagTableUtil {

	private ElemTagTableUtil() {
	}

	/**
	 * 按数据表格定义输出元素标签。定义中行以";"分隔，行内各列以","分隔，每列为"名称 [colspan]"；
	 * 名称没有对应的标签时，加上标签名前缀后再查找。
	 * @param tags 元素标签(ElemTag)列表
	 * @param tabDef 数据表格定义
	 * @param tagPrefix 标签名前缀
	 * @param renderHidden 是否输出隐藏标签
	 * @param appendRest 是否把定义中没有的标签追加在后面
	 * @return 表格输出文本
	 * @throws CharismaException
	 */
	public static String outputByTab(List tags, String tabDef, String tagPrefix,
			boolean renderHidden, boolean appendRest) throws CharismaException {
		// Cell names are looked up lower-cased, so matching does not depend on the case written in
		// the definition.
		Map tagMap = EditFormHtml.tagMap(tags);
		String prefix = tagPrefix == null ? "" : tagPrefix;
		StringBuffer fmt = new StringBuffer();
		List rows = StringHelper.splitStr(tabDef, ";", true, true);
		for (int i = 0, size = rows.size(); i < size; i++) {
			if (i > 0)
				fmt.append(";");
			List cells = StringHelper.splitStr((String) rows.get(i), ",", true, true);
			for (int j = 0, cellSize = cells.size(); j < cellSize; j++) {
				if (j > 0)
					fmt.append(",");
				String cell = (String) cells.get(j);
				String name = cell;
				String rest = "";
				// A cell splits at its first space, e.g. "amount 2" gives name "amount" and rest "
				// 2", and the rest is copied back unchanged, space included.
				int pos = cell.indexOf(" ");
				if (pos != -1) {
					name = cell.substring(0, pos);
					rest = cell.substring(pos);
				}
				// An unmatched name gets the prefix without a second check, e.g. with prefix "f_"
				// the cell "amount 2" becomes "f_amount 2".
				if (!tagMap.containsKey(name.toLowerCase()))
					name = prefix + name;
				fmt.append(name).append(rest);
			}
		}
		return EditFormHtml.renderLayout(tags, fmt.toString(), renderHidden,
				appendRest);
	}
}
