/*
 * Converts a style colour string to a jxl Colour. An exact match on a palette colour's default RGB
 * wins, then a match within one unit on every channel, and otherwise a ColourExt is built from the
 * raw values. If parsing fails, the given default is returned, or black when that default is null.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.web.common.ColorHelper;
import charisma.web.fileformat.converter.excel.ColourExt;

import jxl.format.Colour;
import jxl.format.RGB;

public class ColourUtil
{

	private ColourUtil()
	{
	}
	
	public final static Colour parseColour(String styleValue,Colour defaultColour) throws CharismaException
	{
		int[] clrRGB = null;
		try
		{
			clrRGB = ColorHelper.parseColor(styleValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if(defaultColour == null)
				return Colour.BLACK;
			else
				return defaultColour;
		}
		int R = clrRGB[0];
		int G = clrRGB[1];
		int B = clrRGB[2];
		
		//first test
		Colour[] colours = Colour.getAllColours();
		for(int i=0;i<colours.length;i++){
			RGB rgbItem = colours[i].getDefaultRGB();
			if(R==rgbItem.getRed() && G==rgbItem.getGreen() && B==rgbItem.getBlue()){
				return colours[i];
			}
		}
		//one mistake
		for(int i=0;i<colours.length;i++){
			RGB rgbItem = colours[i].getDefaultRGB();
			int offset = 2;
			// The strict < with offset 2 allows a difference of at most 1 per channel, so
			// (254,0,1) matches a palette colour of (255,0,0).
			if(Math.abs(R-rgbItem.getRed())<offset && Math.abs(G-rgbItem.getGreen())<offset && Math.abs(B-rgbItem.getBlue())<offset){
				return colours[i];
			}
		}
		//otherwise,custom Colour
		
		return new ColourExt(R,G,B);
	}
}
