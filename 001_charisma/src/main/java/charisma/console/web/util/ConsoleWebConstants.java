/*
 * Constant keys that tell apart the purposes a console table-selection window can serve; because
 * this is an interface, implementing classes can use them unqualified.
 */
package charisma.console.web.util;

public interface ConsoleWebConstants {
	public static final String SEL_TBLS_TYPE_REPGUIDE = "repGuide";//仓库查看窗口
	
	public static final String SEL_TBLS_TYPE_COLINFO = "colInfoGuide";//仓库查看窗口，维护列信息数据表
	
	public static final String SEL_TBLS_TYPE_UPDRES = "updResGuide";//系统资源更新窗口，维护数据表
	
	public static final String SEL_TBLS_TYPE_INSRES = "insResGuide";//系统资源导入窗口，生成数据表
	
	public static final String SEL_TBLS_TYPE_TBLBEAN = "tblBean";//生成bean类的数据表
}
