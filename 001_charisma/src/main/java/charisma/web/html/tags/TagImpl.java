/*
 * Generic tag whose name is set at runtime and stays empty until setTagName.
 */
package charisma.web.html.tags;

public class TagImpl extends AbstractTag
{
   private String tagName = "";

   public String getTagName()
   {
      return tagName;
   }
   
   public void setTagName(String name)
   {
      this.tagName = name;
   }
}
