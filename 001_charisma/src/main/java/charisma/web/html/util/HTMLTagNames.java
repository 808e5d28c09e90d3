/*
 * Names of HTML elements kept as lower-case string constants, grouped into document, common and
 * form-control elements.
 */
package charisma.web.html.util;

/**
 * 定义HTML标签名
 */
public interface HTMLTagNames {
	// HTML 文档节点
	public static final String TAG_HTML = "html";
	public static final String TAG_HEAD = "head";
	public static final String TAG_TITLE = "title";
	public static final String TAG_STYLE = "style";
	public static final String TAG_BODY = "body";
	public static final String TAG_LINK = "link";

	// 常用的节点
	public static final String TAG_TABLE = "table";
	/**
	 * TagFactory matches element names against these with equalsIgnoreCase; in merge mode
	 * TAG_TABLE, TAG_TR, TAG_TD, TAG_TH, TAG_COL, TAG_FONT and TAG_IMG each get their own tag
	 * class, while the rest fall through to the generic tag.
	 */
	public static final String TAG_THEAD = "thead";
	public static final String TAG_TFOOT = "tfoot";
	public static final String TAG_TBODY = "tbody";
	public static final String TAG_TR = "tr";
	public static final String TAG_TD = "td";
	public static final String TAG_TH = "th";
	public static final String TAG_COL = "col";
	public static final String TAG_COLGROUP = "colgroup";
	public static final String TAG_IMG = "img";
	public static final String TAG_INPUT = "input";
	public static final String TAG_FONT = "font";
	public static final String TAG_B = "b";
	public static final String TAG_P = "p";
	public static final String TAG_BR = "br";

	// 复杂控件
	public static final String TAG_SELECT = "select";
	public static final String TAG_OPTION = "option";
	public static final String TAG_TEXTAREA = "textarea";

}
