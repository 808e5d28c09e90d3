/*
 * Builds jxl colours from RGB values, each taking the next palette index from a shared static
 * counter that starts at 0x90.
 */
package charisma.web.fileformat.converter.excel;

import jxl.format.Colour;

public class ColourExt extends Colour {

	public static int value = 0x90;
	
	
	public ColourExt(int r, int g, int b) {
		
		// The name joins the hex components with dots, e.g. 255, 0, 16 gives ff.0.10.
		super(value++, Integer.toHexString(r) + "."
				+ Integer.toHexString(g) + "." + Integer.toHexString(b),
				r, g, b);
	}

}
