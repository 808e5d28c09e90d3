/*
 * Tag that exposes an HTMLBorder, as MgTdTag does by implementing it.
 */
package charisma.web.html.merger.tags;

import charisma.web.html.merger.bean.HTMLBorder;
import charisma.web.html.tags.Tag;

public interface BorderTag extends Tag {

	public HTMLBorder getBorder();
}
