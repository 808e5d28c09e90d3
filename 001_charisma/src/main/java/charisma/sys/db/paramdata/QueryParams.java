/*
 * Carries paging input for a query: a 1-based start row and a rows-per-page count, where -1
 * (PERROWS_QUERY_ALL) asks for every row. The constructor and setters silently ignore out-of-range
 * values and keep the current ones. So a start row is never below 1, and a page size is either -1
 * or above 0.
 */
package charisma.sys.db.paramdata;

import java.io.Serializable;

public class QueryParams implements Serializable {

	public static final int PERROWS_QUERY_ALL = -1; //是每页的行数等于该对象，则查询所有记录
	
	private int startRow = 1; //从1开始
	private int perRows = -1; //取全部记录。
	
	//Constructor--------------------------------------------------------------------
	public QueryParams () {
		super();
	}
	public QueryParams (int aStartRow,int aPerRows) {
		super();
		if (aStartRow > 0) {
			startRow = aStartRow;
		}
		// Example: new QueryParams(0, 0) keeps both defaults, giving start row 1 and all rows.
		if (aPerRows == -1 || aPerRows > 0) {
			perRows =aPerRows ;
		}
	}
	
	//getter-------------------------------------------------------------------------
	public int getPerRows() {
		return perRows;
	}
	public int getStartRow() {
		return startRow;
	}

	//setter--------------------------------------------------------------------------
	public void setPerRows(int i) {
		if (i == -1 || i > 0) {
			perRows =i ;
		}
	}
	public void setStartRow(int i) {
		if (i > 0) {
			startRow = i;
		}
	}
}
