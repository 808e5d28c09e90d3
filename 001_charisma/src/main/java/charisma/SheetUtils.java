/*
 * Declares only a private constructor, so it is never instantiated.
 */
package charisma;

public class SheetUtils {

	private SheetUtils() {
	}
}
