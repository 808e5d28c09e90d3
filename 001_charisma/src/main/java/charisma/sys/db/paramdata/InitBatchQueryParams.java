/*
 * Holds a limit and an offset as plain integers, both starting at 0. Neither setter checks its
 * argument, so negative values are kept as given and reach whatever reads them.
 */
package charisma.sys.db.paramdata;

public class InitBatchQueryParams {

	private int limit = 0;
	private int offset = 0;
	
	//Constructor-------------------------------------------------------
	public InitBatchQueryParams() {
		super();
	}
	
	//getter------------------------------------------------------------
	public int getLimit() {
		return limit;
	}
	public int getOffset() {
		return offset;
	}
	
	//setter------------------------------------------------------------
	public void setLimit(int i) {
		limit = i;
	}
	public void setOffset(int i) {
		offset = i;
	}
}
