/*
 * Describes one tab of the add/update form. The superclass keeps the title. This class adds the
 * layout format and the data table definition, both stored exactly as given and possibly null.
 */
package charisma;

import java.io.Serializable;

/**
 * 新增/更新界面的标签页面：在选项卡页面(标题、单击事件)之外，给出页面内容的
 * 排列格式或数据表格定义(二者取其一，排列格式优先)。
 */
public class TabPage extends charisma.web.webui.util.TabPage implements Serializable {

	/** 排列格式，含嵌入表达式 */
	private String fmtTab = null;

	/** 数据表格定义：行以";"分隔、行内列以","分隔的列名 */
	private String elemTags = null;

	/**
	 * @param title 标题
	 * @param fmtTab 排列格式
	 * @param elemTags 数据表格定义
	 */
	public TabPage(String title, String fmtTab, String elemTags) {
		super(title);
		this.fmtTab = fmtTab;
		this.elemTags = elemTags;
	}

	public String getFmtTab() {
		return fmtTab;
	}

	public String getElemTags() {
		return elemTags;
	}
}
