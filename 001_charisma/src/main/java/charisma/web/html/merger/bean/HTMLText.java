/*
 * Text implementation for the HTML merger, passing its content straight to TextImpl.
 */
package charisma.web.html.merger.bean;

import charisma.web.fileformat.TextImpl;

public class HTMLText extends TextImpl {

	public HTMLText(String content) {
		super(content);
	}
}
