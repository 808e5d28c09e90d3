/*
 * Builds the relative "sysmng.report.do" query string that runs a report. The constructor fixes
 * the subsystem and report ID. The setters and putCnd add selected condition IDs, condition
 * values, display options and extra parameters, and toUrl joins them in a fixed order. Options
 * left at their defaults are omitted, so only changed settings appear in the result.
 */
package charisma;

import charisma.sys.common.DateHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.common.URLHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReportUrlBuilder {
	private String subSys = null;
	private int repId = 0;
	private String[] selCndIds = null;
	/**
	 * Condition values are stored as strings keyed by column name, and HashMap iteration order
	 * decides their order in the URL.
	 */
	private Map cndMap = null;
	private int dispType = -1;
	private int chartNo = -1;
	private int treeNo = -1;
	private boolean changeColor = true;
	private int minDispRows = 0;
	private boolean showCnd = true;
	private boolean preview = false;
	private boolean encodeValues = true;
	private String extraParams = null;

	public ReportUrlBuilder(String subSys, int repId) {
		this.subSys = subSys;
		this.repId = repId;
		this.cndMap = new HashMap();
	}

	public String toUrl() throws CharismaException {
		StringBuffer sb = new StringBuffer();
		sb.append("sysmng.report.do?subSys=").append(subSys).
				append("&repID=").append(repId);
		// setSelCndIds must have been called with a non-null array, which may be empty, before
		// toUrl.
		int cnt = selCndIds.length;
		for (int i = 0; i < cnt; i++) {
			sb.append("&").append("selCndID").append("=").append(selCndIds[i]);
		}

		Iterator it = cndMap.keySet().iterator();
		Object col;
		String value;
		while (it.hasNext()) {
			col = it.next();
			value = (String) cndMap.get(col);
			// When encoding is on, only values pass through URLHelper.urlEncode; column names are
			// appended as given.
			if (encodeValues) {
				value = URLHelper.urlEncode(value, true);
			}
			sb.append("&").append("cnd_").append(col).append("=").
					append(value);
		}

		// -1 marks dispType, chartNo and treeNo as unset.
		if (dispType != -1) {
			sb.append("&").append("dispType").append("=").append(dispType);
		}

		if (chartNo != -1) {
			sb.append("&").append("chartNo").append("=").append(chartNo);
		}

		if (treeNo != -1) {
			sb.append("&").append("treeNo").append("=").append(treeNo);
		}

		if (!changeColor) {
			sb.append("&").append("isChgColor").append("=").append("0");
		}

		// Only a positive row count is written.
		if (minDispRows > 0) {
			sb.append("&").append("minDispRows").append("=").append(minDispRows);
		}

		if (!showCnd) {
			sb.append("&").append("isShowCnd").append("=").append("0");
		}

		if (preview) {
			sb.append("&").append("isPreview").append("=").append("1");
		}

		if (extraParams != null && extraParams.length() > 0) {
			// For example, "a=1" is appended as "&a=1", while "&a=1" is appended unchanged.
			if (!extraParams.startsWith("&")) {
				sb.append("&");
			}
			sb.append(extraParams);
		}

		return sb.toString();
	}

	/**
	 * 设置展现类型
	 * @param dispType int
	 */
	public void setDispType(int dispType) {
		this.dispType = dispType;
	}

	/**
	 * 设置额外的参数
	 * @param extraParams String
	 */
	public void setExtraParams(String extraParams) {
		this.extraParams = extraParams;
	}

	/**
	 * 设置查询条件值
	 * @param colName String
	 * @param value Object
	 */
	public void putCnd(String colName, Object value) {
		// Dates are formatted by DateHelper.dateToStr; other values use String.valueOf, so null is
		// stored as "null".
		String val = "";
		if(value instanceof java.util.Date){
			val = DateHelper.dateToStr((java.util.Date)value);
		}else{
			val = String.valueOf(value);
		}
		cndMap.put(colName, val);
	}

	/**
	 * 是否改变行背景色, 默认为true
	 * @param changeColor boolean
	 */
	public void setChangeColor(boolean changeColor) {
		this.changeColor = changeColor;
	}

	/**
	 * 设置被选中的查询条件ID数组
	 * @param selCndIds String[]
	 */
	public void setSelCndIds(String[] selCndIds) {
		this.selCndIds = selCndIds;
	}

	/**
	 * 设置图表编号
	 * @param chartNo int
	 */
	public void setChartNo(int chartNo) {
		this.chartNo = chartNo;
	}

	/**
	 * 是否展现查询条件选项, 默认为true
	 * @param showCnd boolean
	 */
	public void setShowCnd(boolean showCnd) {
		this.showCnd = showCnd;
	}

	/**
	 * 设置展现最少的行数, 默认为0
	 * @param minDispRows int
	 */
	public void setMinDispRows(int minDispRows) {
		this.minDispRows = minDispRows;
	}

	/**
	 * 设置是否对参数值进行编码, 默认为true
	 * @param encodeValues boolean
	 */
	public void setEncodeValues(boolean encodeValues) {
		this.encodeValues = encodeValues;
	}

	/**
	 * 设置展开的树编号
	 * @param treeNo int
	 */
	public void setTreeNo(int treeNo) {
		this.treeNo = treeNo;
	}

	/**
	 * 设置是否预览, 默认为false
	 * @param preview boolean
	 */
	public void setPreview(boolean preview) {
		this.preview = preview;
	}
}
