/*
 * Expression functions that let form templates reach individual form elements. Each one takes the
 * tag name as its first parameter and finds the tag in the lower-cased map that FormExpParams
 * builds. It then returns the tag's rendered markup, its label or its value. An empty parameter
 * list or an unknown name raises CharismaException with code 1.
 */
package charisma.web.webui.form.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.webui.form.exp.FormExpParams;
import charisma.web.webui.util.ElemTag;
import charisma.webui.form.tblbean.ST_FORMRES;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: 表单表达式相关函数</p>
 */
public class FormExpFunc {
  /** 先按小写名称精确查找，找不到时取第一个以该名称结尾的元素 */
  private static ElemTag findElemTag(Map map, String name) {
    // Map keys are already lower-cased by FormExpParams, so lowering the name lets a direct hit
    // ignore case.
    ElemTag tag = (ElemTag)map.get(name.toLowerCase());
    if( tag != null )
      return tag;

    Set set=map.keySet();
    name = name.toLowerCase();
    // HashMap key order is unspecified, so when several keys end with the name, which one is
    // returned is not fixed. For example, "name" against keys "custname" and "username" may return
    // either one.
    for( Iterator iter = set.iterator(); iter.hasNext(); ) {
      String key=(String)iter.next();
      if( key.toLowerCase().endsWith(name) ) {
        return (ElemTag)map.get(key);
      }
    }

    return null;
  }

  public static String formElemTag(HttpServletRequest request, List params,
                                   FormExpParams expParams,
                                   AppSession session) throws CharismaException {
    if( params.size() == 0 ) {
      throw new CharismaException(1, "函数formElemTag必须提供参数tagName！");
    }
    // String.valueOf turns a null parameter into "null", so the lookup still runs.
    String tagName = String.valueOf(params.get(0));
    ElemTag tag = findElemTag(expParams.getElemTagMap(), tagName);
    if( tag == null ) {
      ST_FORMRES formRes = expParams.getFormInfo().getFormRes();
      throw new CharismaException(1,
                                  new StringBuffer("表单元素").append(formRes.SUBSYS).append(".")
                                  .append(formRes.FORMID).append(tagName).append("不存在!").toString());
    }
    // The second parameter is stored on the shared tag before rendering, so later calls on the
    // same FormExpParams see the new initial value.
    if( params.size() > 1 ) {
      tag.setInitValue(params.get(1));
    }
    return tag.output();
  }


  public String formElemLb(HttpServletRequest request, List params,
                                   FormExpParams expParams,
                                   AppSession session) throws CharismaException {
    if( params.size() == 0 ) {
        throw new CharismaException(1, "函数formElemLb必须提供参数tagName！");
      }
    String tagName = String.valueOf(params.get(0));
    ElemTag tag = findElemTag(expParams.getElemTagMap(), tagName);
    if (tag == null) {
      ST_FORMRES formRes = expParams.getFormInfo().getFormRes();
      throw new CharismaException(1,
                                  new StringBuffer("表单元素").append(formRes.SUBSYS).append(".")
                                  .append(formRes.FORMID).append(tagName).append("不存在!").toString());
    }
    return tag.getDispName();
  }

  public Object formElemValue(HttpServletRequest request, List params,
                                   FormExpParams expParams,
                                   AppSession session) throws CharismaException {
    if( params.size() == 0 ) {
      throw new CharismaException(1, "函数formElemValue(formElem)必须参数tagName！");
    }

    String tagName = String.valueOf(params.get(0));
    ElemTag tag = findElemTag(expParams.getElemTagMap(), tagName);
    if( tag == null ) {
      ST_FORMRES formRes = expParams.getFormInfo().getFormRes();
      throw new CharismaException(1,
                                  new StringBuffer("表单元素").append(formRes.SUBSYS).append(".")
                                  .append(formRes.FORMID).append(tagName).append("不存在!").toString());
    }
    // Without a second parameter, or when it is not true, the stored value is returned.
    Object val = tag.getInitValue();
    if( params.size() > 1 ) {
      boolean isDisp = ExpressHelper.isTrue(String.valueOf(params.get(1)));
      if( isDisp ) {
        int dicKind = tag.getDicKind();
        // The display value is used only when getValDicCol is 1 and the dictionary kind is neither
        // 0 nor 3. In every other case the stored value is returned.
        if( tag.getValDicCol() == 1 && dicKind != 0 && dicKind != 3 ) {
          val = tag.getDispValue(false);
        }
      }
    }
    return val;
  }
}
