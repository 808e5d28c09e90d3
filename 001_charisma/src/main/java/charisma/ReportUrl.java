/*
 * Parses a report URL's query string into a subsystem, a report id, ordered condition names and
 * values, and a map of the remaining parameters. Callers set keepRawCnd and evalExpression first,
 * then call parse, then read results through the getters; before parse, the condition getters
 * return empty results. parse works in two passes. The first expands embedded expressions, sets
 * quoted strings aside and splits on &. The second sorts each name into subsystem, report id,
 * condition or plain parameter.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.common.URLHelper;
import charisma.web.exp.WebExpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * <p>Description: 报表URL解析</p>
 */
public class ReportUrl {

    private HttpServletRequest request = null;

    private AppSession session = null;

    private String url = null;

    private String subSys = null;

    private int repId = 0;

    private String cndNames[] = null;

    private List cndValues = null;

    private Map params = null;

    private boolean enabled = true;

    /**
     * When true, a condition whose value is a List or Object[] is kept as is instead of being
     * decoded to a string. This only matters with evalExpression on, since otherwise every value
     * is a String.
     */
    private boolean keepRawCnd = false;

    /**
     * When true, each value is passed through WebExpUtil.dealExpression and may become a
     * non-string object.
     */
    private boolean evalExpression = false;

    public ReportUrl(HttpServletRequest p_request, String url,
                     AppSession session) {
        this.request = p_request;
        this.url = url;
        this.session = session;
        this.params = new HashMap();
    }


    public ReportUrl(HttpServletRequest p_request, String url, String subSys,
                     AppSession session) {
        this.request = p_request;
        this.url = url;
        this.subSys = subSys;
        this.session = session;
        this.params = new HashMap();
    }

    public void parse() throws CharismaException {

        // A null URL leaves every result at its default.
        if (this.url == null) {
            return;
        }

        String curUrl = this.url;

        // Only the text after the first ? is parsed; a URL without ? is treated as a bare query
        // string.
        int index = curUrl.indexOf("?");
        if (index != -1) { //获取参数部分
            curUrl = curUrl.substring(index + 1);
        }

        if (this.subSys == null) { //子系统为空，从URL中获取

            // Example: for subSys=rep&repID=3, the name is found at 0, = at 6 and & at 10, giving
            // rep. A value at the end runs to the string length. The second pass later replaces
            // this raw value with the decoded one.
            index = curUrl.indexOf("subSys");
            if (index != -1) {
                int eqIndex = curUrl.indexOf("=", index);
                if (eqIndex != -1) {
                    int andIndex = curUrl.indexOf("&", eqIndex);
                    if (andIndex == -1) {
                        andIndex = curUrl.length();
                    }

                    this.subSys = curUrl.substring(eqIndex + 1, andIndex);

                }
            } //if

            // With no subSys in the URL, sysmng is used for expression filtering and stays the
            // result unless the second pass finds a subSys parameter.
            if (this.subSys == null) { //前台需要
                this.subSys = "sysmng";
            }

        }

        //首先过滤内嵌的语句
        String expUrl = WebExpUtil.filterEmbedExp(request, curUrl, this.subSys,
                                                  this.session);

        List lParamStrs = new ArrayList();
        // The quoted strings collected into lParamStrs are put back into each value by
        // replaceHolders after the split.
        expUrl = ExpressHelper.filterQuotedStr(expUrl, lParamStrs, true);
        // A literal && becomes $$$ so the split on & leaves it intact; each value turns $$$ back
        // into && afterwards.
        expUrl = StringHelper.replace(expUrl, "&&", "$$$"); //防止误认为参数分隔符
        List lParams = StringHelper.splitStr(expUrl, "&", true, true);

        List cndNameList = new ArrayList();
        cndValues = new java.util.ArrayList();

        // Both arrays are sized to the segment count and indexed by the segment position i, so
        // names[i] and values[i] stay aligned.
        String names[] = new String[lParams.size()];
        Object values[] = new Object[lParams.size()];

        for (int i = 0, miLParams = lParams.size(); i < miLParams; i++) {
            String param = (String) lParams.get(i);

            if (param.length() == 0) {
                continue;
            }

            index = param.indexOf("=");
            // A segment without = is rejected with code 1 rather than treated as a flag.
            if (index == -1) {
                throw new CharismaException(1,
                                          "给定的报表URL错：" + url + ",参数名与值未配对!");
            }

            String name = param.substring(0, index).trim();
            // Only the first = separates name from value, so a=b=c gives name a and value b=c;
            // both sides are trimmed.
            String value = param.substring(index + 1).trim(); //值可能为空

            if (name == null) {
                continue;
            }

            value = StringHelper.replace(value, "$$$", "&&"); //恢复
            value = ExpressHelper.replaceHolders(value, lParamStrs);

            names[i] = name;

            if (evalExpression) {
                values[i] = WebExpUtil.dealExpression(request, value, subSys,
                                                    session);
            } else {
                values[i] = value;
            }
        }

        //处理子系统与报表标识
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            Object value = values[i];

            if (name.equals("subSys")) {
                this.subSys = decode(value);
            } else if (name.equals("repID")) {
                this.repId = Integer.parseInt(String.valueOf(value));
            } else if (name.startsWith("cnd_")) { //新查询条件处理
                // Example: cnd_area=north adds condition area with value north. A second cnd_area
                // is ignored, so only the first value per name is kept and cndNames and cndValues
                // stay the same length and order.
                String cndName = name.substring("cnd_".length()); //查询条件名
                if (!cndNameList.contains(cndName)) {
                    cndNameList.add(cndName);

                    if (keepRawCnd &&
                        (value instanceof List || value instanceof Object[])) {
                        //List,Object[]，复杂结构不能丢失
                        this.cndValues.add(value);
                    } else {
                        this.cndValues.add(decode(value)); //对于数组多值要再次decode?
                    }
                }
            } else { //放入公共区域
                this.params.put(name, decode(value));
            }
        }//for

        // Condition names become an array only at the end, in first-seen order.
        this.cndNames = ListHelper.list2StrArr(cndNameList);

    }//parse

    /**
     * Converts any value to a string via ObjectHelper, then URL-decodes it.
     */
    private String decode(Object value) throws CharismaException {
        return URLHelper.urlDecode(ObjectHelper.obj2String(value));
    }

    /**
     * Values in params always come from decode, so the String cast holds; an absent name gives
     * null.
     */
    public String getParam(String name) {
        return (String) this.params.get(name);
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public String getSubSys() {
        return subSys;
    }


    public void setKeepRawCnd(boolean keepRawCnd) {
        this.keepRawCnd = keepRawCnd;
    }


    public int getRepId() {
        return repId;
    }

    public void setEvalExpression(boolean evalExpression) {
        this.evalExpression = evalExpression;
    }

    /**
     * Returns an empty array rather than null when parse has not run or the URL was null.
     */
    public String[] getCndNames() {
        if (cndNames == null) {
            return new String[] {};
        }

        return this.cndNames;
    }

    public List getCndValues() {
        if (this.cndValues == null) {
            return new ArrayList(0);
        }

        return cndValues;
    }

    /**
     * Returns the live map, so changes made by the caller show up in later getParam calls.
     */
    public Map getParams() {
        return this.params;
    }


}//class
