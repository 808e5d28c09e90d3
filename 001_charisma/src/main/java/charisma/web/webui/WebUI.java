/*
 * Contract for UI components that render themselves as markup text.
 */
package charisma.web.webui;

import charisma.sys.exception.CharismaException;

public interface WebUI {
  public static final int OUTPUT_HTML = 1;

  public String output() throws CharismaException;

  public void setOutputType(int outputType);
}
