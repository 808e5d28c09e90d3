/*
 * Produces the top-menu cells of an insert page as bare table cells, with no enclosing table or
 * row. output() may first add a maintenance cell that opens report 16 for this insert resource.
 * That cell appears only in development mode and only for users who hold that report permission
 * under "console". It then walks InsertInfo.getTopMenuFuncList(), filters each function the same
 * way as the toolbar, and appends buildCell's output for the rest. Each cell carries its action in
 * onclick and is followed by a 10-pixel spacer cell. When nothing qualifies, the result holds no
 * markup.
 */
package charisma.web.dbop.output.insert;

import charisma.ExpEvaluator;
import charisma.InsertFuncAction;
import charisma.dbop.tblbean.insert.ST_INSFUNC;
import charisma.dbop.tblbean.insert.ST_INSRES;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;
import charisma.web.dbop.data.InsertInfo;
import charisma.web.dbop.exp.InitExpParams;
import charisma.web.util.JspUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 资源新增前台菜单输出实现。
 */
public class InsTopMenu {

    private int m_iOutput = 1;

    private AppSession m_session = null;
    private HttpServletRequest m_request = null;
    private InitExpParams m_params = null;
    private InsertInfo m_info = null;
    private boolean m_bIsBackAct = true;

    /**
     * Report number used both for the permission check and as repID in the maintenance link.
     */
    private static final int REPORT_ID = 16;

    public InsTopMenu(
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
     * Emits a clickable cell holding a nested one-cell table with the filtered DISPNAME, then a
     * 10-pixel spacer cell, so each function yields cells in pairs.
     */
    private String buildCell(ST_INSFUNC insfunc) throws CharismaException {
        StringBuffer retStr = new StringBuffer();
        String sLink =
            new InsertFuncAction(
                m_request,
                m_params,
                insfunc,
                m_session).getAction();

        retStr
            .append("\n")
            .append("<td class=\"topTool\" onclick=\"")
            .append(JspUtil.htmlFilter(sLink, false))
            .append("\">")

            .append("\n")
            .append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">")

            .append("\n")
            .append("<tr>")

            .append("\n")
            .append("<td class=\"topToolText\">&nbsp;<span>")
            .append(JspUtil.htmlFilter(insfunc.DISPNAME))
            .append("</span>")
            .append("</td>")

            .append("\n")
            .append("</tr>")
            .append("\n")
            .append("</table>")
            .append("\n")
            .append("</td>");

        retStr.append("\n").append("<td width=\"10\"></td>");

        return retStr.toString();
    }

    public String output() throws CharismaException {
        StringBuffer retStr = new StringBuffer();
        SecurityProxy securityProxy = new SecurityProxy(m_session);
        ST_INSRES insRes = m_info.getInsRes();

        // if it is develop mode, then output the design tool of dbop
        if (SysAppUtil.hasDevelope()
            && securityProxy
                .hasPermission(m_session.getCurUserID(), "console", REPORT_ID)) {
            // The maintenance cell also requires either factory development mode or a subsystem
            // other than "console"; getSubSys() is only called when isFactoryDev() is false.
            if (SysAppUtil.isFactoryDev()
                || !m_info.getSubSys().equals("console")) {
                String sContextRoot = JspUtil.getContextRoot();
                StringBuffer sTempBuf = new StringBuffer();
                // Builds the report URL. With SUBSYS "S1" and INSERTID "A1" it yields the context
                // root followed by
                // /sysmng.report.do?subSys=console&repID=16&selCndID=subsys&cnd_subsys=S1&selCndID=insertid&cnd_insertid=A1&isShowCnd=0,
                // so selCndID repeats once per condition.
                sTempBuf
                    .append(JspUtil.getContextRoot())
                    .append("/sysmng.report.do?subSys=")
                    .append("console")
                    .append(new StringBuffer("&repID=").append(REPORT_ID).toString())
                    .append("&selCndID=subsys&cnd_subsys=")
                    .append(insRes.SUBSYS)
                    .append("&selCndID=insertid&cnd_insertid=")
                    .append(insRes.INSERTID)
                    .append("&isShowCnd=0");
                String sLink = sTempBuf.toString();
                sTempBuf = new StringBuffer();
                // Wraps the filtered URL in a call to Insert.handleLink with target '_self' and a
                // third, empty quoted argument; the resulting script is placed directly in the
                // cell's onclick.
                sTempBuf
                    .append("javascript:Insert.handleLink(")
                    .append("'")
                    .append(JspUtil.htmlFilter(sLink, false))
                    .append("',")
                    .append("'_self',")
                    .append("'");
                sTempBuf.append("');");
                sLink = sTempBuf.toString();

                // The maintenance cell has a fixed icon and caption and, like buildCell, is
                // followed by a spacer cell.
                retStr
                    .append("\n")
                    .append("<td class=\"topTool\" onclick=\"")
                    .append(sLink)
                    .append("\">")
                    .append("\n")
                    .append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">")
                    .append("\n")
                    .append("<tr>")
                    .append("\n")
                    .append("<td>")
                    .append("<img src=\"")
                    .append(sContextRoot)
                    .append("/charisma/images/dbop/admin.gif\"")
                    .append(" width=\"16\" height=\"15\" border=\"0\">")
                    .append("</td>")
                    .append("\n")
                    .append("<td class=\"topToolText\">&nbsp;<span>")
                    .append("新增维护")
                    .append("</span>")
                    .append("</td>")
                    .append("\n")
                    .append("</tr>")
                    .append("\n")
                    .append("</table>")
                    .append("\n")
                    .append("</td>");
                retStr.append("\n").append("<td width=\"10\"></td>");
            }
        }

        List funcs = m_info.getTopMenuFuncList();
        int lender = funcs.size();

        // Filtering mirrors the other menus. With m_bIsBackAct at its default of true, type-4
        // functions are kept. A non-blank DISPCND must evaluate to a value that
        // ExpressHelper.isTrue accepts, and a null result is seen as the text "null".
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

            retStr.append(buildCell(insfunc));
        }

        return retStr.toString();
    }

    public void setBackAct(boolean bIsBackAct) {
        m_bIsBackAct = bIsBackAct;
    }

    public void setOutputType(int iOutput) {
        m_iOutput = iOutput;
    }

}
