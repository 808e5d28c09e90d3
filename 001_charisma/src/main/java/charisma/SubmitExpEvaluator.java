/*
 * Expands "[%= ... %]" expressions embedded in submitted text and computes their values.
 * replaceExpressions scans for the delimiters, reverses HTML filtering on each expression body and
 * hands it to evaluateExpr. evaluateExpr wraps evaluateExprBody so that any failure becomes a
 * CharismaException naming the expression. The body loop repeatedly takes the next function call
 * from ExpFuncSplitter, runs it through DB_OP_FUNC_MAP by reflection or through WebExpUtil, stores
 * the result in the placeholder list, and re-splits until no call remains, then evaluates what is
 * left.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.exp.SubmitExpParams;
import charisma.web.exp.WebExpUtil;
import charisma.web.util.JspUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 提交表达式处理器
 */
public class SubmitExpEvaluator {
  //数据库操作用函数到函数实现方法的映射表
  private static final Map DB_OP_FUNC_MAP = new HashMap();
  static {
    // Keys are function names as written in expressions, matched exactly and case-sensitively.
    // Values are "package.Class.method" strings split at the last dot before reflective
    // invocation. col and dbOpCol share one implementation, as do origCol and dbOpOrigCol.
    DB_OP_FUNC_MAP.put("col",
        "charisma.web.dbop.exp.func.DBOpSubmitFunc.dbOpColValue");
    DB_OP_FUNC_MAP.put("dbOpCol",
                       "charisma.web.dbop.exp.func.DBOpSubmitFunc.dbOpColValue");
    DB_OP_FUNC_MAP.put("dbOpLb",
        "charisma.web.dbop.exp.func.DBOpSubmitFunc.dbOpColLb");
    DB_OP_FUNC_MAP.put("dbOpOrigCol",
        "charisma.web.dbop.exp.func.DBOpSubmitFunc.dbOpOrigColValue");
    DB_OP_FUNC_MAP.put("rowNo",
        "charisma.web.dbop.exp.func.DBOpSubmitFunc.rowNo");
    DB_OP_FUNC_MAP.put("recordNo",
        "charisma.web.dbop.exp.func.DBOpSubmitFunc.recordNo");
    DB_OP_FUNC_MAP.put("totalRecord",
        "charisma.web.dbop.exp.func.DBOpSubmitFunc.totalRecord");
    DB_OP_FUNC_MAP.put("origCol",
        "charisma.web.dbop.exp.func.DBOpSubmitFunc.dbOpOrigColValue");
    DB_OP_FUNC_MAP.put("isUpdSaveCol",
        "charisma.web.dbop.exp.func.DBOpSubmitFunc.isUpdSaveCol");
  }

  /**
   * All members are static, so instances are not needed.
   */
  private SubmitExpEvaluator() {
    super();
  }

  /**
   * 表达式替换
   * @param httpServletRequest HttpServletRequest
   * @param str String
   * @param submitExpParams SubmitExpParams
   * @param appSession AppSession
   * @throws CharismaException
   * @return String
   */
  public static String replaceExpressions(HttpServletRequest httpServletRequest,
                                       String str,
                                       SubmitExpParams submitExpParams,
                                       AppSession appSession) throws
      CharismaException {
    // Null yields an empty string, while text with no "[%=" is returned unchanged.
    if (str == null) {
      return "";
    }
    StringBuffer sbExpressions = new StringBuffer();
    int prevEndPos = 0, startPos = str.indexOf("[%="),
        endPos = 0;
    //若没有要替换的表达式，则立即返回
    if (startPos == -1) {
      return str;
    }
    // Tracing "a[%=x%]b": "a" is copied, the end delimiter is found at 5, "x" is evaluated,
    // prevEndPos becomes 7, no further opening exists, and "b" is appended after the value.
    while (startPos >= 0) {
      Object expValue = null;
      sbExpressions.append(str.substring(prevEndPos, startPos)); //添加表达式外的内容
      //查找表达式示的结束定界符段
      endPos = str.indexOf("%]", startPos);
      //如果找不到表达式结束定界符，则退出
      if (endPos == -1) {
        // An opening delimiter without "%]" is kept verbatim together with everything after it.
        sbExpressions.append(str.substring(startPos)); //添加未闭合的剩余内容
        break;
      }
      //检验在结束定界符前，是否存在新的开始定界符,
      //若存在则以最后一个开始定界符作为表达式的开始
      int nextStartPos = str.indexOf("[%=",
                                     startPos + 1);
      // For "[%=a [%=b%]" the text "[%=a " is copied literally and only "b" is evaluated.
      if (nextStartPos >= 0 && nextStartPos < endPos) {
        sbExpressions.append(str.substring(startPos, nextStartPos)); //将前面的内容添加到缓冲区
        startPos = nextStartPos;
      }
      //表达式内容为前台表单提交的内容，计算前先反向进行HTML过滤
      expValue = evaluateExpr(httpServletRequest,
                              JspUtil.antiHtmlFilter(str.substring(startPos + 3,
                                            endPos).trim()), submitExpParams,
                              appSession);
      //处理完表达式以后，将表达式值设入缓冲区
      if (expValue != null) {
        sbExpressions.append(ObjectHelper.obj2String(expValue));
      }
      // Adding 2 skips past "%]" so the search resumes after the closed expression.
      prevEndPos = endPos + 2;
      startPos = str.indexOf("[%=", prevEndPos);
      //若不存在新的表达式，则将结束定界符后的内容放入输出缓冲区中
      if (startPos == -1) {
        sbExpressions.append(str.substring(prevEndPos));
      }
    }
    return sbExpressions.toString();
  }

  /**
   * 通过反射调用为特定的数据库操作阶段实现的"函数表达式"函数
   * @param httpServletRequest HttpServletRequest
   * @param clsImplMethod String
   * @param methodName String
   * @param submitExpParams SubmitExpParams
   * @param hParamExpr List
   * @param appSession AppSession
   * @return Object
   * @throws CharismaException
   */
  private static Object invokeFunction(HttpServletRequest httpServletRequest,
                                       String clsImplMethod, String methodName,
                                       SubmitExpParams submitExpParams,
                                       List hParamExpr, AppSession appSession) throws
      CharismaException {
    // Builds the signature as "name(type,type,type,type)" for ReflectHelper. The target method
    // must declare exactly these four parameter types in this order, which matches the params
    // array below.
    String methodSignature = new StringBuffer(methodName).append("(").
        append("javax.servlet.http.HttpServletRequest,")
        .append("charisma.web.dbop.exp.SubmitExpParams,")
        .append("java.util.List,")
        .append("charisma.sys.bean.AppSession")
        .append(")").
        toString();
    Object[] params = new Object[]
        {
        httpServletRequest, submitExpParams, hParamExpr, appSession
    };
    return ReflectHelper.invokeMethod(clsImplMethod, methodSignature, params);
  }

  /**
   * 调用表达式评估器计算表达式的值,一个示例的表达式如：
   * [%= col(aaa)+col(bbb)+col(ccc) %]
   * @param httpServletRequest HttpServletRequest
   * @param str String 要被替换的表达式字符串
   * @param submitExpParams SubmitExpParams
   * @param appSession AppSession
   * @throws CharismaException
   * @return Object
   */
  public static Object evaluateExpr(HttpServletRequest httpServletRequest,
                                    String str,
                                    SubmitExpParams submitExpParams,
                                    AppSession appSession) throws
      CharismaException {
    // Catching Exception also rewraps CharismaExceptions raised inside, so callers always receive
    // code 7 with the expression text and the original cause attached.
    try {
      return evaluateExprBody(httpServletRequest, str, submitExpParams,
                              appSession);
    }
    catch (Exception ex) {
      throw new CharismaException(7,
                                  new StringBuffer("处理表达式").append(str).append(
          "时发生错误：").toString(), ex);
    }
  }

  /**
   * 处理表体部分，对表达式进行运算
   * @param httpServletRequest HttpServletRequest
   * @param str String
   * @param submitExpParams SubmitExpParams
   * @param appSession AppSession
   * @throws CharismaException
   * @return Object
   */
  private static Object evaluateExprBody(HttpServletRequest httpServletRequest,
                                         String str,
                                         SubmitExpParams submitExpParams,
                                         AppSession appSession) throws
      CharismaException {
    // Null or empty input is returned as is rather than evaluated.
    if (str == null || (str.length() == 0)) {
      return str;
    }
    str = ExpressHelper.filterWhiteSpaces(str); //过滤空白字符
    //匹配括号，并实现相关函数
    List hQuotedStrs = new ArrayList(),
        hParamExprs = null;
    // Quoted literals are moved into hQuotedStrs and replaced by placeholders, so brackets and
    // commas inside quotes cannot disturb the splitting. Function results are later stored in the
    // same list.
    str = ExpressHelper.filterQuotedStr(str, hQuotedStrs); //过滤单双引号表达式
    // arr[0] becomes the working expression and arr[1] the next function call to run; the loop
    // ends once arr[1] is blank.
    String[] arr = ExpFuncSplitter.splitFunction(str, hQuotedStrs);
    str = arr[0];
    String nounFunction = arr[1];
    Object funcValue = null;
    String clsImplMtd = null;
    while (nounFunction.trim().length() > 0) {
      int parenPos = nounFunction.indexOf("(");
      if (parenPos == -1) {
        throw new CharismaException(1,
                                    new StringBuffer("内部错误,").append(
            nounFunction).append("非合法函数表达式，缺少括号！").toString());
      }
      String funcName = nounFunction.substring(0, parenPos).trim();
      //当前字符串中最后一个操作数的位置,作为当前函数返回值待替换的占位符
      hQuotedStrs.add("");
      int idxFuncVal = hQuotedStrs.size() - 1;
      //将函数的参数表达式进行拆分
      hParamExprs = ExpFuncSplitter.extractArgs(nounFunction,
                                              hQuotedStrs);
      clsImplMtd = (String) DB_OP_FUNC_MAP.get(funcName);
      if (clsImplMtd == null) {
        //调用其他函数
        funcValue = WebExpUtil.dealFunction(httpServletRequest,
                                            submitExpParams.getSubSys(),
                                            funcName, hParamExprs, appSession);
      }
      else { //调用为特定的数据库操作阶段实现的"函数表达式"函数
        // lastIndexOf keeps the package dots in the class name.
        // "charisma.web.dbop.exp.func.DBOpSubmitFunc.rowNo" splits into that class and the method
        // "rowNo".
        int dotPos = clsImplMtd.lastIndexOf(".");
        if (dotPos == -1) {
          throw new CharismaException(1,
                                      new StringBuffer("给定的").append(clsImplMtd).
                                      append("格式有误！应为包名.类名.方法名！").
                                      toString());
        }
        String clsImpl = clsImplMtd.substring(0, dotPos),
            methodName = clsImplMtd.substring(dotPos + 1);
        funcValue = invokeFunction(httpServletRequest, clsImpl, methodName,
                                   submitExpParams, hParamExprs, appSession);
      }
      // The result, including null, replaces the reserved placeholder so the re-split below sees
      // the call as an operand.
      hQuotedStrs.set(idxFuncVal, funcValue);
      //运算当前数的占位符和当前已存在的数
      arr = ExpFuncSplitter.splitFunction(str, hQuotedStrs);
      str = arr[0];
      nounFunction = arr[1];
    }
    // Once no calls remain, the rewritten expression is evaluated against all collected literals
    // and function results.
    return ExpFuncSplitter.evaluate(str, hQuotedStrs);
  }
}
