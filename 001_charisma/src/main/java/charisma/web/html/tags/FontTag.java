/*
 * Reads a font element's styling as CSS values. Each getter prefers a non-blank CSS property from
 * getCssProp and falls back to the HTML attribute, and the size attribute is translated from the
 * 1-to-7 scale into a CSS keyword.
 */
package charisma.web.html.tags;

/**
 * The font element. Its color, face and size attributes are read as the CSS color, font-family
 * and font-size, and CSS set on the tag takes precedence over them.
 */
public class FontTag extends AbstractTag
{
   public static final String ATTR_COLOR_KEY = "color";
   public static final String ATTR_FACE_KEY  = "face";
   public static final String ATTR_SIZE_KEY  = "size";

   /**
    * CSS keywords for the font sizes 1 to 7 of the size attribute.
    */
   private static final String[] SIZE_KEYWORDS = {
      "x-small", "small", "medium", "large", "x-large", "xx-large", "xx-large"
   };

   /**
    * 3 is the size a relative value such as "+1" or "-2" is added to.
    */
   private static final int BASE_SIZE = 3;

   public FontTag()
   {
      super();
   }

   public String getTagName()
   {
      return "font";
   }

   /**
    * The CSS color, else the color attribute. Null when neither is set.
    */
   public String getFontColor()
   {
      // Blank CSS counts as unset, so an empty color declaration still lets the attribute through.
      String value = getCssProp("color");
      if (value != null && value.trim().length() > 0)
         return value;

      return getAttribute(ATTR_COLOR_KEY);
   }

   /**
    * The CSS font-family, else the face attribute. Null when neither is set.
    */
   public String getFontFamily()
   {
      String value = getCssProp("font-family");
      if (value != null && value.trim().length() > 0)
         return value;

      return getAttribute(ATTR_FACE_KEY);
   }

   /**
    * The CSS font-size, else the size attribute as a CSS keyword. "5" gives "x-large", and "+1"
    * counts from 3, so it gives "large". Sizes outside 1 to 7 are clamped, and a size that is not
    * a number gives null.
    */
   public String getFontSize()
   {
      String value = getCssProp("font-size");
      if (value != null && value.trim().length() > 0)
         return value;

      String size = getAttribute(ATTR_SIZE_KEY);
      if (size == null)
         return null;

      size = size.trim();
      if (size.length() == 0)
         return null;

      int fontSize;
      try
      {
         // A leading sign makes the value relative to 3, and spaces after the sign are allowed.
         // "-5" gives -2, which the clamp raises to 1, giving "x-small"; "9" is lowered to 7.
         if (size.charAt(0) == '+')
            fontSize = BASE_SIZE + Integer.parseInt(size.substring(1).trim());
         else if (size.charAt(0) == '-')
            fontSize = BASE_SIZE - Integer.parseInt(size.substring(1).trim());
         else
            fontSize = Integer.parseInt(size);
      }
      catch (NumberFormatException e)
      {
         // Non-numeric text, or a lone "+", yields null rather than a default size.
         return null;
      }

      if (fontSize < 1)
         fontSize = 1;
      if (fontSize > SIZE_KEYWORDS.length)
         fontSize = SIZE_KEYWORDS.length;

      return SIZE_KEYWORDS[fontSize - 1];
   }
}
