package charisma;

/**
 * CSS样式属性常量，主要为font类属性常量
 */
public interface CssConstants {
  /*样式*/
  public static final String FONT_STYLE_NORMAL = "normal";
  public static final String FONT_STYLE_ITALIC = "italic";
  public static final String FONT_STYLE_OBLIQUE = "oblique"; 

  /*为font类属性增加的新属性*/
  public static final String FONT_VARIANT_NORMAL = "normal";
  /**
   * Several constants in this interface share the value "normal", so a value alone does not show
   * which CSS property it belongs to.
   */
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
   * These strings are CSS keywords and must keep their exact spelling and case.
   */
  public static final String LINE_HEIGHT_NORMAL = "normal";
}
