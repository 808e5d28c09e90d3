/*
 * Builds the HTML function menu shown with a report from the report's main function list: entries
 * with display type 1 become image or text link buttons, type 3 become options of a drop-down, and
 * type 2 become checkboxes. output() calls buildMenu, which first stores the report display type
 * in the dispType field and then runs the three builders. Each builder passes every entry through
 * isVisible, which reads dispType, the result, and the showAll, backAct and topMenu flags set by
 * the constructor or setters. Each entry's action comes from ReportFuncUrl, and topMenu decides
 * the order of the menu sections.
 */
package charisma.web.report.output;

import charisma.RepExpEvaluator;
import charisma.ReportFuncUrl;
import charisma.report.tblbean.ST_REPFUNC;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.common.BrowserInfo;
import charisma.web.exp.WebExpUtil;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 Description: 在生成报表信息之后加入一些链接
 */
public class RepFuncMenu implements WebUI {
    /** 输出格式 */
    private int outputType = 1;

    /** AppSession对象 */
    private AppSession session = null;

    /** http请求 */
    private HttpServletRequest request = null;

    /** 报表配置信息 */
    private RepInfo info = null;

    /** 最终执行结果 */
    private RepResult result = null;

    /** 是否有执行结果 */
    private boolean hasResult = false;

    /** 是否显示所有的 */
    private boolean showAll = false;

    /** 是否在输出完整报表之前显示，这个设置主要是为了按钮、select、checkbox的不同显示格式 */
    private boolean topMenu = true;

    /** 报表显示类型 */
    private int dispType = -1;

    /** 是否有后退动作 */
    private boolean backAct = false;

    /**
     * 带参数构造
     * @param request HttpServletRequest
     * @param result RepResult
     * @param info RepInfo
     * @param showAll boolean
     * @param topMenu boolean
     * @param backAct boolean
     * @param session AppSession
     */
    public RepFuncMenu(HttpServletRequest request, RepResult result,
        RepInfo info, boolean showAll, boolean topMenu, boolean backAct,
        AppSession session) {
        this.request = request;
        this.info = info;
        this.result = result;
        // hasResult is true only when a result object was passed in; isVisible uses it to hide the
        // re-query (type 12), print (14) and preview (13) entries when there is no result.
        if (this.result != null) {
            this.hasResult = true;
        }
        this.showAll = showAll;
        this.topMenu = topMenu;
        this.backAct = backAct;
        this.session = session;
    }

    /**
     * 输出功能菜单的内容
     * @return String
     * @throws CharismaException
     */
    private String buildMenu() throws CharismaException {
        // 获取报表显示方式
        this.dispType = ReportUtil.getRepDispType(this.request,
            this.info.getReport(), new RepParams());
        StringBuffer sb = new StringBuffer();
        // All three builders call isVisible, which reads dispType, so the display type must be
        // stored before these calls are made.
        String sLinks = buildLinks();
        String sSelect = buildSelect();
        String sCbx = buildCheckboxes();
        // When no entry passes the filters in any of the three forms, no wrapper div is written
        // and the menu is the empty string.
        if (sLinks.length() == 0 && sSelect.length() == 0 && sCbx.length() == 0) {
            return "";
        }
        // Above the report the sections come in the order links, drop-down, checkboxes; each
        // section's div is written only when its builder returned text.
        if (this.topMenu) {
            sb.append("\n<div class=\"repFuncMenuTop\">");
            if (sLinks.length() > 0) {
                sb.append("\n<div class=\"repFuncMenuLink\">").append(sLinks).
                    append("\n</div>");
            }
            if (sSelect.length() > 0) {
                sb.append("\n<div class=\"repFuncMenuDropDown\">").append(
                    sSelect).append("\n</div>");
            }
            if (sCbx.length() > 0) {
                sb.append("\n<div class=\"repFuncMenuCbx\">").append(sCbx).
                    append("\n</div>");
            }
            sb.append("\n</div>");
        }
        else {
        	// Below the report the wrapper uses a different class and the checkbox section comes
        	// first, then links, then the drop-down.
        	sb.append("\n<div class=\"repFuncMenu\">");
        	if (sCbx.length() > 0) {
	            sb.append("\n<div class=\"repFuncMenuCbx\">").append(sCbx).
	                append("\n</div>");
	        }        	
            if (sLinks.length() > 0) {
                sb.append("\n<div class=\"repFuncMenuLink\">").append(sLinks).
                    append("\n</div>");
            }
            if (sSelect.length() > 0) {
                sb.append("\n<div class=\"repFuncMenuDropDown\">").append(
                    sSelect).append("\n</div>");
            }
            sb.append("\n</div>");
        }
        return sb.toString();
    }

    /**
     * 判断按钮是否显示
     * @param repFunc ST_REPFUNC
     * @return boolean
     * @throws CharismaException
     */
    private boolean isVisible(ST_REPFUNC repFunc) throws CharismaException {
        // Each rule returns false as soon as it fails, so an entry is shown only if it passes
        // every check, with the display condition checked last; type 12 needs a result and type 11
        // needs backAct.
        if (!this.hasResult && repFunc.FUNCTYPE.intValue() == 12) {
            return false;
        }
        if (!this.backAct && repFunc.FUNCTYPE.intValue() == 11) {
            return false;
        }
        // With showAll false only entries whose ISALWAYSSHOW is non-zero stay; for example
        // ISALWAYSSHOW 0 with showAll false hides the entry before any type check.
        if (!this.showAll && repFunc.ISALWAYSSHOW.intValue() == 0) {
            return false;
        }
        // 数据装入的情况，不出现预览、打印、报表设置、查看详细信息的按钮
        if (this.info.getReport().APPLYTYPE.intValue() == 2) {
            // This APPLYTYPE rule runs before the per-type checks, so types 13 to 16 stay hidden
            // for such reports whatever the display type or browser.
            int funcType = repFunc.FUNCTYPE.intValue();
            if (funcType == 13 ||
                funcType == 14 ||
                funcType == 15 ||
                funcType == 16) {
                return false;
            }
        }

        // Type 16 is allowed only for display types 1 to 4; any other value, including the initial
        // -1 when buildMenu has not yet stored a type, hides it.
        if (repFunc.FUNCTYPE.intValue() == 16) {
            // 查看详细信息/返回列表
            if (!(dispType == 1 ||
                  dispType == 3 ||
                  dispType == 2 ||
                  dispType == 4)) {
                return false;
            }
        }
        else if (repFunc.FUNCTYPE.intValue() == 14) {
            // 打印
            if (!this.hasResult) {
                return false;
            }
        }
        else if (repFunc.FUNCTYPE.intValue() == 13) {
            // 预览
            if (!this.hasResult) {
                return false;
            }
            // 判断是否使用ScriptX
            if (!JspUtil.isUseScriptX(this.request)) {
                return false;
            }
            // 判断当前连接的浏览器类型
            BrowserInfo browserInfo = new BrowserInfo(this.request);
            browserInfo.parse();
            if (browserInfo.getBrowserType() != 1) {
                return false;
            }
        }
        else if (repFunc.FUNCTYPE.intValue() == 7) {
            // 处理：不允许编辑时不显示
            if (!ReportUtil.isSrAllowEdit(this.info, this.session)) {
                // Type 7 entries are hidden when ReportUtil.isSrAllowEdit returns false for this
                // report information and session.
                return false;
            }
        }

        // A null, empty or whitespace-only DISPCND skips evaluation, so such an entry stays
        // visible.
        if (repFunc.DISPCND != null && repFunc.DISPCND.trim().length() > 0) {
            // 判断显示条件，当为真时才显示
            Object result = null;
            // The local variable shadows the field, so this.result is used here; with a result the
            // condition goes to RepExpEvaluator.evalExpSafe with RepExpParams(-1), otherwise to
            // WebExpUtil with the entry's SUBSYS.
            if (this.result != null) {
                result = RepExpEvaluator.
                    evalExpSafe(repFunc.DISPCND, this.request,
                                 this.result, new RepExpParams(-1),
                                 this.session);
            }
            else {
                result = WebExpUtil.dealExpression(this.request,
                    repFunc.DISPCND, repFunc.SUBSYS, this.session);
            }
            // String.valueOf turns a null value into the text "null" before ExpressHelper.isTrue
            // judges it; the entry is shown only when that judgement is true.
            if (!ExpressHelper.isTrue(String.valueOf(result))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 按钮对应的图片
     * @param pic String
     * @return String
     * @throws CharismaException
     */
    private String buildImageTag(String pic) throws CharismaException {
        StringBuffer sb = new StringBuffer();
        // Image buttons are all drawn 67 by 22 pixels from the report image folder under the
        // context root returned by JspUtil.getContextRoot.
        sb.append("<img src=\"").append(JspUtil.getContextRoot()).append(
            "/charisma/images/report/").append(pic).append(
            "\" width=\"67\" height=\"22\" border=\"0\" />");
        return sb.toString();
    }

    /**
     * 创建checkbox
     * @return String
     * @throws CharismaException
     */
    private String buildCheckboxes() throws CharismaException {
        List funcs = this.info.getMainFuncList();
        StringBuffer btns = new StringBuffer();
        int btnNum = 0; // 显示的checkbox数目
        int maxCol = 4; // 每行最多checkbox数
        int amount = funcs.size();
        for (int i = 0; i < amount; i++) {
            ST_REPFUNC func = (ST_REPFUNC) funcs.get(i);
            // Only entries with DISPTYPE 2 become checkboxes here; the other display types are
            // handled by buildLinks and buildSelect.
            if (func.DISPTYPE.intValue() != 2) {
                continue;
            }
            // 判断是否显示
            if (!this.isVisible(func)) {
                continue;
            }
            // 生成按钮
            // 横向显示最多按钮数目
            if (btnNum % maxCol == 0) {
                if (btnNum != 0) {
                    btns.append("\n</tr>");
                }
                btns.append("\n<tr>");
            }
            btnNum++;
            btns.append("\n<td class=\"repFuncMenuCbx\">");
            String chkboxid = func.FUNCID;
            // 非顶部菜单的checkbox id加后缀，避免与顶部菜单重复
            if (!this.topMenu) {
                chkboxid += "2";
            }
            
            // The URL is HTML-filtered with the false flag and placed in the checkbox's onClick
            // attribute, so clicking the box runs it as script.
            String href = new ReportFuncUrl(this.request, this.result,
                this.info, func, this.session).getUrl();
            String sBtnId = "<input type=\"checkbox\" id=\"" + chkboxid + "\"";
            sBtnId += " value=\"\"";
            sBtnId += func.FUNCURL == null ? "" : " onClick=\"";
            sBtnId += JspUtil.htmlFilter(href, false) + "\" />";
          
            btns.append(sBtnId);
            // The HTML-filtered DISPNAME follows the input in the same cell and acts as its label.
            btns.append(JspUtil.htmlFilter(func.DISPNAME)).append(
                "</td>");
        }
        StringBuffer sb = new StringBuffer();
        // When no checkbox passed the filters the table is left out and an empty string is
        // returned.
        if (btnNum > 0) {
            sb.append("\n<table class=\"repFuncMenuCbx\" border=\"0\">");
            sb.append(btns.toString());
            sb.append(
                "\n</tr>");
            sb.append("\n</table>");
        }
        return sb.toString();
    }

    /**
     * 文本形式的按钮
     * @param text String
     * @return String
     * @throws CharismaException
     */
    private String buildTextTag(String text) throws CharismaException {
        StringBuffer sb = new StringBuffer();
        // Text buttons are a one-row table: a 24-pixel left image, the HTML-filtered text that
        // does not wrap, and a 6-pixel right image, all 22 pixels high like the image buttons.
        sb.append("\n<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
        sb.append("\n<tr>\n<td><img src=\"").append(JspUtil.getContextRoot()).
            append(
                "/charisma/images/report/menuPre.gif\" width=\"24\" height=\"22\" border=\"0\" /></td>");
        sb.append("\n<td class=\"repFuncMenuText\" nowrap=\"nowrap\">").append(JspUtil.htmlFilter(text)).append(
            "</td>");
        sb.append("\n<td><img src=\"").append(JspUtil.getContextRoot()).append(
            "/charisma/images/report/menuPost.gif\" width=\"6\" height=\"22\" border=\"0\" /></td>");
        sb.append("\n</tr>\n</table>");
        return sb.toString();
    }

    /**
     * 链接形式的按钮
     * @return String
     * @throws CharismaException
     */
    private String buildLinks() throws CharismaException {
        List funcs = this.info.getMainFuncList();
        StringBuffer btns = new StringBuffer();
        int btnNum = 0; // 显示的按钮数目
        int maxCol = 6; // 每行最多按钮数
        int amount = funcs.size();
        for (int i = 0; i < amount; i++) {
            ST_REPFUNC func = (ST_REPFUNC) funcs.get(i);
            if (func.DISPTYPE.intValue() != 1) {
                continue;
            }
            // 判断是否显示
            if (!this.isVisible(func)) {
                continue;
            }
            // 生成按钮
            String desc = JspUtil
                .htmlFilter( (func.FUNCINFO != null && !func.FUNCINFO.equals(""))
                            ? func.FUNCINFO : func.DISPNAME);
            // 横向显示最多按钮数目
            if (btnNum > 0 && btnNum % maxCol == 0) {
                // 换行显示更多按钮
                btns.append("\n</tr></table>");
                // Unlike checkboxes, each row of links is its own table; at btnNum 6, 12 and so on
                // the current row and table are closed and a new one opened, so 8 links give
                // tables of 6 and 2.
                btns.append("\n<table class=\"repFuncMenuLink\" border=\"0\">");
                btns.append("\n<tr>");
            }
            btnNum++;
            String href = new ReportFuncUrl(this.request, this.result, this.
                info, func, this.session).getUrl();
            // Clicking a cell runs the filtered URL; on mouse-over the status bar shows FUNCINFO
            // when it is non-empty, else DISPNAME, both HTML-filtered.
            btns.append("\n<td class=\"repFuncMenuLink\" onclick=\"").
                append(JspUtil.htmlFilter(href, false) + "\"").append(" onmouseover=\"javascript:window.status='").
                append(desc)
                .append("';return true;\">");
            // Types 11 to 16 map to fixed images; every other type gets a text button built from
            // DISPNAME.
            int btnType = func.FUNCTYPE.intValue();
            if (btnType == 11) { // 返回
                btns.append(this.buildImageTag("back.gif"));
            }
            else if (btnType == 12) { // 重新查询
                btns.append(this.buildImageTag("refresh.gif"));
            }
            else if (btnType == 13) { // 预览
                btns.append(this.buildImageTag("preview.gif"));
            }
            else if (btnType == 14) { // 打印
                btns.append(this.buildImageTag("print.gif"));
            }
            else if (btnType == 15) { // 报表设置
                btns.append(this.buildImageTag("repSet.gif"));
            }
            else if (btnType == 16) { // 查看详细信息
                // isVisible only lets type 16 through for display types 1 to 4, so 1 or 3 shows
                // the detail image and 2 or 4 shows the list image.
                if (this.dispType == 1 ||
                    this.dispType == 3) {
                    btns.append(this.buildImageTag("repDetail.gif")); // 查看详细信息按钮
                }
                else {
                    btns.append(this.buildImageTag("repList.gif")); // 返回列表按钮
                }
            }
            else {
                btns.append(this.buildTextTag(func.DISPNAME));
            }
            // A 10-pixel spacer cell follows every link cell, including the last in a row.
            btns.append("\n</td><td width=\"10\"></td>");
        }
        StringBuffer linkTable = new StringBuffer();
        // The first table and row are opened here, not in the loop, and only when at least one
        // link was written.
        if (btnNum > 0) {
            linkTable.append("\n<table class=\"repFuncMenuLink\" border=\"0\">");
            linkTable.append(
                "\n<tr>");
            linkTable.append(btns.toString());
            linkTable.append(
                "\n</tr>");
            linkTable.append("\n</table>");
        }
        return linkTable.toString();
    }

    /**
     * 创建select列表
     * @return String
     * @throws CharismaException
     */
    private String buildSelect() throws CharismaException {
        List funcs = this.info.getMainFuncList();
        StringBuffer options = new StringBuffer();
        boolean toShow = false;
        int amount = funcs.size();
        for (int i = 0; i < amount; i++) {
            ST_REPFUNC func = (ST_REPFUNC) funcs.get(i);
            // Only entries with DISPTYPE 3 become drop-down options.
            if (func.DISPTYPE.intValue() != 3) {
                continue;
            }
            // 判断是否显示
            if (!this.isVisible(func)) {
                continue;
            }
            // 生成选项
            toShow = true;
            String href = new ReportFuncUrl(this.request, this.result,
                this.info, func, this.session).getUrl();
            // Each option's value is the filtered URL; the select's change handler evaluates the
            // chosen value as script, while the leading placeholder option evaluates void(0) and
            // does nothing.
            options.append("\n<option value=\"").append(JspUtil.htmlFilter(href,
                false)).append("\">");
            options.append(JspUtil.htmlFilter(func.DISPNAME)).append("</option>");
        }

        StringBuffer ddl = new StringBuffer();
        // The select, with its placeholder option first, is written only when at least one option
        // passed the filters.
        if (toShow) {
            ddl.append("\n<select onchangE=\"javascript:eval(this.value);\">");
            ddl.append(
                "\n<option value=\"javascript:void(0);\">--选择功能--</option>");
            ddl.append(options.toString());
            ddl.append(
                "\n</select>");
        }

        return ddl.toString();
    }

    /**
     * 输出显示内容
     * @return String
     * @throws CharismaException
     */
    public String output() throws CharismaException {
        // Each call rebuilds the whole menu, reading the display type and all flags again.
        return this.buildMenu();
    }

    /**
     * 设置是否有后退动作
     * @param backAct boolean
     */
    public void setBackAct(boolean backAct) {
        // Setters take effect on the next output call; changing topMenu alters both the section
        // order and the checkbox ids.
        this.backAct = backAct;
    }

    /**
     * 设置输出格式
     * @param type int
     */
    public void setOutputType(int type) {
        this.outputType = type;
    }

    /**
     * set topMenu
     * @param topMenu boolean
     */
    public void setTopMenu(boolean topMenu) {
        this.topMenu = topMenu;
    }
}
