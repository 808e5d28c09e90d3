/*
 * Plain table row tag whose attribute keys MgTrTag reads for its height, align and valign lookups.
 */
package charisma.web.html.tags;

public class TrTag
   extends AbstractTag
{
   /**
    * Names are lowercase, matching the lowercased keys that AbstractTag stores.
    */
   public static final String ATTR_HEIGHT_KEY      = "height";
   public static final String ATTR_ALIGN_KEY       = "align";
   public static final String ATTR_VALIGN_KEY      = "valign";
   public static final String ATTR_BGCOLOR_KEY     = "bgcolor";
   public static final String ATTR_BORDERCOLOR_KEY = "bordercolor";
   public static final String ATTR_BORDERCOLORLIGHT_KEY = "bordercolorlight";
   public static final String ATTR_BORDERCOLORDARK_KEY = "bordercolordark";   
   
   public String getTagName()
   {
      return "tr";
   }
}
