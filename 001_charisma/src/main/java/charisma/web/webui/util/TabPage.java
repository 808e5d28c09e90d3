/*
 * Holds one tab's title and the click-event script for that title, as plain mutable fields. The
 * click event starts null, and the title is whatever the constructor received. Instances are
 * Serializable.
 */
package charisma.web.webui.util;

import java.io.Serializable;

/**<p>结合WebUIUtil类，用于生成选项卡脚本代码</p>
 *
 */
public class TabPage
    implements Serializable {
  /**
   * 标题
   */
  private String title = null;
  /**
   * 标题的单击事件，如：javascript:xxx();
   */
  private String clickEvent = null;


  /**<pre>构造方法</pre>
   * @param title String
   */
  public TabPage(String title) {
    this.title = title;
  }

  public String getClickEvent() {
    return clickEvent;
  }

  public String getTitle() {
    return title;
  }
    public void setClickEvent(String clickEvent) {
    this.clickEvent = clickEvent;
  }
  public void setTitle(String title) {
    this.title = title;
  }

}
