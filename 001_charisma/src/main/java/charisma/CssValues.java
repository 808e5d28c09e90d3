package charisma;

public interface CssValues {
	/**
	 * CSS keyword for a fully transparent colour.
	 */
	public static final String TRANSPARENT = "transparent"; 
}
