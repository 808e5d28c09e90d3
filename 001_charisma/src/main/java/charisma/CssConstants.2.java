package charisma;

/**
 * Keyword values for CSS border-style and border-width, spelled the way CSS expects, so they can
 * be written straight into style text.
 */
public interface CssConstants {

  /**边框样式，定义在CSS脚本中的常量值*/
  public static final String SOLID = "solid";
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
}
