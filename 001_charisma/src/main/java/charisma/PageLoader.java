package charisma;

import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.html.merger.tags.MgTableTag;
import charisma.web.html.tags.Tag;
import charisma.web.html.util.HTMLConstants;
import charisma.web.html.util.TagFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an HTML page into tag trees. The markup is parsed leniently into a DOM (unclosed cells,
 * rows, paragraphs and list items are closed where HTML implies it), the style sheets of the page
 * are gathered into one CSS map, and each requested table is built by TagFactory. Linked style
 * sheets are read over HTTP from the server given by setServer; links to any other host are
 * skipped.
 */
public class PageLoader {
	private String protocol = "http";
	private String host = "localhost";
	private int port = 8080;
	private String contextPath = "";
	private String html = null;

	private Document document = null;
	private Map cssMap = null;

	/** Elements without content or end tag. */
	private static final List VOID_TAGS = Arrays.asList(new String[] { "area", "base",
			"basefont", "br", "col", "embed", "frame", "hr", "img", "input", "isindex", "link",
			"meta", "param", "source", "wbr" });

	/** Elements whose content is read as raw text up to their end tag. */
	private static final List RAW_TEXT_TAGS = Arrays.asList(new String[] { "script", "style",
			"textarea", "title" });

	/** Start tags that close an open paragraph. */
	private static final List BLOCK_TAGS = Arrays.asList(new String[] { "p", "div", "table",
			"ul", "ol", "dl", "pre", "form", "blockquote", "h1", "h2", "h3", "h4", "h5", "h6",
			"hr" });

	public PageLoader() {
	}

	public void setServer(String protocol, String host, int port, String contextPath) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.contextPath = contextPath == null ? "" : contextPath;
	}

	public void setHtml(String html) {
		this.html = html;
		this.document = null;
		this.cssMap = null;
	}

	/**
	 * All tables of the page in document order, nested ones included. With visibleOnly true,
	 * hidden tables are left out and hidden content is dropped from the trees; with merge true the
	 * trees are built from the merger tag classes.
	 */
	public List<MgTableTag> getTables(boolean visibleOnly, boolean merge) throws CharismaException {
		load();
		List<MgTableTag> tables = new ArrayList<MgTableTag>();
		TagFactory factory = new TagFactory(protocol, host, port, contextPath, merge);
		NodeList nl = document.getElementsByTagName("table");
		for (int i = 0, n = nl.getLength(); i < n; i++) {
			Tag tag = factory.createTag((Element) nl.item(i), cssMap, visibleOnly);
			if (tag != null) {
				tables.add((MgTableTag) tag);
			}
		}
		return tables;
	}

	/**
	 * The table with the given id attribute. A missing or hidden table is an error.
	 */
	public MgTableTag getTable(String tableId, boolean visibleOnly, boolean merge)
			throws CharismaException {
		load();
		TagFactory factory = new TagFactory(protocol, host, port, contextPath, merge);
		NodeList nl = document.getElementsByTagName("table");
		for (int i = 0, n = nl.getLength(); i < n; i++) {
			Element e = (Element) nl.item(i);
			if (tableId.equals(e.getAttribute("id"))) {
				Tag tag = factory.createTag(e, cssMap, visibleOnly);
				if (tag == null) {
					break;
				}
				return (MgTableTag) tag;
			}
		}
		throw new CharismaException(7, "给定的html中没有id为" + tableId + "的可见table标签!");
	}

	private void load() throws CharismaException {
		if (document != null) {
			return;
		}
		if (html == null) {
			throw new CharismaException(5, "没有给定要解析的html!");
		}
		document = parse(html);
		cssMap = new HashMap();
		loadCss();
	}

	/**
	 * Style elements and linked style sheets are read in document order, so a later rule for the
	 * same selector and property wins.
	 */
	private void loadCss() throws CharismaException {
		List nodes = new ArrayList();
		collectCssNodes(document.getDocumentElement(), nodes);
		for (int i = 0; i < nodes.size(); i++) {
			Element e = (Element) nodes.get(i);
			String css = null;
			if (e.getTagName().equals("style")) {
				css = e.getTextContent();
			} else {
				String url = resolveUrl(e.getAttribute("href"));
				if (url == null) {
					continue;
				}
				try {
					css = readUrl(url);
				} catch (IOException ex) {
					// An unreadable style sheet leaves its rules out; the page is still converted.
					ex.printStackTrace();
					continue;
				}
			}
			CssParser.parseCss(cleanCss(css), cssMap);
		}
	}

	private void collectCssNodes(Element e, List nodes) {
		String name = e.getTagName();
		if (name.equals("style")) {
			nodes.add(e);
			return;
		}
		if (name.equals("link")) {
			String rel = e.getAttribute("rel");
			if (rel != null && rel.toLowerCase().indexOf("stylesheet") != -1
					&& e.getAttribute("href").trim().length() > 0) {
				nodes.add(e);
			}
			return;
		}
		NodeList nl = e.getChildNodes();
		for (int i = 0, n = nl.getLength(); i < n; i++) {
			if (nl.item(i) instanceof Element) {
				collectCssNodes((Element) nl.item(i), nodes);
			}
		}
	}

	/**
	 * Drops CSS comments and the HTML comment markers style sheets are often wrapped in.
	 */
	private static String cleanCss(String css) {
		if (css == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(css.length());
		int pos = 0;
		while (true) {
			int start = css.indexOf("/*", pos);
			if (start == -1) {
				sb.append(css.substring(pos));
				break;
			}
			sb.append(css.substring(pos, start));
			int end = css.indexOf("*/", start + 2);
			if (end == -1) {
				break;
			}
			pos = end + 2;
		}
		String s = StringHelper.replace(sb.toString(), "<!--", " ");
		return StringHelper.replace(s, "-->", " ");
	}

	/**
	 * Turns an href into a URL on the configured server: a path starting with "/" is taken from
	 * the server root, any other relative path from the context path. An absolute URL is kept
	 * only when it points at the configured host and port; otherwise null is returned.
	 */
	private String resolveUrl(String href) {
		href = href.trim();
		String server = new StringBuffer(protocol).append("://").append(host).append(":")
				.append(port).toString();
		int colon = href.indexOf(":");
		int slash = href.indexOf("/");
		if (colon != -1 && (slash == -1 || colon < slash)) {
			try {
				URL url = new URL(href);
				int urlPort = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
				if (url.getProtocol().equalsIgnoreCase(protocol)
						&& url.getHost().equalsIgnoreCase(host) && urlPort == port) {
					return href;
				}
			} catch (IOException e) {
			}
			return null;
		}
		if (href.startsWith("//")) {
			return null;
		}
		if (href.startsWith("/")) {
			return server + href;
		}
		return new StringBuffer(server).append(contextPath).append("/").append(href).toString();
	}

	/**
	 * The text is decoded with the charset the server names, UTF-8 when it names none.
	 */
	private static String readUrl(String url) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		String charset = "UTF-8";
		String type = conn.getContentType();
		if (type != null) {
			int idx = type.toLowerCase().indexOf("charset=");
			if (idx != -1) {
				charset = type.substring(idx + "charset=".length()).trim();
				int end = charset.indexOf(";");
				if (end != -1) {
					charset = charset.substring(0, end).trim();
				}
				if (charset.startsWith("\"") && charset.endsWith("\"") && charset.length() > 1) {
					charset = charset.substring(1, charset.length() - 1);
				}
			}
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len = 0;
			while ((len = in.read(buf)) != -1) {
				bout.write(buf, 0, len);
			}
			return new String(bout.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

	// ---------------------------------------------------------------- HTML parsing

	/**
	 * Builds a DOM whose document element is "html". "&amp;nbsp;" is kept as
	 * HTMLConstants.NBSP_REPLACER, which TagFactory turns back into a space.
	 */
	private static Document parse(String src) throws CharismaException {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new CharismaException(1, "", e);
		}
		src = replaceNbsp(src);
		Element root = doc.createElement("html");
		doc.appendChild(root);
		LinkedList stack = new LinkedList();
		stack.addLast(root);

		String lower = lowerCase(src);
		int len = src.length();
		int pos = 0;
		StringBuffer text = new StringBuffer();
		while (pos < len) {
			char c = src.charAt(pos);
			if (c != '<' || pos + 1 >= len) {
				text.append(c);
				pos++;
				continue;
			}
			char n = src.charAt(pos + 1);
			if (src.startsWith("<!--", pos)) {
				flushText(doc, stack, text);
				int end = src.indexOf("-->", pos + 4);
				pos = end == -1 ? len : end + 3;
			} else if (n == '!' || n == '?') {
				flushText(doc, stack, text);
				int end = src.indexOf(">", pos + 2);
				pos = end == -1 ? len : end + 1;
			} else if (n == '/') {
				int end = src.indexOf(">", pos + 2);
				if (end == -1) {
					text.append(src.substring(pos));
					pos = len;
					continue;
				}
				String name = readName(src, pos + 2);
				flushText(doc, stack, text);
				if (name.length() > 0) {
					closeTag(stack, name);
				}
				pos = end + 1;
			} else if (Character.isLetter(n)) {
				flushText(doc, stack, text);
				pos = readStartTag(doc, stack, src, lower, pos);
			} else {
				text.append(c);
				pos++;
			}
		}
		flushText(doc, stack, text);
		return doc;
	}

	private static String replaceNbsp(String src) {
		StringBuffer sb = new StringBuffer(src.length());
		int pos = 0;
		String lower = lowerCase(src);
		while (true) {
			int idx = lower.indexOf("&nbsp;", pos);
			if (idx == -1) {
				sb.append(src.substring(pos));
				break;
			}
			sb.append(src.substring(pos, idx)).append(HTMLConstants.NBSP_REPLACER);
			pos = idx + "&nbsp;".length();
		}
		return sb.toString();
	}

	/**
	 * Lower case per character, so every index into the result is also an index into src.
	 */
	private static String lowerCase(String src) {
		char[] chars = src.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = Character.toLowerCase(chars[i]);
		}
		return new String(chars);
	}

	private static String readName(String src, int pos) {
		int end = pos;
		int len = src.length();
		while (end < len) {
			char c = src.charAt(end);
			if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == ':') {
				end++;
			} else {
				break;
			}
		}
		return src.substring(pos, end).toLowerCase();
	}

	/**
	 * Reads one start tag with its attributes and returns the position after it. Raw text
	 * elements also take their content and end tag.
	 */
	private static int readStartTag(Document doc, LinkedList stack, String src, String lower,
			int pos) {
		int len = src.length();
		String name = readName(src, pos + 1);
		int p = pos + 1 + name.length();
		Map attrs = new HashMap();
		List attrNames = new ArrayList();
		boolean selfClosing = false;
		while (p < len) {
			char c = src.charAt(p);
			if (c == '>') {
				p++;
				break;
			}
			if (c == '/' && p + 1 < len && src.charAt(p + 1) == '>') {
				selfClosing = true;
				p += 2;
				break;
			}
			if (Character.isWhitespace(c) || c == '/') {
				p++;
				continue;
			}
			// attribute name
			int nameStart = p;
			while (p < len) {
				c = src.charAt(p);
				if (Character.isWhitespace(c) || c == '=' || c == '>' || c == '/') {
					break;
				}
				p++;
			}
			String attrName = src.substring(nameStart, p).toLowerCase();
			while (p < len && Character.isWhitespace(src.charAt(p))) {
				p++;
			}
			String value = "";
			if (p < len && src.charAt(p) == '=') {
				p++;
				while (p < len && Character.isWhitespace(src.charAt(p))) {
					p++;
				}
				if (p < len && (src.charAt(p) == '"' || src.charAt(p) == '\'')) {
					char quote = src.charAt(p);
					int end = src.indexOf(quote, p + 1);
					if (end == -1) {
						end = len;
					}
					value = src.substring(p + 1, end);
					p = end + 1;
				} else {
					int valueStart = p;
					while (p < len && !Character.isWhitespace(src.charAt(p)) && src.charAt(p) != '>') {
						p++;
					}
					value = src.substring(valueStart, p);
				}
			}
			if (attrName.length() > 0 && !attrs.containsKey(attrName)) {
				attrs.put(attrName, decodeEntities(value));
				attrNames.add(attrName);
			}
		}

		if (name.equals("html")) {
			// The document element already stands for it; only its attributes are taken.
			setAttributes((Element) stack.getFirst(), attrNames, attrs);
			return p;
		}

		closeImplied(stack, name);

		Element e = null;
		try {
			e = doc.createElement(name);
		} catch (DOMException ex) {
			return p;
		}
		setAttributes(e, attrNames, attrs);
		((Element) stack.getLast()).appendChild(e);

		if (RAW_TEXT_TAGS.contains(name) && !selfClosing) {
			int end = lower.indexOf("</" + name, p);
			if (end == -1) {
				end = len;
			}
			String content = src.substring(p, end);
			if (!name.equals("script") && !name.equals("style")) {
				content = decodeEntities(content);
			}
			if (content.length() > 0) {
				e.appendChild(doc.createTextNode(content));
			}
			if (end >= len) {
				return len;
			}
			int close = src.indexOf(">", end);
			return close == -1 ? len : close + 1;
		}

		if (!selfClosing && !VOID_TAGS.contains(name)) {
			stack.addLast(e);
		}
		return p;
	}

	private static void setAttributes(Element e, List attrNames, Map attrs) {
		for (int i = 0; i < attrNames.size(); i++) {
			String attrName = (String) attrNames.get(i);
			try {
				e.setAttribute(attrName, (String) attrs.get(attrName));
			} catch (DOMException ex) {
				// A name that is not a valid XML name is dropped.
			}
		}
	}

	/**
	 * Closes the elements a new start tag ends implicitly, the way HTML does for unclosed
	 * paragraphs, list items, options, cells, rows and row groups.
	 */
	private static void closeImplied(LinkedList stack, String name) {
		if (BLOCK_TAGS.contains(name)) {
			closeOpen(stack, new String[] { "p" }, new String[] { "table", "td", "th", "div",
					"li", "body" });
		}
		if (name.equals("li")) {
			closeOpen(stack, new String[] { "li" }, new String[] { "ul", "ol", "table" });
		} else if (name.equals("option")) {
			closeOpen(stack, new String[] { "option" }, new String[] { "select", "table" });
		} else if (name.equals("td") || name.equals("th")) {
			closeOpen(stack, new String[] { "td", "th" }, new String[] { "tr", "table" });
		} else if (name.equals("tr")) {
			closeOpen(stack, new String[] { "tr" }, new String[] { "table", "thead", "tbody",
					"tfoot" });
		} else if (name.equals("thead") || name.equals("tbody") || name.equals("tfoot")) {
			closeOpen(stack, new String[] { "thead", "tbody", "tfoot" },
					new String[] { "table" });
		}
	}

	/**
	 * Pops up to and including the nearest open element named in names, unless an element named
	 * in stops is met first.
	 */
	private static void closeOpen(LinkedList stack, String[] names, String[] stops) {
		List nameList = Arrays.asList(names);
		List stopList = Arrays.asList(stops);
		for (int i = stack.size() - 1; i > 0; i--) {
			String tagName = ((Element) stack.get(i)).getTagName();
			if (nameList.contains(tagName)) {
				while (stack.size() > i) {
					stack.removeLast();
				}
				return;
			}
			if (stopList.contains(tagName)) {
				return;
			}
		}
	}

	/**
	 * An end tag closes the nearest open element of that name with everything opened inside it.
	 * An end tag without an open element is ignored.
	 */
	private static void closeTag(LinkedList stack, String name) {
		for (int i = stack.size() - 1; i > 0; i--) {
			if (((Element) stack.get(i)).getTagName().equals(name)) {
				while (stack.size() > i) {
					stack.removeLast();
				}
				return;
			}
		}
	}

	private static void flushText(Document doc, LinkedList stack, StringBuffer text) {
		if (text.length() == 0) {
			return;
		}
		Node node = doc.createTextNode(decodeEntities(text.toString()));
		((Element) stack.getLast()).appendChild(node);
		text.setLength(0);
	}

	/**
	 * Decodes the character references HTML text needs: &amp;amp; &amp;lt; &amp;gt; &amp;quot;
	 * &amp;apos; and numeric ones. Any other reference is kept as written.
	 */
	private static String decodeEntities(String s) {
		if (s.indexOf('&') == -1) {
			return s;
		}
		StringBuffer sb = new StringBuffer(s.length());
		int len = s.length();
		int pos = 0;
		while (pos < len) {
			char c = s.charAt(pos);
			if (c != '&') {
				sb.append(c);
				pos++;
				continue;
			}
			int semi = s.indexOf(';', pos + 1);
			if (semi == -1 || semi - pos > 10) {
				sb.append(c);
				pos++;
				continue;
			}
			String ent = s.substring(pos + 1, semi);
			String rep = null;
			if (ent.equals("amp")) {
				rep = "&";
			} else if (ent.equals("lt")) {
				rep = "<";
			} else if (ent.equals("gt")) {
				rep = ">";
			} else if (ent.equals("quot")) {
				rep = "\"";
			} else if (ent.equals("apos")) {
				rep = "'";
			} else if (ent.startsWith("#")) {
				try {
					int code = (ent.startsWith("#x") || ent.startsWith("#X")) ? Integer.parseInt(
							ent.substring(2), 16) : Integer.parseInt(ent.substring(1));
					rep = new String(Character.toChars(code));
				} catch (RuntimeException e) {
					rep = null;
				}
			}
			if (rep == null) {
				sb.append(c);
				pos++;
			} else {
				sb.append(rep);
				pos = semi + 1;
			}
		}
		return sb.toString();
	}
}
