/*
 * Holds one ORDER BY entry: the column name, the direction and a sort key, plus the SQLObj it came
 * from. That owner is kept so the owner's own alias qualifies the column when the ORDER BY clause
 * is written.
 */
package charisma.sys.db;

/**
 * <p>SQLObj中的一个排序项</p>
 * <p>由OrderByComparator按getLevel()给出的排序键排序。</p>
 */
class OrderByObj {
	//所属的SQLObj，连接查询时据此取表别名
	private SQLObj sqlObj = null;
	//排序的列名
	private String colName = null;
	//排序方向 ASC 或 DESC
	private String direction = null;
	//排序键
	private int level = 1;

	/**
	 * The key is the caller's order number plus one. OrderByComparator always puts key 1 first and
	 * is only consistent for keys of 1 or more, so an order number of 0 (as DBOpUtil passes for its
	 * first column) must become 1. Order numbers 0,1,2 and 1,2,3 keep their relative order.
	 */
	OrderByObj(SQLObj sqlObj, String colName, String direction, int orderNo) {
		this.sqlObj = sqlObj;
		this.colName = colName;
		this.direction = direction;
		this.level = orderNo + 1;
	}

	/**
	 * getSelectSQL calls colRef on this owner, so a joined table's column gets that table's alias
	 * rather than the outer object's.
	 */
	SQLObj getSQLObj() {
		return sqlObj;
	}

	String getColName() {
		return colName;
	}

	String getDirection() {
		return direction;
	}

	/**
	 * 排序键
	 */
	int getLevel() {
		return level;
	}
}
