/*
 * Writes an HTML page whose form submits itself by POST on load, carrying parameters as hidden
 * fields instead of a query string. Callers set the target with setUrl, which splits a query
 * string into decoded parameters, or with setAction. They add fields with setParam and finish with
 * doPost, which writes and closes the response.
 */
package charisma.web.mvc;

import charisma.sys.exception.CharismaException;
import charisma.web.common.URLHelper;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * URL的post跳转
 *
 */
public class PostURL {
    /**
     * Parallel to paramValues: index i of each list forms one field, kept in insertion order.
     */
    private List paramNames = null;

    private List paramValues = null;

    private String actionURL = null;

    public PostURL() {
        super();
        paramNames = new ArrayList();
        paramValues = new ArrayList();
    }

    public boolean contains(String name) {
        return paramNames.contains(name);
    }

    /**
     * The action URL and every name and value are escaped with JspUtil.htmlFilter before being put
     * into attributes. A getWriter failure becomes code 6. The writer is closed at the end, so
     * nothing more can be written to this response.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws CharismaException {
        response.setContentType("text/html; charset=UTF-8");

        PrintWriter out = null;

        try {
            out = response.getWriter();
        }
        catch (IOException e) {
            throw new CharismaException(6,"", e);
        }
        
        
        // 页面禁止缓存
        out.write("\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
        out.write("\r\n<meta http-equiv=\"Pragma\" content=\"no-cache\" />");
        out.write("\r\n<meta http-equiv=\"Cache-Control\" content=\"no-cache\" />");
        out.write("\r\n<meta http-equiv=\"Expires\" content=\"0\" /> ");
        out.write("\r\n<html>");
        out.write("\r\n<head></head>");
        out.write("\r\n<body onload=\"javascript:document.form.submit();\">");
        String url= JspUtil.handleURL(actionURL);
        out.write("\r\n<form name=\"form\" action=\""
                + JspUtil.htmlFilter(url, false) + "\" method=\"post\">");

        
        int size = paramNames.size();
        for (int i = 0; i < size; i++) {
            String name = JspUtil.htmlFilter((String) paramNames.get(i), false);
            String value = (String) paramValues.get(i);
            value = JspUtil.htmlFilter(value, false);
            out.write("\r\n<input type=\"hidden\" name=\"" + name
                    + "\" value=\"" + value + "\">");
        }
        out.write("\r\n</form>");
        out.write("\r\n</body></html>");
        out.close();

    }

    /**
     * 动作URL
     * @param actionURL 动作URL
     */
    public void setAction(String actionURL) {
        this.actionURL = actionURL;
    }

    /**
     * A null name or value, or a blank name, is ignored. Repeated names are kept, producing
     * repeated hidden fields.
     */
    public void setParam(String name, String value) {
        if (name ==null||value ==null||name.trim().equals(""))
            return;
            
        paramNames.add(name);
        paramValues.add(value);
    }

    /**
     * "/a.do?x=1&y=%41" gives action "/a.do" and fields x and y, with each value URL-decoded. A
     * pair without "=" fails with code 1, and fields added before it stay in the lists.
     */
    public void setUrl(String _url) throws CharismaException {
        String url = JspUtil.handleURL(_url);
        
        String queryPart = null;
        String actionWithoutParam = url;
        
        int pos = url.indexOf("?");
        List paramList = null;
        if (pos > -1){
            queryPart = url.substring(pos+1);
            actionWithoutParam = url.substring(0,pos);
            paramList = RequestUtil.getQueryParamList(queryPart);
            int size = paramList.size();
            for (int i=0;i<size;i++){
                String paramPair = (String)paramList.get(i);
                pos = paramPair.indexOf("=");
                if (pos == -1){
                    throw new CharismaException(1,"给定的URL参数错误:"+queryPart);
                }
                setParam(paramPair.substring(0,pos).trim(),URLHelper.urlDecode(paramPair.substring(pos+1).trim()));
            }
        }
        
        setAction(actionWithoutParam);
    }
}
