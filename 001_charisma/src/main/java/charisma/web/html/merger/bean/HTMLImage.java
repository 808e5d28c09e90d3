/*
 * Image implementation for the HTML merger, adding nothing to ImageImpl.
 */
package charisma.web.html.merger.bean;

import charisma.web.fileformat.ImageImpl;

public class HTMLImage extends ImageImpl {
}
