/*
 * Holds string constants for CSS display and visibility property values.
 */
package charisma;

public abstract interface DisplayStyle
{
  public static final String BLOCK = "block";
  public static final String NONE = "none";
  public static final String VISIBLE = "visible";
  public static final String HIDDEN = "hidden";
}
