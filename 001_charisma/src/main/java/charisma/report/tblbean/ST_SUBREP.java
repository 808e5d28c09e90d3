package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 子报表配置表（ST_SUBREP）的结构定义。
 */
public class ST_SUBREP extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	/**
	 * SRRESID names the sub-report within its parent report; SRSUBSYS and SRREPID, outside the
	 * key, point at the report it corresponds to. ST_REPTREEEXTNODE refers to a sub-report by the
	 * same SRRESID name.
	 */
	public String SRRESID = null;

	// 属性 String SRRESDESC; // 描述
	public String SRRESDESC = null;
	// 属性 String SRSUBSYS; // 对应子系统
	public String SRSUBSYS = null;
	// 属性 Integer SRREPID; // 对应主报表ID
	public Integer SRREPID = null;
	// 属性 Integer CNDSOURCE; // 查询条件来源
	public Integer CNDSOURCE = null;
	// 属性 String SELCNDS; // 选择条件
	public String SELCNDS = null;
	// 属性 String MAPCNDS; // 映射条件
	public String MAPCNDS = null;
	// 属性 String RSTFILTERCND; // 结果过滤条件
	public String RSTFILTERCND = null;
	// 属性 Integer DISPTYPE; // 明细显示方式
	public Integer DISPTYPE = null;
	// 属性 String NRPARAMS; // 非实时模式附加参数
	public String NRPARAMS = null;
	// 属性 String ERPARAMS; // 其它附加参数
	public String ERPARAMS = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// Names must match the fields above.
		return "SUBSYS,REPID,SRRESID";
	}
}
