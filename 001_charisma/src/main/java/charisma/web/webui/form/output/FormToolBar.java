package charisma.web.webui.form.output;

import charisma.FormExpEvaluator;
import charisma.FormFunctionLink;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;
import charisma.web.webui.form.data.FormInfo;
import charisma.web.webui.form.exp.FormExpParams;
import charisma.webui.form.tblbean.ST_FORMFUNC;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单工具栏输出
 * 
 */

public class FormToolBar implements WebUI {

    //输出类型
    private int outputType = 1;

    //session
    private AppSession session = null;

    //HTTP请求对象
    private HttpServletRequest request = null;

    //数据行列表
    private List dataList = null;

    //表单信息
    private FormInfo formInfo = null;

    //back动作标志
    private boolean backAct = true;

    /**
     * 构造函数
     * 
     * @param request HTTP请求对象
     * @param formInfo 表单信息
     * @param dataList 表单数据列表
     * @param session session对象
     */
    public FormToolBar(HttpServletRequest request, FormInfo formInfo, List dataList, AppSession session) {

        this.request = request;
        this.formInfo = formInfo;
        this.dataList = dataList;
        this.session = session;
    }

    /**
     * 输出一个按钮
     * 
     * @param funcInfo 功能信息
     * @param param 表单Express参数对象
     * @return String 按钮HTML代码
     * @throws CharismaException 出错
     */
    private String buildButton(ST_FORMFUNC funcInfo, FormExpParams param) throws CharismaException {

        StringBuffer buff = new StringBuffer();

        // A new FormFunctionLink is built for each button from that function's own data, and its
        // getFuncScript() result becomes the onclick text.
        FormFunctionLink exec = new FormFunctionLink(request, param, funcInfo, session);

        String jsExec = exec.getFuncScript();

        // Both the display name and the handler go through JspUtil.htmlFilter before being placed
        // inside double-quoted attributes.
        buff.append("\n<td><input type=\"button\" class=\"efButtons\" value=\"").append(JspUtil.htmlFilter(funcInfo.DISPNAME))
                .append("\" enterfireclick=\"1\"").append(" onclick=\"").append(JspUtil.htmlFilter(jsExec, false))
                .append("\"></td>");

        return buff.toString();
    }

    /**
     * 取得工具栏HTML代码
     * 
     * @return String 工具栏HTML代码
     * @throws CharismaException 出错
     */
    public String getToolBarTags() throws CharismaException {

        List funcInfos = this.formInfo.getToolBarFuncList();

        StringBuffer buff = new StringBuffer();

        buff.append("\n<table height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">").append("\n<tr>");

        // Buttons keep the order of getToolBarFuncList(), and one FormExpParams built from the
        // form and its rows serves every condition and button.
        FormExpParams param = new FormExpParams(this.formInfo, this.dataList);

        ST_FORMFUNC funcInfo;

        int count = 0;

        for (int i = 0, n = funcInfos.size(); i < n; i++) {

            funcInfo = (ST_FORMFUNC) funcInfos.get(i);

            // FUNCTYPE is read only when backAct is false, so only then must it be non-null.
            if (!this.backAct && funcInfo.FUNCTYPE.intValue() == 4) {
                //若backAct为false，则不需要输出back按钮
                continue;
            }

            // A null or blank DISPCND means the button is always shown.
            if (funcInfo.DISPCND != null && funcInfo.DISPCND.trim().length() > 0) {

                Object result = FormExpEvaluator.evaluate(this.request, funcInfo.DISPCND, param, this.session);

                // The result is turned into text first, so a null result is tested as the string
                // "null".
                if (!ExpressHelper.isTrue(String.valueOf(result).trim())) {
                    continue;
                }
            }

            buff.append(buildButton(funcInfo, param));

            count++;
        }

        // When no button is shown the row still gets one empty cell, so the table never has an
        // empty row.
        if (count == 0) {
            buff.append("<td>&nbsp;</td>");
        }

        buff.append("\n</tr>\n</table>");

        return buff.toString();
    }

    /**
     * 输出工具栏
     * 
     * @return String
     * @throws CharismaException 出错
     */
    public String output() throws CharismaException {

        return getToolBarTags();
    }

    /**
     * 设置back动作标志
     * 
     * @param backAct back动作标志
     */
    public void setBackAct(boolean backAct) {

        this.backAct = backAct;
    }

    /**
     * 设置输出类型
     * 
     * @param type 输出类型
     */
    public void setOutputType(int type) {

        this.outputType = type;
    }
}
