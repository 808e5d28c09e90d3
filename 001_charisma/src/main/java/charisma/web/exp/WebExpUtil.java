/*
 * Evaluates expressions and embedded [%=...%] expressions for web pages, resolving each function
 * name first in a fixed table of web functions that receive the current HttpServletRequest, then
 * among the system functions, then among user functions registered per subsystem. dealExpression
 * creates one argument list and hands it to evaluate. evaluate repeatedly splits off a function
 * call, resolves it through dealFunction and stores the result in that list before evaluating what
 * is left. filterEmbedExp scans text for markers and sends each inner expression through
 * dealExpression. The only shared state is the static name table, which is filled once at class
 * load and only read afterwards.
 */
package charisma.web.exp;

import charisma.ExpFuncSplitter;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.exp.SysExpUtil;
import charisma.sysmng.sysres.model.SysResManager;
import charisma.sysmng.sysres.tblbean.ST_USEREXPFUNC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Title: WEB表达式体系
 * </p>
 * <p>
 * Description: 在系统公用表达式（SysExpUtil）的基础上增加需要当前请求的WEB函数。
 * 函数的查找顺序为：WEB函数，系统公用函数，子系统中注册的用户自定义函数
 * （FUNCTYPE为2的是WEB函数，为3的是系统公用函数）。
 * </p>
 * <p>
 * WEB函数的实现规范为实例方法(HttpServletRequest,List,AppSession)；没有这个方法时
 * 按(List,AppSession)调用。
 * </p>
 */
public final class WebExpUtil {

    /**
     * WEB函数名与实现方法的对应，value的格式为：包名.类名.方法名
     */
    private static Map funcMap = new HashMap();

    static {
        // Keys are matched case-sensitively and each value is split at its last dot, so for
        // "cookie" the class is charisma.web.exp.func.WebExpFunc and the method is cookie. A name
        // listed here hides any system or user function of the same name.
        funcMap.put("backActParam", "charisma.web.exp.func.WebExpFunc.backActParam");
        funcMap.put("backlash", "charisma.web.exp.func.WebUIFunc.backlash");
        funcMap.put("barCode", "charisma.web.exp.func.WebUIFunc.barCode");
        funcMap.put("barCode2", "charisma.web.exp.func.WebUIFunc.barCode2");
        funcMap.put("colTag", "charisma.web.exp.func.WebUIFunc.colTag");
        funcMap.put("concater", "charisma.web.exp.func.WebExpFunc.concater");
        funcMap.put("contextRoot", "charisma.web.exp.func.WebExpFunc.contextRoot");
        funcMap.put("cookie", "charisma.web.exp.func.WebExpFunc.cookie");
        funcMap.put("counter", "charisma.web.exp.func.WebExpFunc.counter");
        funcMap.put("curUserPwd", "charisma.web.exp.func.WebExpFunc.curUserPwd");
        funcMap.put("dblBacklash", "charisma.web.exp.func.WebUIFunc.dblBacklash");
        funcMap.put("diagonal", "charisma.web.exp.func.WebUIFunc.diagonal");
        funcMap.put("elemTag", "charisma.web.exp.func.FormUIFunc.elemTag");
        funcMap.put("formElemTags", "charisma.web.exp.func.FormUIFunc.formElemTags");
        funcMap.put("htmlFilter", "charisma.web.exp.func.WebExpFunc.htmlFilter");
        funcMap.put("htmlTag", "charisma.web.exp.func.WebExpFunc.htmlTag");
        funcMap.put("img", "charisma.web.exp.func.WebUIFunc.img");
        funcMap.put("imgFromDB", "charisma.web.exp.func.WebUIFunc.imgFromDB");
        funcMap.put("minuser", "charisma.web.exp.func.WebExpFunc.minuser");
        funcMap.put("regRepRst", "charisma.web.exp.func.WebExpFunc.regRepRst");
        funcMap.put("remoteAddr", "charisma.web.exp.func.WebExpFunc.remoteAddr");
        funcMap.put("remoteHost", "charisma.web.exp.func.WebExpFunc.remoteHost");
        funcMap.put("repRst", "charisma.web.exp.func.WebExpFunc.repRst");
        funcMap.put("repTags", "charisma.web.exp.func.RepUIFunc.repTags");
        funcMap.put("request", "charisma.web.exp.func.WebExpFunc.request");
        funcMap.put("requestAttr", "charisma.web.exp.func.WebExpFunc.requestAttr");
        funcMap.put("requestObj", "charisma.web.exp.func.WebExpFunc.requestObj");
        funcMap.put("requests", "charisma.web.exp.func.WebExpFunc.requests");
        funcMap.put("session", "charisma.web.exp.func.WebExpFunc.session");
        funcMap.put("setRequestAttr", "charisma.web.exp.func.WebExpFunc.setRequestAttr");
        funcMap.put("setSession", "charisma.web.exp.func.WebExpFunc.setSession");
        funcMap.put("sumer", "charisma.web.exp.func.WebExpFunc.sumer");
        funcMap.put("tdTag", "charisma.web.exp.func.WebUIFunc.tdTag");
        funcMap.put("urlDecode", "charisma.web.exp.func.WebExpFunc.urlDecode");
        funcMap.put("urlEncode", "charisma.web.exp.func.WebExpFunc.urlEncode");
    }

    /**
     * All members are static; the class is not meant to be instantiated.
     */
    private WebExpUtil() {
    }

    /**
     * 调用"包名.类名.方法名"指定的WEB函数。先按(HttpServletRequest,List,AppSession)调用，
     * 方法不存在时再按(List,AppSession)调用。
     */
    private static Object invokeWebFunc(HttpServletRequest request, String methodPath,
            List args, AppSession session) throws CharismaException {
        // A path with no dot cannot name a method, so it fails with type 1 before reflection is
        // tried.
        int nIdx = methodPath.lastIndexOf(".");
        if (nIdx == -1) {
            throw new CharismaException(1, "给定的处理方法"
                    + methodPath + "格式错！正确格式:包名.类名.方法名");
        }
        String methodName = methodPath.substring(nIdx + 1);
        String className = methodPath.substring(0, nIdx);
        try {
            // The signature string lists fully qualified parameter types, and the argument array
            // must follow the same order: request, args, session.
            return ReflectHelper.invokeMethod(className, methodName
                    + "(javax.servlet.http.HttpServletRequest,java.util.List,charisma.sys.bean.AppSession)",
                    new Object[]{request, args, session});
        } catch (CharismaException ex) {
            // Only a missing method falls through to the form without the request.
            if (ex.getOriginException() instanceof NoSuchMethodException) {
                return ReflectHelper.invokeMethod(className, methodName
                        + "(java.util.List,charisma.sys.bean.AppSession)", new Object[]{args, session});
            }
            // Any failure other than a missing method is rethrown unchanged, without trying the
            // two-argument form.
            throw ex;
        }
    }

    /**
     * 逐层剥离函数并计算，与SysExpUtil相同，只是函数由本类的dealFunction处理。
     */
    private static Object evaluate(HttpServletRequest request, String exp, List args,
            String subSys, AppSession session) throws CharismaException {
        if (exp == null) {
            return null;
        }
        // Both filters and the splitter work against the same args, so placeholders left in exp
        // refer to positions in that one list. Entries may only be appended or set in place, never
        // removed or reordered.
        exp = ExpressHelper.filterQuotedStr(ExpressHelper.filterWhiteSpaces(exp), args);
        String expRemain[] = ExpFuncSplitter.splitFunction(exp, args);
        String funcExp = expRemain[1];
        exp = expRemain[0];
        // Each pass computes the one call the splitter returned in expRemain[1] and then re-splits
        // the remaining text in expRemain[0]. The loop ends when no call text is left, and call
        // text without a parenthesis is an internal error of type 1.
        while (funcExp.trim().length() > 0) {
            int i = funcExp.indexOf("(");
            if (i == -1) {
                throw new CharismaException(1, "内部错误,"
                        + funcExp + "非合法函数表达式,缺少括号！");
            }
            String funcName = funcExp.substring(0, i).trim();
            // The slot the splitter's placeholder points at is reserved before the arguments are
            // evaluated, so the result lands there even if more entries are appended meanwhile.
            args.add(null);
            int slot = args.size() - 1;
            List funcArgs = ExpFuncSplitter.extractArgs(funcExp, args);
            args.set(slot, dealFunction(request, subSys, funcName, funcArgs, session));
            expRemain = ExpFuncSplitter.splitFunction(exp, args);
            funcExp = expRemain[1];
            exp = expRemain[0];
        }
        // With no calls left, the remaining expression is evaluated against the filled args to
        // give the final value.
        return ExpFuncSplitter.evaluate(exp, args);
    }

    /**
     * 计算表达式，表达式中可以使用WEB函数。
     *
     * @param request 当前请求
     * @param exp 表达式
     * @param subSys 表达式定义时所在的子系统
     * @param session AppSession
     * @return 表达式运行结果
     * @throws CharismaException 处理过程中发生异常，一律以类型7包装
     */
    public static Object dealExpression(HttpServletRequest request, String exp, String subSys,
            AppSession session) throws CharismaException {
        // A fresh list per call keeps each evaluation's placeholders separate, since evaluate
        // appends to it.
        List args = new ArrayList();
        try {
            return evaluate(request, exp, args, subSys, session);
        } catch (Exception e) {
            // Every exception, including the type-10 error for an unknown function, reaches the
            // caller as type 7 with the original attached.
            throw new CharismaException(7, "处理表达式" + exp + "时发生错误：", e);
        }
    }

    /**
     * 以用户自定义函数信息调用函数：FUNCTYPE为2时作为WEB函数调用MAPMETHOD，
     * 其它类型交给SysExpUtil.dealFunction。
     *
     * @param request 当前请求
     * @param info 函数信息
     * @param args 实参列表
     * @param session AppSession
     * @return 函数的处理结果
     * @throws CharismaException 处理过程发生异常
     */
    public static Object dealFunction(HttpServletRequest request, ST_USEREXPFUNC info, List args,
            AppSession session) throws CharismaException {
        // Only FUNCTYPE 2 runs as a web function with the request. A null FUNCTYPE or any other
        // value goes to SysExpUtil, which never sees the request.
        if (info.FUNCTYPE != null && info.FUNCTYPE.intValue() == 2) {
            return invokeWebFunc(request, info.MAPMETHOD, args, session);
        }
        return SysExpUtil.dealFunction(info, args, session);
    }

    /**
     * 按名称调用函数：先查WEB函数，再查系统公用函数，最后查子系统中注册的用户自定义函数。
     *
     * @param request 当前请求
     * @param subSys 子系统标识
     * @param funcName 函数名称
     * @param args 实参列表
     * @param session AppSession
     * @return 函数运行结果
     * @throws CharismaException 函数不存在（类型10）或运行发生异常
     */
    public static Object dealFunction(HttpServletRequest request, String subSys, String funcName,
            List args, AppSession session) throws CharismaException {
        // The web table is checked first, then SysExpUtil's own functions, and only then the
        // registry. A user function registered under a web or system name is therefore never
        // reached.
        String funcPath = (String) funcMap.get(funcName);
        if (funcPath != null) {
            return invokeWebFunc(request, funcPath, args, session);
        }
        if (SysExpUtil.isContainFunc(funcName)) {
            return SysExpUtil.dealFunction(subSys, funcName, args, session);
        }

        SysResManager sm = new SysResManager(session);
        ST_USEREXPFUNC info = sm.getUserFunc(subSys, funcName);
        // An unknown name ends with type 10, naming both the subsystem and the function.
        if (info == null) {
            throw new CharismaException(10, "不存在函数" + funcName
                    + ",或没有注册SUBSYS=" + subSys + ",FUNCNAME=" + funcName
                    + "的自定义函数信息！");
        }
        // A registered record is dispatched by its FUNCTYPE, so a type-2 record can point at any
        // class.method path, not only those in funcMap.
        return dealFunction(request, info, args, session);
    }

    /**
     * 过滤嵌入表达式的内容：把[%=表达式%]替换为表达式的运行结果，表达式中可以使用WEB函数。
     * 嵌套时只计算最内层；没有闭合的部分原样输出；结果为null时该处不输出。
     *
     * @param request 当前请求
     * @param content 含嵌入表达式的内容，null时返回空串
     * @param subSys 子系统标志
     * @param session AppSession
     * @return 过滤后的内容
     * @throws CharismaException 处理过程发生异常
     */
    public static String filterEmbedExp(HttpServletRequest request, String content, String subSys,
            AppSession session) throws CharismaException {
        // Returning an empty string rather than null lets callers such as DefaultAction call trim
        // on the result directly.
        if (content == null) {
            return "";
        }
        int startIndex = content.indexOf("[%=");
        if (startIndex == -1) {
            return content;
        }
        int beginFrom = 0;
        StringBuffer out = new StringBuffer();
        while (startIndex >= 0) {
            // Literal text since the last consumed "%]" is copied first; beginFrom always points
            // just past that closer.
            out.append(content.substring(beginFrom, startIndex));
            // For "a[%=x%]b" the opener is at 1 and the closer at 5, so exp is "x", beginFrom
            // becomes 7 and "b" is appended after the loop.
            int endIndex = content.indexOf("%]", startIndex + 3);
            if (endIndex == -1) {
                // 未闭合的部分原样输出
                beginFrom = startIndex;
                break;
            }
            //如果嵌套处理则以内层为主
            int innerStartIdx = content.indexOf("[%=", startIndex + 3);
            // When another opener comes before the closer, the outer opener and its text are
            // output literally: "[%=a[%=b%]c%]" gives "[%=a", then the value of b, then "c%]".
            if ((innerStartIdx >= 0) && (innerStartIdx < endIndex)) {
                out.append(content.substring(startIndex, innerStartIdx));
                startIndex = innerStartIdx;
            }
            String exp = content.substring(startIndex + 3, endIndex).trim();
            Object expObj = dealExpression(request, exp, subSys, session);
            // A null value adds nothing, so the marker simply vanishes from the output.
            if (expObj != null) {
                out.append(ObjectHelper.obj2String(expObj));
            }
            // Scanning continues in content, not in out, so text produced by an expression is
            // never rescanned for markers.
            startIndex = content.indexOf("[%=", endIndex + 2);
            beginFrom = endIndex + 2;
        }
        // Appends the tail after the last closer, or, after an early break, the unclosed marker
        // and everything after it.
        out.append(content.substring(beginFrom));
        return out.toString();
    }

    /**
     * 没有当前请求时过滤嵌入表达式的内容，只能使用系统公用函数和用户自定义函数，
     * 与SysExpUtil.filterEmbedExp相同。
     *
     * @param expRule 调用者的表达式规则（ModuleTreeBase.expRule），不影响计算
     * @param content 含嵌入表达式的内容，null时返回空串
     * @param subSys 子系统标志
     * @param session AppSession
     * @return 过滤后的内容
     * @throws CharismaException 处理过程发生异常
     */
    public static String filterEmbedExp(String expRule, String content, String subSys,
            AppSession session) throws CharismaException {
        // expRule is not used. Without a request the call goes straight to SysExpUtil, so names in
        // the web table are not resolved here.
        return SysExpUtil.filterEmbedExp(content, subSys, session);
    }

    /**
     * 是否是WEB函数。只判断本类的内置函数，不包括系统公用函数和用户自定义函数。
     */
    public static boolean isContainFunc(String funcName) {
        // True means dealFunction takes the web path for this name before any other lookup.
        return funcMap.containsKey(funcName);
    }
}
