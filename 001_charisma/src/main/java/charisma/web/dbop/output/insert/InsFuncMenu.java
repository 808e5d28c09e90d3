/*
 * Renders the quick-function menu of an insert page as an HTML table of links built from
 * InsertInfo.getMainFuncList(). output() walks that list in order and drops functions filtered out
 * by type or by display condition. It hands each remaining function to buildCell, which gets its
 * link from InsertFuncAction and wraps it in a table cell, six cells per row. The constructor's
 * request, parameters and session are shared by the link builder and the condition evaluator.
 * setBackAct only has an effect if it is called before output().
 */
package charisma.web.dbop.output.insert;

import charisma.ExpEvaluator;
import charisma.InsertFuncAction;
import charisma.dbop.tblbean.insert.ST_INSFUNC;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.data.InsertInfo;
import charisma.web.dbop.exp.InitExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 新增资源功能快捷菜单的输出实现。
 */
public class InsFuncMenu implements WebUI {

    private int m_iOutput = 1;

    private AppSession m_session = null;
    private HttpServletRequest m_request = null;
    private InitExpParams m_params = null;
    private InsertInfo m_info = null;
    /**
     * Starts false here, so type-4 functions are left out unless setBackAct(true) is called first.
     */
    private boolean m_bIsBackAct = false;

    public InsFuncMenu(
        HttpServletRequest request,
        InsertInfo info,
        InitExpParams params,
        AppSession session) {
        m_request = request;
        m_info = info;
        m_params = params;
        m_session = session;
    }

    /**
     * Builds one bracketed link cell whose href is the InsertFuncAction result; every text written
     * into an attribute or the body goes through JspUtil.htmlFilter.
     */
    private String buildCell(ST_INSFUNC insfunc) throws CharismaException {
        StringBuffer retStr = new StringBuffer();
        String sLink =
            new InsertFuncAction(
                m_request,
                m_params,
                insfunc,
                m_session).getAction();
        // Tooltip and status-bar text fall back to DISPNAME when FUNCINFO is null or empty; e.g.
        // DISPNAME "Save" with FUNCINFO "" gives title "Save", while the link text is always
        // DISPNAME.
        String sCaption =
            insfunc.FUNCINFO == null || insfunc.FUNCINFO.equals("")
                ? insfunc.DISPNAME
                : insfunc.FUNCINFO;
        retStr
            .append("\n")
            .append("<td class=\"normalFont\" nowrap=\"nowrap\">")
            .append("&nbsp;&nbsp;")
            .append("【")
            .append("<a href=\"")
            .append(JspUtil.htmlFilter(sLink, false))
            .append("\" ")
            .append("title=\"")
            .append(JspUtil.htmlFilter(sCaption))
            .append("\" ")
            .append("onmouseover=\"javascript:window.status='")
            .append(JspUtil.htmlFilter(sCaption))
            .append("';return true;\"")
            .append(">")
            .append(JspUtil.htmlFilter(insfunc.DISPNAME))
            .append("</a>")
            .append("】")
            .append("\n")
            .append("</td>");

        return retStr.toString();
    }

    public String output() throws CharismaException {
        List funcs = m_info.getMainFuncList();
        StringBuffer retStr = new StringBuffer();

        retStr
            .append("\n")
            .append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">")
            .append("\n")
            .append("<tr>");

        int rowCellCount = 0;
        int rowCellNum = 6;
        int lender = funcs.size();

        for (int i = 0; i < lender; i++) {
            ST_INSFUNC insfunc = (ST_INSFUNC) funcs.get(i);

            // 非返回操作时，排除功能类型为4的功能
            if (!m_bIsBackAct && insfunc.FUNCTYPE.intValue() == 4) {
                continue;
            }

            if (insfunc.DISPCND != null
                && insfunc.DISPCND.trim().length() > 0) {
                Object result =
                    ExpEvaluator
                        .evalExpr(
                        m_request,
                        insfunc.DISPCND,
                        m_params,
                        m_session);
                // String.valueOf turns a null result into the text "null", which isTrue then
                // judges like any other value; skipped functions do not count as cells.
                if (!ExpressHelper.isTrue(String.valueOf(result).trim())) {
                    continue;
                }
            }

            // When a seventh visible cell is about to be added, rowCellCount is 6, so the row is
            // closed and a new one is opened; 13 cells give rows of 6, 6 and 1. The non-zero test
            // keeps a new row from being opened before the first cell.
            if (rowCellCount != 0 && rowCellCount % rowCellNum == 0) {
                retStr.append("\n").append("</tr>");
                retStr.append("\n").append("<tr>");
            }

            retStr.append(buildCell(insfunc));
            rowCellCount++;
        }

        // A placeholder cell keeps the row from being empty when the list is empty or every
        // function was filtered out.
        if (rowCellCount == 0) {
            retStr.append("<td class=\"efNoFuncMenu\"></td>");
        }

        retStr.append("\n").append("</tr>").append("\n").append("</table>");

        return retStr.toString();
    }

    public void setBackAct(boolean bIsBackAct) {
        m_bIsBackAct = bIsBackAct;
    }

    public void setOutputType(int iOutput) {
        m_iOutput = iOutput;
    }

}
