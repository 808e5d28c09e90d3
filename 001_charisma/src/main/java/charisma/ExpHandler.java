/*
 * Base for expression formatters. Subclasses supply three format overloads (plain, with current
 * row and column, with a wrap flag) and getType. isPlain and isBlankAllowed default to false, and
 * isPlainAll follows isPlain unless overridden.
 */
package charisma;

import charisma.sys.exception.CharismaException;

/**
 *
 * <p>Title:表达式处理抽象  </p>
 *
 */
public abstract class ExpHandler {

  public boolean isPlain() {
    return false;
  }

  public abstract String format(String expStr) throws CharismaException;
  public abstract String format(String expStr, int curRow, int curCol) throws CharismaException;

  public abstract String format(String expStr, boolean wrap) throws
      CharismaException;

  public boolean isPlainAll() {
    return isPlain();

  }

  /**
   * 子类中应该重写此方法
   * @return
   */
  public abstract int getType();

  /**
   * 是否允许表达式中引用空格('')
   */
  public boolean isBlankAllowed() {
	  return false;
  }

}
