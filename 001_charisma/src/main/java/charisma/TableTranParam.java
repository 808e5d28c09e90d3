/*
 * Adds to TranParam's values a statement with its sqlType, a table name and TableBean, a row list,
 * a key name, and a statement array with parameter lists. It only stores and returns these values
 * and does no checks.
 */
package charisma;

import charisma.sys.db.TableBean;

import java.io.Serializable;
import java.util.List;

public class TableTranParam extends TranParam implements Serializable {

	/**
	 * This defaults to 1 until setSqlType is called, and every other field starts as null.
	 */
	private int sqlType = 1;

	private String sql = null;

	private String tableName = null;

	/**
	 * None of the fields is transient, so serializing an instance throws NotSerializableException
	 * if a set value, such as this bean, is not Serializable.
	 */
	private TableBean tableBean = null;

	private List rowList = null;

	private String keyName = null;

	/**
	 * Setters keep the caller's array reference and getters return it, so later changes by either
	 * side are shared.
	 */
	private String sqlArray[] = null;

	private List paramList = null;

	private List paramLists[] = null;

	public void setTableBean(TableBean tableBean) {
		this.tableBean = tableBean;
	}

	public void setSqlArray(String[] sqlArray) {
		this.sqlArray = sqlArray;
	}

	public List getParamList() {
		return paramList;
	}

	public List[] getParamLists() {
		return paramLists;
	}

	public TableBean getTableBean() {
		return tableBean;
	}

	public List getRowList() {
		return rowList;
	}

	public String[] getSqlArray() {
		return sqlArray;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setParamLists(List[] paramLists) {
		this.paramLists = paramLists;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setParamList(List paramList) {
		this.paramList = paramList;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void setRowList(List rowList) {
		this.rowList = rowList;
	}

	public String getSql() {
		return sql;
	}

	public int getSqlType() {
		return sqlType;
	}

	public String getTableName() {
		return tableName;
	}
}
