package charisma.web.webui.util;

/**
 * <p>
 * Title: W-JSP Framework
 * </p>
 *
 * <p>
 * Description: 定义选项卡控件Tab配套的css在脚本中class名
 * </p>
 *
 */
public interface TabCSSConsts
{
  /**
   * 选项卡页标题容器div的样式
   */
  public static final String DIV_TAB_CONTAINER = "tabContainer";
  /**
   * 选项卡页上标题单元格td的样式
   */
  public static final String TD_TAB_TITLE = "tabTitle";
  /**
   * 选择卡页上当前页td的样式
   */
  public static final String TD_TAB_TITLE_SEL ="tabTitleSel";
  /**
   * 放在选项卡页标题前后的td的样式
   */
  public static final String TD_TAB_BG = "tabBg";
}
