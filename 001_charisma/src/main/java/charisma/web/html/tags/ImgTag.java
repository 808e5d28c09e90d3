package charisma.web.html.tags;

/**
 * The img element. The key names are lowercase to match how AbstractTag stores attributes, and the
 * IMG_ALIGN values are the accepted align attribute values.
 */
public class ImgTag
   extends AbstractTag
{
   // 속성명
   public static final String ATTR_SRC_KEY           = "src";
   public static final String ATTR_ALIGN_KEY         = "align";
   public static final String ATTR_ALT_KEY           = "alt";
   public static final String ATTR_ISMAP_KEY         = "ismap";
   public static final String ATTR_WIDTH_KEY         = "width";
   public static final String ATTR_HEIGHT_KEY        = "height";
   public static final String ATTR_BORDER_KEY        = "border";
   public static final String ATTR_VSPACE_KEY        = "vspace";
   public static final String ATTR_HSPACE_KEY        = "hspace";
   public static final String ATTR_LOWSRC_KEY        = "lowsrc";
   public static final String ATTR_NAME_KEY          = "name";
   public static final String ATTR_TITLE_KEY         = "title";

   // 속성값
   /**
    * 이미지를 왼쪽에 배치
    */
   public static final String IMG_ALIGN_LEFT       = "left";
   /**
    * 이미지를 오른쪽에 배치
    */
   public static final String IMG_ALIGN_RIGHT      = "right";
   /**
    * 이미지의 맨 위쪽에 텍스트를 배치
    */
   public static final String IMG_ALIGN_TOP        = "top";
   /**
    * 이미지의 맨 위쪽에 텍스트를 정렬
    */
   public static final String IMG_ALIGN_TEXTTOP    = "texttop";
   /**
    * 이미지의 중앙선에 기준선을 맞춤
    */
   public static final String IMG_ALIGN_MIDDLE     = "middle";
   /**
    * 이미지의 중앙선에 맞춤
    */
   public static final String IMG_ALIGN_ABSMIDDLE  = "absmiddle";
   /**
    * 이미지의 아래쪽에 문자의 기준선을 맞춤
    */
   public static final String IMG_ALIGN_BASELINE   = "baseline";
   /**
    * 이미지의 아래쪽에 문자의 기준선을 맞춤
    */
   public static final String IMG_ALIGN_BOTTOM     = "bottom";
   /**
    * 이미지의 아래쪽에 정렬
    */
   public static final String IMG_ALIGN_ABSBOTTOM = "absbottom";
   
   /**
    * Returns null when there is no src attribute.
    */
   public String getSrc()
   {
      return super.getAttribute(ATTR_SRC_KEY);
   }
      
   public String getTagName()
   {
      return "img";
   }
}
