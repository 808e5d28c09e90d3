/*
 * Evaluates simple-flow expressions, both standalone and embedded in text as "[%= ... %]" blocks.
 * evaluateText finds each block, passes its trimmed body to evaluateExpr, and splices the value
 * back into the text. doEvaluate removes whitespace and moves quoted strings into a side list. It
 * then repeatedly splits off one function call, evaluates it, stores the value in that list and
 * re-splits, until no call text is left. Names found in funcMap are invoked by reflection; all
 * other names go to SysExpUtil.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.exp.SysExpUtil;
import charisma.sysmng.simpleflow.exp.SFEngineExpParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SFExpressionParser
{
  /**
   * Maps a function name to a "package.Class.method" string; it is filled once in the static block
   * and only read afterwards.
   */
  private static final Map funcMap = new HashMap();

  static
  {
    funcMap.put("sfParam", "charisma.sysmng.simpleflow.exp.func.SFEngineFunc.sfParam");
  }

  private SFExpressionParser()
  {
  }

  // Replaces every "[%= expr %]" block in the text with the value of its expression
  public static String evaluateText(String currText, SFEngineExpParams expParams, AppSession session)
      throws CharismaException
  {
    // A null text gives an empty string, and text without any "[%=" opener is returned unchanged.
    if (currText == null)
    {
      return "";
    }

    StringBuffer sbTemp = new StringBuffer();
    int iPos = 0;
    int iStart = 0;

    iPos = currText.indexOf("[%=");

    if (iPos == -1)
    {
      return currText;
    }

    while (iPos >= 0)
    {
      // Copies the literal text between the end of the previous block and this opener.
      sbTemp.append(currText.substring(iStart, iPos));

      int icEnd = currText.indexOf("%]", iPos);

      // An opener with no closing "%]" is copied verbatim with the rest of the text, and scanning
      // stops.
      if (icEnd == -1)
      {
        sbTemp.append(currText.substring(iPos));
        break;
      }

      int iNextPos = currText.indexOf("[%=", iPos + 1);

      // When a second opener comes before the close, the text from the first opener up to it is
      // kept literally. For example, "a [%= x [%= y %] b" becomes "a [%= x " followed by the value
      // of y and then " b".
      if ((iNextPos >= 0) && (iNextPos < icEnd))
      {
        sbTemp.append(currText.substring(iPos, iNextPos));
        iPos = iNextPos;
      }

      String exp = currText.substring(iPos + 3, icEnd).trim();
      Object expVal = evaluateExpr(exp, expParams, session);
      // A null value contributes nothing, so the block simply disappears from the output.
      if (expVal != null)
      {
        sbTemp.append(ObjectHelper.obj2String(expVal));
      }

      iStart = icEnd + 2;
      iPos = currText.indexOf("[%=", icEnd + 2);

      // After the last block the remaining tail is appended; otherwise the next pass copies it up
      // to the next opener.
      if (iPos == -1)
      {
        sbTemp.append(currText.substring(iStart));
      }
    }

    return sbTemp.toString();
  }

  private static Object invokeFunc(String funcClzName, String funcName, List funcParams, SFEngineExpParams expParams, AppSession session) throws CharismaException
  {
    // Every reflected function must take (List, SFEngineExpParams, AppSession) in that order,
    // matching the declaration string built below.
    Object[] args = new Object[3];
    String methodDeclare = funcName + "(java.util.List,charisma.sysmng.simpleflow.exp.SFEngineExpParams,charisma.sys.bean.AppSession)";
    args[0] = funcParams;
    args[1] = expParams;
    args[2] = session;

    return ReflectHelper.invokeMethod(funcClzName, methodDeclare, args);
  }

  public static Object evaluateExpr(String expr, SFEngineExpParams expParams, AppSession session)
      throws CharismaException
  {
    try
    {
      return doEvaluate(expr, expParams, session);
    }
    catch (Exception e)
    {
      // Any failure, including a CharismaException, is rewrapped with code 7 and the expression
      // text.
      throw new CharismaException(7, "处理表达式" + expr + "时发生错误：", e);
    }
  }

  private static Object doEvaluate(String expr, SFEngineExpParams expParams, AppSession session)
      throws CharismaException
  {
    // A null or empty expression is returned as it is, without any parsing.
    if ((expr == null) || (expr.length() == 0))
    {
      return expr;
    }

    expr = ExpressHelper.filterWhiteSpaces(expr);
    List stringsInExp = new ArrayList();
    expr = ExpressHelper.filterQuotedStr(expr, stringsInExp);
    String[] ret = ExpFuncSplitter.splitFunction(expr, stringsInExp);
    String expnBefore = ret[0];
    String newExpr = ret[1];

    while (newExpr.trim().length() > 0)
    {
      int idx = newExpr.indexOf("(");
      if (idx == -1)
      {
        throw new CharismaException(1, "内部错误," + newExpr + "非合法函数表达式，缺少括号！");
      }

      String funcName = newExpr.substring(0, idx).trim();
      // A slot is reserved in stringsInExp before the arguments are extracted, and the call's
      // value is later written into it at argValuesIdx.
      stringsInExp.add("");
      int argValuesIdx = stringsInExp.size() - 1;
      List args = ExpFuncSplitter.extractArgs(newExpr, stringsInExp);

      Object resultValue = null;
      String className;
      // Unmapped names are handed to SysExpUtil together with the subsystem taken from expParams.
      className = (String) funcMap.get(funcName);
      if (className == null)
      {
        resultValue = SysExpUtil.dealFunction(expParams.getSubSys(), funcName, args, session);
      }
      else
      {
        // Splitting at the last dot turns
        // "charisma.sysmng.simpleflow.exp.func.SFEngineFunc.sfParam" into class
        // "charisma.sysmng.simpleflow.exp.func.SFEngineFunc" and method "sfParam".
        int lastDotIdx = className.lastIndexOf(".");
        if (lastDotIdx == -1)
        {
          throw new CharismaException(1, "给定的" + className + "格式有误！应为包名.类名.方法名！");
        }

        resultValue = invokeFunc(className.substring(0, lastDotIdx), className.substring(lastDotIdx + 1), args, expParams, session);
      }

      stringsInExp.set(argValuesIdx, resultValue);

      ret = ExpFuncSplitter.splitFunction(expnBefore, stringsInExp);
      expnBefore = ret[0];
      newExpr = ret[1];
    }

    // Once no call text remains, the rewritten expression is evaluated against the stored strings
    // and function values.
    return ExpFuncSplitter.evaluate(expnBefore, stringsInExp);
  }
}
