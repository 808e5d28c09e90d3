/*
 * Holds one table/column row; keyProps names TABLE_NAME and COLUMN_NAME, comma-separated, as its
 * key fields.
 */
package charisma;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ColumnKeyBean extends TableBean implements Serializable {

	public String keyProps() {
		return "TABLE_NAME,COLUMN_NAME";
	}

	public String TABLE_NAME = null;

	public String COLUMN_NAME = null;

	/**
	 * ALIAS is left out of keyProps, so it is not a key field.
	 */
	public String ALIAS = null;
}
