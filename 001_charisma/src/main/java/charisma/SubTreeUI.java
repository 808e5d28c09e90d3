package charisma;

import charisma.web.webui.WebUI;

/**
 * A WebUI that outputs a sub tree; after output() it also gives the JavaScript that initialises
 * the tree nodes.
 */
public interface SubTreeUI extends WebUI
{
  /** 取得子树生成的初始化JavaScript代码 */
  public String getInitJsTags();
}
