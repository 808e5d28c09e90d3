package charisma;

import charisma.web.webui.WebUI;

/**
 * 报表参数设置专用ui
 *
 */
public interface RepSettingsUI extends WebUI {
	/**
	 * 设置翻页开始行号。
	 *
	 * @param startRow 翻页开始行号。
	 */
	public void setStartRow(int startRow);

	/**
	 * 设置报表输出中每页的行数。
	 *
	 * @param rowCount 报表输出每页的行数。
	 */
	public void setRowCount(int rowCount);

	/**
	 * 设置报表标题。
	 *
	 * @param title 报表标题。
	 */
	public void setTitle(String title);

	/**
	 * 设置报表副标题。
	 *
	 * @param subTitle 报表副标题。
	 */
	public void setSubtitle(String subTitle);

	/**
	 * 返回报表副标题。
	 *
	 * @return 报表副标题。
	 */
	public String getSubtitle();
}
