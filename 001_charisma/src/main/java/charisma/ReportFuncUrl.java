/*
 * Turns one report function definition into the href string for its button or link. getUrl picks a
 * branch by FUNCTYPE. Type 1 builds a user-defined URL by filling |*| placeholders with
 * URL-encoded request parameters and then expanding embedded expressions. Type 2 links to the
 * insert form, and the other known types return javascript: calls into the client-side Report
 * object. The request, result, report info and session given to the constructor supply the values
 * each branch needs, and unknown types raise error 1.
 */
package charisma;

import charisma.report.tblbean.ST_REPFUNC;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.exp.WebExpUtil;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class ReportFuncUrl
{
    private HttpServletRequest request = null;

    private RepResult result = null;

    private RepInfo info = null;

    private ST_REPFUNC repfunc = null;

    private AppSession session = null;

    @SuppressWarnings("unused")
    private int dispIndex = -1;

    public ReportFuncUrl(HttpServletRequest request, RepResult result, RepInfo repinfo, ST_REPFUNC repfunc,
                    AppSession session)
    {
        this.request = request;
        this.result = result;
        this.info = repinfo;
        this.repfunc = repfunc;
        this.session = session;
    }

    @SuppressWarnings("unused")
    public String getUrl() throws CharismaException
    {
        String contextRoot = null;
        String funcURL = "";

        int functype = repfunc.FUNCTYPE;
        String queryInfo = repfunc.QUERYINFO;
        // A null value is normalised to empty, so the later equals checks and concatenations never
        // see null.
        if (queryInfo == null)
            queryInfo = "";
        String target = repfunc.TARGET;
        // A blank target falls back to _self, the current frame.
        if (target == null || target.trim().length() == 0)
            target = "_self";

        funcURL = "";
        contextRoot = JspUtil.getContextRoot();
        switch (functype)
        {
            case 1:
            {
                String furl = repfunc.FUNCURL;
                // A user-defined function without a URL is rejected, and the error names it by its
                // subSys.repID.funcID key.
                if (furl == null || furl.trim().equals(""))
                {
                    throw new CharismaException(1, "报表功能"
                                    + repfunc.SUBSYS + "." + repfunc.REPID + "." + repfunc.FUNCID
                                    + "的类型为用户自定义，必须提供功能URL!");
                }

                if (repfunc.URLPARAMS != null && repfunc.URLPARAMS.trim().length() > 0)
                {
                    // Names are split on commas, and each name's request value fills the next |*|
                    // in order; URLPARAMS "a,b" with a=1 and b="x y" turns /p?a=|*|&b=|*| into
                    // /p?a=1&b=x+y.
                    String[] paramNames = StringHelper.splitStrToArr(repfunc.URLPARAMS, ",", true,
                                    true);
                    String flag = "|*|";
                    int len = flag.length();
                    for (int i = 0; i < paramNames.length; i++)
                    {
                        String v = RequestUtil.getParamValue(request, paramNames[i]);
                        // A missing parameter is substituted as an empty string instead of leaving
                        // the placeholder in place.
                        if (v == null)
                            v = "";
                        // Values are URL-encoded as UTF-8, so characters such as & or = inside a
                        // value cannot split the query string.
                        v = encodeParamValue(v);
                        int ind = furl.indexOf(flag);
                        if (ind <= 0)
                            break;
                        else
                            furl = furl.substring(0, ind) + v + furl.substring(ind + len);
                    }
                }

                // Any placeholder left over means the URL has more slots than URLPARAMS filled,
                // and the function is rejected.
                if (furl.indexOf("|*|") != -1)
                    throw new CharismaException(1, "报表" + repfunc.SUBSYS
                                    + "." + repfunc.REPID + "功能URL中替代符与参数个数不对应！");

                // With a query result, expressions are expanded against it; without one, only the
                // request and the subsystem are available.
                if (result != null)
                    furl = RepExpEvaluator.replaceExps(request, result, furl, new RepExpParams(
                                    -1), session);
                else
                    furl = WebExpUtil.filterEmbedExp(request, furl, repfunc.SUBSYS, session);
                // The final URL is wrapped by getHandleLinkURL together with the target and the
                // queryInfo text, with Report.handleLink named as the client handler.
                funcURL = JspUtil.getHandleLinkURL(furl, target, queryInfo, "Report.handleLink");
            }
                break;

            case 2:
            {
                String url = contextRoot + "/sysmng.initInsert.do?subSys=" + repfunc.SUBSYS
                                + "&repID=" + repfunc.REPID;
                funcURL = JspUtil.getHandleLinkURL(url, target, queryInfo, "Report.handleLink");
            }
                break;

            case 3:
            {
                funcURL = "javascript:void(0);";
            }
                break;

            case 4:
            {
                // This default prompt is used for batch delete when no text is configured; it is
                // placed inside a single-quoted JavaScript argument.
                if (queryInfo.equals(""))
                    queryInfo = "您真的要删除所选记录吗?";
                funcURL = "javascript:Report.batchDelete('" + JspUtil.getContextRoot()
                                + "/sysmng.batchDel.do','_self','" + queryInfo + "');";
            }
                break;
            case 5:
            {
                funcURL = "javascript:Report.updRepForm('" + JspUtil.getContextRoot()
                                + "/sysmng.batchUpd.do');";
            }
                break;
            case 6:
            {
                if (queryInfo.equals(""))
                    queryInfo = "您真的要重置表单吗？";
                // The form is reset only after the user accepts the confirm dialog.
                funcURL = "javascript:if(confirm('" + queryInfo + "'))" + "{document.repForm.reset();}";
            }
                break;
            case 7:
            {
                String isSrEdit = RequestUtil.getParamValue(request, "isSrEdit");
                // Any isSrEdit value other than absent or "0" means editing is already on, so the
                // link saves; otherwise the link starts editing.
                if (isSrEdit != null && !isSrEdit.equals("0"))
                    funcURL = "javascript:Report.srRstSave();";
                else
                    funcURL = "javascript:Report.initSrEdit();";
            }
                break;
            case 11:
            {
                funcURL = "javascript:Report.handleBack();";
            }
                break;

            case 12:
            {
                funcURL = "javascript:Report.submitRepForm('" + contextRoot
                                + "/sysmng.report.do','_self','您真的要刷新查询结果吗？')";
            }
                break;

            case 13:
            {
                funcURL = "javascript:Report.previewRep('" + repfunc.SUBSYS + "'," + repfunc.REPID
                                + ");";
            }
                break;
            case 14:
            {
                funcURL = "javascript:Report.printRep('" + repfunc.SUBSYS + "'," + repfunc.REPID
                                + ");";
            }
                break;
            case 15:
            {
                funcURL = "javascript:Report.reportSet('" + repfunc.SUBSYS + "'," + repfunc.REPID
                                + ")";
            }
                break;

            case 16:
            {
                int dispType = ReportUtil.getRepDispType(request, info.getReport(),
                                new RepParams());
                // Any other display type leaves funcURL empty, so no link is produced.
                if (dispType == 1
                                || dispType == 2
                                || dispType == 3
                                || dispType == 4)
                {
                    // swap display type 1<->2 and 3<->4
                    int dspType = 1;
                    // For example, a current type of 3 yields a link that submits the form with
                    // dispType 4.
                    if (dispType == 2)
                        dspType = 1;
                    else if (dispType == 1)
                        dspType = 2;
                    else if (dispType == 4)
                        dspType = 3;
                    else if (dispType == 3)
                        dspType = 4;

                    funcURL = "javascript:document.repForm.dispType.value='" + dspType
                                    + "'; Report.submitRepForm();";
                }
            }
                break;

            default:
                throw new CharismaException(1, "无法识别的功能类型:FUNCTYPE="
                                + String.valueOf(repfunc.FUNCTYPE));
        }
        return funcURL;
    }

    /**
     * Wraps the checked UnsupportedEncodingException as error 6; UTF-8 is a charset every Java
     * platform must support, so this catch is not expected to fire.
     */
    private static String encodeParamValue(String value) throws CharismaException
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new CharismaException(6, "", e);
        }
    }
}
