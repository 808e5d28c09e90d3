/*
 * Extends result-set column metadata with an alias string that starts as null.
 */
package charisma;

import charisma.sys.db.metadata.RsColMetaData;

import java.io.Serializable;

/**
 * 扩展的数据列元数据
 */
public class ExtColMetaData extends RsColMetaData implements Serializable {

	private String alias = null;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
