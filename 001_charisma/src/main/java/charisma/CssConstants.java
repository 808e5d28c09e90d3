/*
 * Holds CSS property names and keyword values as shared string constants, so code that reads or
 * writes style text can refer to them by name. The property names cover font, text, background,
 * border, table, display, size and padding. The keyword values cover border styles and widths,
 * font style, variant and weight, text decoration and line height.
 */
package charisma;

/**
 * Interface fields are implicitly public, static and final, and a class that implements this
 * interface can use them without qualifying them.
 */
public interface CssConstants
{
	/**
	 * "font" is the CSS shorthand that sets several font properties in one declaration.
	 */
	public static final String FONT = "font";

	public static final String COLOR = "color";

	public static final String FONT_FAMILY = "font-family";

	public static final String FONT_SIZE = "font-size";

	public static final String FONT_STYLE = "font-style";

	public static final String FONT_WEIGHT = "font-weight";

	public static final String TEXT_DECORATION = "text-decoration";

	public static final String FONT_VARIANT = "font-variant";

	public static final String TEXT_TRANSFORM = "text-transform";

	public static final String LINE_HEIGHT = "line-height";

	public static final String LETTER_SPACE = "lettle-space";

	public static final String WORD_SPACE = "word-space";

	public static final String TEXT_INDENT = "text-indent";

	public static final String VERTICAL_ALIGN = "vertical-align";

	public static final String TEXT_ALIGN = "text-align";

	public static final String WORD_WRAP = "word-wrap";

	public static final String TEXT_JUSTIFY = "text-justify";

	public static final String WHITE_SPACE = "white-space";

	/**
	 * "background" is the shorthand, and "background-color" is one of the parts it sets.
	 */
	public static final String BACKGROUND = "background";

	public static final String BACKGROUND_COLOR = "background-color";

	/**
	 * "border" sets all four sides at once. The names that follow split it by attribute, by side,
	 * and by side and attribute, for example "border-top-color".
	 */
	public static final String BORDER = "border";

	public static final String BORDER_COLOR = "border-color";

	public static final String BORDER_STYLE = "border-style";

	public static final String BORDER_WIDTH = "border-width";

	public static final String BORDER_TOP = "border-top";

	public static final String BORDER_TOP_COLOR = "border-top-color";

	public static final String BORDER_TOP_STYLE = "border-top-style";

	public static final String BORDER_TOP_WIDTH = "border-top-width";

	public static final String BORDER_RIGHT = "border-right";

	public static final String BORDER_RIGHT_COLOR = "border-right-color";

	public static final String BORDER_RIGHT_STYLE = "border-right-style";

	public static final String BORDER_RIGHT_WIDTH = "border-right-width";

	public static final String BORDER_BOTTOM = "border-bottom";

	public static final String BORDER_BOTTOM_COLOR = "border-bottom-color";

	public static final String BORDER_BOTTOM_STYLE = "border-bottom-style";

	public static final String BORDER_BOTTOM_WIDTH = "border-bottom-width";

	public static final String BORDER_LEFT = "border-left";

	public static final String BORDER_LEFT_COLOR = "border-left-color";

	public static final String BORDER_LEFT_STYLE = "border-left-style";

	public static final String BORDER_LEFT_WIDTH = "border-left-width";

	/**
	 * "border-collapse" and "table-layout" apply to tables.
	 */
	public static final String BORDER_COLLAPSE = "border-collapse";

	public static final String TABLE_LAYOUT = "table-layout";

	public static final String DISPLAY = "display";

	public static final String VISIBILITY = "visibility";

	public static final String WIDTH = "width";

	public static final String HEIGHT = "height";

	/**
	 * "padding" is the shorthand for the four per-side padding properties below it.
	 */
	public static final String PADDING = "padding";
	public static final String PADDING_TOP = "padding-top";
	public static final String PADDING_RIGHT = "padding-right";
	public static final String PADDING_BOTTOM = "padding-bottom";
	public static final String PADDING_LEFT = "padding-left";


	/**边框样式，定义在CSS脚本中的常量值*/
	public static final String SOLID = "solid";
	/**
	 * In CSS both "none" and "hidden" draw no border. They differ only when table borders
	 * collapse.
	 */
	public static final String NONE = "none";
	public static final String HIDDEN = "hidden";
	public static final String DOTTED = "dotted";
	public static final String DASHED = "dashed";
	public static final String DOUBLE = "double";
	public static final String GROOVE = "groove";
	public static final String RIDGE = "ridge";
	public static final String INSET = "inset";
	public static final String OUTSET = "outset";

	/**边框厚度，定义在CSS脚本中的常量值*/
	public static final String MEDIUM = "medium";
	public static final String THIN = "thin";
	public static final String THICK = "thick";

	/*样式*/
	public static final String FONT_STYLE_NORMAL = "normal";
	public static final String FONT_STYLE_ITALIC = "italic";
	public static final String FONT_STYLE_OBLIQUE = "oblique"; 

	/*为font类属性增加的新属性*/
	public static final String FONT_VARIANT_NORMAL = "normal";
	public static final String FONT_VARIANT_SMALL_CAPS = "small-caps";
  
	/*平常值*/
	public static final String FONT_WEIGHT_NORMAL = "normal";
	/*粗体*/
	public static final String FONT_WEIGHT_BOLD = "bold";
	/*更粗的字体*/
	public static final String FONT_WEIGHT_BOLDER = "bolder";
	/*更细的字体*/
	public static final String FONT_WEIGHT_LIGHTER = "lighter";
 
	/*文本装饰*/
	/*无(删除前面的装饰)*/
	public static final String TEXT_DECORATION_NONE = "none";
	/*下划线*/
	public static final String TEXT_DECORATION_UNDERLINE = "underline";
	/*闪烁*/
	public static final String TEXT_DECORATION_BLINK = "blink";
	/*顶线(上划线)*/
	public static final String TEXT_DECORATION_OVERLINE = "overline";
	/*删除线(中线)*/
	public static final String TEXT_DECORATION_LINE_THROUGH = "line-through";

	/*字符增加的新属性*/
	public static final String FONT_STRETCH_NORMAL = "normal";

	/**
	 * "normal" leaves line spacing to the browser's default for the font.
	 */
	public static final String LINE_HEIGHT_NORMAL = "normal";
}
