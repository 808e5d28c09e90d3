/*
 * Turns one update-function definition into the action string for its control, chosen by FUNCTYPE:
 * a user URL, a validated form submit, a form reset, a back step, or an empty string for any other
 * type. For the URL type, the FUNCURL template is first evaluated with the page's InitExpParams.
 * Each "|*|" placeholder is then filled in order with URL-encoded values of the URLCOLS columns.
 * JspUtil finally wraps the result with the target and query info.
 */
package charisma;

import charisma.dbop.tblbean.update.ST_UPDFUNC;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.exp.InitExpParams;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;
import charisma.web.webui.util.ElemTag;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class UpdFuncActionBuilder {

	private HttpServletRequest request = null;
	private InitExpParams params = null;
	private ST_UPDFUNC updFunc = null;
	private AppSession session = null;
	
	
	public UpdFuncActionBuilder(HttpServletRequest request,
			InitExpParams params, ST_UPDFUNC updFunc, AppSession session) {
		this.request = request;
		this.params = params;
		this.updFunc = updFunc;
		this.session = session;
	}
	
	public String buildAction() throws CharismaException {
		switch(updFunc.FUNCTYPE) {
			case 1:
				return buildUrlAction();
			case 2:				
				//更新功能
				return buildSubmitScript();
			case 3:
				//重置当前表单页面
				return "javascript:Update.resetForm();";
			case 4:
				//返回
				return "javascript:Update.handleBack();";									
			default:
				return "";
		}				
	}

	/**
	 * Matches tag names case-insensitively and returns the first match, or null.
	 */
	private ElemTag findElemTag(List elemList, String elemName) {
		ElemTag elemTag = null;
		
		int m = elemList.size();
		for (int i=0; i<m; i++) {
			ElemTag tmpTag = (ElemTag) elemList.get(i);
			if (tmpTag.getTagName().equalsIgnoreCase(elemName)) {
				//找到
				return tmpTag;
			}
		}
		return null;
	}
	
	/**
	 * 建立提交脚本，未设置提交事件时使用updForm.submit();
	 *
	 * @return java.lang.String
	 * @exception CharismaException
	 */
	private String buildSubmitScript() throws CharismaException {		
		// A custom submit event gets a trailing semicolon to fit the if body. For example,
		// "doSave()" yields "javascript:if(Update.submitValid()){doSave();}".
		String onSubmitEvent = params.getUpdateInfo().getOnSubmitEvent();
		if (onSubmitEvent == null || onSubmitEvent.length() == 0) {
			onSubmitEvent = "updForm.submit();";			
		} else {
			if (!onSubmitEvent.endsWith(";")) {
				onSubmitEvent = onSubmitEvent + ";";
			}
		}
		StringBuffer sb = new StringBuffer();
		sb.append("javascript:if(");
		sb.append("Update.submitValid()");
		sb.append("){");
		sb.append(onSubmitEvent);
		sb.append("}");

		return sb.toString();
	}
	
	private String buildUrlAction() throws CharismaException {
		String tmpURL = updFunc.FUNCURL;
		if (tmpURL == null || tmpURL.trim().length() == 0) {
			// A URL-type function without FUNCURL aborts, naming its sub-system, update and
			// function IDs.
			throw new CharismaException(7,
				"更新功能" + updFunc.SUBSYS + "." + updFunc.UPDATEID + "." +
				updFunc.FUNCID + "的功能类型是用户自定义，须提供功能URL！");
		}
		
        String realURL = ExpEvaluator.evalTemplate(request, updFunc.FUNCURL, params, session);
        
        if (updFunc.URLCOLS != null && !"".equals(updFunc.URLCOLS)) {
			//取得需要替换的值
        	String[] urlColArr = StringHelper.splitStrToArr(updFunc.URLCOLS, ",", true, true);
			
			String maskStr = "|*|";
			int ml = maskStr.length();
        	int k = urlColArr.length;
        	for (int i=0; i<k; i++) {
        		//列名
				String column = urlColArr[i];
				
				//取得该需要替换的值，取页面上的当前值
				String actValue = RequestUtil.getParamValue(request, column);
				if (actValue == null) {
                    List elemTagList = params.getElemTagList();
                    //取页面上该列原始值的输入项
					ElemTag elemTag = findElemTag(elemTagList, "orig_" + column);
					if (elemTag != null) {
					    actValue = ObjectHelper.obj2String(elemTag.getInitValue());
					} else {
						actValue = "";
					}
				}
				
				// Placeholders are consumed left to right, one per column. For example, URLCOLS
				// "a,b" with "x.jsp?a=|*|&b=|*|" and request a=1, b=2 gives "x.jsp?a=1&b=2".
				// Columns left over with no placeholder are ignored.
				int tp = realURL.indexOf(maskStr);
				if (tp > 0) {
					realURL = realURL.substring(0, tp) + encodeUrlValue(actValue) +
							  realURL.substring(tp + ml);							
				} else {
					break;
				}
        	}			
        }
        
        return JspUtil.getHandleLinkURL(realURL, updFunc.TARGET, 
				updFunc.QUERYINFO, "Update.handleLink");			
	}

	/**
	 * UTF-8 is always available in the JVM, so the checked exception becomes an unchecked one.
	 * URLEncoder turns spaces into '+'.
	 */
	private static String encodeUrlValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
