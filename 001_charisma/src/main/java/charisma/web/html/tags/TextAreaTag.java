package charisma.web.html.tags;

/**
 * The textarea element. The WRAP values below are the accepted values of the wrap attribute.
 */
public class TextAreaTag
   extends AbstractTag
{
   // 속성명
   public static final String ATTR_ACCESSKEY_KEY         = "accesskey";
   public static final String ATTR_TBLINDEX_KEY          = "tblindex";
   public static final String ATTR_ALIGN_KEY             = "align";
   public static final String ATTR_DISABLED_KEY          = "dissabled";
   public static final String ATTR_READONLY_KEY          = "readonly";
   public static final String ATTR_WRAP_KEY              = "wrap";
   
   // 속성값
   /**
    * 줄 바꿈을 허용하지 않고, 텍스트 필드에 입력된 내용이 그대로 전송됨
    */
   public static final String WRAP_OFF             = "off";
   /**
    * 브라우저에 표시된 너비를 기준으로 라인 처리를 하며, 전송될 때는 줄 바꿈이 추가되지 않음
    */
   public static final String WRAP_VIRTUAL         = "virtual";
   /**
    * 브라우저에 표시된 너비를 기준으로 자동으로 라인 처리를 하며, 실제 전송될 때도 여러 줄짜리 문자열로 전송됨
    */
   public static final String WRAP_PHYSICAL        = "physical";
      
   public String getTagName()
   {
      return "textarea";
   }
}
