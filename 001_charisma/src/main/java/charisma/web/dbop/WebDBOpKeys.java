package charisma.web.dbop;

/**
 * 该接口定义了WEB页面操作中的一些键值常量。
 * 
 */
public interface WebDBOpKeys {
	// 是否第一次执行
	public static final String IS_FIRST_KEY = "isFirst";

	// 子系统编号
	public static final String SUBSYS_KEY = "subSys";

	// 报表编号
	public static final String REPID_KEY = "repID";

	// 插入编号
	public static final String INSERTID_KEY = "insertID";

	// 更新编号
	public static final String UPDATEID_KEY = "updateID";

	// 删除编号
	public static final String DELETEID_KEY = "deleteID";

	// 联合编辑编号
	public static final String MDBOPID_KEY = "mDBOpID";

	// 插入是否跳回来
	public static final String INSERT_ISRETURN_KEY = "isReturn";

	// 更新是否跳回来
	public static final String UPDATE_ISRETURN_KEY = "isReturn";

	// 联合编辑是否跳回来
	public static final String MDBOP_ISRETURN_KEY = "isReturn";

	// 插入填充的列名
	public static final String INSERT_COPYCOLS_KEY = "copyCols";

	// 插入清空的列名
	public static final String INSERT_CLEARCOLS_KEY = "clearCols";

	// 批量插入中初始要插入的行
	public static final String BATCHINS_INITROWS_KEY = "initRows";

}
