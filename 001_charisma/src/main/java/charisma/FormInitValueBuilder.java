/*
 * Builds the ordered list of form element tags for a form's initial state, following formInfo's
 * element order. An element without INITVALEXPS gets one tag with a null value. Otherwise its
 * expression is evaluated by WebExpUtil.dealExpression in the element's SUBSYS, and addValues
 * turns the result into tags. Text containing ";;" holds several expressions, and each one is
 * evaluated in turn.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.exp.WebExpUtil;
import charisma.web.webui.form.data.FormInfo;
import charisma.webui.form.tblbean.ST_FORMELEM;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class FormInitValueBuilder {
  private AppSession session = null;
  private HttpServletRequest request = null;
  private FormInfo formInfo = null;

  public FormInitValueBuilder(final HttpServletRequest request, final FormInfo formInfo, AppSession session) {
    this.request = request;
    this.formInfo = formInfo;
    this.session = session;
  }

  /**
   * An element can produce several tags, or none when its expression yields an empty List or
   * array, so row positions need not match element positions.
   */
  public List buildInitValues() throws CharismaException {
    List rowArray = new ArrayList();
    List formElemList = formInfo.getFormElemList();
    ST_FORMELEM formElem;
    int formElemCount = formElemList.size();

    for (int i = 0; i < formElemCount; ++i) {
      formElem = (ST_FORMELEM)formElemList.get(i);

      String initValExps = formElem.INITVALEXPS;
      if (initValExps == null) { // 一般情况，没有初始内容
        rowArray.add(ElemTagFactory.createFormTag(request, formElem, null, session));
        continue;
      } else if (initValExps.indexOf(";;") != -1) {
        List quotedStrings = new ArrayList();
        // Quoted text is moved into quotedStrings before splitting, so a ";;" inside quotes does
        // not act as a separator; replaceHolders restores the text in each piece before
        // evaluation.
        initValExps = ExpressHelper.filterQuotedStr(initValExps, quotedStrings, true);
        List initExpsList = StringHelper.splitStr(initValExps, ";;", true);
        int initExpCount = initExpsList.size();
        for (int j = 0; j < initExpCount; ++j) {
          String initExp = (String)initExpsList.get(j);
          String holderValue = ExpressHelper.replaceHolders(initExp, quotedStrings);
          Object newVal = WebExpUtil.dealExpression(request, holderValue, formElem.SUBSYS, session);
          addValues(rowArray, formElem, newVal);
        }
      } else {
        // A single expression is evaluated as written, without the quote handling.
        Object newVal = WebExpUtil.dealExpression(request, initValExps, formElem.SUBSYS, session);
        addValues(rowArray, formElem, newVal);
      }
    }
    return rowArray;
  }

  /**
   * Example: a List of 3 items gives 3 tags, an array of 2 gives 2 tags, and null or any other
   * object gives exactly 1 tag.
   */
  private void addValues(List rowArray, ST_FORMELEM formElem, Object newVal) throws CharismaException {
    if (newVal instanceof List) {
      List newValList = (List) newVal;
      for (int j = 0, size = newValList.size(); j < size; j++) {
        rowArray.add(ElemTagFactory.createFormTag(request, formElem, newValList.get(j), session));
      }
    } else if (newVal instanceof Object[]) {
      Object[] objArr = (Object[])newVal;
      for (int j2 = 0, size2 = objArr.length; j2 < size2; ++j2) {
        rowArray.add(ElemTagFactory.createFormTag(request, formElem, objArr[j2], session));
      }
    } else {
      rowArray.add(ElemTagFactory.createFormTag(request, formElem, newVal, session));
    }
  }
}
