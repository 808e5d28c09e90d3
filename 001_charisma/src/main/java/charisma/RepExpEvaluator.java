/*
 * Evaluates report expressions embedded in text as [%= ... %]. replaceExps substitutes each
 * expression's result into the text, evalExpList collects the results in order, and evalExp and
 * evalExpSafe evaluate one bare expression; all of them go through dealExp. dealExp removes
 * whitespace and quoted literals, handles a whole-expression repField or repTag call directly, and
 * otherwise evaluates the expression one function call at a time using ExpFuncSplitter. Each
 * call's result is stored in the same list that holds the quoted literals, so the enclosing
 * expression can refer to it. Functions are looked up in FUNC_CLASSES, then among web functions,
 * system functions and user-registered functions. Those that resolve to a "package.Class.method"
 * string are invoked by reflection with a fixed five-parameter signature.
 */
package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.exp.SysExpUtil;
import charisma.sysmng.sysres.model.SysResManager;
import charisma.sysmng.sysres.tblbean.ST_USEREXPFUNC;
import charisma.web.exp.WebExpUtil;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.exp.func.RepExpFunc;
import charisma.web.util.JspUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表[%= %]表达式的解析与计算类
 */
public class RepExpEvaluator {

  /**
   * Maps an expression function name to a "package.Class.method" string and is filled once in the
   * static block. Several names share a target, for example avg and average, repLb and repFieldLb,
   * crRowField and crField, and repTag and repFieldTag. Because dealExp checks this map first, a
   * name here takes precedence over a web, system or user function of the same name.
   */
  private static final Map FUNC_CLASSES = new HashMap();
  public static final String EMBED_REP = "emebedRep";
  public static final String NESTED_REP = "nestedRep";
  /**
   * REP_FIELD and REP_TAG are the names dealExp evaluates directly without going through the call
   * chain.
   */
  public static final String REP_FIELD = "repField";
  public static final String REP_FIELD_TAG = "repFieldTag";
  public static final String REP_TAG = "repTag";
  public static final String CR_FIELD_TAG = "crFieldTag";
  public static final String CR_COL_FIELD_TAG = "crColFieldTag";
  public static final String SR_LAST_CELL = "srLastCell";
  static {
    // invokeFunc splits each value at its last dot, so
    // "charisma.web.report.exp.func.RepExpFunc.average" calls method average on class
    // charisma.web.report.exp.func.RepExpFunc.
    FUNC_CLASSES.put("average", "charisma.web.report.exp.func.RepExpFunc.average");
    FUNC_CLASSES.put("avg", "charisma.web.report.exp.func.RepExpFunc.average");
    FUNC_CLASSES.put("avgAll", "charisma.web.report.exp.func.RepExpFunc.avgAll");
    FUNC_CLASSES.put("billHeader", "charisma.web.report.exp.func.RepExpFunc.billHeader");
    FUNC_CLASSES.put("cndSelected", "charisma.web.report.exp.func.RepExpFunc.cndSelected");
    FUNC_CLASSES.put("count", "charisma.web.report.exp.func.RepExpFunc.count");
    FUNC_CLASSES.put("countAll", "charisma.web.report.exp.func.RepExpFunc.countAll");
    FUNC_CLASSES.put("concatRepField", "charisma.web.report.exp.func.RepExpFunc.concatRepField");

    FUNC_CLASSES.put("crColField", "charisma.web.report.exp.func.CrossRepExpFunc.crColField");
    FUNC_CLASSES.put("crColFieldTag", "charisma.web.report.exp.func.CrossRepExpFunc.crColFieldTag");
    FUNC_CLASSES.put("crColAvg", "charisma.web.report.exp.func.CrossRepExpFunc.crColAvg");
    FUNC_CLASSES.put("crColCount", "charisma.web.report.exp.func.CrossRepExpFunc.crColCount");
    FUNC_CLASSES.put("crColMax", "charisma.web.report.exp.func.CrossRepExpFunc.crColMax");
    FUNC_CLASSES.put("crColMin", "charisma.web.report.exp.func.CrossRepExpFunc.crColMin");
    FUNC_CLASSES.put("crColNo", "charisma.web.report.exp.func.CrossRepExpFunc.crColNo");
    FUNC_CLASSES.put("crColSum", "charisma.web.report.exp.func.CrossRepExpFunc.crColSum");
    FUNC_CLASSES.put("crField", "charisma.web.report.exp.func.CrossRepExpFunc.crField");
    FUNC_CLASSES.put("crFieldLb", "charisma.web.report.exp.func.CrossRepExpFunc.crFieldLb");
    FUNC_CLASSES.put("crFieldTag", "charisma.web.report.exp.func.CrossRepExpFunc.crFieldTag");

    FUNC_CLASSES.put("crRowAvg", "charisma.web.report.exp.func.CrossRepExpFunc.crRowAvg");
    FUNC_CLASSES.put("crRowCount", "charisma.web.report.exp.func.CrossRepExpFunc.crRowCount");
    FUNC_CLASSES.put("crRowField", "charisma.web.report.exp.func.CrossRepExpFunc.crField");
    FUNC_CLASSES.put("crRowFieldTag", "charisma.web.report.exp.func.CrossRepExpFunc.crFieldTag");
    FUNC_CLASSES.put("crRowMax", "charisma.web.report.exp.func.CrossRepExpFunc.crRowMax");
    FUNC_CLASSES.put("crRowMin", "charisma.web.report.exp.func.CrossRepExpFunc.crRowMin");
    FUNC_CLASSES.put("crRowNo", "charisma.web.report.exp.func.CrossRepExpFunc.crRowNo");
    FUNC_CLASSES.put("crRowSum", "charisma.web.report.exp.func.CrossRepExpFunc.crRowSum");

    FUNC_CLASSES.put("defaultRepFoot", "charisma.web.report.exp.func.RepExpFunc.defaultRepFoot");
    FUNC_CLASSES.put("defaultRepHead", "charisma.web.report.exp.func.RepExpFunc.defaultRepHead");
    FUNC_CLASSES.put("detailPrtPage", "charisma.web.report.exp.func.RepExpFunc.detailPrtPage");

    FUNC_CLASSES.put("max", "charisma.web.report.exp.func.RepExpFunc.max");
    FUNC_CLASSES.put("maxAll", "charisma.web.report.exp.func.RepExpFunc.maxAll");
    FUNC_CLASSES.put("min", "charisma.web.report.exp.func.RepExpFunc.min");
    FUNC_CLASSES.put("minAll", "charisma.web.report.exp.func.RepExpFunc.minAll");
    FUNC_CLASSES.put("nestedRep", "charisma.web.report.exp.func.RepExpFunc.nestedRep");
    FUNC_CLASSES.put("pageCount", "charisma.web.report.exp.func.RepExpFunc.pageCount");
    FUNC_CLASSES.put("pageNo", "charisma.web.report.exp.func.RepExpFunc.pageNo");
    FUNC_CLASSES.put("repCnd", "charisma.web.report.exp.func.RepExpFunc.repCnd");
    FUNC_CLASSES.put("repExp", "charisma.web.report.exp.func.RepExpFunc.repExp");
    FUNC_CLASSES.put("repField", "charisma.web.report.exp.func.RepExpFunc.repField");
    FUNC_CLASSES.put("repFieldLb", "charisma.web.report.exp.func.RepExpFunc.repFieldLb");
    FUNC_CLASSES.put("repLb", "charisma.web.report.exp.func.RepExpFunc.repFieldLb");
    FUNC_CLASSES.put("repLeftTab", "charisma.web.report.exp.func.RepTabFunc.repLeftTab");
    FUNC_CLASSES.put("repFieldTag", "charisma.web.report.exp.func.RepExpFunc.repFieldTag");
    FUNC_CLASSES.put("repTag", "charisma.web.report.exp.func.RepExpFunc.repFieldTag");
    FUNC_CLASSES.put("repTab", "charisma.web.report.exp.func.RepTabFunc.repTab");
    FUNC_CLASSES.put("repTitle", "charisma.web.report.exp.func.RepExpFunc.repTitle");
    FUNC_CLASSES.put("rowNo", "charisma.web.report.exp.func.RepExpFunc.rowNo");
    FUNC_CLASSES.put("rowNoAll", "charisma.web.report.exp.func.RepExpFunc.rowNoAll");
    FUNC_CLASSES.put("repSelCndDesc", "charisma.web.report.exp.func.RepExpFunc.repSelCndDesc");

    FUNC_CLASSES.put("srCell", "charisma.web.report.exp.func.SummaryRepExpFunc.srCell");
    FUNC_CLASSES.put("srChecker", "charisma.web.report.exp.func.SummaryRepExpFunc.srChecker");
    FUNC_CLASSES.put("srColAvg", "charisma.web.report.exp.func.SummaryRepExpFunc.srColAvg");
    FUNC_CLASSES.put("srColConcat", "charisma.web.report.exp.func.SummaryRepExpFunc.srColConcat");
    FUNC_CLASSES.put("srColSum", "charisma.web.report.exp.func.SummaryRepExpFunc.srColSum");
    FUNC_CLASSES.put("srConcat", "charisma.web.report.exp.func.SummaryRepExpFunc.srConcat");
    FUNC_CLASSES.put("srCreator", "charisma.web.report.exp.func.SummaryRepExpFunc.srCreator");
    FUNC_CLASSES.put("srGradeAvg", "charisma.web.report.exp.func.SummaryRepExpFunc.srGradeAvg");
    FUNC_CLASSES.put("srGradeSum", "charisma.web.report.exp.func.SummaryRepExpFunc.srGradeSum");
    FUNC_CLASSES.put("srLastCell", "charisma.web.report.exp.func.SummaryRepExpFunc.srLastCell");
    FUNC_CLASSES.put("srLastColAvg", "charisma.web.report.exp.func.SummaryRepExpFunc.srLastColAvg");
    FUNC_CLASSES.put("srLastColConcat", "charisma.web.report.exp.func.SummaryRepExpFunc.srLastColConcat");
    FUNC_CLASSES.put("srLastColSum", "charisma.web.report.exp.func.SummaryRepExpFunc.srLastColSum");
    FUNC_CLASSES.put("srLastConcat", "charisma.web.report.exp.func.SummaryRepExpFunc.srLastConcat");
    FUNC_CLASSES.put("srLastGradeAvg", "charisma.web.report.exp.func.SummaryRepExpFunc.srLastGradeAvg");
    FUNC_CLASSES.put("srLastGradeSum", "charisma.web.report.exp.func.SummaryRepExpFunc.srLastGradeSum");
    FUNC_CLASSES.put("srLastRowAvg", "charisma.web.report.exp.func.SummaryRepExpFunc.srLastRowAvg");
    FUNC_CLASSES.put("srLastRowConcat", "charisma.web.report.exp.func.SummaryRepExpFunc.srLastRowConcat");
    FUNC_CLASSES.put("srLastRowSum", "charisma.web.report.exp.func.SummaryRepExpFunc.srLastRowSum");
    FUNC_CLASSES.put("srRowAvg", "charisma.web.report.exp.func.SummaryRepExpFunc.srRowAvg");
    FUNC_CLASSES.put("srRowConcat", "charisma.web.report.exp.func.SummaryRepExpFunc.srRowConcat");
    FUNC_CLASSES.put("srRowSum", "charisma.web.report.exp.func.SummaryRepExpFunc.srRowSum");

    FUNC_CLASSES.put("sum", "charisma.web.report.exp.func.RepExpFunc.sum");
    FUNC_CLASSES.put("sumAll", "charisma.web.report.exp.func.RepExpFunc.sumAll");
  }

  /**
   * 查找自定义函数
   * @param subSys 子系统
   * @param funcName 函数名
   * @return ST_USEREXPFUNC
   * @throws CharismaException e
   */
  private static ST_USEREXPFUNC findUserFunc(String subSys, String funcName, AppSession session) throws CharismaException {
    // A new manager is created for each lookup; dealExp treats a null result as an unknown
    // function.
    SysResManager manager = new SysResManager(session);
    return manager.getUserFunc(subSys, funcName);
  }

  /**
   * 处理配置项中的object表达式
   * 如果由于内在错误，导致问题的话，将抛出Exception而由接口层处理。
   * 此方法的抛出，一般是“明显”的错误。
   * @param expr 要处理的表达式
   * @param request 当前请求实例
   * @param repResult RepResult实例
   * @param params 表达式参数
   * @return Object
   * @throws CharismaException
   */
  public static Object evalExp(final String expr, final HttpServletRequest request
    , final RepResult repResult, RepExpParams params, final AppSession session) throws CharismaException {
    try {
      // Any exception from dealExp, including a CharismaException, is wrapped in a new
      // CharismaException with code 7 whose message names the expression.
      return dealExp(expr, request, repResult, params, session);
    } catch (Exception ex) {
      throw new CharismaException(7
        , "处理表达式" + expr + "时发生错误：", ex);
    }
  }

  /**
   * 处理一个表达式，通过反射实现不同函数的调用
   */
  private static Object invokeFunc(final HttpServletRequest request, final RepResult repResult
    , RepExpParams params, final String objPackage, final String method
    , final List args, final AppSession session) throws CharismaException {
    // Example: method "sum" gives
    // "sum(javax.servlet.http.HttpServletRequest,charisma.web.report.data.RepResult,charisma.web.report.exp.RepExpParams,java.util.List,charisma.sys.bean.AppSession)".
    // A target must declare exactly these parameter types, and the arguments are passed in the
    // same order.
    String sig = method + "(javax.servlet.http.HttpServletRequest,"
      + "charisma.web.report.data.RepResult," + "charisma.web.report.exp.RepExpParams,java.util.List,charisma.sys.bean.AppSession)";
    return ReflectHelper.invokeMethod(objPackage, sig,
      new Object[] {request, repResult, params, args, session});
  }

  /**
   * 处理[%= %]表达式，替换为相关数值
   * @param section 要处理的section或其它文本
   * @param request 当前请求实例
   * @param repResult RepResult实例
   * @param params 表达式参数
   * @return String
   * @throws CharismaException
   */
  public static String replaceExps(final HttpServletRequest request, final RepResult repResult
    , final String section, RepExpParams params, final AppSession session) throws CharismaException {
    // Null or empty input yields "" rather than null.
    if (section == null || (section != null && section.length() == 0)) {
      return "";
    }

    final String QUOTE_FLAG = "[%=";
    int qfIndex = section.indexOf(QUOTE_FLAG);
    if (qfIndex == -1) {
      // Text without any "[%=" is returned unchanged and no evaluation happens.
      return section;
    }

    StringBuffer outSection = new StringBuffer();
    String exp;
    int nextIndex = 0, nearStart;
    while (true) {
      //上一个结束位置至本对象
      outSection.append(section.substring(nextIndex, qfIndex));

      // toIndex and fromIndex both point just past "[%=", where the expression body starts.
      int toIndex = qfIndex + QUOTE_FLAG.length(), fromIndex = toIndex;
      nextIndex = section.indexOf("%]", fromIndex);
      if (nextIndex == -1) {
        // 没有结束标记，余下部分原样输出
        outSection.append(section.substring(qfIndex));
        break;
      }

      // 如果在结束标记之前出现另一个起始点，则以该起始位开始对象
      nearStart = section.indexOf(QUOTE_FLAG, toIndex);
      // Example: in "[%=a [%=b%]", "%]" is at 9 and the second start at 5, so "[%=a " is copied
      // literally and only "b" is evaluated.
      if (nearStart >= 0 && nearStart < nextIndex) {
        outSection.append(section.substring(qfIndex, nearStart));
        qfIndex = nearStart;
      }

      exp = section.substring(qfIndex + QUOTE_FLAG.length(), nextIndex);

      // The body is trimmed and passed through antiHtmlFilter before evaluation.
      exp = JspUtil.antiHtmlFilter(exp.trim());

      // 结果为null时不输出
      Object objValue = evalExpSafe(exp, request, repResult, params, session);
      // A null result adds nothing to the output; any other result is written via obj2String.
      if (objValue != null) {
        outSection.append(ObjectHelper.obj2String(objValue));
      }

      // This skips the two characters of "%]", so the next literal copy and the next search start
      // just after the terminator.
      nextIndex += 2;
      qfIndex = section.indexOf(QUOTE_FLAG, nextIndex);
      if (qfIndex == -1) {
        //元素中最后一个对象
        outSection.append(section.substring(nextIndex));
        break;
      }
    }

    return outSection.toString();
  }

  /**
   * 处理一个表达式
   * 如果由于内在错误，导致问题的话，将抛出Exception而由接口层处理。
   * 此方法的抛出，一般是“明显”的错误。
   * @param expr String
   * @param request HttpServletRequest
   * @param repResult RepResult
   * @param params RepExpParams
   * @param session AppSession
   * @throws CharismaException
   * @return Object
   */
  public static Object evalExpSafe(final String expr, final HttpServletRequest request
    , final RepResult repResult, RepExpParams params, final AppSession session) throws CharismaException {
    try {
      // Same behaviour as evalExp: every exception is rethrown wrapped with code 7.
      return dealExp(expr, request, repResult, params, session);
    } catch (Exception ex) {
      throw new CharismaException(7
        , "处理表达式" + expr + "时发生错误：", ex);
    }
  }

  /**
   * 处理[%= %]表达式，返回一个List()
   * @param section 要处理的section或其它文本
   * @param request 当前请求实例
   * @param repResult RepResult实例，要处理的表达式中，需要获取报表实例时需要
   * @return List
   * @throws CharismaException
   */
  public static List evalExpList(final HttpServletRequest request, final RepResult repResult
    , final String section, RepExpParams params, final AppSession session) throws CharismaException {
    // Null or empty input, and text with no "[%=", both return an empty list rather than null.
    List listValue = new ArrayList();
    if (section == null || (section != null && section.length() == 0)) {
      return listValue;
    }

    final String QUOTE_FLAG = "[%=";
    int qfIndex = section.indexOf(QUOTE_FLAG);
    if (qfIndex == -1) {
      return listValue;
    }

    String objStr;
    int nextIndex = 0, nearStart;
    while (true) {
      int toIndex = qfIndex + QUOTE_FLAG.length(), fromIndex = toIndex;
      nextIndex = section.indexOf("%]", fromIndex);
      if (nextIndex == -1) {
        // An unterminated "[%=" ends the scan; text outside the markers is never part of the
        // result.
        break;
      }

      nearStart = section.indexOf(QUOTE_FLAG, toIndex);
      if (nearStart >= 0 && nearStart < nextIndex) {
        // As in replaceExps, a nearer "[%=" before the terminator becomes the expression start.
        qfIndex = nearStart;
      }
      objStr = section.substring(qfIndex + QUOTE_FLAG.length(), nextIndex);
      objStr = JspUtil.antiHtmlFilter(objStr.trim());

      // Null results are still added, so the list has one entry per complete expression, in text
      // order.
      listValue.add(evalExpSafe(objStr, request, repResult, params, session));
      // The search resumes after "%]".
      qfIndex = section.indexOf(QUOTE_FLAG, nextIndex + 2);
      if (qfIndex == -1) {
        break;
      }
    }

    return listValue;
  }

  /**
   * 处理一个表达式
   * 如果由于内在错误，导致问题的话，将抛出Exception而由接口层处理。此方法的抛出，一般是“明显”的错误。
   * @param expr 表达式
   * @return Object
   * @throws CharismaException
   */
  private static Object dealExp(String expr, final HttpServletRequest request, final RepResult repResult
    , RepExpParams params, final AppSession session) throws CharismaException {
    // Null or empty expressions are returned as they are, before the query result is checked.
    if (expr == null || (expr != null && expr.length() == 0)) {
      return expr;
    } else if (repResult.getQueryResult().length == 0) {
      throw new CharismaException(1
        , "报表结果有误，无查询结果列！");
    }

    // 先清除表达式中的空白，再进行多函数串连计算。
    expr = ExpressHelper.filterWhiteSpaces(expr);

    List quotedStrList = new ArrayList();
    // quotedStrList receives the quoted literals here and, later, each function's result.
    // ExpFuncSplitter therefore resolves references into a single list.
    expr = ExpressHelper.filterQuotedStr(expr, quotedStrList);

    // A whole-expression repField or repTag call skips the splitting loop and FUNC_CLASSES and
    // calls RepExpFunc directly.
    if (ExpFuncSplitter.isFuncCall(expr, REP_FIELD)) {
      return RepExpFunc.repField(request, repResult, params, ExpFuncSplitter.extractArgs(expr, quotedStrList), session);
    } else if (ExpFuncSplitter.isFuncCall(expr, REP_TAG)) {
      return RepExpFunc.repFieldTag(request, repResult, params, ExpFuncSplitter.extractArgs(expr, quotedStrList), session);
    }

    // 取出右前值
    String[] fromToStrings = ExpFuncSplitter.splitFunction(expr, quotedStrList);
    String fromStr = fromToStrings[0];
    String toStr = fromToStrings[1];

    ST_REPORT repInfo = repResult.getRepInfo().getReport();

    // 依次取出连续的函数名，并解释
    String funcName;
    ST_USEREXPFUNC userFunc;
    Object newObjValue;
    // Each pass evaluates one call, stores its result, and re-splits fromStr to find the next
    // call.
    while (toStr.trim().length() > 0) {

      int lBrasIndex = toStr.indexOf("(");
      // A call without "(" cannot be parsed and fails with code 1.
      if (lBrasIndex == -1) {
        throw new CharismaException(1, "内部错误," + toStr + "非合法函数表达式，缺少括号！");
      }
      // 函数名，如：repInfo("asd") 抽取出 "repInfo"
      funcName = toStr.substring(0, lBrasIndex).trim();
      // 占位，存放本函数的结果
      quotedStrList.add("");
      // The slot is created before extractArgs runs, so its index is fixed even if argument
      // extraction adds entries to the list.
      int packIndex = quotedStrList.size() - 1;
      // 保存字符串列表中的位置，以便在相应位存入
      List argsList = ExpFuncSplitter.extractArgs(toStr, quotedStrList);

      // Lookup order is FUNC_CLASSES, then web functions, then system functions, then the user
      // function registry for the report's SUBSYS.
      String objPackage = (String)FUNC_CLASSES.get(funcName);

      newObjValue = null;
      if (objPackage == null) {
        if (WebExpUtil.isContainFunc(funcName)) {
          // 如果是web下的函数
          newObjValue = WebExpUtil.dealFunction(request, repInfo.SUBSYS, funcName, argsList, session);
        }
        else if (SysExpUtil.isContainFunc(funcName)) {
          // 如果是system下的函数
          newObjValue = SysExpUtil.dealFunction(repInfo.SUBSYS, funcName, argsList, session);
        } else {
          userFunc = findUserFunc(repInfo.SUBSYS, funcName, session);
          if (userFunc == null) {
            // An unknown name that is also not registered for this SUBSYS fails with code 10.
            throw new CharismaException(10, "不存在函数" + funcName
              + ",或没有注册SUBSYS=" +  repInfo.SUBSYS + ",FUNCNAME=" + funcName + "的自定义函数信息！");
          }
          int funcType = userFunc.FUNCTYPE.intValue();
          // FUNCTYPE 1 only sets objPackage from MAPMETHOD, so the reflective call below runs it;
          // type 2 runs as a web function, and any other type runs as a system function.
          if (funcType == 1) { // 类反射执行
            objPackage = userFunc.MAPMETHOD;
          } else if (funcType == 2) {
            newObjValue = WebExpUtil.dealFunction(request, userFunc, argsList, session);
          } else {
            newObjValue = SysExpUtil.dealFunction(userFunc, argsList, session);
          }
        }
      }

      if (objPackage != null) {
        int lastDotIndex = objPackage.lastIndexOf(".");
        // The string needs at least one dot; "pkg.Cls.m" is split into class "pkg.Cls" and method
        // "m".
        if (lastDotIndex == -1) {
          throw new CharismaException(1,
            "给定的" + objPackage + "格式有误！应为包名.类名.方法名！");
        }
        newObjValue = invokeFunc(request, repResult, params,
          objPackage.substring(0, lastDotIndex),
          objPackage.substring(lastDotIndex + 1), argsList, session);
      }

      // The result, possibly null, fills the placeholder that the outer expression refers to.
      quotedStrList.set(packIndex, newObjValue);

      // fromStr is split again; it now refers to the stored result through its slot.
      fromToStrings = ExpFuncSplitter.splitFunction(fromStr, quotedStrList);
      fromStr = fromToStrings[0];
      toStr = fromToStrings[1];
    }

    // 将字符串列表中的值还原
    return ExpFuncSplitter.evaluate(fromStr, quotedStrList);
  }

}
