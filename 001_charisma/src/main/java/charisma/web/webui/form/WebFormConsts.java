package charisma.web.webui.form;

/**
 * <p>Title: 共用常量定义</p>
 */
public interface WebFormConsts {

  /** 处理链接的js函数名称 */
  public static final String FORM_HANDLELINK_JSFUNC = "handleLink";
}
