/*
 * Turns one maintenance-module function record into the script string for its link. getScript
 * dispatches on FUNCTYPE: type 1 builds a URL from the function's template and request values, and
 * type 2 wraps the configured submit handler in a validity check. Types 3 and 4 return fixed MDBOp
 * calls, and any other type returns an empty string. The request, expression parameters and
 * session given to the constructor supply request values, the submit handler and template
 * evaluation.
 */
package charisma;

import charisma.dbop.tblbean.mdbop.ST_MDBOPFUNC;
import charisma.sys.bean.AppSession;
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

/**
 * Description: 用于组合维护模块相关功能脚本的“组装器”！
 */
public class MDBOpFuncScriptBuilder
{
	private HttpServletRequest request = null;
	private InitExpParams initParams = null;
	private ST_MDBOPFUNC mdbopFunc = null;
	
	private AppSession session = null;
	
	public MDBOpFuncScriptBuilder(HttpServletRequest request,InitExpParams initParams,ST_MDBOPFUNC mdbopFunc,AppSession session)
	{
		this.request = request;
		this.initParams = initParams;
		this.mdbopFunc = mdbopFunc;
		this.session = session;
	}
	
	/**
	 * 获取相关功能的“脚本”，如URL、提交窗体等！
	 * @return String
	 */
	public String getScript() throws CharismaException{
		int type = mdbopFunc.FUNCTYPE;
		switch(type){
			case 1:
				return urlScript();
			case 2:
				return submitScript();
			case 3:
				return "javascript:MDBOp.resetForm();";
			case 4:
				return "javascript:MDBOp.handleBack();";
			default:
				return "";	
		}
	}
	
	private ElemTag findTag(List elemTags,String tagName)
	{
		ElemTag findTag = null;
		for(int i=0,size = elemTags.size();i<size;i++)
		{
			ElemTag tagItem = (ElemTag)elemTags.get(i);
			if(tagItem.getTagName().equalsIgnoreCase(tagName))
			{
				return tagItem;
			}
		}
		return findTag;
	}
	
	/**
	 * 得到提交脚本
	 * @return String
	 * @throws CharismaException
	 */
	private String submitScript() throws CharismaException{
		String jsEvent = initParams.getMDBOpInfo().getOnSubmitEvent();
		// A trailing semicolon is added so the handler remains a complete statement inside the
		// generated braces.
		if(jsEvent == null || jsEvent.length() == 0)//缺省为直接提交表单
			jsEvent = "mDBOpForm.submit();";
		else if(!jsEvent.endsWith(";"))
			jsEvent = jsEvent+";";
		
		StringBuffer scriptBuf = new StringBuffer();
		
		// With no handler configured, this gives
		// javascript:if(MDBOp.submitValid()){mDBOpForm.submit();}.
		scriptBuf.append("javascript:if(MDBOp.submitValid()){").append(jsEvent).append("}");
		
		return scriptBuf.toString();
	}
	
	/**
	 * 得到url脚本，针对一个功能，组合成带“参数”的URL脚本!
	 * @return String
	 * @throws CharismaException
	 */
	private String urlScript() throws CharismaException{
		String functionURL = mdbopFunc.FUNCURL;
		// A URL-type function must have a non-blank FUNCURL; otherwise CharismaException code 7 is
		// thrown naming the SUBSYS.MDBOPID.FUNCID of the function.
		if(functionURL == null || functionURL.trim().length() == 0)
			throw new CharismaException(7,"组合维护功能"+mdbopFunc.SUBSYS+"."+mdbopFunc.MDBOPID+
					"."+mdbopFunc.FUNCID+"的功能类型是用户自定义，须提供功能URL！");
		
		String scriptURL = functionURL;
		
	    // The template is evaluated first, so any |*| placeholders left in the result are filled
	    // from the request afterwards.
	    scriptURL = ExpEvaluator.evalTemplate(request,functionURL,initParams,session);
	    
	    String urlParams = mdbopFunc.URLPARAMS;
		if(urlParams != null && !("".equals(urlParams))){//替换URL中的参数占位符
			// Each name in URLPARAMS fills the next |*| placeholder in turn. For example,
			// URLPARAMS "a,b" with request values a=1 and b="x y" turns p?x=|*|&y=|*| into
			// p?x=1&y=x+y.
			String[] params = StringHelper.splitStrToArr(urlParams,",",true,true);
			String paramFlag = "|*|";
			int paramFlag_length = paramFlag.length();
			
			for(int i=0;i<params.length;i++){
				String paramValue = RequestUtil.getParamValue(request,params[i]);
				// A missing request value becomes an empty string, so its placeholder is still
				// used up and the later names keep their positions.
				if(paramValue == null)
					paramValue = "";
				paramValue = encodeParamValue(paramValue);
				
			    //处理url中的占位符
			    int placeHolderIndex = scriptURL.indexOf(paramFlag);
			    // When no placeholder is found after the first character, the loop stops and any
			    // remaining parameter names are ignored.
			    if(placeHolderIndex > 0){
			    	scriptURL = scriptURL.substring(0,placeHolderIndex)+paramValue+scriptURL.substring(placeHolderIndex+paramFlag_length);
			    }else{
			    	break;
			    }
			}
		}
	    
	    //getHandleLinkURL
	    scriptURL = JspUtil.getHandleLinkURL(scriptURL,mdbopFunc.TARGET,mdbopFunc.QUERYINFO,"MDBOp.handleLink");
		
		return scriptURL;
	}
	
	private String encodeParamValue(String value) throws CharismaException{
		// Encodes with the request's character encoding, or UTF-8 when none is set. An encoding
		// the platform does not support falls back to UTF-8, and only a failure of UTF-8 itself
		// becomes CharismaException code 7.
		String enc = request.getCharacterEncoding();
		if(enc == null || enc.length() == 0)
			enc = "UTF-8";
		try{
			return URLEncoder.encode(value,enc);
		}catch(UnsupportedEncodingException e){
			try{
				return URLEncoder.encode(value,"UTF-8");
			}catch(UnsupportedEncodingException ex){
				throw new CharismaException(7,ex.getMessage());
			}
		}
	}
	
}
