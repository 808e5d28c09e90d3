package charisma;

import charisma.web.webui.WebUI;

/**
 * A WebUI that outputs a whole tree under a tree id; after output() it also gives the JavaScript
 * that initialises the tree.
 */
public interface TreeUI extends WebUI
{
  /** 取得树生成的初始化JavaScript代码 */
  public String getInitJsTags();

  /** 设置树ID */
  public void setTreeID(int treeID);
}
