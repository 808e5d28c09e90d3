/*
 * Serializable holder for a summary report's computed values: three Maps with plain getters and
 * setters.
 */
package charisma;

import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.Map;

/**
 * 汇总报表的计算结果，保存在RepResult中(getSummaryRepRst/setSummaryRepRst)。
 * setter直接保存传入的Map，不做复制；未设置时各Map为null。
 */
public class SummaryRepResult extends DataBean implements Serializable {

	/** 本期单元格的值，键为"行ID.列ID"。 */
	private Map cellValues = null;

	/** 上期单元格的值，键为"行ID.列ID"；空Map表示没有上期数据。 */
	private Map prevCellValues = null;

	/** 结果的签名信息，如"creator"(编制人)、"checker"(审核人)。 */
	private Map infoMap = null;

	/**
	 * All three maps stay null until their setters are called.
	 */
	public SummaryRepResult() {
	}

	/** 本期单元格的值，尚未计算时为null。 */
	public Map getCellValues() {
		return cellValues;
	}

	public void setCellValues(Map cellValues) {
		this.cellValues = cellValues;
	}

	/** 上期单元格的值，尚未计算时为null。 */
	public Map getPrevCellValues() {
		return prevCellValues;
	}

	public void setPrevCellValues(Map prevCellValues) {
		this.prevCellValues = prevCellValues;
	}

	/** 结果的签名信息(creator、checker)，没有时为null。 */
	public Map getInfoMap() {
		return infoMap;
	}

	public void setInfoMap(Map infoMap) {
		this.infoMap = infoMap;
	}
}
