/*
 * Provides the string functions of an expression engine. Each public method takes its evaluated
 * arguments as a positional List plus an AppSession, converts arguments to text with
 * String.valueOf, and returns a String, boolean, number, array or List. Most methods throw
 * CharismaException when required arguments are missing. A null value usually yields null, an
 * empty string, -1 or 0 rather than an error. None of the methods read the session, and the class
 * keeps no state, so calls can come in any order.
 */
package charisma.sys.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.List;

public class StringFunc {
  //连接字符串
  public String concatStr(List paramList, AppSession session) throws CharismaException {
    StringBuffer buffer = new StringBuffer();
    int len = paramList.size();
    for (int i = 0; i < len; i++) {
      buffer.append(paramList.get(i));
    }
    return buffer.toString();
  }

  //连接数组
  public String[] concatStrs(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() == 0) {
      return new String[]{""};
    }
    // Starts at 1 so that a list of only scalars or empty collections still produces exactly one
    // result entry.
    int colNum = 1;
    int len = paramList.size();
    for (int i = 0; i < len; i++) {
      Object obj = paramList.get(i);
      if (obj instanceof Object[]) {
        int objLen = ((Object[]) obj).length;
        if (objLen > colNum) {
          colNum = objLen;
        }
      }
      else if (obj instanceof List) {
        int listLen = ((List) obj).size();
        if (listLen > colNum) {
          colNum = listLen;
        }
      }
    }
    String[] result = new String[colNum];
    for (int i = 0; i < colNum; i++) {
      StringBuffer buffer = new StringBuffer();
      int len1 = paramList.size();
      for (int j = 0; j < len1; j++) {
        Object obj = paramList.get(j);
        if (obj instanceof Object[]) {
          Object[] objArr = (Object[]) obj;
          // A shorter array or List adds nothing to rows past its end instead of going out of
          // bounds.
          if (objArr.length - 1 >= i) {
            buffer.append(objArr[i]);
          }
        }
        else if (obj instanceof List) {
          List objList = (List) obj;
          if (objList.size() - 1 >= i) {
            buffer.append(objList.get(i));
          }
        }
        else if (obj != null) {
          buffer.append(obj);
        }
      }
      result[i] = buffer.toString();
    }
    return result;
  }

  //判断字符串是否以另一个字符串结尾
  public boolean endsWith(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() != 2) {
      throw new CharismaException(5, "函数endsWith必须提供参数str,str2!");
    }
    // String.valueOf turns a null argument into the text "null", so nulls are compared as that
    // text rather than rejected; the same holds for equals and equalsIgnoreCase.
    return String.valueOf(paramList.get(0)).endsWith(String.valueOf(paramList.get(1)));
  }

  //判断两字符串是否相等
  public boolean equals(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() != 2) {
      throw new CharismaException(5, "函数equals必须提供参数str1,str2!");
    }
    return String.valueOf(paramList.get(0)).equals(String.valueOf(paramList.get(1)));
  }

  //判断两字符串是否相等（忽略大小写）
  public boolean equalsIgnoreCase(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() != 2) {
      throw new CharismaException(5, "函数equalsIgnoreCase必须提供参数str1,str2!");
    }
    return String.valueOf(paramList.get(0)).equalsIgnoreCase(String.valueOf(paramList.get(1)));
  }

  //从字符串中提取数字
  public Number filterStr2Num(List paramList, AppSession session) throws CharismaException {
    // Only the first argument is used, and any extra arguments are ignored.
    if (paramList.size() == 0) {
      throw new CharismaException(7, "函数filterStr2Num必须提供参数str!");
    }
    Object val = paramList.get(0);
    if (val == null) {
      return null;
    }
    return StringHelper.filterStr2Num(String.valueOf(val));
  }

  //查找子字符串出现的位置，可指定起始位置
  public int indexOf(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() < 2) {
      throw new CharismaException(5, "函数startsWith必须提供参数str,str2!");
    }
    Object val = paramList.get(0);
    if (val == null) {
      return -1;
    }
    Object searchVal = paramList.get(1);
    if (searchVal == null) {
      return -1;
    }
    String str = String.valueOf(val);
    String search = String.valueOf(searchVal);
    // An optional third argument sets the start position. If StringHelper.isInteger rejects it,
    // the search starts at 0. For example, indexOf("abcabc", "c", 3) returns 5. String.indexOf
    // treats a negative start as 0 and returns -1 for a start past the end.
    int fromIndex = 0;
    if (paramList.size() > 2) {
      String strIndex = String.valueOf(paramList.get(2));
      if (StringHelper.isInteger(strIndex)) {
        fromIndex = Integer.valueOf(strIndex);
      }
    }
    return str.indexOf(search, fromIndex);
  }
  //去除字符串的左边空字符
  public String lTrim(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() == 0) {
      throw new CharismaException(5, "函数trim必须提供参数str!");
    }
    // A null value passes through as null instead of being trimmed.
    Object val = paramList.get(0);
    if (val == null) {
      return null;
    }
    return StringHelper.lTrim(String.valueOf(val));
  }

  //去除字符串左边指定字符
  public String lTrimChar(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() != 2) {
      throw new CharismaException(5, "函数lTrimChar必须提供参数str,c!");
    }
    Object val = paramList.get(0);
    if (val == null) {
      return null;
    }
    String str = String.valueOf(val);
    Object objc = paramList.get(1);
    // The null check on the value runs first, so a null value returns null even when the character
    // argument is null. Only the first character of the second argument is stripped, so "xy"
    // strips leading 'x' only.
    if (objc == null || String.valueOf(objc).length() == 0) {
      throw new CharismaException(7, "处理lTrimChar时，第二个参数必须为字符!");
    }
    return StringHelper.lTrimChar(str, String.valueOf(objc).charAt(0));
  }

  //取字符串长度
  public int length(List paramList, AppSession session) throws CharismaException {
    // A missing or null argument counts as length 0. Other values are measured by their
    // String.valueOf form, so 123 gives 3.
    if (paramList.size() == 0) {
      return 0;
    }
    Object val = paramList.get(0);
    if (val == null) {
      return 0;
    }
    return String.valueOf(val).length();
  }

  //去除字符串的右边空字符
  public String rTrim(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() == 0) {
      throw new CharismaException(5, "函数trim必须提供参数str!");
    }
    Object val = paramList.get(0);
    if (val == null) {
      return null;
    }
    return StringHelper.rTrim(String.valueOf(val));
  }

  //去除字符串右边指定字符
  public String rTrimChar(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() != 2) {
      throw new CharismaException(5, "函数rTrimChar必须提供参数str,c!");
    }
    Object val = paramList.get(0);
    if (val == null) {
      return null;
    }
    String str = String.valueOf(val);
    Object objc = paramList.get(1);
    // As in lTrimChar, only the first character of the second argument is removed, here from the
    // right end.
    if (objc == null || String.valueOf(objc).length() == 0) {
      throw new CharismaException(7, "处理rTrimChar时，第二个参数必须为字符!");
    }
    return StringHelper.rTrimChar(str, String.valueOf(objc).charAt(0));
  }

  //字符串替换
  public String replace(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() < 3) {
      throw new CharismaException(5, "函数replace必须提供三个字符串函数！");
    }
    Object val = paramList.get(0);
    if (val == null) {
      return null;
    }
    String str = String.valueOf(val);
    Object sub = paramList.get(1);
    Object target = paramList.get(2);
    // A null search or replacement text leaves the string unchanged instead of inserting "null".
    if (sub == null || target == null) {
      return str;
    }
    return StringHelper.replace(str, String.valueOf(sub), String.valueOf(target));
  }

  //取字符串右面字符
  public String rightStr(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() < 2) {
      throw new CharismaException(7, "函数rightStr必须提供参数str,subNum!");
    }
    Object val = paramList.get(0);
    if (val == null) {
      return "";
    }
    String str = String.valueOf(val);
    // The count must parse as an int, or Integer.parseInt throws NumberFormatException.
    int rightNum = Integer.parseInt(String.valueOf(paramList.get(1)));
    // A count above the length returns the whole string. Otherwise, for rightStr("hello", 3), 5 -
    // 3 = 2, and substring(2) gives "llo".
    if (rightNum > str.length()) {
      return str;
    }
    return str.substring(str.length() - rightNum);
  }

  //获取指定长度的空格
  public String space(List paramList, AppSession session) throws CharismaException {
    // Defaults to one space when no argument is given. A count of 0 or less yields "" because the
    // loop never runs.
    int len = 1;
    if (paramList.size() > 0) {
      len = Integer.parseInt(String.valueOf(paramList.get(0)));
    }
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < len; i++) {
      buffer.append(" ");
    }
    return buffer.toString();
  }

  //分隔字符串为数组
  public String[] splitStr(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() < 2) {
      throw new CharismaException(7, "函数splitStr必须提供参数str,splitor!");
    }
    // A null string yields one empty element rather than an empty array.
    if (paramList.get(0) == null) {
      return new String[]{""};
    }
    String str = String.valueOf(paramList.get(0));
    String splitor = String.valueOf(paramList.get(1));
    // An empty separator falls back to a comma.
    if (splitor == null || splitor.length() == 0) {
      splitor = ",";
    }
    boolean isDup = false;
    // The optional third argument is read through ExpressHelper.isTrue and passed to StringHelper
    // as isDup.
    if (paramList.size() > 2 && ExpressHelper.isTrue(String.valueOf(paramList.get(2)))) {
      isDup = true;
    }
    return StringHelper.splitStrToArr(str, splitor, isDup);
  }

  //分隔字符串数组为一字符串数组，取每个字符串分隔后第maxColNum个元素组成的数组
  //当超过维数的字符串，则为空
  public String[] splitStrArr(List paramList, AppSession session) throws CharismaException {
    // Splits each element of a String[] with StringHelper.splitStr and keeps only the part at
    // index maxColNum. That index is the optional fourth argument, defaulting to 0, with negatives
    // clamped to 0. The result always has the input's length.
    if (paramList.size() < 2) {
      throw new CharismaException(7, "函数splitStrArr必须提供参数strArr,splitor!");
    }
    String[] strArr = (String[])paramList.get(0);
    if (strArr == null) {
      return null;
    }
    String splitor = String.valueOf(paramList.get(1));
    if (splitor == null || splitor.length() == 0) {
      splitor = ",";
    }
    boolean isDup = false;
    if (paramList.size() > 2 && ExpressHelper.isTrue(String.valueOf(paramList.get(2)))) {
      isDup = true;
    }
    int maxColNum = 0;
    if (paramList.size() > 3) {
      maxColNum = Integer.parseInt(String.valueOf(paramList.get(3)));
    }
    if (maxColNum < 0) {
      maxColNum = 0;
    }
    String[] resultArr = new String[strArr.length];
    int len = strArr.length;
    for (int i = 0; i < len; i++) {
      List resultList = StringHelper.splitStr(strArr[i], splitor, isDup);
      // This is the bounds test. An element that splits into 2 parts with maxColNum 1 keeps its
      // second part, while a 1-part element fails 0 >= 1 and stores null.
      if (resultList.size() - 1 >= maxColNum) {
        resultArr[i] = (String)resultList.get(maxColNum);
      }
      else {
        resultArr[i] = null;
      }
    }
    return resultArr;
  }

  //分隔字符串序列为一字符串序列，取每个字符串分隔后第maxColNum个元素组成的序列
  //当超过维数的字符串，则为空
  public List splitStrList(List paramList, AppSession session) throws CharismaException {
    // Works like splitStrArr but on a List: each element is cast to String before splitting, and
    // null fills any position with too few parts, so indices line up with the input.
    if (paramList.size() < 2) {
      throw new CharismaException(7, "函数splitStrList必须提供参数strList,splitor!");
    }
    List strList = (List)paramList.get(0);
    if (strList == null) {
      return null;
    }
    String splitor = String.valueOf(paramList.get(1));
    if (splitor == null || splitor.length() == 0) {
      splitor = ",";
    }
    boolean isDup = false;
    if (paramList.size() > 2 && ExpressHelper.isTrue(String.valueOf(paramList.get(2)))) {
      isDup = true;
    }
    int maxColNum = 0;
    if (paramList.size() > 3) {
      maxColNum = Integer.parseInt(String.valueOf(paramList.get(3)));
    }
    if (maxColNum < 0) {
      maxColNum = 0;
    }
    List resultList = new ArrayList(strList.size());
    int len = strList.size();
    for (int i = 0; i < len; i++) {
      List arrList = StringHelper.splitStr((String)strList.get(i), splitor, isDup);
      if (arrList.size() - 1 >= maxColNum) {
        resultList.add(arrList.get(maxColNum));
      }
      else {
        resultList.add(null);
      }
    }
    return resultList;
  }

  //判断字符串是否以另一个字符串开头
  public boolean startsWith(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() != 2) {
      throw new CharismaException(5, "函数startsWith必须提供参数str1,str2!");
    }
    return String.valueOf(paramList.get(0)).startsWith(String.valueOf(paramList.get(1)));
  }

  //截取子字符串
  public String substring(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() < 2) {
      throw new CharismaException(5, "函数substring至少提供参数str,startPos！");
    }
    Object val = paramList.get(0);
    if (val == null) {
      return null;
    }
    String str = String.valueOf(val);
    String strStartPos = String.valueOf(paramList.get(1));
    if (!StringHelper.isInteger(strStartPos)) {
      throw new CharismaException(5, "函数substring的参数startPos必须为数字，给定值" + strStartPos + "错误!");
    }
    int startPos = Integer.valueOf(strStartPos);
    // -1 marks that no end was given, so an explicit end of -1 also means the rest of the string.
    int endPos = -1;
    if (paramList.size() > 2) {
      String strEndPos = String.valueOf(paramList.get(2));
      if (!StringHelper.isInteger(strEndPos)) {
        throw new CharismaException(5, "函数substring的参数endPos必须为数字，给定值" + strEndPos + "错误!");
      }
      endPos = Integer.valueOf(strEndPos);
    }
    if (startPos > str.length() - 1) {
      //起始位置超出字符串长度时返回空字符串
      return "";
    }
    // An end past the length takes the rest of the string. For example, substring("hello", 1, 10)
    // gives "ello", while substring("hello", 1, 3) gives "el".
    if (endPos == -1 || endPos > str.length()) {
      return str.substring(startPos);
    }
    return str.substring(startPos, endPos);
  }

  //转换为小写字符串
  public String toLowerCase(List paramList, AppSession session) throws CharismaException {
    // Unlike toStr, which maps a null value to "", the case conversions return null for missing or
    // null input. toLowerCase() uses the JVM default locale.
    if (paramList.size() == 0) {
      return null;
    }
    Object val = paramList.get(0);
    if (val == null) {
      return null;
    }
    return String.valueOf(val).toLowerCase();
  }

  //将值转换为字符串
  public String toStr(List paramList, AppSession session) throws CharismaException {
    // A missing argument returns null but a null argument returns "", so callers wanting text must
    // pass an argument.
    if (paramList.size() == 0) {
      return null;
    }
    Object val = paramList.get(0);
    if (val == null) {
      return "";
    }
    return String.valueOf(val);
  }

  //转换为大写字符串
  public String toUpperCase(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() == 0) {
      return null;
    }
    Object val = paramList.get(0);
    if (val == null) {
      return null;
    }
    return String.valueOf(val).toUpperCase();
  }

  //去除字符串的左右空字符
  public String trim(List paramList, AppSession session) throws CharismaException {
    if (paramList.size() == 0) {
      throw new CharismaException(5, "函数trim必须提供参数str!");
    }
    Object val = paramList.get(0);
    if (val == null) {
      return null;
    }
    // String.trim removes characters up to U+0020 at both ends, whereas lTrim and rTrim delegate
    // to StringHelper.
    return String.valueOf(val).trim();
  }
}
