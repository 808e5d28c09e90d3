/*
 * Builds the HTML that loads the script and stylesheet resources registered under a resource
 * category name, fetched from SysResManager.
 */
package charisma.web.sys;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.SysResManager;
import charisma.sysmng.sysres.tblbean.ST_URLRES;
import charisma.web.util.JspUtil;

import java.util.List;

public class URLResUtil {

    /**
     * 根据资源分类名称，返回资源的加载脚本表达式
     * @param resCatItemName String
     * @param appSession AppSession
     * @throws CharismaException
     * @return String
     */
    public static String getCssJsExp(String resCatItemName, AppSession appSession) throws CharismaException {
        StringBuffer sbJs = new StringBuffer();
        StringBuffer sbCss = new StringBuffer();
        SysResManager srManager = new SysResManager(appSession);
        List<ST_URLRES> urlResList = srManager.getURLResList(resCatItemName);
        for (int i = 0, len = urlResList.size(); i < len; i++) {
            ST_URLRES urlres = urlResList.get(i);
            // Each URL passes through JspUtil.handleURL before being written into a tag.
            String res = JspUtil.handleURL(urlres.URL);
            // URL type 1 becomes a stylesheet link and type 2 a script tag; other types are
            // skipped.
            if (urlres.URLTYPE.intValue() == 1) {
                sbCss.append("\n<link href='").append(res).append("' rel='stylesheet' type='text/css'>");
            }
            else if (urlres.URLTYPE.intValue() == 2) {
                sbJs.append("\n<script language='javascript' src='").append(res).append("'></script>");
            }
        }
        // Script tags come before stylesheet links regardless of list order, and each tag starts
        // on a new line.
        return new StringBuffer().append(sbJs.toString())
                .append(sbCss.toString()).toString();
    }
}
