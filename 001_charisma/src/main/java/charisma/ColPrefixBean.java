package charisma;

import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.Map;

public class ColPrefixBean extends DataBean implements Serializable {

	private String prefix = "";

	//字段前缀和列名的对应关系
	private Map map = null;


	/**
	 * @return Returns the prefix.
	 */
	public String getPrefix() {
		// Never returns null, so callers can concatenate it directly; setPrefix(null) reads back
		// as "".
		if(this.prefix == null)
			return "";
		return this.prefix;
	}

	/**
	 * @param prefix The prefix to set.
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * @param map The map to set.
	 */
	public void setMap(Map map) {
		this.map = map;
	}

	/**
	 * @return Returns the map.
	 */
	public Map getMap() {
		return this.map;
	}
}
