/*
 * Serializable holder for a connection name, an int type, a boolean flag, a key list, and either
 * one argument list or an array of them. Accessors store and return references with no checks.
 */
package charisma;

import java.io.Serializable;
import java.util.List;

public class TranParam implements Serializable {

	private String connName = null;

	/**
	 * This defaults to 1, flag defaults to false, and the rest default to null.
	 */
	private int type = 1;

	private boolean flag = false;

	private List keyList = null;

	private List argList = null;

	private List argLists[] = null;

	public List getArgList() {
		return argList;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setConnName(String connName) {
		this.connName = connName;
	}

	public void setArgList(List argList) {
		this.argList = argList;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setArgLists(List[] argLists) {
		this.argLists = argLists;
	}

	public List getKeyList() {
		return keyList;
	}

	public void setKeyList(List keyList) {
		this.keyList = keyList;
	}

	public List[] getArgLists() {
		return argLists;
	}

	public int getType() {
		return type;
	}

	public String getConnName() {
		return connName;
	}

	public boolean isFlag() {
		return flag;
	}
}
