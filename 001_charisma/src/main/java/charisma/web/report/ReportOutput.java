/*
 * Extends WebUI with paired getters and setters for the paging state a rendered report needs:
 * current page, rows per page and total rows.
 */
package charisma.web.report;

import charisma.web.webui.WebUI;

public interface ReportOutput extends WebUI {
	//设置当前记录页号
	public void setPageNo(int pageNo);
	//设置每页记录数
	public void setPerRows(int perRows);
	//设置总记录数
	public void setTotalRows(int totalRows);
	//读取当前记录页号
	public int getPageNo();
	//读取每页记录数
	public int getPerRows();
	//读取总记录数
	public int getTotalRows();
	
}
