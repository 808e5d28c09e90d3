/*
 * Replaces each {...} in an expression with "[?]" and appends the inner text to itemList in order
 * of appearance. Text outside braces is kept as is.
 */
package charisma;

import charisma.sys.exception.CharismaException;

import java.util.List;

/**
 *
 * <p>Title:{}占位符解析  </p>
 *
 */
public class PlaceholderParser {
  private PlaceholderParser() {
  }

  /**
   * 保存在处理过程中首先替换的"{}"中的内容
   * @throws CharismaException
   */
  public static String parse(String expStr, List itemList) throws
      CharismaException {
    // Without any '{', the input comes back unchanged and nothing is added to the list.
    int firstIndex = expStr.indexOf("{");
    if (firstIndex == -1) {
      return expStr;
    }
    StringBuffer sb = new StringBuffer();
    int index = 0;
    int nextEndIndex = 0;
    int lastEndIndex = 0;
    int nextBegIndex = firstIndex;
    while (nextBegIndex >=
           0) {
      sb.append(expStr.substring(lastEndIndex, nextBegIndex));
      nextEndIndex = expStr.indexOf("}", nextBegIndex + 1);
      // An unmatched '{' and everything after it is copied unchanged.
      if (nextEndIndex == -1) {
        sb.append(expStr.substring(nextBegIndex));
        lastEndIndex = expStr.length();
        break;
      }
      index = expStr.indexOf("{", nextBegIndex + 1);

      //'{'与'}'之间还有'{'时,以后一个'{'为起点,前面的内容原样保留
      if (index >=
          0 &&
          index < nextEndIndex) {
        // With a nested '{', only the innermost pair is replaced. For example, "a{b{c}d" becomes
        // "a{b[?]d" with item "c".
        sb.append(expStr.substring(nextBegIndex, index));
        nextBegIndex = index;
      }

      itemList.add(expStr.substring(nextBegIndex + 1, nextEndIndex));

      String rpt = "[?]";
      //以"[?]"替换"{}"及其中的内容
      sb.append(rpt);
      lastEndIndex = nextEndIndex + 1;

      //向右找一个"{"
      nextBegIndex = expStr.indexOf("{", nextEndIndex + 1);
    }
    //将"{}"外面的内容补齐
    sb.append(expStr.substring(lastEndIndex));
    return sb.toString();
  }
}
