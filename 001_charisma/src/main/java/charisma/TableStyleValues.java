/*
 * Keyword values for the CSS border-collapse and table-layout table styles.
 */
package charisma;

public interface TableStyleValues
{
  String SEPARATE = "separate";
  String COLLAPSE = "collapse";
  String AUTO = "auto";
  String FIXED = "fixed";
}
