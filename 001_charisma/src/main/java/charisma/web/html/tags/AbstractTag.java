package charisma.web.html.tags;

import charisma.ColorParser;
import charisma.CssParser;
import charisma.StyleBuilder;
import charisma.TextNode;
import charisma.sys.exception.CharismaException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base for all tags. Attribute keys are stored lowercased, and children are Tags or
 * TextNode objects. Any other type breaks the casts in preRender and toHtml.
 */
public abstract class AbstractTag implements Tag, Serializable {
	/**
	 * 각 태그별 고유 속성이 들어가는 Map
	 */
	private Map attributes = new HashMap();

	/**
	 * 각 자식 객체가 순서대로 들어가는 List이다.
	 */
	private List children = new ArrayList();

	/**
	 * 부모 Tag. 계층 구조에 따라 결정되는 값을 찾을 때 참조한다.
	 */
	private Tag parent = null;

	/**
	 * 결과물을 이쁘게 만들기 위한 용도. 자식 Tag를 출력할 때 현재 태그의 들여쓰기에 덧붙여 넘겨 준다.
	 */
	private String indent = "";

	/**
	 * 태그명/클래스별 CSS 속성 Map
	 */
	private Map cssMap = null;

	/**
	 * STYLE 속성이 파싱된 구조가 Hash로 담겨 있다.
	 */
	private Map inlineCssMap = null;

	/**
	 * transferBgColor()에서 결정된 실제 배경색
	 */
	private String dispBgColor = null;

	/**
	 * 이 객체에서 인라인 형태로 정의된 CSS를 분석하여 inlineCssMap에 넣는다.
	 */
	private void parseInlineCss() {
		// The map is created before parsing, so a missing or invalid style still leaves it
		// non-null and it is not parsed again. Later changes to the style attribute are not seen
		// by getCssProp.
		this.inlineCssMap = new HashMap();

		String css = (String) attributes.get("style");
		if (css == null)
			return;

		try {
			CssParser.parseStyle(css, inlineCssMap, true);
		} catch (CharismaException e) {
			// CSS 코드에 오류가 있으면 스택 트레이스를 출력하고 해당 스타일을 무시한다.
			e.printStackTrace();
		}
	}

	/**
	 * 인수로 입력된 객체를 자식 List에 추가한다.
	 * 
	 * @param child
	 *            부모와의 관계를 나타내는 객체가 들어간다.
	 */
	public void appendChild(TextNode child) {
		// 이미 포함된 객체는 다시 추가하지 않는다.
		if (children.contains(child))
			return;

		children.add(child);
		child.setParent(this);
	}

	/**
	 * 인수로 입력된 객체를 자식 List에 추가한다.
	 * 
	 * @param child
	 *            추가될 자식 Tag
	 */
	public void appendChild(Tag child) {
		if (!children.contains(child))
			children.add(child);

		// The parent is set even when the child was already in the list.
		child.setParent(this);
	}

	/**
	 * 인수로 입력된 Tag의 속성, 자식, 부모, CSS 정보를 이 태그로 가져온다. 복사하지 않고 같은 객체를 공유한다.
	 * 
	 * @param tag
	 *            원본 태그
	 */
	public void cloneProps(Tag tag) {
		// The shared children still point to the source tag as their parent.
		attributes = tag.getAttributes();
		children = tag.getChildren();
		parent = tag.getParent();

		cssMap = tag.getCssMap();
		inlineCssMap = tag.getInlineCssMap();
	}

	/**
	 * 태그 고유 속성값을 반환한다. 속성명은 소문자로 바꾸어 찾는다.
	 * 
	 * @param key
	 *            속성명
	 * @return 해당 속성의 값. 없으면 null
	 */
	public String getAttribute(String key) {
		// A null key throws. Keys passed in through setAttributes(Map) must already be lowercase
		// to be found.
		return (String) attributes.get(key.toLowerCase());
	}

	/**
	 * 이 객체의 속성 Map을 반환한다. 이 객체의 속성(Tag에 속하는 속성)들은 여기에서 직접 모두 가져올 수 있다.
	 */
	public Map getAttributes() {
		return attributes;
	}

	public List getChildren() {
		return children;
	}

	public Map getCssMap() {
		return cssMap;
	}

	/**
	 * 이 Tag의 CSS 속성값을 반환한다. 인라인 스타일, 클래스, 태그명 순으로 찾는다.
	 */
	public String getCssProp(String key) {
		return getCssProp(key, false);
	}

	/**
	 * 이 Tag의 CSS 속성값을 반환한다. 인라인 스타일, 클래스, 태그명 순으로 찾는다.
	 * 
	 * @param onlyInlineStyle
	 *            인라인 형태로 STYLE로 정의된 요소만 사용할지 여부. 기본값은 false.
	 */
	public String getCssProp(String key, boolean onlyInlineStyle) {
		if (inlineCssMap == null)
			parseInlineCss();

		key = key.toLowerCase();

		// 먼저 인라인 CSS에 정의된 속성이 있는지 찾아 본다.
		String value = (String) inlineCssMap.get(key);

		// An empty inline value counts as missing and falls through to class and tag CSS.
		if (value != null && value.length() > 0)
			return value;

		if (onlyInlineStyle)
			return null;

		if (cssMap == null)
			return null;

		String clazz = (String) attributes.get("class");
		String tagName = getTagName().toLowerCase();
		Map props = null;

		if (clazz != null && clazz.length() > 0) {
			// The whole class value is used as one selector. class="Head" looks up "td.head", then
			// ".head", then "td", and a multi-class value is not split.
			props = (Map) cssMap.get(new StringBuffer(tagName).append(".").append(clazz.toLowerCase()).toString());
			if (props == null)
				props = (Map) cssMap.get(new StringBuffer(".").append(clazz.toLowerCase()).toString());
		}

		if (props == null)
			props = (Map) cssMap.get(tagName);

		if (props == null)
			return null;

		return (String) props.get(key);
	}

	public String getDispBgColor() {
		return dispBgColor;
	}

	public Map getInlineCssMap() {
		if (inlineCssMap == null)
			parseInlineCss();

		return inlineCssMap;
	}

	public Tag getParent() {
		return parent;
	}

	public abstract String getTagName();

	/**
	 * 인수로 입력된 index에 해당하는 위치에 객체를 자식으로 추가한다.
	 * 
	 * @param index
	 *            기존 자식들의 순서를 기반으로 한 child의 위치 index
	 * @param child
	 *            추가될 객체
	 */
	public void insertChild(int index, TextNode child) {
		children.add(index, child);
		child.setParent(this);
	}

	/**
	 * 인수로 입력된 index에 해당하는 위치에 객체를 자식으로 추가한다.
	 * 
	 * @param index
	 *            기존 자식들의 순서를 기반으로 한 child의 위치 index
	 * @param child
	 *            추가될 Tag
	 */
	public void insertChild(int index, Tag child) {
		children.add(index, child);
		child.setParent(this);
	}

	public boolean isVisible() {
		// display가 none이면 보이지 않는다.
		String display = getCssProp("display");
		// Both checks ignore case and use inline, class and tag CSS.
		if (display != null && display.equalsIgnoreCase("none")) {
			return false;
		}

		String visibility = getCssProp("visibility");
		if (visibility != null && visibility.equalsIgnoreCase("hidden")) {
			return false;
		}

		return true;

	}
	
	public void preRender()
	      throws CharismaException
	{
	   
	   // A hidden tag skips preRender for its whole subtree.
	   if (!isVisible())
         return;
	   
	   int len = children.size();
      for (int x = 0; x < len; x++)
      {
         Object child = children.get(x);
         
         // TextNode 객체는 전처리의 과정이 무의미하므로...
         if (child instanceof TextNode)
            continue;
         
         ((Tag)child).preRender();
      }
	}

	public void removeAttribute(String key) {
		attributes.remove(key.toLowerCase());
	}

	/**
	 * Neither removeChild clears the removed child's parent.
	 */
	public void removeChild(int index) {
		children.remove(index);
	}

	public void removeChild(Object child) {
		children.remove(child);
	}

	/**
	 * 태그 고유 속성값을 설정한다. value가 null이면 해당 속성을 삭제한다. style 속성은 기존 값과 합쳐진다.
	 * 
	 * @param key
	 *            속성의 명칭. 대문자/소문자와 무관하게 동작한다.
	 */
	public void setAttribute(String key, String value) {
		if (value == null) {
			attributes.remove(key.toLowerCase());
			return;
		}

		if (key.equalsIgnoreCase("style")) {

			String oldStyle = (String) attributes.get("style");

			if (oldStyle == null)
				attributes.put(key.toLowerCase(), value);
			else {
				// Only when a style already exists are the two values combined through
				// StyleBuilder. The first style is stored as given.
				StyleBuilder styleMgr = new StyleBuilder(value);
				styleMgr.add(oldStyle);

				attributes.put(key.toLowerCase(), styleMgr.build());
			}
		} else {
			attributes.put(key.toLowerCase(), value);
		}
	}

	/**
	 * index 위치의 자식을 인수로 입력된 Tag로 바꾼다.
	 * 
	 * @param index
	 *            바꿀 자식의 위치
	 * @param child
	 *            새 자식 Tag
	 */
	public void setChild(int index, Tag child) {
		// The replaced child keeps its parent, as with removeChild.
		children.set(index, child);
		child.setParent(this);
	}

	/**
	 * 인수로 입력된 List를 자식 List로 지정한다. 기존 자식 정보는 모두 사라진다. List는 복사하지 않고 그대로 사용한다.
	 * 
	 * @param children
	 *            Tag 또는 TextNode 객체의 List
	 */
	public void setChildren(List children) {
		this.children = children;

		int len = children.size();
		for (int x = 0; x < len; x++) {
			Object child = children.get(x);
			if (child instanceof TextNode)
				((TextNode) child).setParent(this);
			else
				((Tag) child).setParent(this);
		}
	}

	/**
	 * 인수로 입력된 Map을 속성 정보로 지정한다. 기존 속성 정보는 모두 사라진다.
	 * 
	 * @param attr
	 *            속성 정보 Map
	 */
	public void setAttributes(Map attr) {
		this.attributes = attr;
	}

	/**
	 * CSS Map을 지정한다. Key는 선택자(태그명, .클래스, 태그명.클래스)이고 Value는 속성명/값 Map이다.
	 */
	public void setCssMap(Map cssMap) {
		this.cssMap = cssMap;
	}

	public void setIndent(String indent) {
		this.indent = indent;
	}

	public void setParent(Tag parent) {
		this.parent = parent;
	}

	public String toHtml() {
		StringBuffer ret = new StringBuffer();

		// indent가 설정되지 않았으면 빈 문자열로 본다.
		if (indent == null)
			indent = "";

		// 태그 열기
		ret.append("\r\n").append(indent).append("<").append(getTagName());

		// 태그 속성 추가하기
		String k, v;
		// Attributes are written in HashMap order, not in the order they were set.
		for (Iterator iKeys = attributes.keySet().iterator(); iKeys.hasNext();) {
			k = (String) iKeys.next();
			v = (String) attributes.get(k);
			ret.append(" ").append(k).append("=\"").append(v.trim()).append("\"");
		}

		// 자식 요소가 없는 Tag로 끝내기 : '/'을 붙여 주도록 한다.
		if (children.size() == 0) {
			// A tag with no children is written self-closing, for example <col span="2" />.
			ret.append(" />");
			return ret.toString();
		}

		// 여는 태그 닫기
		ret.append(">");

		// 자식 요소들 붙이기
		Object obj = null;
		Tag childTag;
		int len = children.size();
		for (int x = 0; x < len; x++) {
			obj = children.get(x);

			// TextNode 객체인 경우에는 아무 변동 없이 출력해 준다.
			if (obj instanceof TextNode) {
				ret.append(((TextNode) obj).getText());
				continue;
			}

			childTag = (Tag) obj;
			// Each nesting level adds two spaces, overwriting the child's own indent.
			childTag.setIndent(new StringBuffer(indent).append("  ").toString());
			ret.append(childTag.toHtml());
		}

		// 닫는 Tag의 앞부분에 개행 문자와 들여쓰기 표시
		if (children.size() > 0 && !(children.get(children.size() - 1) instanceof TextNode))
			ret.append("\r\n").append(indent);

		// 태그 닫기
		ret.append("</").append(getTagName()).append(">");
		return ret.toString();
	}

	/**
	 * 이 객체의 배경색을 CSS, bgcolor 속성, 부모의 배경색 순으로 결정하고 자식 Tag에 전달한다.
	 */
	public void transferBgColor(String bgColor)
	      throws CharismaException {
		// Sources are tried in this order: background-color, then background read through
		// ColorParser, then bgcolor, then the parent's value. A source is skipped when it is
		// null, blank or "transparent". A cell with only bgcolor="#fff" inside a red row gets
		// "#fff".
		String bgc = getCssProp("background-color");

		if (bgc == null || bgc.trim().length() == 0 || bgc.equalsIgnoreCase("transparent")) {
			bgc = getCssProp("background");

			if (bgc != null) {
				ColorParser bgCss = new ColorParser(bgc);
				bgCss.parse();
				bgc = bgCss.getColor();
			}
		}

		if (bgc == null || bgc.trim().length() == 0 || bgc.equalsIgnoreCase("transparent")) {
			bgc = getAttribute("bgcolor");
		}

		if (bgc == null || bgc.trim().length() == 0 || bgc.equalsIgnoreCase("transparent")) {
			bgc = bgColor;
		}

		// 투명색은 안쓰는것이므로 아무것도 없는것으로 친다.
		if (bgc != null && bgc.equalsIgnoreCase("transparent"))
			bgc = null;

		this.dispBgColor = bgc;

		// 결정된 배경색을 자식 Tag에 전달한다.
		List children = this.children;
		int len = children.size();

		// Children receive the resolved color as their fallback. Children that are not Tags are
		// skipped.
		for (int x = 0; x < len; x++) {
			Object obj = children.get(x);
			if (obj instanceof Tag)
				((Tag) obj).transferBgColor(bgc);
		}
	}
}
