/*
 * Declares the two integer operation types for importing code dictionaries: overwrite, or update
 * and add.
 */
package charisma.console.util;

public interface ConsoleDicConsts {

	/**
	 * 代码导入类型－覆盖
	 */
	public final static int REP_IMPORT_OPTYPE_OVERWRITE = 1;

	/**
	 * 代码导入类型－更新增加
	 */
	public final static int REP_IMPORT_OPTYPE_NEW = 2;

}
