package charisma;

/**
 * Constant strings holding CSS property names. As members of an interface, they are implicitly
 * public, static and final.
 */
public interface CssConstants
{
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

	public static final String BACKGROUND = "background";

	public static final String BACKGROUND_COLOR = "background-color";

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

	public static final String BORDER_COLLAPSE = "border-collapse";

	public static final String TABLE_LAYOUT = "table-layout";

	public static final String DISPLAY = "display";

	public static final String VISIBILITY = "visibility";

	public static final String WIDTH = "width";

	public static final String HEIGHT = "height";

	/**
	 * The padding shorthand comes first, followed by the four per-side padding properties in top,
	 * right, bottom, left order.
	 */
	public static final String PADDING = "padding";
	public static final String PADDING_TOP = "padding-top";
	public static final String PADDING_RIGHT = "padding-right";
	public static final String PADDING_BOTTOM = "padding-bottom";
	public static final String PADDING_LEFT = "padding-left";

}
