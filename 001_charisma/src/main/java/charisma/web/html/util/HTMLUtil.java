/*
 * Converts between HTML and CSS forms: align and valign values are mapped to CSS keywords, and
 * text is escaped into entities or unescaped back. Every method is static and keeps no state.
 */
package charisma.web.html.util;

/**
 * HTML文本及属性的处理工具。
 */
public final class HTMLUtil implements HTMLConstants {
	private HTMLUtil() {
	}

	/**
	 * 把HTML的align属性值转换成CSS的text-align值。
	 * <p>left、right、center、justify不变，middle转为center，其它值及null返回null。</p>
	 */
	public static String toCssAlign(String align) {
		if (align == null)
			return null;

		// Input is trimmed and lower-cased first, so " Center " gives "center", and every non-null
		// return is lower case.
		String a = align.trim().toLowerCase();
		if (a.equals(ALIGN_LEFT) || a.equals(ALIGN_RIGHT) || a.equals(ALIGN_CENTER) || a.equals("justify"))
			return a;
		// middle, a vertical keyword, is accepted here and read as center.
		if (a.equals(VALIGN_MIDDLE))
			return ALIGN_CENTER;
		return null;
	}

	/**
	 * 把HTML的valign属性值（或img的align属性值）转换成CSS的vertical-align值。
	 * <p>top、middle、bottom、baseline不变；center、absmiddle转为middle；absbottom转为bottom；
	 * texttop转为text-top。其它值（如img的left、right）及null返回null。</p>
	 */
	public static String toCssVAlign(String valign) {
		if (valign == null)
			return null;

		String v = valign.trim().toLowerCase();
		if (v.equals(VALIGN_TOP) || v.equals(VALIGN_MIDDLE) || v.equals(VALIGN_BOTTOM) || v.equals(VALIGN_BASELINE))
			return v;
		// The img values left and right match nothing here and reach the final null.
		if (v.equals(VALIGN_CENTER) || v.equals(VALIGN_ABSMIDDLE))
			return VALIGN_MIDDLE;
		if (v.equals(VALIGN_ABSBOTTOM))
			return VALIGN_BOTTOM;
		if (v.equals(VALIGN_TEXT_TOP))
			return "text-top";
		return null;
	}

	/**
	 * 过滤html文本，使其可以原样显示在页面中或放在属性值里。
	 * <p>&amp;、&lt;、&gt;、双引号、单引号总是转为实体。fsc为true时，还把空格转为&amp;nbsp;，
	 * 换行（\r\n、\n或\r）转为&lt;br&gt;，用于显示文本；URL、脚本等放在属性中的内容应传false。
	 * null返回空串。</p>
	 *
	 * @param text 原始文本
	 * @param fsc 是否同时转换空格和换行
	 * @return 过滤后的文本
	 */
	public static String htmlFilter(String text, boolean fsc) {
		if (text == null)
			return "";

		int len = text.length();
		// Sixteen extra chars leave room for a few entities before the buffer has to grow.
		StringBuffer buf = new StringBuffer(len + 16);
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			case '\'':
				buf.append("&#39;");
				break;
			case ' ':
				// With fsc false, spaces and line breaks are copied as they are, so attribute
				// values keep their exact text.
				buf.append(fsc ? "&nbsp;" : " ");
				break;
			case '\r':
				if (fsc) {
					// \r\n只算一个换行
					if (i + 1 < len && text.charAt(i + 1) == '\n')
						i++;
					buf.append("<br>");
				} else
					buf.append(c);
				break;
			case '\n':
				buf.append(fsc ? "<br>" : "\n");
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * 反向过滤html文本，把htmlFilter产生的实体和&lt;br&gt;还原。
	 * <p>&amp;lt;、&amp;gt;、&amp;quot;、&amp;#39;、&amp;apos;、&amp;nbsp;及&lt;br&gt;（不分大小写，
	 * 含&lt;br/&gt;、&lt;br /&gt;）还原为对应字符，&amp;amp;还原为&amp;。只还原一层。null返回null。</p>
	 */
	public static String antiHtmlFilter(String text) {
		if (text == null)
			return null;

		StringBuffer buf = new StringBuffer(text.length());
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			if (c == '&') {
				String rest = text.substring(i);
				// Entity names are matched case-sensitively, so "&LT;" is copied unchanged, and an
				// "&" that starts no known entity is kept as it is.
				if (rest.startsWith("&lt;")) {
					buf.append('<');
					// Each skip is the entity length minus one, because the loop increment
					// consumes the last char: "&lt;" is four chars, so i moves by three.
					i += 3;
				} else if (rest.startsWith("&gt;")) {
					buf.append('>');
					i += 3;
				} else if (rest.startsWith("&quot;")) {
					buf.append('"');
					i += 5;
				} else if (rest.startsWith("&#39;")) {
					buf.append('\'');
					i += 4;
				} else if (rest.startsWith("&apos;")) {
					buf.append('\'');
					i += 5;
				} else if (rest.startsWith("&nbsp;")) {
					buf.append(' ');
					i += 5;
				} else if (rest.startsWith("&amp;")) {
					// 只还原一层，"&amp;lt;"得到"&lt;"
					buf.append('&');
					i += 4;
				} else
					buf.append(c);
			} else if (c == '<') {
				// Up to six chars are lower-cased so that <BR>, <br/> and <br /> all match; "<br
				// />", the longest form, is six chars.
				String rest = text.substring(i, Math.min(len, i + 6)).toLowerCase();
				if (rest.startsWith("<br>")) {
					// Every break becomes a single \n, so text that had \r\n before
					// htmlFilter(text, true) does not round-trip exactly.
					buf.append('\n');
					i += 3;
				} else if (rest.startsWith("<br/>")) {
					buf.append('\n');
					i += 4;
				} else if (rest.startsWith("<br />")) {
					buf.append('\n');
					i += 5;
				} else
					buf.append(c);
			} else
				buf.append(c);
		}
		return buf.toString();
	}
}
