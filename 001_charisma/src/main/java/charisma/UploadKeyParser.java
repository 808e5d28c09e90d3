/*
 * Parses a semicolon-separated list of "key:value" pairs, where a key may carry a "[type]" suffix,
 * into parallel keys and values. parse() must run before the getters, which return null until
 * then. Quoted literals are swapped for placeholders first so that ';' and ':' inside quotes
 * cannot split pairs, and each value is then restored with replaceHolders. Values typed "date" are
 * converted with DateHelper.
 */
package charisma;

import charisma.sys.common.DateHelper;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.List;

/** 上传用主键对表达式解析器，表达式如：catFlag[str]:a;value:'12222' */
public class UploadKeyParser {
  private String expr = null;
  private String[] keys = null;
  //值为替换占位符后的值，指定为date类型时为日期
  private List values = null;

  private static final String TYPE_DATE = "date",
      TYPE_STR = "str",
      TYPE_NUM = "num";

  public UploadKeyParser(String expr) {
    this.expr = expr;
  }

  /**
   * 上传用主键对表达式解析并做取值运算
   * @throws CharismaException
   */
  public void parse() throws CharismaException {
    List quotedStrs = new ArrayList();
    // The whole expression is filtered once, so quoteStrs is shared by every pair and
    // replaceHolders can restore literals from any position.
    String str = ExpressHelper.filterQuotedStr(expr, quotedStrs);
    String[] arrs = StringHelper.splitStrToArr(str, ";",
                                               true, true);
    keys = new String[arrs.length];
    values = new ArrayList(arrs.length);
    for (int i = 0; i < arrs.length; i++) {
      // Only the first colon separates key from value; later colons stay in the value.
      int colonPos = arrs[i].indexOf(":");
      if (colonPos == -1) {
        throw new CharismaException(7,
                                    new StringBuffer(
                                        "给定的上传用主键对表达式错误：").append(
            expr).append("，缺少:号!").toString());
      }
      String key = arrs[i].substring(0, colonPos).trim();
      String type = "";
      int leftBracketPos = key.indexOf("["); //[用来指定参数类型
      if (leftBracketPos != -1) {
        int rightBracketPos = key.indexOf("]", leftBracketPos); //]右括号
        // A missing closing bracket makes the rest of the key the type, so "d[date:x" gives key
        // "d" and type "date".
        if (rightBracketPos == -1) {
          rightBracketPos = key.length();
        }
        type = key.substring(leftBracketPos + 1, rightBracketPos).trim();
        key = key.substring(0, leftBracketPos).trim();
      }
      keys[i] = key;
      Object val = ExpressHelper.replaceHolders(arrs[i].substring(colonPos + 1)
                                                .trim(),
                                                quotedStrs);
      /* 如果该参数被告知为日期类型，则转换为日期类型 */
      if (type.toLowerCase().equalsIgnoreCase(TYPE_DATE)) {
        val = DateHelper.strToDate(val.toString());
      }
      values.add(val);
    }
  }

  public String[] getKeys() {
    return keys;
  }

  public List getValues() {
    return values;
  }
}
