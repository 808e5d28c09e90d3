/*
 * Holds an expression that is passed through WhitespaceUtil.collapseWhitespace when the holder is
 * constructed.
 */
package charisma;

import charisma.sys.exception.CharismaException;

public class SubRepExprHolder {
  private String expr = null;
  public SubRepExprHolder(String expr) {
    this.expr = WhitespaceUtil.collapseWhitespace(expr);
  }

  public void validate() throws CharismaException{

  }
  public String evaluate() throws CharismaException {
    return "";
  }
}
