/*
 * Column tag carrying keys for its span and width attributes.
 */
package charisma.web.html.tags;

public class ColTag extends AbstractTag
{
   public static final String ATTR_SPAN = "span";
   public static final String ATTR_WIDTH = "width";

   public ColTag()
   {
      super();
   }

   public String getTagName()
   {
      return "col";
   }
}
