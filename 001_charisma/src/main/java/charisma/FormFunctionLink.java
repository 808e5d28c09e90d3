/*
 * Builds the javascript href for one form function button from its ST_FORMFUNC row. FUNCTYPE picks
 * a link URL, a guarded submit, a reset or a back call. The request, expression params and session
 * are used only to render the link URL and to read the form's submit settings.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.form.exp.FormExpParams;
import charisma.webui.form.tblbean.ST_FORMFUNC;

import javax.servlet.http.HttpServletRequest;

public class FormFunctionLink {
    private HttpServletRequest request = null;

    private FormExpParams params = null;

    private ST_FORMFUNC formFunc = null;

    private AppSession session = null;

    public FormFunctionLink(HttpServletRequest request_a,
            FormExpParams params_a, ST_FORMFUNC func_a, AppSession session_a) {
        request = request_a;
        params = params_a;
        formFunc = func_a;
        session = session_a;
    }

    /**
     * Any FUNCTYPE other than 1 to 4 yields an empty string.
     */
    public String getFuncScript() throws CharismaException {
        switch (formFunc.FUNCTYPE) {
        case 1: // 链接
            return handleLinkUrl();
        case 2: // 提交
            return submitScript();
        case 3: // 重置
            return "javascript:UserForm.resetForm();";
        case 4: // 返回
            return "javascript:UserForm.handleBack();";
        }
        return "";
    }

    private String submitScript() throws CharismaException {
        String submitEvent = params.getFormInfo().getOnSubmitEvent();
        // Example: with no onSubmit event and form tag name "f1", the result is
        // javascript:if(UserForm.submitValid()){f1.submit();}. An event "doSave()" first gains a
        // trailing semicolon. The event text passes through JspUtil.htmlFilter before being
        // wrapped.
        if (submitEvent == null || submitEvent.length() == 0) {
            submitEvent = new StringBuffer().append(
                    params.getFormInfo().getFormRes().FORMTAGNAME).append(
                    ".submit();")
                    .toString();
        } else if (!submitEvent.endsWith(";")) {
            submitEvent = new StringBuffer().append(submitEvent).append(";")
                    .toString();
        }
		StringBuffer script= new StringBuffer();
		script.append("javascript:if(UserForm.submitValid()){").
			append(JspUtil.htmlFilter(submitEvent,false)).
			append("}");
        return script.toString();
    }

    /**
     * 
     *返回<a href>内代码
     */
    private String handleLinkUrl() throws CharismaException {
        // 链接使用指定的href值
        String linkurl = formFunc.FUNCURL;
        // A null or whitespace-only FUNCURL raises CharismaException code 7 naming
        // subSys.formID.funcID. Otherwise the untrimmed URL is expanded by FormExpEvaluator and
        // handed to JspUtil together with the target, the query info and the handleLink handler
        // name.
        if (linkurl == null || linkurl.trim().length() == 0) {
            throw new CharismaException(7,
                    new StringBuffer().append("表单功能").append(formFunc.SUBSYS)
                            .append(".")
                            .append(formFunc.FORMID).append(".").append(
                                    formFunc.FUNCID)
                            .append("的功能类型是用户自定义，须提供功能URL！").toString());
        }
        linkurl = FormExpEvaluator.render(request,
                formFunc.FUNCURL, params, session);

        return JspUtil.getHandleLinkURL(linkurl, formFunc.TARGET,
                formFunc.QUERYINFO, "handleLink");
    }

}
