package charisma.report.tblbean.crossrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 交叉报表分组汇总级字段配置表（ST_CRGRPSUMFIELD）的结构定义。
 */
public class ST_CRGRPSUMFIELD extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	public Integer GRPLEVEL = null;
	public String SUMID = null;
	public String CRFIELDID = null;

	// 属性 String SUMEXP; // 表达式
	public String SUMEXP = null;
	// 属性 String DISPFORMAT; // 结果显示格式
	public String DISPFORMAT = null;
	// 属性 Integer ISMERGEBLK; // 是否合并相同单元格显示
	public Integer ISMERGEBLK = null;
	// 属性 String TDSTYLE; // 单元格样式
	public String TDSTYLE = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// Five-part key: one expression per cross field, per summary row, per group level. Names
		// must match the fields above, in this order.
		return "SUBSYS,REPID,GRPLEVEL,SUMID,CRFIELDID";
	}
}
