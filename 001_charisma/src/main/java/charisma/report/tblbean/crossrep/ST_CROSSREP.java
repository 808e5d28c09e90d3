package charisma.report.tblbean.crossrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 交叉报表配置表（ST_CROSSREP）的结构定义。
 */
public class ST_CROSSREP extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	/**
	 * Same key as ST_REPORT, so a report has at most one cross-report configuration.
	 */
	public Integer REPID = null;

	// 属性 Integer ISSORTED; // 是否进行正序排列
	public Integer ISSORTED = null;
	// 属性 Integer ISSHOWCOLHD; // 是否显示列头标题
	public Integer ISSHOWCOLHD = null;
	// 属性 String ROWHDEXP; // 行标题表达式
	public String ROWHDEXP = null;
	// 属性 String SORTCRFIELDS; // 列排序字段
	public String SORTCRFIELDS = null;
	// 属性 String TBLSTYLE; // 表格样式
	public String TBLSTYLE = null;
	// 属性 String COLHDTRSTYLE; // 列头行样式
	public String COLHDTRSTYLE = null;
	// 属性 String HDTRSTYLE; // 标题行样式
	public String HDTRSTYLE = null;
	// 属性 String DATATRSTYLE; // 数据行样式
	public String DATATRSTYLE = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// Names must be spelled as the fields above; the column sort fields are kept in
		// SORTCRFIELDS, not in the key.
		return "SUBSYS,REPID";
	}
}
