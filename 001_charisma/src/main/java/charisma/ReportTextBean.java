/*
 * A text paired with a map of data. getText returns "" in place of null, while getMap may return
 * null.
 */
package charisma;

import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.Map;

/**
 *
 * <p>Title:文本及其附带数据 </p>
 *
 */
public class ReportTextBean extends DataBean implements Serializable {
  private String text = "";
  private Map map = null;

  public String getText() {
    if (text == null) {
      return "";
    } else {
      return text;
    }
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setMap(Map map) {
    this.map = map;
  }

  public Map getMap() {
    return map;
  }

}
