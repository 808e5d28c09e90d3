/*
 * Thin layer over DBOpUtil: every method builds a new DBOpUtil for the given subsystem through
 * newDBOpUtil and returns its result unchanged. NormalDBOp itself keeps no state between calls.
 */
package charisma.core.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;

import java.util.List;

/**
 * 按子系统执行一般的数据库操作
 * 每个方法以当前事务环境对给定子系统创建DBOpUtil执行。
 */
public class NormalDBOp extends BusiBase {

	public NormalDBOp(AppSession appSession) {
		super(appSession);
	}

	/**
	 * <p>对给定的表执行SELECT操作，不排序.</p>
	 * @return List[] 每一数据列构成一List
	 */
	public List[] select(String subSys, String tableName, String[] dataColumns, String[] cndColumns, List cndValues) throws CharismaException {
		return newDBOpUtil(subSys).select(tableName, dataColumns, cndColumns, cndValues);
	}

	/**
	 * <p>对给定的表执行SELECT操作，按orderColumns升序排列(null为不排序).</p>
	 * @return List[] 每一数据列构成一List
	 */
	public List[] select(String subSys, String tableName, String[] dataColumns, String[] cndColumns, List cndValues, String[] orderColumns) throws CharismaException {
		// Differs from the five-argument select only in passing orderColumns through.
		return newDBOpUtil(subSys).select(tableName, dataColumns, cndColumns, cndValues, orderColumns);
	}

	/**
	 * <p>按条件属性查询表对象，按排序属性升序排列.</p>
	 * @return List 表对象列表
	 */
	public List select(String subSys, TableBean cndObj, String cndProps, String orderProps) throws CharismaException {
		// cndProps and orderProps are passed through as strings naming properties of cndObj;
		// nothing parses them here.
		return newDBOpUtil(subSys).select(cndObj, cndProps, orderProps);
	}
	/**
	 * <p>执行查询SQL.</p>
	 * @return List[] 每一数据列构成一List
	 */
	public List[] executeQuery(String subSys, String sql, List sqlValues) throws CharismaException {
		// sqlValues is handed through unchanged; SysUtilManager passes an empty list for SQL
		// without parameters.
		return newDBOpUtil(subSys).executeQuery(sql, sqlValues);
	}

	/**
	 * <p>执行更新SQL.</p>
	 * @return int 影响行数
	 */
	public int executeUpdate(String subSys, String sql, List sqlValues) throws CharismaException {
		// No row-count check is made here, unlike executeUpdateOne.
		return newDBOpUtil(subSys).executeUpdate(sql, sqlValues);
	}

	/**
	 * <p>执行更新SQL，影响行数&gt;1时回滚并报错.</p>
	 * @return int 影响行数
	 */
	public int executeUpdateOne(String subSys, String sql, List sqlValues) throws CharismaException {
		return newDBOpUtil(subSys).executeUpdateOne(sql, sqlValues);
	}
}
