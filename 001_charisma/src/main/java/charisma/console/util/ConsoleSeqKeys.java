/*
 * Gathers the string keys that name the sequences new IDs are drawn from. They cover log
 * categories, modules, permissions and reports, dynamic and static dictionary subkinds,
 * single-table forms and form sets, multi-table tabs, and simple-flow groups.
 */
package charisma.console.util;

public interface ConsoleSeqKeys {

	/**
	 * 日志类别序列KEY
	 */
	public final static String SEQ_CAT_ID = "categoryID";
	/**
	 * 功能模块序列KEY
	 */
	public final static String SEQ_MOD_ID = "moduleID";
	/**
	 * 权限序列KEY
	 */
	public final static String SEQ_PERMISSION_ID = "permissionID";
	/**
	 * 报表序列KEY
	 */
	public final static String SEQ_REPORT_ID = "reportID";
	/**
	 * 动态代码子类型序列KEY
	 */
	public final static String SEQ_DYNADIC_SUBKIND = "dynaDicSubKind";
	/**
	 * 静态代码子类型序列KEY
	 */
	public final static String SEQ_REFDIC_SUBKIND = "refDicSubKind";
	/**
	 * 单表对话框ID序列KEY
	 */
	public final static String SEQ_FORM_ID = "formID";
	/**
	 * 单表对话框集合ID序列KEY
	 */
	public final static String SEQ_FRAMESET_ID = "frameSetID";
	/**
	 * 多表对话框标签页ID序列KEY
	 */
	public final static String SEQ_TAB_ID = "tabID";
	/**
	 * 简单复写业务逻辑组ID序列KEY
	 */
	public final static String SEQ_SIMPLEFLOW_ID = "simpleFlowID";
	
	
	
}
