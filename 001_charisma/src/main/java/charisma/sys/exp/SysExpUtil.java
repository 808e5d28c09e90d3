/*
 * Evaluates text expressions that call named functions, and expands [%= ... %] blocks inside
 * larger text. Quoted strings are first moved into a shared argument list and replaced by index
 * placeholders. The splitter then peels off one function call at a time, runs it by reflection,
 * stores its result back in the list, and re-splits the remaining text until no call is left.
 * Built-in names resolve through the static funcMap of package.Class.method paths. Names not in
 * funcMap are looked up per subsystem through SysResManager and accepted only when FUNCTYPE is 3.
 * Each target method is tried first with (List, AppSession) and then with the older (String, List)
 * signature, which receives the current user ID.
 */
package charisma.sys.exp;

import charisma.ExpFuncSplitter;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.SysResManager;
import charisma.sysmng.sysres.tblbean.ST_USEREXPFUNC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: 系统公用表达式体系
 * </p>
 * <p>
 * Description: 统一的表达式计算实现，对新增加的函数提供可以扩充的环境，并对表达式正确性做必要的检查
 * </p>
 */
public final class SysExpUtil {

    /**
     * 该函数映象了函数名与具体函数实现类之间的关系，格式为：key=函数名称
     * value=函数类标识路径．函数类标识为:包名.类名.方法名
     * <p>
     * 在deal方法中根据方法名称获得相应的函数路径，并通过反射机制调用函数的实现，
     * 在实现过程中会一级一级的逐层进行函数剥离和取数
     */
    private static Map funcMap = new HashMap();

    static {
        // Keys are matched exactly by HashMap, so lookups are case-sensitive. Each value must
        // contain a final dot, because invokeStaticFunc splits the path there into class name and
        // method name. Several keys point at the same method, so they are aliases: "ltrim" and
        // "lTrim" both run StringFunc.lTrim.
        funcMap.put("abs", "charisma.sys.exp.func.MathFunc.abs");
        funcMap.put("arrayAt", "charisma.sys.exp.func.ArrayFunc.arrayAt");
        funcMap.put("arrayLength", "charisma.sys.exp.func.ArrayFunc.arrayLength");
        funcMap.put("arrayToStr", "charisma.sys.exp.func.ArrayFunc.arrayToStr");
        funcMap.put("arrayToList", "charisma.sys.exp.func.ArrayFunc.arrayToList");
        funcMap.put("arraySum", "charisma.sys.exp.func.ArrayFunc.arraySum");
        funcMap.put("calendarField", "charisma.sys.exp.func.DateFunc.calendarField");
        funcMap.put("ceil", "charisma.sys.exp.func.MathFunc.ceil");
        funcMap.put("concatStr", "charisma.sys.exp.func.StringFunc.concatStr");
        funcMap.put("concatStrs", "charisma.sys.exp.func.StringFunc.concatStrs");
        funcMap.put("contextRoot", "charisma.sys.exp.func.SysAppFunc.contextRoot");
        funcMap.put("curDate", "charisma.sys.exp.func.DateFunc.curDate");
        funcMap.put("curDateAdd", "charisma.sys.exp.func.DateFunc.curDateAdd");
        // curDateTime reuses DateFunc.curDate, so with the same arguments it returns exactly what
        // curDate returns.
        funcMap.put("curDateTime", "charisma.sys.exp.func.DateFunc.curDate");
        funcMap.put("curDept", "charisma.sys.exp.func.OrganizationFunc.curDept");
        funcMap.put("curFilterDept", "charisma.sys.exp.func.OrganizationFunc.curFilterDept");
        funcMap.put("curFilterRg", "charisma.sys.exp.func.OrganizationFunc.curFilterRg");
        funcMap.put("curRegion", "charisma.sys.exp.func.OrganizationFunc.curRegion");
        funcMap.put("curRgParam", "charisma.sys.exp.func.OrganizationFunc.curRgParam");
        funcMap.put("curUserID", "charisma.sys.exp.func.OrganizationFunc.curUserID");
        funcMap.put("curUserName", "charisma.sys.exp.func.OrganizationFunc.curUserName");
        funcMap.put("dateAdd", "charisma.sys.exp.func.DateFunc.dateAdd");
        funcMap.put("dateToMs", "charisma.sys.exp.func.DateFunc.dateToMs");
        funcMap.put("day", "charisma.sys.exp.func.DateFunc.day");
        funcMap.put("daysOfMonth", "charisma.sys.exp.func.DateFunc.daysOfMonth");
        funcMap.put("dayOfWeek", "charisma.sys.exp.func.DateFunc.dayOfWeek");
        funcMap.put("dbType", "charisma.sys.exp.func.DBMetaFunc.dbType");
        funcMap.put("decrypt", "charisma.sys.exp.func.CryptFunc.decrypt");
        funcMap.put("deptName", "charisma.sys.exp.func.OrganizationFunc.deptName");
        funcMap.put("deptManager", "charisma.sys.exp.func.OrganizationFunc.deptManager");
        funcMap.put("deptManagers", "charisma.sys.exp.func.OrganizationFunc.deptManagers");
        funcMap.put("dicDesc", "charisma.sys.exp.func.SysAppFunc.dicDesc");
        funcMap.put("encrypt", "charisma.sys.exp.func.CryptFunc.encrypt");
        funcMap.put("endsWith", "charisma.sys.exp.func.StringFunc.endsWith");//以源字符串结束源字符串是否相等，相等返回true，否则返回false
        funcMap.put("equals", "charisma.sys.exp.func.StringFunc.equals");//相等　TRUE 不相等　FALSE
        funcMap.put("equalsIgnoreCase", "charisma.sys.exp.func.StringFunc.equalsIgnoreCase");//忽略大小写相等　TRUE 不相等　FALSE
        funcMap.put("exp", "charisma.sys.exp.func.MathFunc.exp");
        funcMap.put("filterStr2Num", "charisma.sys.exp.func.StringFunc.filterStr2Num");
        funcMap.put("floor", "charisma.sys.exp.func.MathFunc.floor");
        funcMap.put("formatDate", "charisma.sys.exp.func.DateFunc.formatDate");
        funcMap.put("formatNumber", "charisma.sys.exp.func.NumberFunc.formatNumber");
        funcMap.put("halfMonth", "charisma.sys.exp.func.DateFunc.halfMonth");
        funcMap.put("halfMonthEnd", "charisma.sys.exp.func.DateFunc.halfMonthEnd");
        funcMap.put("halfMonthEndOfDate", "charisma.sys.exp.func.DateFunc.halfMonthEndOfDate");
        funcMap.put("halfMonthStart", "charisma.sys.exp.func.DateFunc.halfMonthStart");
        funcMap.put("halfMonthStartOfDate", "charisma.sys.exp.func.DateFunc.halfMonthStartOfDate");
        funcMap.put("hasConsole", "charisma.sys.exp.func.SysAppFunc.hasConsole");
        funcMap.put("hasPermission", "charisma.sys.exp.func.SecurityFunc.hasPermission");
        funcMap.put("hasRole", "charisma.sys.exp.func.SecurityFunc.hasRole");
        // The expression name and the Java method name can differ. This lets expressions use names
        // such as if, null and switch, which are Java keywords and cannot be method names; they
        // map to ifExp, nullExp and switchExp.
        funcMap.put("if", "charisma.sys.exp.func.BasicFunc.ifExp");
        funcMap.put("indexOf", "charisma.sys.exp.func.StringFunc.indexOf");
        funcMap.put("isNull", "charisma.sys.exp.func.BasicFunc.isNull");
        funcMap.put("isIn", "charisma.sys.exp.func.BasicFunc.isIn");
        funcMap.put("isValidUser", "charisma.sys.exp.func.OrganizationFunc.isValidUser");
        funcMap.put("length", "charisma.sys.exp.func.StringFunc.length");
        funcMap.put("listAt", "charisma.sys.exp.func.ListFunc.listAt");
        funcMap.put("listSize", "charisma.sys.exp.func.ListFunc.listSize");
        funcMap.put("listToStr", "charisma.sys.exp.func.ListFunc.listToStr");
        funcMap.put("listToArr", "charisma.sys.exp.func.ListFunc.listToArr");
        funcMap.put("listSum", "charisma.sys.exp.func.ListFunc.listSum");
        funcMap.put("log", "charisma.sys.exp.func.MathFunc.log");
        funcMap.put("ltrim", "charisma.sys.exp.func.StringFunc.lTrim");
        funcMap.put("lTrim", "charisma.sys.exp.func.StringFunc.lTrim");
        funcMap.put("lTrimChar", "charisma.sys.exp.func.StringFunc.lTrimChar");
        funcMap.put("mapGet", "charisma.sys.exp.func.MapFunc.mapGet");
        funcMap.put("mapPut", "charisma.sys.exp.func.MapFunc.mapPut");
        funcMap.put("mapRegGet", "charisma.sys.exp.func.MapFunc.mapRegGet");
        funcMap.put("mapRegistry", "charisma.sys.exp.func.MapFunc.mapRegistry");
        funcMap.put("mapRegPut", "charisma.sys.exp.func.MapFunc.mapRegPut");
        funcMap.put("mapRelease", "charisma.sys.exp.func.MapFunc.mapRelease");
        funcMap.put("maxNum", "charisma.sys.exp.func.MathFunc.maxNum");
        funcMap.put("md5Encrypt", "charisma.sys.exp.func.CryptFunc.md5Encrypt");
        funcMap.put("minNum", "charisma.sys.exp.func.MathFunc.minNum");
        funcMap.put("month", "charisma.sys.exp.func.DateFunc.month");
        funcMap.put("monthEnd", "charisma.sys.exp.func.DateFunc.monthEnd");
        funcMap.put("monthEndOfDate", "charisma.sys.exp.func.DateFunc.monthEndOfDate");
        funcMap.put("monthStart", "charisma.sys.exp.func.DateFunc.monthStart");
        funcMap.put("monthStartOfDate", "charisma.sys.exp.func.DateFunc.monthStartOfDate");
        funcMap.put("msToDate", "charisma.sys.exp.func.DateFunc.msToDate");
        funcMap.put("newArray", "charisma.sys.exp.func.ArrayFunc.newArray");
        funcMap.put("newList", "charisma.sys.exp.func.ListFunc.newList");
        funcMap.put("now", "charisma.sys.exp.func.DateFunc.now");
        funcMap.put("null", "charisma.sys.exp.func.BasicFunc.nullExp");
        funcMap.put("parseCnMoney", "charisma.sys.exp.func.NumberFunc.parseCnMoney");
        funcMap.put("parseCnNumber", "charisma.sys.exp.func.NumberFunc.parseCnNumber");
        funcMap.put("permissionDeptUser", "charisma.sys.exp.func.SecurityFunc.permissionDeptUser");
        funcMap.put("permissionDeptUsers", "charisma.sys.exp.func.SecurityFunc.permissionDeptUsers");
        funcMap.put("permissionRgUser", "charisma.sys.exp.func.SecurityFunc.permissionRgUser");
        funcMap.put("permissionRgUsers", "charisma.sys.exp.func.SecurityFunc.permissionRgUsers");
        funcMap.put("permissionUser", "charisma.sys.exp.func.SecurityFunc.permissionUser");
        funcMap.put("permissionUsers", "charisma.sys.exp.func.SecurityFunc.permissionUsers");
        funcMap.put("pow", "charisma.sys.exp.func.MathFunc.pow");
        funcMap.put("quarter", "charisma.sys.exp.func.DateFunc.quarter");
        funcMap.put("quarterEnd", "charisma.sys.exp.func.DateFunc.quarterEnd");
        funcMap.put("quarterStart", "charisma.sys.exp.func.DateFunc.quarterStart");
        funcMap.put("refDicDesc", "charisma.sys.exp.func.SysAppFunc.refDicDesc");
        funcMap.put("regionName", "charisma.sys.exp.func.OrganizationFunc.regionName");
        funcMap.put("replace", "charisma.sys.exp.func.StringFunc.replace");
        funcMap.put("rgManager", "charisma.sys.exp.func.OrganizationFunc.rgManager");
        funcMap.put("rgManagers", "charisma.sys.exp.func.OrganizationFunc.rgManagers");
        // rgName is an alias that runs the same OrganizationFunc.regionName method as regionName.
        funcMap.put("rgName", "charisma.sys.exp.func.OrganizationFunc.regionName");
        funcMap.put("rgParam", "charisma.sys.exp.func.OrganizationFunc.rgParam");
        funcMap.put("rightStr", "charisma.sys.exp.func.StringFunc.rightStr");
        funcMap.put("roleDeptUser", "charisma.sys.exp.func.SecurityFunc.roleDeptUser");
        funcMap.put("roleDeptUsers", "charisma.sys.exp.func.SecurityFunc.roleDeptUsers");
        funcMap.put("roleRgUser", "charisma.sys.exp.func.SecurityFunc.roleRgUser");
        funcMap.put("roleRgUsers", "charisma.sys.exp.func.SecurityFunc.roleRgUsers");
        funcMap.put("roleUser", "charisma.sys.exp.func.SecurityFunc.roleUser");
        funcMap.put("roleUsers", "charisma.sys.exp.func.SecurityFunc.roleUsers");
        funcMap.put("rootDept", "charisma.sys.exp.func.OrganizationFunc.rootDept");
        funcMap.put("rootRegion", "charisma.sys.exp.func.OrganizationFunc.rootRegion");
        funcMap.put("round", "charisma.sys.exp.func.MathFunc.round");
        funcMap.put("rtrim", "charisma.sys.exp.func.StringFunc.rTrim");
        funcMap.put("rTrim", "charisma.sys.exp.func.StringFunc.rTrim");
        funcMap.put("rTrimChar", "charisma.sys.exp.func.StringFunc.rTrimChar");
        funcMap.put("seqCurValue", "charisma.sys.exp.func.SysAppFunc.seqCurValue");//获取指定序号Id当前的序列值
        funcMap.put("seqValue", "charisma.sys.exp.func.SysAppFunc.seqValue");//获取指定序号Id的下一个序列值
        funcMap.put("sfNextNode", "charisma.sys.exp.func.SimpleFlowFunc.sfNextNode");
        funcMap.put("space", "charisma.sys.exp.func.StringFunc.space");
        funcMap.put("splitStr", "charisma.sys.exp.func.StringFunc.splitStr");
        funcMap.put("splitStrArr", "charisma.sys.exp.func.StringFunc.splitStrArr");
        funcMap.put("splitStrList", "charisma.sys.exp.func.StringFunc.splitStrList");
        funcMap.put("sqlFilter", "charisma.sys.exp.func.SQLFunc.sqlFilter");//　从一组相同实体记录中选择一条或多条符合条件的记录的SQL条件字符串
        funcMap.put("sqlQuery", "charisma.sys.exp.func.SQLFunc.sqlQuery");//　在一组相同实体记录中选择一条符合条件的记录
        funcMap.put("sqlQuerys", "charisma.sys.exp.func.SQLFunc.sqlQuerys");//　在一组相同实体记录中选择一条或多条符合条件的记录
        funcMap.put("sqrt", "charisma.sys.exp.func.MathFunc.sqrt");
        funcMap.put("startsWith", "charisma.sys.exp.func.StringFunc.startsWith");//以右边字符串开始左边字符串是否相等，相等返回true，否则返回false
        funcMap.put("strDicDesc", "charisma.sys.exp.func.SysAppFunc.strDicDesc");
        funcMap.put("substring", "charisma.sys.exp.func.StringFunc.substring");
        funcMap.put("subSysFilter", "charisma.sys.exp.func.SysAppFunc.subSysFilter");
        funcMap.put("sumNumber", "charisma.sys.exp.func.NumberFunc.sumNumber");
        funcMap.put("superAdmin", "charisma.sys.exp.func.OrganizationFunc.superAdmin");
        funcMap.put("superDept", "charisma.sys.exp.func.OrganizationFunc.superDept");
        funcMap.put("superRegion", "charisma.sys.exp.func.OrganizationFunc.superRegion");
        funcMap.put("switch", "charisma.sys.exp.func.BasicFunc.switchExp");
        funcMap.put("sysParam", "charisma.sys.exp.func.SysAppFunc.sysParam");
        funcMap.put("tenDays", "charisma.sys.exp.func.DateFunc.tenDays");//旬
        funcMap.put("tenDaysEnd", "charisma.sys.exp.func.DateFunc.tenDaysEnd");//旬
        funcMap.put("tenDaysEndOfDate", "charisma.sys.exp.func.DateFunc.tenDaysEndOfDate");//旬
        funcMap.put("tenDaysStart", "charisma.sys.exp.func.DateFunc.tenDaysStart");//旬
        funcMap.put("tenDaysStartOfDate", "charisma.sys.exp.func.DateFunc.tenDaysStartOfDate");//旬
        // toBigMoney and toBigNum are aliases of toCnMoney and toCnNumber. toSmallMoney and
        // toSmallNum further down are aliases of parseCnMoney and parseCnNumber.
        funcMap.put("toBigMoney", "charisma.sys.exp.func.NumberFunc.toCnMoney");//money
        funcMap.put("toBigNum", "charisma.sys.exp.func.NumberFunc.toCnNumber");//num
        funcMap.put("toCnMoney", "charisma.sys.exp.func.NumberFunc.toCnMoney");//money
        funcMap.put("toCnNumber", "charisma.sys.exp.func.NumberFunc.toCnNumber");//num
        funcMap.put("toDate", "charisma.sys.exp.func.DateFunc.toDate");
        funcMap.put("toDateArr", "charisma.sys.exp.func.ArrayFunc.toDateArr");
        funcMap.put("toDateList", "charisma.sys.exp.func.ListFunc.toDateList");
        funcMap.put("today", "charisma.sys.exp.func.DateFunc.today");
        // The target method name is spelled toLowercase, and reflection resolves that exact
        // spelling rather than the key's spelling.
        funcMap.put("toLowerCase", "charisma.sys.exp.func.StringFunc.toLowercase");//小写
        funcMap.put("toNumArr", "charisma.sys.exp.func.ArrayFunc.toNumArr");
        funcMap.put("toNumber", "charisma.sys.exp.func.NumberFunc.toNumber");
        funcMap.put("toNumList", "charisma.sys.exp.func.ListFunc.toNumList");
        funcMap.put("toSmallMoney", "charisma.sys.exp.func.NumberFunc.parseCnMoney");//大写
        funcMap.put("toSmallNum", "charisma.sys.exp.func.NumberFunc.parseCnNumber");//大写
        funcMap.put("toStr", "charisma.sys.exp.func.StringFunc.toStr");
        funcMap.put("toUpperCase", "charisma.sys.exp.func.StringFunc.toUpperCase");
        funcMap.put("treeSeqValue", "charisma.sys.exp.func.SysAppFunc.treeSeqValue");
        funcMap.put("trim", "charisma.sys.exp.func.StringFunc.trim");//去掉两端空格
        funcMap.put("userDept", "charisma.sys.exp.func.OrganizationFunc.userDept");
        funcMap.put("userGrade", "charisma.sys.exp.func.OrganizationFunc.userGrade");
        funcMap.put("userName", "charisma.sys.exp.func.OrganizationFunc.userName");
        funcMap.put("userPost", "charisma.sys.exp.func.OrganizationFunc.userPost");
        funcMap.put("userRegion", "charisma.sys.exp.func.OrganizationFunc.userRegion");
        funcMap.put("userType", "charisma.sys.exp.func.OrganizationFunc.userType");
        funcMap.put("weekDayName", "charisma.sys.exp.func.DateFunc.weekDayName");
        funcMap.put("weekEnd", "charisma.sys.exp.func.DateFunc.weekEnd");
        funcMap.put("weekEndOfDate", "charisma.sys.exp.func.DateFunc.weekEndOfDate");
        funcMap.put("weekOfYear", "charisma.sys.exp.func.DateFunc.weekOfYear");
        funcMap.put("weekStart", "charisma.sys.exp.func.DateFunc.weekStart");
        funcMap.put("weekStartOfDate", "charisma.sys.exp.func.DateFunc.weekStartOfDate");
        funcMap.put("year", "charisma.sys.exp.func.DateFunc.year");
    }

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private SysExpUtil() {
    }

    /**
     * 根据指定函数名称查找该函数是否在当前子系统下被定义
     * 
     * @param subSys 子系统标识
     * @param funcName 函数名称
     * @param session session
     * @return 函数对象，没找到返回空
     * @throws CharismaException 查找发生异常
     */
    private static ST_USEREXPFUNC findUserFunc(String subSys, String funcName,
            AppSession session) throws CharismaException {
        // A new SysResManager is built from the session on every lookup, and nothing is cached
        // here. Every call for a name missing from funcMap therefore repeats the lookup. The
        // caller treats a null return as "not registered".
        SysResManager sm = new SysResManager(session);
        return sm.getUserFunc(subSys, funcName);
    }

    /**
     * 根据指定的方法路径查找该方法在系统中是否存在，如果存在返回方法运行后的结果
     * 方法参数约定为(List,AppSession)；若不存在则尝试旧规范(String,List)，
     * 第一个参数为当前登录用户ID 第二个参数为实参列表
     * 
     * @param methodPath 方法路径
     * @param args 参数
     * @param session AppSession
     * @return 方法执行结果
     * @throws CharismaException 如果查找过程中发生异常
     */
    private static Object invokeStaticFunc(String methodPath, List args, AppSession session)
            throws CharismaException {
        String methodName = null;
        String className = null;
        // The path is split at its last dot. For example, "charisma.sys.exp.func.MathFunc.abs"
        // gives className "charisma.sys.exp.func.MathFunc" and methodName "abs". A path with no
        // dot is rejected with code 1 before any reflection is attempted.
        int nIdx = methodPath.lastIndexOf(".");
        if (nIdx == -1) {
            throw new CharismaException(1, "给定的处理方法"
                    + methodPath + "格式错！正确格式:包名.类名.方法名");
        }
        methodName = methodPath.substring(nIdx + 1);
        className = methodPath.substring(0, nIdx);
        try {
            // The signature is passed as text with fully qualified parameter types. The same args
            // list object goes to the callee, so the function sees every placeholder value
            // collected so far.
            return ReflectHelper.invokeMethod(className, methodName + "(java.util.List,charisma.sys.bean.AppSession)", new Object[]{args,
                    session});
        } catch (CharismaException ex) {
            //发现异常是方法不存在，那么看看以前的规范是否存在，如果存在则给出提示，后续版本可能不再支持该规范
            if (ex.getOriginException() instanceof NoSuchMethodException) {
                // The legacy signature is tried only when the first failure originated in a
                // NoSuchMethodException. Any other failure from the first call skips this block
                // and is rethrown unchanged below.
                try {
                    // Under the legacy signature the first parameter is the current user ID taken
                    // from the session, and the argument list comes second.
                    Object result = ReflectHelper.invokeMethod(className, methodName
                            + "(java.lang.String,java.util.List)", new Object[]{session.getCurUserID(),
                            args});
                    // The deprecation notice goes to standard output on every successful legacy
                    // call, not just the first one.
                    System.out.println("方法" + methodName + "(java.lang.String,java.util.List)" + 
                            "参数规范改为" + "(java.util.List,charisma.sys.bean.AppSession)！以后版本可能不支持原规范，请修正！");
                    return result;
                } catch (Exception e) {
                    // Any exception from the legacy attempt, including its own missing-method
                    // failure, is wrapped with code 7 and an empty message. The exception from the
                    // first attempt is not carried along.
                    throw new CharismaException(7, "", e);
                }
            } 
            // Reached only when the first attempt failed for a reason other than a missing method.
            throw ex;

        }
    }

    /**
     * 该函数为表达式的实际处理方法，这里表达式的实现是逐层进行剥离及逐层赋值
     * 帮助函数的详细算法参见ExpFuncSplitter类
     * 
     * @param exp 方法执行内容表达式
     * @param args 实参列表
     * @param subSys 表达式定义时所在的子系统
     * @param session AppSession
     * @return 表达式运行结果
     * @throws CharismaException 如果查找过程中发生异常
     */
    private static Object evaluate(String exp, List args, String subSys,
            AppSession session) throws CharismaException {
        // A null expression returns null without touching args.
        if (exp == null) {
            return null;
        }
        //filterWhiteSpaces方法去掉特定区域中的空格 
        //filterQuotedStr把exp中的双引号""替代成严格定义的字符串,并装入到实参数组args中,把表达式exp中的相应值改为 [#索引值#],
        //这样简化了表达式,同时能够在表达式中包含子表达式 例如有表达式exp:"abcd"+方法(if(a>1,"asdadadadad","basdo"+"Good"))相当于下面的表达式 
        //即完成了下面的值对应及简化和表达式的子配
        //exp=[#1#]+方法(if([#2#]>1,[#3#],"basdo"+[#4#]))
        //args[0]=null
        //args[1]="abcd"
        //args[2]="asdadadadad"
        //args[3]="basdo"
        //args[4]="Good"
        //再经过逐层剥离处理表达式
        //exp=[#1#]+方法([#5#])
        //args[5]=if([#2#]>1,[#3#],"basdo"+[#4#])
        //args[0]=null
        //args[1]="abcd"
        //args[2]="asdadadadad"
        //args[3]="basdo"
        //args[4]="Good"
        exp = ExpressHelper.filterQuotedStr(ExpressHelper.filterWhiteSpaces(exp), args);
        //获得方法名，及方法的参数信息
        String expRemain[] = ExpFuncSplitter.splitFunction(exp, args);//逐层获取剥离表达式
        // splitFunction returns a two-element array. Element 0 is the expression text still to be
        // reduced, and element 1 is the next function call to run, which is blank when none is
        // left.
        String funcName = null;
        String funcExp = null;
        funcExp = expRemain[1];
        exp = expRemain[0];
        // Each pass evaluates one function expression and re-splits the remaining text. The loop
        // ends once expRemain[1] is blank, and the rest is computed by evaluate below.
        while (funcExp.trim().length() > 0) {
            // The function name is the trimmed text before the first "(". For example, funcExp
            // "abs([#2#])" gives funcName "abs", and its argument text is handed to extractArgs
            // together with the shared args list.
            int i = funcExp.indexOf("(");
            if (i != -1) {
                funcName = funcExp.substring(0, i).trim();
                //以上获取方法名
                //把新的参数加入到实参表中，并处理方法的变量值
                args.add(null);
                // The slot is reserved before the call, and Java computes args.size() - 1 before
                // extractArgs and dealFunction run. The result therefore lands in the reserved slot even
                // if those calls append more entries to args.
                args.set(args.size() - 1, dealFunction(subSys, funcName, ExpFuncSplitter.extractArgs(funcExp, args), session));
                // The splitter is run again over the shrunken expression. Because args now holds
                // the new result at its last index, the placeholder for this call can be resolved
                // in later passes.
                expRemain = ExpFuncSplitter.splitFunction(exp, args);
                funcExp = expRemain[1];
                exp = expRemain[0];
            } else {
                // Text offered as a function call without any "(" is reported as an internal error
                // with code 1.
                throw new CharismaException(1, "内部错误,"
                        + funcExp + "非合法函数表达式,缺少括号！");
            }
            
        }
        //计算剩余表达式的值
        return ExpFuncSplitter.evaluate(exp, args);
    }
    

    /**
     * 表达式处理方法，exp为表达式，表达式解析参见evaluate方法实现
     * 
     * @param exp 表达式执行内容
     * @param subSys 表达式定义时所在的子系统
     * @param session AppSession
     * @return 表达式运行结果
     * @throws CharismaException 如果处理过程中发生异常
     */
    public static Object dealExpression(String exp, String subSys, AppSession session)
            throws  CharismaException {
        // Each call gets its own list, so placeholder indexes from one expression never mix with
        // those of another.
        List args = new ArrayList();//表达式参数
        try {
            return evaluate(exp, args, subSys, session);
        } catch (Exception e){
            // Every exception is wrapped with code 7 and the expression text, including
            // CharismaException raised by nested calls, so callers see one outer code whatever
            // failed inside.
            throw new CharismaException(7, "处理表达式" + exp +"时发生错误："
                    , e);
        }
    }
    /**
     * 表达式处理方法，exp为表达式，args为表达式参数，表达式解析参见evaluate方法实现
     * 
     * @param exp 表达式执行内容
     * @param args 参数
     * @param subSys 表达式定义时所在的子系统
     * @param session AppSession
     * @return 表达式运行结果
     * @throws CharismaException 如果处理过程中发生异常
     */
    public static Object dealExpression(String exp, List args,  String subSys, AppSession session)
        throws  CharismaException {
        // The caller's list is mutated. filterQuotedStr may add quoted strings, and the loop
        // appends one entry per function call, so after return the list is longer than before.
        // Existing entries keep their indexes, because every addition is appended at the end.
        try {
          return evaluate(exp, args, subSys, session);
        } catch (Exception e) {
          throw new CharismaException(7, "处理表达式" + exp + "时发生错误："
              , e);
        }
      }
    /**
     * 以用户自定义函数信息为参数方法实现处理，实现过程参见evaluate方法实现
     * @param info 函数信息
     * @param args 参数
     * @param session AppSession
     * @return 函数的处理结果
     * @throws CharismaException 处理过程发生异常
     */
    public static Object dealFunction(ST_USEREXPFUNC info, List args, AppSession session) 
        throws  CharismaException {
        // 函数类型3为系统公用函数
        if (info.FUNCTYPE.intValue() == 3) {
            // Only FUNCTYPE 3 is dispatched, and MAPMETHOD must then be a package.Class.method
            // path in the same form as the funcMap values.
            return invokeStaticFunc(info.MAPMETHOD, args, session);
        } else {
            // Other types fail with code 1 here, while the name-based overload below reports the
            // same case with code 5.
            throw new CharismaException(1, "在用户自定义函数信息中，没有注册系统公用函数：" + info.FUNCNAME + "!");
        }
    }
    /**
     * 处理表达式函数调用方法，函数实现规范为 (List,AppSession)
     * @param subSys 子系统标识
     * @param funcName 函数名称
     * @param args 函数实参列表
     * @param session AppSession
     * @return 函数运行结果
     * @throws CharismaException 函数运行发生异常
     */
    public static Object dealFunction(String subSys, String funcName, List args,
            AppSession session) throws  CharismaException {
        // Built-ins are checked first, so a user-registered function that shares a name with a
        // funcMap key is never consulted.
        String funcPath = (String) funcMap.get(funcName);

        if (funcPath == null) {
            //在用户定义信息中加以判断是否存在，如果存在则获取注册的函数方法
            ST_USEREXPFUNC info = findUserFunc(subSys, funcName, session);
            // Code 10 means the name is neither built in nor registered for this subsystem.
            if (info == null) {
                throw new CharismaException(10, "不存在函数" + funcName
                        + ",或没有注册SUBSYS=" + subSys + ",FUNCNAME=" + funcName
                        + "的自定义函数信息！");
            }
            // A registered entry is used only when its type is 3. Its MAPMETHOD then takes the
            // place of the built-in path, and it runs through the same reflection call.
            if (info.FUNCTYPE.intValue() == 3) {
                funcPath = info.MAPMETHOD;
            } else {
                throw new CharismaException(5, "在用户自定义函数信息中，没有注册系统公用函数：" + funcName + "！");
            }
        }
        // Both built-in and user paths end here, so both get the same two-signature fallback.
        return invokeStaticFunc(funcPath, args, session);
    }
    /**
     * 过滤嵌入表达式的内容 输入为[%=表达式%]，输出表达式运行结果，表达式运行参见evaluate方法
     * 
     * @param content 嵌入表达式
     * @param subSys 子系统标志
     * @param session AppSession
     * @return 表达式运行结果
     * @throws CharismaException 处理过程发生异常
     */
    public static String filterEmbedExp(String content, String subSys, AppSession session)
            throws  CharismaException {
        // Null content yields an empty string, not null.
        if (content == null) {
            return "";
        }
        int beginFrom = 0;
        // Text with no marker is returned as the same object, with no copying.
        int startIndex = content.indexOf("[%=");
        if (startIndex == -1) {
            return content;
        }
        StringBuffer out = new StringBuffer();
        String exp = null;
        Object expObj = null;
        int endIndex;
        while (startIndex >= 0) {
            // The literal text between the end of the previous block and this marker is copied
            // unchanged.
            out.append(content.substring(beginFrom, startIndex));
            // The search for the closing "%]" starts after the three characters of "[%=", so a
            // marker directly followed by "%]" yields an empty expression.
            endIndex = content.indexOf("%]", startIndex + 3);
            // For an unclosed marker, the loop stops and the closing append copies everything from
            // the marker onward verbatim.
            if (endIndex == -1) {
                // 未闭合的部分原样输出
                beginFrom = startIndex;
                break;
            }
            //如果嵌套处理则以内层为主
            int innerStartIdx = content.indexOf("[%=", startIndex + 3);
            // When another opener appears before the closer, the outer opener and the text up to
            // the inner one are copied literally, and only the inner block is evaluated. For
            // "a[%=x[%=1+1%]y%]b", "a[%=x" is kept, "1+1" is evaluated, and "y%]b" is appended as
            // the tail.
            if ((innerStartIdx >= 0) && (innerStartIdx < endIndex)) {
                out.append(content.substring(startIndex, innerStartIdx));
                startIndex = innerStartIdx;
            }
            // The expression is the trimmed text between the three-character opener and the
            // closer. It is evaluated with a fresh argument list through dealExpression.
            exp = content.substring(startIndex + 3, endIndex).trim();
            expObj = dealExpression(exp, subSys, session);
            // A null result appends nothing, so the whole block disappears from the output. Other
            // values are converted to text by ObjectHelper.
            if (expObj != null) {
                out.append(ObjectHelper.obj2String(expObj));
            }
            // Scanning resumes after the two-character "%]", and beginFrom marks where the next
            // literal run begins.
            startIndex = content.indexOf("[%=", endIndex + 2);
            beginFrom = endIndex + 2;
        }
        // Appends the text after the last closed block, or the unclosed remainder when the loop
        // broke early.
        out.append(content.substring(beginFrom));
        return out.toString();
    }
    /**
     * 该方法判断某个函数是否存在，这里只判断了系统内置函数 不包括用户定义函数
     * 
     * @param funcName 函数名称
     * @return 是否存在，存在返回true，否则返回false
     */
    public static boolean isContainFunc(String funcName) {
        // Only funcMap keys are checked, so false does not mean dealFunction would fail:
        // dealFunction may still resolve the name as a FUNCTYPE 3 user function for a subsystem.
        return funcMap.containsKey(funcName);
    }
}
