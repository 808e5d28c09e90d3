package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 报表js事件信息表（ST_REPJSEVENT）的结构定义。
 */
public class ST_REPJSEVENT extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	public Integer EVENTTYPE = null;

	// 属性 Integer ISINIT; // 是否初始化事件
	public Integer ISINIT = null;
	// 属性 String JSFUNC; // 脚本执行函数
	public String JSFUNC = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// Names must match the key fields above; EVENTTYPE in the key allows one row per event
		// type per report.
		return "SUBSYS,REPID,EVENTTYPE";
	}
}
