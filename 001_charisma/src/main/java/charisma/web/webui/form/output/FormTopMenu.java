/*
 * Builds the HTML cells of a form's tab-style top menu. output() may first emit a form-maintenance
 * cell. That cell needs the console subsystem to exist and the current user to hold the console
 * permission checked here, and either the factory development environment or a form outside the
 * console subsystem. It then walks the form's top-menu function list and drops back-type functions
 * after setBackAct(false) and any function whose display condition is not true. buildButton turns
 * each remaining function into a clickable cell followed by a 10-pixel spacer, and all of them
 * share one FormExpParams.
 */
package charisma.web.webui.form.output;

import charisma.FormExpEvaluator;
import charisma.FormFunctionLink;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;
import charisma.web.webui.form.data.FormInfo;
import charisma.web.webui.form.exp.FormExpParams;
import charisma.webui.form.tblbean.ST_FORMFUNC;
import charisma.webui.form.tblbean.ST_FORMRES;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单界面页签菜单项输出
 * 
 */
public class FormTopMenu implements WebUI {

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

    /** 控制台报表ID */
    private static final int CONSOLE_REPORT_ID = 143;

    /**
     * 构造函数
     * 
     * @param request HTTP请求对象
     * @param formInfo 表单信息
     * @param dataList 表单数据列表
     * @param session session对象
     */
    public FormTopMenu(HttpServletRequest request, FormInfo formInfo, List dataList, AppSession session) {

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

        // The onclick script comes from a FormFunctionLink built for this function alone and
        // passes through the two-argument htmlFilter with false before going into the
        // double-quoted attribute, while the display name uses the one-argument form.
        FormFunctionLink exec = new FormFunctionLink(request, param, funcInfo, session);

        String jsExec = exec.getFuncScript();

        // The onclick sits on the whole outer cell, so a click anywhere in it, text or padding,
        // runs the function.
        buff.append("\n<td class=\"topTool\" onclick=\"").append(JspUtil.htmlFilter(jsExec, false)).append("\">");

        buff.append("\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">").append("\n<tr>");

        //菜单项文字
        buff.append("\n<td class=\"topToolText\">&nbsp;<span>").append(JspUtil.htmlFilter(funcInfo.DISPNAME)).append("</span></td>");

        buff.append("\n</tr>\n</table>\n</td>");

        //窗格间的空隙
        buff.append("\n<td width=\"10\"></td>");

        return buff.toString();
    }

    /**
     * 取得页签菜单HTML代码
     * 
     * @return String 页签菜单HTML代码
     * @throws CharismaException 出错
     */
    public String output() throws CharismaException {

        StringBuffer buff = new StringBuffer();

        SecurityProxy sp = new SecurityProxy(session);

        // This local ST_FORMRES shadows the formInfo field: the plain formInfo.SUBSYS and
        // formInfo.FORMID below read from it, while this.formInfo still means the FormInfo.
        ST_FORMRES formInfo = this.formInfo.getFormRes();

        //控制台子系统是否存在
        boolean consoleExist = SysAppUtil.hasConsole();

        //控制台是否有访问权限
        boolean hasPrivi = consoleExist && sp.hasPermission(this.session.getCurUserID(), "console", 447);

        // Because hasPrivi is built with &&, the permission lookup only runs when the console
        // subsystem exists.
        if (consoleExist && hasPrivi) {

            //若有表单维护权利, 判断是否为出厂开发环境, 或者当前表单不属于控制台
            if ((SysAppUtil.isFactoryDev() || !this.formInfo.getSubSys().equals("console"))) {

                //输出表单维护按钮

                String contextPath = JspUtil.getContextRoot();

                StringBuffer bufRedirect = new StringBuffer();
                // Points at the console report page for report CONSOLE_REPORT_ID, with its subsys
                // and formid conditions preset to this form's SUBSYS and FORMID, and with
                // isShowCnd=0.
                bufRedirect.append(JspUtil.getContextRoot()).append("/sysmng.report.do?subSys=").append("console")
                        .append(new StringBuffer("&repID=").append(CONSOLE_REPORT_ID).toString())
                        .append("&selCndID=subsys&cnd_subsys=").append(formInfo.SUBSYS).append("&selCndID=formid&cnd_formid=")
                        .append(formInfo.FORMID).append("&isShowCnd=0");

                StringBuffer buffLink = new StringBuffer();
                // The URL is HTML-escaped and placed as a single-quoted argument of
                // UserForm.handleLink together with the target '_self'.
                buffLink.append("javascript:UserForm.handleLink('").append(JspUtil.htmlFilter(bufRedirect.toString(), false))
                        .append("','_self','');");

                buff.append("\n<td class=\"topTool\" onclick=\"").append(buffLink.toString()).append("\">");

                buff.append("\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">").append("\n<tr>");

                //表单维护图标
                buff.append("\n<td><img src=\"").append(contextPath)
                        .append("/charisma/images/webui/admin.gif\" width=\"16\" height=\"15\" border=\"0\"></td>");

                //表单维护文字
                buff.append("\n<td class=\"topToolText\">&nbsp;<span>表单维护</span></td>");

                buff.append("\n</tr>\n</table>\n</td>");

                //窗格间的空隙
                buff.append("\n<td width=\"10\"></td>");
            }
        }

        List funcInfos = this.formInfo.getTopMenuFuncList();

        FormExpParams param = new FormExpParams(this.formInfo, this.dataList);

        ST_FORMFUNC funcInfo;

        for (int i = 0, n = funcInfos.size(); i < n; i++) {

            funcInfo = (ST_FORMFUNC) funcInfos.get(i);

            if (!this.backAct && funcInfo.FUNCTYPE.intValue() == 4) {
                //若backAct为false，则不需要输出back按钮
                continue;
            }

            // A null or blank DISPCND shows the function unconditionally; otherwise the result is
            // turned into a string (a null result becomes "null"), trimmed and must pass
            // ExpressHelper.isTrue.
            if (funcInfo.DISPCND != null && funcInfo.DISPCND.trim().length() > 0) {

                Object result = FormExpEvaluator.evaluate(this.request, funcInfo.DISPCND, param, this.session);

                if (!ExpressHelper.isTrue(String.valueOf(result).trim())) {
                    continue;
                }
            }

            // No placeholder cell is added when nothing is shown, so the result can be just the
            // maintenance cell or an empty string.
            buff.append(buildButton(funcInfo, param));
        }

        return buff.toString();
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
