/*
 * Carries a connection name, an int type, a statement array and an array of argument lists. The
 * constructor sets all four, and setters can replace them.
 */
package charisma;

import java.util.List;

public class TranStep {

	private String connName = null;

	/**
	 * The value 1 holds only until the constructor assigns the given type.
	 */
	private int type = 1;

	private String sqls[] = null;

	private List argLists[] = null;

	public TranStep(String connName, int type, String[] sqls, List[] argLists) {
		this.connName = connName;
		this.type = type;
		this.sqls = sqls;
		this.argLists = argLists;
	}

	public String getConnName() {
		return connName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setConnName(String connName) {
		this.connName = connName;
	}

	public void setSqls(String[] sqls) {
		this.sqls = sqls;
	}

	public void setArgLists(List[] argLists) {
		this.argLists = argLists;
	}

	public int getType() {
		return type;
	}

	public String[] getSqls() {
		return sqls;
	}

	public List[] getArgLists() {
		return argLists;
	}
}
