/*
 * A WebUI that also exposes a name through getName.
 */
package charisma;

import charisma.web.webui.WebUI;

public interface ReportUI extends WebUI {
    String getName();
}
