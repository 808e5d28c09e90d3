package charisma.report.tblbean.crossrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 交叉报表分组汇总级配置表（ST_CRGRPSUM）的结构定义。
 */
public class ST_CRGRPSUM extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	public Integer GRPLEVEL = null;
	/**
	 * SUMID under GRPLEVEL allows several summary rows for each group level; ST_CRGRPSUMFIELD
	 * extends this key with CRFIELDID.
	 */
	public String SUMID = null;

	// 属性 Integer DISPNO; // 显示序号
	public Integer DISPNO = null;
	// 属性 Integer DISPPOS; // 显示位置
	public Integer DISPPOS = null;
	// 属性 Integer ISONEIGN; // 单一记录忽略计算
	public Integer ISONEIGN = null;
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
		return "SUBSYS,REPID,GRPLEVEL,SUMID";
	}
}
