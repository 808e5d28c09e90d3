package charisma.report.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 报表配置表（ST_REPORT）的结构定义。
 */
public class ST_REPORT extends TableBean implements Serializable {

	// 主键 String keyProps()
	public String SUBSYS = null;
	/**
	 * SUBSYS and REPID together identify a report; the other report tables in this package repeat
	 * both as the leading part of their keys.
	 */
	public Integer REPID = null;

	// 属性 String REPDESC; // 报表描述
	public String REPDESC = null;
	// 属性 String CREATOR; // 创建人
	public String CREATOR = null;
	// 属性 Timestamp CREATETIME; // 创建时间
	public Timestamp CREATETIME = null;
	// 属性 Integer REPSTATUS; // 报表状态
	public Integer REPSTATUS = null;
	// 属性 Integer DATASRCTYPE; // 数据源类型
	public Integer DATASRCTYPE = null;
	// 属性 String DATASRC; // 报表对应的数据源
	public String DATASRC = null;
	// 属性 Integer ISACTRL; // 权限划分方式
	public Integer ISACTRL = null;
	// 属性 Integer PERMISSIONID; // 关联权限ID
	public Integer PERMISSIONID = null;
	// 属性 Integer DISPTYPE; // 明细显示方式
	public Integer DISPTYPE = null;
	// 属性 Integer PERROWS; // 每页记录数
	public Integer PERROWS = null;
	// 属性 Integer ISAGRNOCND; // 无查询条件时是否汇总
	public Integer ISAGRNOCND = null;
	// 属性 Integer APPLYTYPE; // 应用方式
	public Integer APPLYTYPE = null;
	// 属性 Integer ISSYSFMENU; // 是否显示系统功能菜单
	public Integer ISSYSFMENU = null;
	// 属性 Integer ISCOLHD; // 循环报表是否单独列标题说明
	public Integer ISCOLHD = null;
	// 属性 Integer ISMAXWIDTH; // 明细位置是否覆盖最大宽度
	public Integer ISMAXWIDTH = null;
	// 属性 Integer ISMAXLASTCOL; // 最后一列是否覆盖最大宽度
	public Integer ISMAXLASTCOL = null;
	// 属性 Integer ISEDIT; // 是否可编辑
	public Integer ISEDIT = null;
	// 属性 Integer LSTMODEL; // 列表样式方式
	public Integer LSTMODEL = null;
	// 属性 Integer ISREMCND; // 是否记住查询条件
	public Integer ISREMCND = null;
	// 属性 Integer ISREALTIME; // 是否实时模式
	public Integer ISREALTIME = null;
	// 属性 Integer ISAUTOCACHE; // 是否自动缓存查询条件
	public Integer ISAUTOCACHE = null;
	// 属性 String REPLISTENER; // 报表监听器
	public String REPLISTENER = null;
	// 属性 String CNDFMT; // 查询条件格式
	public String CNDFMT = null;
	// 属性 String LISTFMT; // 列表显示格式
	public String LISTFMT = null;
	// 属性 String DETAILFMT; // 明细显示格式
	public String DETAILFMT = null;
	// 属性 String DCOLWIDTHS; // 明细项值列显示宽度
	public String DCOLWIDTHS = null;
	// 属性 String LTBSTYLE; // 列表主表格样式
	public String LTBSTYLE = null;
	// 属性 String DTBSTYLE; // 明细主表格样式
	public String DTBSTYLE = null;
	// 属性 String LHDTRSTYLE; // 列表标题行样式
	public String LHDTRSTYLE = null;
	// 属性 String LTRSTYLE; // 列表记录行样式
	public String LTRSTYLE = null;
	// 属性 String DTRSTYLE; // 明细表格行样式
	public String DTRSTYLE = null;
	// 属性 String REMARK;
	public String REMARK = null;

	/**
	 * 定义主键对应的字段属性名
	 * @return 由逗号分割的属性名字符串
	 */
	public String keyProps() {
		// The comma-separated names must be spelled exactly as the public fields above, in key
		// order; renaming SUBSYS or REPID without updating this string breaks the key definition.
		// Every field starts as null, so a null value means it was never assigned.
		return "SUBSYS,REPID";
	}
}
