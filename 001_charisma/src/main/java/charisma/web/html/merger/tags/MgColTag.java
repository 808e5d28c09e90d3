package charisma.web.html.merger.tags;

import charisma.sys.common.NumberHelper;
import charisma.web.common.LengthHelper;
import charisma.web.html.tags.ColTag;

public class MgColTag extends ColTag {

	private double cssWidth = -1;
	private boolean percentCssWidth = false;

	private boolean widthParsed = false;
	
	public MgColTag() {}
	
	private void parseCssWidth() {
		
		// The CSS width wins over the width attribute. A bare attribute number is read as px, e.g.
		// 80 becomes 80px.
		String width = getCssProp("width");
		if (width == null || width.length() == 0) {
			width = getAttribute("width");
			if (width != null && width.trim().matches("[+-]?[0-9.]+")) // Should be treated as px by default if no unit (% or px, etc)
				width += "px";
		}
		widthParsed = true;
		if (width == null || width.trim().length() == 0)
			return;
		if (width.endsWith("%")) { // d% of width of its containing table
			// Percent widths are kept as a fraction of the table width, e.g. 25% gives 0.25.
			cssWidth = NumberHelper.parseDouble(width.substring(0, width.length() - 1)) / 100.;
			percentCssWidth = true;
		} else {
			cssWidth = LengthHelper.toPtLength(width);
			percentCssWidth = false;
		}
		// Negative results fall back to -1, the marker for an unspecified width.
		if (cssWidth < 0)
			cssWidth = -1;
	}

	/**
	 * Get the original width length Pt, probably including % 
	 * @return -1 by default (width not specified)
	 */
	public double getCssWidth() {
		// Parsed once on first access, so later attribute or style changes are not picked up.
		if (!widthParsed)
			parseCssWidth();
		return cssWidth;
	}

	public int getSpan() {
		int span = 1;
		String spanStr = getAttribute("span");
		if (spanStr != null) 
			span = NumberHelper.parseInt(spanStr);
		// A span of zero or less falls back to 1.
		if (span <= 0)
			span = 1;
		return span;
	}

	public boolean isPercentCssWidth() {
		if (!widthParsed)
			parseCssWidth();
		return percentCssWidth;
	}

}
