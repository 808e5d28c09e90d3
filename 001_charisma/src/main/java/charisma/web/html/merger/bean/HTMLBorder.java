/*
 * Border implementation for the HTML merger, adding nothing to BorderImpl.
 */
package charisma.web.html.merger.bean;

import charisma.web.fileformat.BorderImpl;

public class HTMLBorder extends BorderImpl {
}
