package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 报表汇总数据配置表（ST_REPSUM）的结构定义。
 */
public class ST_REPSUM extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	/**
	 * SUMID separates several summary rows per report; DISPNO, not the key, carries the display
	 * order.
	 */
	public String SUMID = null;

	// 属性 Integer DISPNO; // 显示序号
	public Integer DISPNO = null;
	// 属性 Integer DISPPOS; // 显示位置
	public Integer DISPPOS = null;
	// 属性 Integer ISONEIGN; // 单一记录忽略计算
	public Integer ISONEIGN = null;
	// 属性 Integer ISMERGEBLK; // 是否合并单元格显示
	public Integer ISMERGEBLK = null;
	// 属性 Integer SUMTYPE; // 汇总类型
	public Integer SUMTYPE = null;
	// 属性 String TRSTYLE; // 行样式
	public String TRSTYLE = null;
	// 属性 String SUMDESC; // 描述
	public String SUMDESC = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// Names must match the fields above; ST_REPSUMFIELD extends this same key with FIELDID.
		return "SUBSYS,REPID,SUMID";
	}
}
