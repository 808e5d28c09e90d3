package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 报表汇总数据明细表（ST_REPSUMFIELD）的结构定义。
 */
public class ST_REPSUMFIELD extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	public String SUMID = null;
	/**
	 * FIELDID extends the ST_REPSUM key, giving one expression per field within each summary row.
	 */
	public String FIELDID = null;

	// 属性 String SUMEXP; // 汇总数据表达式
	public String SUMEXP = null;
	// 属性 String DISPFORMAT; // 结果显示格式
	public String DISPFORMAT = null;
	// 属性 Integer ISMERGEBLK; // 是否合并显示单元格
	public Integer ISMERGEBLK = null;
	// 属性 String TDSTYLE; // 默认列样式
	public String TDSTYLE = null;
	// 属性 String REMARK; // 注释
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// Key names must be spelled as the fields above and listed in key order.
		return "SUBSYS,REPID,SUMID,FIELDID";
	}
}
