/*
 * Holds paging and filter values for a query, starting at page 1 with 5 rows per page and no
 * keyword or date range.
 */
package charisma;

import java.util.Date;

public class QueryParams {

	/**
	 * No setter checks its value, so zero or negative page sizes and page numbers are stored as
	 * given.
	 */
	private int pageSize=5;
	private int pageNo=1;
	private String keyword=null;
	private Date startDate=null;
	private Date endDate=null;
	
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public int getPageNo() {
		return pageNo;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getKeyword() {
		return keyword;
	}
	public Date getStartDate() {
		return startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
}
