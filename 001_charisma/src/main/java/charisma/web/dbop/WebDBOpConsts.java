package charisma.web.dbop;

/**
 * 该接口定义了WEB页面操作中的一些常量定义。
 * 
 */
public interface WebDBOpConsts {
	// MDBop编辑中子资源间的分隔符
	public static final String MDBOP_SUBRES_SEPERATOR = "_";

	// 插入填充的列名分隔符
	public static final String INSERT_COPYCOLS_SEPERATOR = "|";

	// 插入清空的列名分隔符
	public static final String INSERT_CLEARCOLS_SEPERATOR = "|";

	// 缓存编辑的TAGNAME
	public static final String CACHE_EDITTBL_TAGNAME = "cacheEditTbls";

	// 插入中处理窗口链接的JS方法名
	public static final String INS_HANDLELINK_JSFUNC = "Insert.handleLink";

	// 更新中处理窗口链接的JS方法名
	public static final String UPD_HANDLELINK_JSFUNC = "Update.handleLink";

	// 联合编辑中处理窗口链接的JS方法名
	public static final String MDBOP_HANDLELINK_JSFUNC = "MDBOp.handleLink";
}
