/*
 * String constants for CSS property values, shared by implementing or referencing them.
 */
package charisma;

public interface CssValues {
	public static final String TRANSPARENT = "transparent";


	String CLIP = "clip";

	String ELLIPSIS = "ellipsis";

	String BASELINE = "baseline";

	String SUB = "sub";

	String SUPER = "super";

	String TOP = "top";

	String TEXT_TOP = "text-top";

	String MIDDLE = "middle";

	String BOTTOM = "bottom";

	String TEXT_BOTTOM = "text-bottom";

	String LEFT = "left";

	String RIGHT = "right";

	String CENTER = "center";

	String JUSTIFY = "justify";

	String HORIZONTAL = "horizontal";

	String VERTICAL_IDEOGRAPHIC = "vertical-ideographic";

	/**
	 * WORD_WRAP_NORMAL and WHITE_SPACE_NORMAL are both "normal", so a value compared against them
	 * cannot tell which property it belongs to.
	 */
	String WORD_WRAP_NORMAL = "normal";

	String WORD_WRAP_BREAK_WORD = "break-word";

	String WHITE_SPACE_NORMAL = "normal";

	String WHITE_SPACE_PRE = "pre";

	String WHITE_SPACE_NOWRAP = "nowrap";
}
