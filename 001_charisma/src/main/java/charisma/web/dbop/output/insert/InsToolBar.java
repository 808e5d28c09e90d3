/*
 * Renders the insert page's toolbar as a one-row HTML table of buttons built from
 * InsertInfo.getToolBarFuncList(). output() skips functions by type and by display condition, then
 * buildButton turns each remaining function into a button whose onclick holds the InsertFuncAction
 * result. All buttons stay in a single row. m_bIsBackAct starts true, so type-4 functions are
 * shown unless setBackAct(false) is called before output().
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
 * 资源新增工具栏按钮输出。
 */
public class InsToolBar implements WebUI {

    private int m_iOutput = 1;

    private AppSession m_session = null;
    private HttpServletRequest m_request = null;
    private InitExpParams m_params = null;
    private InsertInfo m_info = null;
    private boolean m_bIsBackAct = true;

    public InsToolBar(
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
     * DISPNAME becomes the button caption and the action text becomes the onclick handler, both
     * passed through JspUtil.htmlFilter; enterfireclick is written as a fixed attribute.
     */
    private String buildButton(ST_INSFUNC insfunc) throws CharismaException {
        StringBuffer retStr = new StringBuffer();

        String sLink =
            new InsertFuncAction(
                m_request,
                m_params,
                insfunc,
                m_session).getAction();

        retStr
            .append("\n")
            .append("<td>")
            .append("<input")
            .append(" type=\"button\"")
            .append(" class=\"efButtons\"")
            .append(" value=\"")
            .append(JspUtil.htmlFilter(insfunc.DISPNAME))
            .append("\"")
            .append(" enterfireclick=\"1\"")
            .append(" onclick=\"")
            .append(JspUtil.htmlFilter(sLink, false))
            .append("\"")
            .append(">")
            .append("</td>");

        return retStr.toString();
    }

    public String output() throws CharismaException {
        List funcs = m_info.getToolBarFuncList();
        StringBuffer retStr = new StringBuffer();

        retStr
            .append("\n")
            .append("<table height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">")
            .append("\n")
            .append("<tr>");

        int rowCellCount = 0;
        int lender = funcs.size();

        // Functions are emitted in list order. FUNCTYPE is read only when m_bIsBackAct is false,
        // and must then be non-null. A non-blank DISPCND is evaluated against the constructor's
        // request, parameters and session, and the function is dropped unless ExpressHelper.isTrue
        // accepts the trimmed text.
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
                if (!ExpressHelper.isTrue(String.valueOf(result).trim())) {
                    continue;
                }
            }

            retStr.append(buildButton(insfunc));
            rowCellCount++;
        }

        // When no button was emitted, a non-breaking-space cell keeps the row from being empty.
        if (rowCellCount == 0) {
            retStr.append("<td>").append("&nbsp;").append("</td>");
        }
        retStr.append("\n").append("</tr>").append("\n").append("</table>");

        return retStr.toString();
    }

    public void setBackAct(boolean bIsBackAct) {
        m_bIsBackAct = bIsBackAct;
    }

    public void setOutputType(int iOutput) {
    }

}
