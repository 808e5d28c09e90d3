/*
 * Mutable holder for a report's data: lists of ids, keys, labels, values and sort keys, grouping
 * lists with their level indexes, and arrays of row, column and data maps for panel layouts. Every
 * field starts as null until its setter is called.
 */
package charisma;

import java.util.List;
import java.util.Map;

public class RepData {
	private List ids = null;
	private List keys = null;
	private List labels = null;
	private List values = null;
	
	private List sortKeys = null;
	
	//分层!
	private List[] groups = null;
	private int[] indexes = null;
	
	//面板!
	private Map[] rowMaps = null;
	private Map[] colMaps = null;
	private Map[] dataMaps = null;
	
	public List getValues() {
		return values;
	}

	public void setValues(List values) {
		this.values = values;
	}

	
	/**
	 * 设置分层索引。
	 * @param indexes int[]
	 */
	public void setIndexes(int[] indexes) {
		// The array reference is stored as given, so later changes the caller makes to it show
		// through getIndexes; the other setters behave the same way.
		this.indexes = indexes;
	}

	public void setGroups(List[] groups) {
		this.groups = groups;
	}

	public void setDataMaps(Map[] dataMaps) {
		this.dataMaps = dataMaps;
	}

	public List getIds() {
		return ids;
	}

	public List getKeys() {
		return keys;
	}

	public void setKeys(List keys) {
		this.keys = keys;
	}

	public void setRowMaps(Map[] rowMaps) {
		this.rowMaps = rowMaps;
	}

	public List getSortKeys() {
		return sortKeys;
	}

	public void setSortKeys(List sortKeys) {
		this.sortKeys = sortKeys;
	}

	public void setColMaps(Map[] colMaps) {
		this.colMaps = colMaps;
	}

	public Map[] getDataMaps() {
		return dataMaps;
	}

	public void setLabels(List labels) {
		this.labels = labels;
	}

	public Map[] getRowMaps() {
		return rowMaps;
	}

	public void setIds(List ids) {
		this.ids = ids;
	}

	public List getLabels() {
		return labels;
	}

	public Map[] getColMaps() {
		return colMaps;
	}

	public List[] getGroups() {
		return groups;
	}

	public int[] getIndexes() {
		return indexes;
	}


	
	
}
