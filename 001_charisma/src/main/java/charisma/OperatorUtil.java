/*
 * Checks whether a trimmed string ends with one of a fixed set of operator or punctuation
 * characters.
 */
package charisma;

public final class OperatorUtil {
  /**
   * 操作符串常典。
   */
  private static final char OPERATORS[] = {'+', '-', '*', '/', '%', ',', '.',
      '(', '=', '<', '>', '!', '&', '|', '^', '~'};

  private OperatorUtil() {
  }

  /**
   * 判断一个字符串的最后是否是操作符号。
   * @param str String
   * @return boolean
   */
  public static boolean endsWithOperator(String str) {
    str = str.trim();
    // An empty or all-blank string makes charAt(-1) throw StringIndexOutOfBoundsException.
    char endChar = str.charAt(str.length() - 1);
    for (int i = 0, len = OPERATORS.length; i < len; i++) {
      if (endChar == OPERATORS[i])
        return true;
    }
    return false;
  }

}
