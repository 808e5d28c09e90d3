package charisma.report.tblbean.crossrep;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 交叉报表分组级明细配置表（ST_CRGRPDT）的结构定义。
 */
public class ST_CRGRPDT extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	public Integer GRPLEVEL = null;

	// 属性 Integer DTTYPE; // 明细类型
	public Integer DTTYPE = null;
	// 属性 String DTCONT; // 明细内容
	public String DTCONT = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// The key holds no detail number, so each group level can carry only one detail row.
		return "SUBSYS,REPID,GRPLEVEL";
	}
}
