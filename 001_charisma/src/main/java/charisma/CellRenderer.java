/*
 * Declares a web UI component whose render() returns one cell's markup.
 */
package charisma;

import charisma.web.webui.WebUI;

public interface CellRenderer extends WebUI
{
	public String render();
}
