/*
 * Turns an insert-page function definition into the JavaScript or link string bound to its button,
 * chosen by FUNCTYPE. Submit runs the configured submit event only after Insert.submitValid()
 * passes. Reset and back call fixed Insert functions. The link type evaluates FUNCURL, fills its
 * |*| markers from the form's initial column values and hands the result to JspUtil. Unknown types
 * yield an empty string.
 */
package charisma;

import charisma.dbop.tblbean.insert.ST_INSFUNC;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.exp.InitExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.util.ElemTag;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: Charisma</p>
 * <p>Description: 动态组装新增数据操作功能Action</p>
 */
public class InsertFuncAction {

	private HttpServletRequest request = null;
	private InitExpParams params = null; 						//新增功能Action表达式所需的入参
	private ST_INSFUNC insfunc = null; 							//新增功能元数据对象
	private AppSession session = null; 							//当前应用程序Session

	/**
	 * 构造函数
	 * @param request HttpServletRequest
	 * @param params InitExpParams
	 * @param insfunc ST_INSFUNC
	 * @param session AppSession
	 */
	public InsertFuncAction(HttpServletRequest request, InitExpParams params,
													ST_INSFUNC insfunc, AppSession session) {
		this.request = request;
		this.params = params;
		this.insfunc = insfunc;
		this.session = session;
	}

  //=============================================================================================
  //  取动作
  //=============================================================================================
  /**
   * 取动作
   * @return String
   * @throws CharismaException
   */
  public String getAction() throws CharismaException {
    switch (insfunc.FUNCTYPE) {
    case 2: 		//提交
      return submitAction();
    case 3: 			//重置
      return "javascript:Insert.resetForm();";
    case 4: 				//返回
      return "javascript:Insert.handleBack();";
    case 1: 				//普通超级链接
      return linkAction();
    default:
    	return "";
    }
  }

  //按类型取相应的字段对象
  private ElemTag findElemTag(List elemTagList, String ename) {
    // Returns the first tag whose name equals ename ignoring case, or null when none matches.
    ElemTag elemTag = null;
    for (int i = 0, count = elemTagList.size(); i < count; i++) {
      elemTag = (ElemTag) elemTagList.get(i);
      if (elemTag.getTagName().equalsIgnoreCase(ename))
        return elemTag;
    }
    return null;
  }

  //提交数据动作
  private String submitAction() throws CharismaException {
  	String submitEvent = params.getInsertInfo().getOnSubmitEvent();
  	//若提交事件为空，则取缺省的提交事件
  	if (submitEvent == null || submitEvent.length() == 0) {
  		// An empty event falls back to submitting insForm; a set event only gains a trailing
  		// semicolon, so "doSave()" yields javascript:if(Insert.submitValid()){doSave();}.
  		submitEvent = "insForm.submit();";
  	}
  	else if (!submitEvent.endsWith(";"))
  		submitEvent += ";";
  	StringBuffer actionBuf = new StringBuffer();
  	//先校验input的合法性
  	actionBuf.append("javascript:if(Insert.submitValid()){").append(submitEvent).append("}");
  	return actionBuf.toString();
  }

  //普通超链接
  private String linkAction() throws CharismaException {
  	// A link function without a URL is rejected with error code 7.
  	if (insfunc.FUNCURL == null || insfunc.FUNCURL.trim().length() == 0)
  		throw new CharismaException(
  				7,
          "新增功能" + insfunc.SUBSYS + "." + insfunc.INSERTID + "." + insfunc.FUNCID +
          "的功能类型是用户自定义，须提供功能URL！");
  	//先解释功能URL
  	String linkURL = ExpEvaluator.evalTemplate(request, insfunc.FUNCURL, params, session);
  	//依次把URL中的占位符替换为各列的初始值
  	if (insfunc.URLCOLS != null && !"".equals(insfunc.URLCOLS)) {
  		// URLCOLS lists column names in the order of the |*| markers: with "A,B" and
  		// x?a=|*|&b=|*|, the first marker takes the initial value of tag orig_A and the second the
  		// initial value of orig_B.
  		String[] urlCols = StringHelper.splitStrToArr(insfunc.URLCOLS, ",", true, true);
    	final String patt = "|*|";
    	int pattLen = patt.length();
    	for (int i = 0; i < urlCols.length; i++) {
    		ElemTag elemTag = findElemTag(params.getElemTagList(), "orig_" + urlCols[i]);
    		String colValue = "";
    		// A column with no matching tag is filled with an empty string.
    		if (elemTag != null) colValue = ObjectHelper.obj2String(elemTag.getInitValue());
    		int index = linkURL.indexOf(patt);
    		// Replacement stops once no marker remains, or when a marker sits at the very start of
    		// the URL.
    		if (index <= 0) break;
    		linkURL = linkURL.substring(0, index) + colValue + linkURL.substring(index + pattLen);
    	}
  	}
  	return JspUtil.getHandleLinkURL(linkURL, insfunc.TARGET, insfunc.QUERYINFO, "Insert.handleLink");
  }

}
