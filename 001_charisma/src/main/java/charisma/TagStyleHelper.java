/*
 * Builds an HTMLText for the value a form control displays, with style properties resolved from
 * the surrounding tags. buildInputText and buildSelectText pick the string, either the value of a
 * text input or the value of the first selected option. They then pass it, together with the
 * control's parent, to buildText, which calls findStyle once per property. findStyle walks from
 * the start tag up through its parents, checking CSS and then equivalent HTML attributes, and
 * stops after the given ancestor.
 */
package charisma;

import charisma.web.html.merger.bean.HTMLText;
import charisma.web.html.tags.FontTag;
import charisma.web.html.tags.OptionTag;
import charisma.web.html.tags.Tag;
import charisma.web.html.util.HTMLUtil;

import java.util.List;

/**
 * 提供HTML标签属性解析的相关方法。
 *
 */
public class TagStyleHelper {

	/**
	 * Attribute names that findStyle consults when a tag's CSS lacks the property.
	 */
	private static final String COLOR_ATTR	= "color";
	private static final String ALIGN_ATTR	= "align";
	private static final String VALIGN_ATTR	= "valign";
	private static final String NOWRAP_ATTR	= "nowrap";

	private TagStyleHelper() {
	}

	/**
	 * 从<code>input</code>标签的<code>value</code>属性中构造<code>HTMLText</code>对象。
	 *
	 * @param inputNode		 <code>input</code>标签对象
	 * @param ancestorNode <code>input</code>标签的一个祖先标签
	 * @return <code>input</code>标签<code>value</code>属性的值，如果没有则返回<code>null</code>
	 */
	public static HTMLText buildInputText(Tag inputNode, Tag ancestorNode) {
		String type = inputNode.getAttribute("type");
		// A missing type is treated as text; only text and textarea yield a value, so e.g. a
		// checkbox returns null.
		if (type == null) {
			type = "text";
		}
		String value = null;
		if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("textarea")) {
			value = inputNode.getAttribute("value");
		}

		if (value != null) {
			// Style lookup starts at the input's parent and runs up to the ancestor.
			return buildText(inputNode.getParent(), value.trim(), ancestorNode);
		}
		return null;
	}

	/**
	 * 从<code>startNode</code>开始查找，到<code>stopNode</code>为止，返回指定属性的取值。
	 *
	 * @param fullyStyle            查找的终止节点
	 * @param startNode 开始查找的节点
	 * @param styleProp 要查找的属性
	 * @return 指定属性的值，如果没有取到则返回<code>null</code>
	 */
	public static String findStyle(Tag fullyStyle, Tag startNode, String styleProp) {
		// CSS on a node beats an attribute on the same node, and a nearer node beats its
		// ancestors; the stop node is checked too, and if it is not an ancestor the walk runs to
		// the root.
		Tag currNode = startNode;
		while (currNode != null) {
//			如果是样式，直接检查样式的值
			String val = currNode.getCssProp(styleProp);
			if (val != null && val.length() > 0) {
				return val;
			}
//			还需要特别较正属性，因为以属性来描述的样式不在CSS中
			if (styleProp.equalsIgnoreCase("color")) {
				val = currNode.getAttribute(COLOR_ATTR);
				if (val != null && val.length() > 0) {
					return val;
				}
			} else if (styleProp.equalsIgnoreCase("text-align")) {
				val = HTMLUtil.toCssAlign(currNode.getAttribute(ALIGN_ATTR));
				if (val != null && val.length() > 0) {
					return val;
				}
			} else if (styleProp.equalsIgnoreCase("vertical-align")) {
				val = HTMLUtil.toCssVAlign(currNode.getAttribute(VALIGN_ATTR));
				if (val != null && val.length() > 0) {
					return val;
				}
			} else if (styleProp.equalsIgnoreCase("word-wrap")) {
				// Any nowrap attribute, whatever its value, is reported as "normal".
				if (currNode.getAttribute(NOWRAP_ATTR) != null) {
					return "normal";
				}
			} else if (styleProp.equalsIgnoreCase("font-weight")) {
				// An enclosing b tag reports bold even without CSS.
				if (currNode.getTagName().equalsIgnoreCase("b")) {
					return "bold";
				}
			}
			if (currNode == fullyStyle) {
				break;
			}
			currNode = currNode.getParent();
		}
		return null;
	}

	/**
	 * 根据文本及包含它的标签集合构造HTMLText文本对象。
	 *
	 * @param node 包含文本的标签
	 * @param str 文本内容
	 * @param fullyStyle 查找样式的终止节点
	 * @return 构造的文本对象
	 */
	public static HTMLText buildText(Tag node, String str, Tag fullyStyle) {
		boolean hasFont = node.getTagName().equalsIgnoreCase("font");
		HTMLText ht = new HTMLText(str);
		// Every property is resolved independently by its own upward walk; "lettle-space" is
		// queried exactly as spelled.
		ht.setFont(findStyle(fullyStyle, node, "font"));
		ht.setColor(findStyle(fullyStyle, node, "color"));
		ht.setFontFamily(findStyle(fullyStyle, node, "font-family"));
		ht.setFontSize(findStyle(fullyStyle, node, "font-size"));
		ht.setFontStyle(findStyle(fullyStyle, node, "font-style"));
		ht.setFontWeight(findStyle(fullyStyle, node, "font-weight"));
		ht.setLettleSpacing(findStyle(fullyStyle, node, "lettle-space"));
		ht.setAlign(findStyle(fullyStyle, node, "text-align"));
		ht.setTextDecoration(findStyle(fullyStyle, node, "text-decoration"));
		ht.setTextIndent(findStyle(fullyStyle, node, "text-indent"));
		ht.setVerticalAlign(findStyle(fullyStyle, node, "vertical-align"));
		ht.setFontVariant(findStyle(fullyStyle, node, "font-variant"));
		ht.setLineHeight(findStyle(fullyStyle, node, "line-height"));

		// When the text's own node is a font tag, its color, family and size from FontTag are set
		// after the walked values and replace them.
		if (hasFont) {
			FontTag ft = new FontTag();
			ft.cloneProps(node);
			ht.setColor(ft.getFontColor());
			ht.setFontFamily(ft.getFontFamily());
			ht.setFontSize(ft.getFontSize());
		}
		return ht;
	}

	/**
	 * 将<code>select</code>标签中的被选中的属性转为文字串。
	 *
	 * @param select		 一个<code>select</code>标签
	 * @param ancestorNode 前提条件是<code>select</code>的祖标签
	 * @return <code>select</code>标签中被选中的属性对应的文本
	 */
	public static HTMLText buildSelectText(Tag select, Tag ancestorNode) {
		List children = select.getChildren();
		String val = null;

		int len = children.size();
		// Only direct children that are OptionTag are examined; the first with a selected
		// attribute, whatever its value, wins.
		for (int i = 0; i < len; i++) {
			Object t = children.get(i);
			if (t instanceof OptionTag) {
				OptionTag opt = (OptionTag) t;
				String al = opt.getAttribute("selected");
				if (al != null) {
					val = opt.getAttribute("value");
					break;
				}
			}
		}
		if (val != null) {
			return buildText(select.getParent(), val.trim(), ancestorNode);
		}
		return null;
	}
}
