/*
 * Holds one query result: a start row, a total row count and an array of Lists with the fetched
 * data, all set without checks. init overwrites all three fields from another instance. The array
 * is shared by reference, not copied, and the subclasses' copying constructors go through init.
 */
package charisma.sys.db.rstdata;

import java.io.Serializable;
import java.util.List;

public class QueryRstData implements Serializable{

	private int startRow = 0;
	private int totalRows = 0;
	private List[] queryResult = null;

	//Constructor--------------------------------------------------------------------
	public QueryRstData () {
		super();
	}
	
	//getter-------------------------------------------------------------------------
	public List[] getQueryResult() {
		return queryResult;
	}
	public int getStartRow() {
		return startRow;
	}   
	public int getTotalRows() {
		return totalRows;
	}
	/**
	 * Reads the other instance's private fields directly, so a null argument fails at once with a
	 * NullPointerException.
	 */
	public void init (QueryRstData data) {
		startRow = data.startRow;
		totalRows = data.totalRows;
		queryResult = data.queryResult;
	}
	
	//setter-------------------------------------------------------------------------
	public void setQueryResult(List[] lists) {
		queryResult = lists;
	}
	public void setStartRow(int i) {
		startRow = i;
	}
	public void setTotalRows(int i) {
		totalRows = i;
	}
}
