package charisma.web.webui.form.exp;

import charisma.sys.bean.DataBean;
import charisma.web.webui.form.data.FormInfo;
import charisma.web.webui.util.ElemTag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: 表单相关的表达式参数</p>
 */
public class FormExpParams extends DataBean {
  private FormInfo formInfo = null;
  private List elemTagList = null;
  private Map elemTagMap = null;

  public FormExpParams(FormInfo _formInfo, List list) {
    formInfo = _formInfo;
    elemTagList = list;
  }

  /**
   * The map is filled locally and published whole, so readers never see it half built. Keys are
   * lower-cased, as FormExpFunc looks them up. If two tags share a name, the later tag wins.
   */
  private synchronized void buildElemTagMap() {
    if (elemTagMap != null) {
      return;
    }

    Map map = new HashMap();
    int size = elemTagList.size();
    for (int i = 0; i < size; i++) {
      ElemTag tag = (ElemTag) elemTagList.get(i);
      map.put(tag.getTagName().toLowerCase(), tag);
    }
    elemTagMap = map;
  }

  public List getElemTagList() {
    return elemTagList;
  }

  /**
   * Built on first request only. elemTagList must be non-null by then.
   */
  public Map getElemTagMap() {
    if (elemTagMap == null) {
      buildElemTagMap();
    }
    return elemTagMap;
  }

  public FormInfo getFormInfo() {
    return formInfo;
  }
}
