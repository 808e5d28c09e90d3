package charisma.web.webui.form.util;

import charisma.FormInfoLoader;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.webui.form.data.FormInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单信息提供者
 * 
 */
public class FormInfoProvider {

    //HTTP请求
    private HttpServletRequest request = null;

    //应用会话
    private AppSession session = null;

    /**
     * 构造函数
     * 
     * @param request HTTP请求
     * @param session 应用会话
     */
    public FormInfoProvider(HttpServletRequest request, AppSession session) {

        this.request = request;
        this.session = session;
    }

    /**
     * 获取表单信息
     * 
     * @param subSys 子系统
     * @param formId 表单ID
     * @return FormInfo 表单信息
     * @throws CharismaException 表单信息获取出错
     */
    public FormInfo getFormInfo(String subSys, int formId) throws CharismaException {

        // Each call builds a fresh FormInfoLoader from this provider's request and session.
        // Nothing is kept between calls here.
        FormInfoLoader formInfoLoader = new FormInfoLoader(this.request, this.session);

        return formInfoLoader.getFormInfo(subSys, formId);
    }
}
