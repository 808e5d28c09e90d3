/*
 * Option tag with value, selected and name attribute keys; everything else comes from AbstractTag.
 */
package charisma.web.html.tags;

public class OptionTag extends AbstractTag
{
   public static final String ATTR_VALUE_KEY       = "value";
   public static final String ATTR_SELECTED_KEY    = "selected";
   public static final String ATTR_NAME_KEY        = "name";   
   
      
   public String getTagName()
   {
      return "option";
   }
}
