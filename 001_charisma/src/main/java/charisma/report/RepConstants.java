package charisma.report;

/** 报表共通定义. */
public interface RepConstants {
	/** 批量删除. */
	public final static String REP_FIELD_BATCHDEL =  "'batchdel'";
	
	/** 编辑. */
	public final static String REP_FIELD_EDIT =  "'edit'";
	
	/** 删除. */
	public final static String REP_FIELD_DEL =  "'del'";
		
	/** 插入. */
	public final static String REP_FIELD_INS =  "'insert'";
	
	/** 查询条件前缀 */
	public final static String REP_CND_PRETAG = "cnd_";
	
	/** rep表格每页最大显示行数. */
	public final static int REP_DISP_PERROWS_MAX = 2000;
	
	/** rep表格每页显示全部数据. */
	public final static int REP_DISP_PERROWS_ALL = -1;	
	
	/** 制单人session key  **/
	public final static String SR_CREATOR_KEY = "creator";
	
	/** 审核人session key  **/
	public final static String SR_CHECKER_KEY = "checker";
}
