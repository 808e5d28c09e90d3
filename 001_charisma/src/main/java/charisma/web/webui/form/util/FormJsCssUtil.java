/*
 * Concatenates a form's JS/CSS fragments in list order. Each one is first run through
 * FormExpEvaluator.render with a single FormExpParams built from the form info and data rows, so
 * embedded expressions can use form and row values.
 */
package charisma.web.webui.form.util;

import charisma.FormExpEvaluator;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.webui.form.data.FormInfo;
import charisma.web.webui.form.exp.FormExpParams;
import charisma.webui.form.tblbean.ST_FORMJSCSS;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单JS/CSS脚本处理工具
 * 
 */
public class FormJsCssUtil {

    //工具类，禁止实例化
    private FormJsCssUtil() {
    }

    /**
     * 取得表单JS/CSS内容
     * 
     * @param request HTTP请求对象
     * @param formInfo 表单信息
     * @param dataList 表单数据行列表
     * @param sess 会话对象
     * @return String 表单JS/CSS内容
     * @throws CharismaException 出错
     */
    public static final String getJsCssContent(HttpServletRequest request, FormInfo formInfo, List dataList, AppSession sess)
            throws CharismaException {

        List jsCssInfos = formInfo.getFormJsCssList();

        // An empty list returns an empty string before any expression parameters are built.
        if (jsCssInfos.size() == 0) {
            return "";
        }

        StringBuffer buff = new StringBuffer();

        FormExpParams param = new FormExpParams(formInfo, dataList);

        for (int i = 0, n = jsCssInfos.size(); i < n; i++) {

            // Each entry is cast to ST_FORMJSCSS and only its JSCSS text is rendered.
            buff.append(FormExpEvaluator.render(request, ((ST_FORMJSCSS) jsCssInfos.get(i)).JSCSS, param, sess));
        }

        return buff.toString();
    }
}
