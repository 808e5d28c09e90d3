/*
 * Represents a table cell whose column and row spans are read from its attributes and cached. Its
 * no-wrap state comes from the nowrap attribute or from word-wrap CSS.
 */
package charisma.web.html.tags;

import charisma.sys.common.StringHelper;

public class TdTag
   extends AbstractTag
{
   /**
    * 열 합치기를 지정하기위한 키값.
    */
   public static final String ATTR_COLSPAN_KEY = "colspan";

   /**
    * 행 합치기를 지정하기위한 키값.
    */
   public static final String ATTR_ROWSPAN_KEY     = "rowspan";
   
   public static final String ATTR_NOWRAP_KEY      = "nowrap";
   public static final String ATTR_ALIGN_KEY       = "align";
   public static final String ATTR_VALIGN_KEY      = "valign";
   public static final String ATTR_WIDTH_KEY       = "width";
   public static final String ATTR_HEIGHT_KEY      = "height";
   public static final String ATTR_BGCOLOR_KEY     = "bgcolor";
   public static final String ATTR_BORDERCOLOR_KEY = "bordercolor";
   public static final String ATTR_BORDERCOLORLIGHT_KEY = "bordercolorlight";
   public static final String ATTR_BORDERCOLORDARK_KEY = "bordercolordark";
   
   private int colSpan = 0;
   private int rowSpan = 0;
   
   /**
    * The value is cached once it is positive, so later attribute changes go unseen. A missing,
    * non-integer or below-1 span yields 1; for example, " 3 " gives 3 and "0" gives 1.
    */
   public int getColSpan()
   {
      if (colSpan > 0)
         return colSpan;
      
      int result = 1;
      String span = getAttribute(ATTR_COLSPAN_KEY);
      if (span != null && StringHelper.isInteger(span.trim()))
      {
         result = Integer.parseInt(span.trim());
      }
      if (result < 1)
         result = 1;

      colSpan = result;
      return result;
   }
   
   /**
    * Same rule and caching as getColSpan, applied to rowspan.
    */
   public int getRowSpan()
   {
      if (rowSpan > 0)
         return rowSpan;
      
      int result = 1;
      String span = getAttribute(ATTR_ROWSPAN_KEY);
      if (span != null && StringHelper.isInteger(span.trim()))
      {
         result = Integer.parseInt(span.trim());
      }
      if (result < 1)
         result = 1;

      rowSpan = result;
      return result;
   }
   
   
   public String getTagName()
   {
      return "td";
   }

   /**
    * An inline word-wrap outranks the nowrap attribute. Without one, a nowrap attribute with any
    * value returns true. Otherwise the result is true only when word-wrap is normal, for example
    * from a class rule setting word-wrap: normal.
    */
   public boolean isNoWrap()
   {
      String value = getCssProp("word-wrap", true);
      if (value == null 
         && getAttribute(ATTR_NOWRAP_KEY) != null)
         return true;

      // 인라인 스타일이 없으면 클래스/태그 CSS에서 찾는다.
      if (value == null)
         value = getCssProp("word-wrap");

      if (
         value != null 
         && value.equalsIgnoreCase("normal"))
         return true;
         
      return false;
   }
}
