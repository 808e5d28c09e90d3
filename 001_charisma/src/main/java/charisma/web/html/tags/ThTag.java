/*
 * Header cell that differs from TdTag only in its tag name.
 */
package charisma.web.html.tags;

public class ThTag extends TdTag
{
   public String getTagName()
   {
      return "th";
   }
}
