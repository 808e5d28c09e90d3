/*
 * Holds the paging state that ReportOutput requires: total rows, current page and rows per page.
 * All three stay zero until set. Subclasses supply the rendering in output() and the output mode
 * through setOutputType; ReportOutputFactory sets all three paging values after construction.
 */
package charisma.web.report;

import charisma.sys.exception.CharismaException;

public abstract class AbstractReportOutput implements ReportOutput {
	// 总记录数
	private int totalRows = 0;
	// 当前记录页号
	private int pageNo = 0;
	// 每页记录数
	private int perRows = 0;
	
	public abstract String output() throws CharismaException;
	
	public abstract void setOutputType(int outType);

	public int getPageNo() {
		return pageNo;
	}

	public int getPerRows() {
		return perRows;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPerRows(int perRows) {
		this.perRows = perRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}
}
