/*
 * Adds nothing to the query result type; its copying constructor takes all three fields from
 * another result through init.
 */
package charisma.sys.db.rstdata;

import java.io.Serializable;

public class SQLRstData extends QueryRstData implements Serializable{

	//Constructor--------------------------------------------------------------------
	public SQLRstData () {
		super();
	}
	public SQLRstData (QueryRstData data) {
		super();
		super.init(data);
	}
}
