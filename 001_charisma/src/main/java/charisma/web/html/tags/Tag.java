/*
 * Defines a node in an HTML tag tree. Children are added as other tags or as text nodes, each tag
 * links back to its parent, and style is exposed as a CSS map, an inline CSS map and
 * single-property lookup. Only preRender and transferBgColor declare CharismaException; toHtml
 * does not.
 */
package charisma.web.html.tags;

import charisma.TextNode;
import charisma.sys.exception.CharismaException;

import java.util.List;
import java.util.Map;

/**
 * HTML标签树中的一个标签。子节点是Tag或文本节点TextNode。
 * AbstractTag是它的基本实现。
 */
public interface Tag
{
	public void appendChild(TextNode child);

	public void appendChild(Tag child);

	public String getAttribute(String key);

	public Map getAttributes();

	public List getChildren();

	public Map getCssMap();

	public String getCssProp(String key);

	public Map getInlineCssMap();

	public Tag getParent();

	public String getTagName();

	public boolean isVisible();

	public void preRender() throws CharismaException;

	public void setAttribute(String key, String value);

	public void setCssMap(Map cssMap);

	public void setIndent(String indent);

	public void setParent(Tag parent);

	public String toHtml();

	public void transferBgColor(String bgColor) throws CharismaException;
}
