package charisma.report.tblbean.crossrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 交叉报表汇总值字段配置表（ST_CRSUMFIELD）的结构定义。
 */
public class ST_CRSUMFIELD extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	public String SUMID = null;
	public String CRFIELDID = null;

	// 属性 String SUMEXP; // 汇总数据表达式
	public String SUMEXP = null;
	// 属性 String DISPFORMAT; // 结果显示格式
	public String DISPFORMAT = null;
	// 属性 Integer ISMERGEBLK; // 是否合并显示单元格
	public Integer ISMERGEBLK = null;
	// 属性 String TDSTYLE; // 默认列样式
	public String TDSTYLE = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// One expression per cross field within each report-level summary row; names must match
		// the fields above, in order.
		return "SUBSYS,REPID,SUMID,CRFIELDID";
	}
}
