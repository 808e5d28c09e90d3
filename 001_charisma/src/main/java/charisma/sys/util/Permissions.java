/*
 * Integer permission codes, each named by a constant and kept on an interface so code can refer to
 * a permission by name instead of its number.
 */
package charisma.sys.util;

public interface Permissions {

	public static final int REP_SHEDULE_ADMIN = 79;	//报表计划管理权
	
	public static final int REP_ADMIN = 1;	//报表管理权
	
	public static final int REP_SUPER_ADMIN = 10;	//超级报表管理权
	
	public static final int REP_PREVIEW_DATA = 18;	//报表数据预览权
	
	public static final int INS_ADMIN = 16;		//录入管理权
	
	public static final int UPD_ADMIN = 15;		//更新管理权
	
	public static final int MDBOP_ADMIN = 380;	//模型信息管理权
		
	public static final int FORM_ADMIN = 447;	//报表编辑权
	
	public static final int TAB_ADMIN = 520;	//表单权限
}
