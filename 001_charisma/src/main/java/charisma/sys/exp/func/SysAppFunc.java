/*
 * Exposes system lookups to the expression engine: configuration and parameter values through
 * ParamUtil, dictionary descriptions through DicUtil, sequence numbers through SeqUtil, and
 * environment checks through SysAppUtil. Arguments arrive as a positional List and are mostly
 * converted to text with String.valueOf. Most methods check the argument count first and throw
 * CharismaException on a mismatch. Only the dictionary lookups use the AppSession, by building a
 * new DicUtil on each call; the class itself keeps no state.
 */
package charisma.sys.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DicUtil;
import charisma.sys.util.ParamUtil;
import charisma.sys.util.SeqUtil;
import charisma.sys.util.SysAppUtil;

import java.util.List;

public class SysAppFunc {
  //获取初始化参数
  public String contextRoot(List paramList, AppSession session) throws CharismaException {
    // Ignores its arguments and reads the configuration parameter named contextRoot.
    return ParamUtil.getConfigParamValue("contextRoot");
  }

  //获取字典值
  public String dicDesc(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() != 3) {
      throw new CharismaException(5, "系统表达式函数dicDesc必须提供参数subSys,dicGrpID,value！");
    }
    String subSys = String.valueOf(paramList.get(0));
    // The group id must parse as an int, or Integer.valueOf throws NumberFormatException.
    int dicGrpID = Integer.valueOf(String.valueOf(paramList.get(1)));
    Object dicValue = paramList.get(2);
    //当dicValue非数字时，直接返回dicValue
    if (dicValue != null && StringHelper.isNumber(dicValue.toString())) {
      int value = Integer.valueOf(String.valueOf(dicValue));
      return new DicUtil(session).getDicDesc(subSys, dicGrpID, value);
    }
    else {
      // A null value comes back as the text "null" through String.valueOf.
      return String.valueOf(dicValue);
    }
  }

  //判断当前环境是否存在控制台
  public boolean hasConsole(List paramList, AppSession session) throws CharismaException {
    return SysAppUtil.hasConsole();
  }

  //获取关联字典值，与dicDesc不同之处，增加一个子系统类型条件
  public String refDicDesc(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() < 4) {
      throw new CharismaException(5, "系统表达式函数refDicDesc必须提供参数subSys,subKind,dicGrp,value！");
    }
    String subSys = String.valueOf(paramList.get(0));
    String strSubKind = String.valueOf(paramList.get(1));
    // subKind is validated first, so a non-numeric value raises a CharismaException that names it.
    if (!StringHelper.isNumber(strSubKind)) {
      throw new CharismaException(5, "函数refDicDesc的第二个参数必须是数字型，给定值" + strSubKind + "错!");
    }
    int subKind = Integer.valueOf(strSubKind);
    Object objDicGrp = paramList.get(2);
    // A null group or value stays null here instead of becoming "null", unlike subSys.
    String dicGrp = null;
    if (objDicGrp != null) {
      dicGrp = String.valueOf(objDicGrp);
    }
    Object objValue = paramList.get(3);
    String value = null;
    if (objValue != null) {
      value = String.valueOf(objValue);
    }
    // An optional fifth argument is passed as a default description to the five-argument
    // getRefDicDesc. Without it, the four-argument overload is called.
    if (paramList.size() > 4) {
      Object objDefValue = paramList.get(4);
      String defValue = null;
      if (objDefValue != null) {
        defValue = String.valueOf(objDefValue);
      }
      return new DicUtil(session).getRefDicDesc(subSys, subKind, dicGrp, value, defValue);
    }
    else {
      return new DicUtil(session).getRefDicDesc(subSys, subKind, dicGrp, value);
    }
  }

  //当前序列值（不改变序列）
  public long seqCurValue(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() < 2) {
      throw new CharismaException(5, "函数seqCurValue至少提供两个参数subSys及seqID!");
    }
    String subSys = String.valueOf(paramList.get(0));
    String seqID = String.valueOf(paramList.get(1));
    long value = 0;
    // An optional third argument is passed as text to the three-argument getCurValue; otherwise
    // the two-argument form is used.
    if (paramList.size() > 2) {
      value = SeqUtil.getCurValue(subSys, seqID, String.valueOf(paramList.get(2)));
    }
    else {
      value = SeqUtil.getCurValue(subSys, seqID);
    }
    return value;
  }

  //下一序列值
  public long seqValue(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() < 2) {
      throw new CharismaException(5, "函数seqValue至少提供两个参数subSys及seqID!");
    }
    String subSys = String.valueOf(paramList.get(0));
    String seqID = String.valueOf(paramList.get(1));
    long value = 0;
    // Uses the same optional third-argument rule as seqCurValue, but calls getNextValue.
    if (paramList.size() > 2) {
      value = SeqUtil.getNextValue(subSys, seqID, String.valueOf(paramList.get(2)));
    }
    else {
      value = SeqUtil.getNextValue(subSys, seqID);
    }
    return value;
  }

  //获取字符串的字典值
  public String strDicDesc(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() != 3) {
      throw new CharismaException(5, "系统表达式函数strDicDesc必须提供参数subSys,dicGrpID,value！");
    }
    String subSys = String.valueOf(paramList.get(0));
    int dicGrpID = Integer.valueOf(String.valueOf(paramList.get(1)));
    String value = String.valueOf(paramList.get(2));
    return new DicUtil(session).getStrDicDesc(subSys, dicGrpID, value);
  }

  //子系统类型过滤条件
  public String subSysFilter(List paramList, AppSession session) throws CharismaException {
    //如果是配置环境，则不需要过滤，否则过滤console
    if (SysAppUtil.isFactoryDev()) {
      return "";
    }
    // The count is checked only after the factory-development test, so in that environment missing
    // arguments are not reported.
    if (paramList.size() < 2) {
      throw new CharismaException(7, "函数subSysFilter必须提供参数hasWhereKey,isFirstCnd");
    }
    // Only the exact text "true" sets a flag, so "TRUE" or a null argument counts as false.
    boolean hasWhereKey = String.valueOf(paramList.get(0)).equals("true");
    boolean isFirstCnd = String.valueOf(paramList.get(1)).equals("true");
    String subSysCol = null;
    if (paramList.size() > 2) {
      // The third argument is cast rather than converted, so it must already be a String. Null or
      // empty falls back to SUBSYS.
      subSysCol = (String)paramList.get(2);
    }
    if (subSysCol == null || subSysCol.length() == 0) {
      subSysCol = "SUBSYS";
    }
    StringBuffer buffer = new StringBuffer();
    // For example, hasWhereKey false with isFirstCnd true gives " WHERE SUBSYS<>'console'", and
    // hasWhereKey true with isFirstCnd false gives " AND SUBSYS<>'console'".
    if (!hasWhereKey) {
      buffer.append(" WHERE");
    }
    if (!isFirstCnd) {
      buffer.append(" AND");
    }
    buffer.append(" " + subSysCol + "<>'" + "console" + "'");
    return buffer.toString();
  }

  //参数表获取参数值参数值为一般值
  public String sysParam(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() != 2) {
      throw new CharismaException(1, "系统表达式函数sysParam必须提供参数subSys及paramName！");
    }
    String val = ParamUtil.getParamValue(String.valueOf(paramList.get(0)), String.valueOf(paramList.get(1)));
    // A missing parameter is returned as "" so that expressions receive text instead of null.
    if (val == null) {
      val = "";
    }
    return val;
  }

  //树编码
  public String treeSeqValue(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() != 4) {
      throw new CharismaException(5, "treeSeqValue函数必须提供参数subSys,seqID,parentID,seqRule!");
    }
    // All four arguments are passed as text, so a null argument becomes "null".
    return SeqUtil.getTreeSeqValue(String.valueOf(paramList.get(0)), String.valueOf(paramList.get(1)),
                                   String.valueOf(paramList.get(2)), String.valueOf(paramList.get(3)));
  }
}
