package charisma.web.html.util;

/**
 * Constants for html attribute/value.
 */
public interface HTMLConstants
{
	// --- Constant for other
	/**
	 * Stand-in for the sequence '&nbsp;' in html text; it is replaced back when the tags are created.
	 */	
	public static final String NBSP_REPLACER = ";nbsp;";
	
	// --- Related with property "ALIGN"
	public static final String ALIGN_LEFT = "left";
	public static final String ALIGN_RIGHT = "right";
	public static final String ALIGN_CENTER = "center";

	// --- Related with property "VALIGN"
	public static final String VALIGN_TOP = "top";
	/**
	 * VALIGN_CENTER and VALIGN_MIDDLE are separate values, so a check against one does not match
	 * the other.
	 */
	public static final String VALIGN_CENTER = "center";
	public static final String VALIGN_BOTTOM = "bottom";
	public static final String VALIGN_MIDDLE = "middle";
	public static final String VALIGN_BASELINE = "baseline";
	/**
	 * Values are lower case and written without separators, as in texttop and absmiddle.
	 */
	public static final String VALIGN_TEXT_TOP = "texttop";
	public static final String VALIGN_ABSMIDDLE = "absmiddle";
	public static final String VALIGN_ABSBOTTOM = "absbottom";
	
	// --- Related with user attribute of table element.
	public static final String USER_ATTR_COLFREEZE = "colfreeze";
}
