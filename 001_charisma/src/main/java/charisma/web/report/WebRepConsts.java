/*
 * Shared constants for the web report layer on top of RepConstants. They include -1 sentinels for
 * unset or "all" values, sub-report type codes and export type codes. They also define the string
 * separators used when packing selected condition IDs, condition remarks and tree URLs.
 */
package charisma.web.report;

import charisma.report.RepConstants;

public interface WebRepConsts extends RepConstants {
	//无法获取报表显示方式
	public static final int REP_DISPTYPE_UNSET = -1;
	//没有图表的用户自定义编号和图表编号
	public static final int REP_CHARTNO_UNSET = -1;
	//复选框属性标志
	public static final String REP_CBX_PROP_FALG = "|||";
	//单选按钮属性标志
	public static final String REP_RD_PROP_FLAG = "|||";
	//一页最多显示10000条记录
	public static final int REP_QUERY_PERROWS_MAX = 10000;
	//查询结果全部显示标志（没有记录分页）
	public static final int QUERY_PAGENO_ALL = -1;
	//每页显示记录数为全部时标志
	public static final int QUERY_PERROWS_ALL = -1;
	//报表不为下级报表
	public static final int SUBREP_TYPE_NOT = -1;
	//等于0为其他类型的下级报表
	public static final int SUBREP_TYPE_OTHER = 0;
	//等于1为嵌套式下级报表
	public static final int SUBREP_TYPE_NESTED = 1;
	//等于2为嵌入式下级报表
	public static final int SUBREP_TYPE_EMBED = 2;
	//等于3为树型下级报表
	public static final int SUBREP_TYPE_SUBTREE = 3;
	//报表选中的查询条件项分隔符
	public static final String REP_SELCNDIDS_SPLITOR = "|";
	//报表导出类型（0：模板；1++：导出）
	public static final int REP_EXPORT_TEMPLATE = 0;
	/**
	 * Real export kinds are numbered from 1 so they never collide with REP_EXPORT_TEMPLATE's 0.
	 */
	public static final int REP_EXPORT_EXCEL = 1;
	public static final int REP_EXPORT_EXCELDATA = 2;
	public static final int REP_EXPORT_HTML = 3;
	//用于cndremarks中分隔符
	public static final String REP_CNDREM_VALUES_SPLITOR = "&&";
	//报表操作中联接处理函数
	public static final String REP_HANDLELINK_FUNC = "Report.handleLink";
	/**
	 * Unset tree number, following the same -1 convention as REP_CHARTNO_UNSET and
	 * REP_DISPTYPE_UNSET.
	 */
	public static final int REP_TREENO_UNSET = -1;
	//树形报表Url分隔符
	public static final String REP_SUBTREE_URL_SEPERATOR = ";|;";
	//税率录入CSS标记的前缀
	public static final String SR_EDITTAG_PREFIX = "sr_";
	//税率录入的保存路径标记
	public static final String SR_DATAUNIT_KEY = "srdataunit";
}
