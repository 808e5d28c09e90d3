/*
 * Exposes two table layout switches read only from CSS, never from HTML attributes, with
 * surrounding whitespace and letter case ignored.
 */
package charisma.web.html.tags;

/**
 * The table element. The border-collapse and table-layout CSS values decide how the merger lays
 * the table out.
 */
public class TableTag extends AbstractTag
{
   public String getTagName()
   {
      return "table";
   }

   /**
    * True when border-collapse is "collapse", in any case, from inline, class or tag CSS.
    */
   public boolean isBorderCollapse()
   {
      String value = getCssProp("border-collapse");
      // A missing property and any other value, such as separate, both give false.
      return value != null && value.trim().equalsIgnoreCase("collapse");
   }

   /**
    * True when table-layout is "fixed", in any case, from inline, class or tag CSS.
    */
   public boolean isLayoutFixed()
   {
      String value = getCssProp("table-layout");
      return value != null && value.trim().equalsIgnoreCase("fixed");
   }
}
