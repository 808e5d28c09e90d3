package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/**
 * 报表功能链接配置表（ST_REPUNITFUNC）的结构定义。
 */
public class ST_REPUNITFUNC extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	public Integer REPID = null;
	/**
	 * FUNCID separates the function links of one report; their display order comes from DISPNO,
	 * not from the key.
	 */
	public String FUNCID = null;

	// 属性 String DISPNAME; // 显示名称
	public String DISPNAME = null;
	// 属性 Integer DISPNO; // 显示序号
	public Integer DISPNO = null;
	// 属性 String FUNCURL; // 链接路径
	public String FUNCURL = null;
	// 属性 String URLFIELDS; // URL取值字段
	public String URLFIELDS = null;
	// 属性 String TARGET; // URL跳转位置目标
	public String TARGET = null;
	// 属性 Integer LINKPID; // 关联功能ID
	public Integer LINKPID = null;
	// 属性 String DISPCND; // 显示条件
	public String DISPCND = null;
	// 属性 String QUERYINFO; // 查询条件信息
	public String QUERYINFO = null;
	// 属性 String FUNCINFO; // 功能信息
	public String FUNCINFO = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// Key names must match the public fields above exactly, in the listed order.
		return "SUBSYS,REPID,FUNCID";
	}
}
