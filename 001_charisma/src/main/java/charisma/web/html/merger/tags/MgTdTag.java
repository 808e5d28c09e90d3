package charisma.web.html.merger.tags;

import charisma.ContentCollector;
import charisma.sys.common.NumberHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.common.LengthHelper;
import charisma.web.fileformat.DispElem;
import charisma.web.html.merger.bean.HTMLBorder;
import charisma.web.html.tags.Tag;
import charisma.web.html.tags.TdTag;
import charisma.web.html.util.HTMLUtil;

import java.util.List;

/**
 * Table cell that records its layout box in points (start position, width, height), its padding,
 * border and merged spans. A width or height of -1 means not set yet.
 */
public class MgTdTag extends TdTag implements BorderTag, SizeTag {
	
	protected boolean isBold = false;
	protected String align = "left";
	protected String vAlign = "center";

	private HTMLBorder border = null;
	
	private double startX = 0;
	private double startY = 0;
	private double width = -1;
	private double height = -1;
	private int rowIndex = 0;
	private int colIndex = 0;
	/**
	 * 0 means no merge has been recorded, and the getters then fall back to the HTML colspan and
	 * rowspan.
	 */
	private int mergedColSpan = 0;
	private int mergedRowSpan = 0;
	
	private List dispElemList = null;
	
	/* Original width, possibly a percentage */
	private double cssWidth = -1; // -1 means the width is not set
	private double cssHeight = -1;
	private boolean percentCssWidth = false; // the cell's width is defined in % (e.g. 50% of width of the table)
	private boolean percentCssHeight = false;
	
	private double contentWidth = -1;
	private double contentHeight = -1;
	
	/* Padding is looked up on the cell and its ancestors up to the table */
	private double paddingTop = 0.0;
	private double paddingRight = 0.0;
	private double paddingBottom = 0.0;
	private double paddingLeft = 0.0;

	/**
	 * Alignment inherited from the row. It is used only when the cell, its align attributes and
	 * its CSS give none.
	 */
	private String trAlign = null, trVAlign = null;
	
	private int posType = 2;

	public MgTdTag() {
	}

	/**
	 * Try to retrieve property value from the tag and its ancestors, stopping after defaultTag has been checked.
	 * @param defaultTag
	 * @param name
	 * @return
	 */
	private String findCssProp(Tag defaultTag, String name) {
		
		// The walk starts at this cell, and a blank value counts as unset. A defaultTag that is
		// not an ancestor lets the walk run to the root.
		Tag tag = this;
		String prop = null;
		while (tag != null) {
			prop = tag.getCssProp(name);
			if (prop != null && prop.trim().length() > 0) {
				return prop;
			}
			if (tag == defaultTag) {
				break;
			}
			tag = tag.getParent();
		}
		return null;
	}

	private void resolveDispElems() throws CharismaException {
		// The display element list is built against the enclosing table, or against this cell when
		// there is no table ancestor.
		dispElemList = ContentCollector.collect(this, findTable());
	}
	
	private Tag findTable() {
		Tag tag = getParent();
		while (tag != null) {
			if (tag.getTagName().equalsIgnoreCase("table")) {
				return tag;
			}
			tag = tag.getParent();
		}
		// With no table ancestor the cell itself is returned, so padding lookups stop at the cell.
		return this;
	}

	private void parseWidthHeight() {
		
		// The CSS width takes precedence over the width attribute. A unitless attribute is read as
		// px, e.g. 120 becomes 120px.
		String width = getCssProp("width");
		if (width == null || width.length() == 0) {
			width = getAttribute("width");
			if (width != null) {
				width = width.trim();
				if (width.matches("[+-]?[0-9.]+")) { // Should be treated as px by default if no unit (% or px, etc)
					width = width + "px";
				}
			}
		}
		if (width != null && width.trim().length() > 0) {
			width = width.trim();
			if (!width.endsWith("%")) {
				cssWidth = LengthHelper.toPtLength(width);
			} else {
				// Percentages are stored as fractions, e.g. 50% gives 0.5, with percentCssWidth
				// set.
				cssWidth = NumberHelper.parseDouble(width.substring(0, width.length() - 1)) / 100.;
				percentCssWidth = true;
			}
			// Negative lengths fall back to -1, meaning not set.
			if (cssWidth < 0) {
				cssWidth = -1;
			}
		}

		String height = getCssProp("height");
		if (height == null || height.length() == 0) {
			height = getAttribute("height");
			if (height != null) {
				height = height.trim();
				if (!height.endsWith("%")) { // Should be treated as px by default if no unit (% or px, etc)
					height = height + "px";
				}
			}
		}
		if (height != null && height.length() > 0) {
			height = height.trim();
			if (!height.endsWith("%")) {
				cssHeight = LengthHelper.toPtLength(height);
			} else {
				cssHeight = NumberHelper.parseDouble(height.substring(0, height.length() - 1)) / 100.;
				percentCssHeight = true;
			}
			if (cssHeight < 0) {
				cssHeight = -1;
			}
		}
		
	}
	
	private void parsePadding() {
		
		Tag table = findTable();
		String s = null;
		// The shorthand is applied first so each side property can override it, e.g. padding 4pt
		// with padding-left 2pt gives 4, 4, 4, 2. Each lookup walks up to the table on its own.
		s = findCssProp(table, "padding");
		if (s != null && s.length() > 0) {
			double p = LengthHelper.toPtLength(s);
			paddingTop = p;
			paddingRight = p;
			paddingBottom = p;
			paddingLeft = p;
		}
		s = findCssProp(table, "padding-top");
		if (s != null && s.length() > 0) {
			paddingTop = LengthHelper.toPtLength(s);
		}
		s = findCssProp(table, "padding-right");
		if (s != null && s.length() > 0) {
			paddingRight = LengthHelper.toPtLength(s);
		}
		s = findCssProp(table, "padding-bottom");
		if (s != null && s.length() > 0) {
			paddingBottom = LengthHelper.toPtLength(s);
		}
		s = findCssProp(table, "padding-left");
		if (s != null && s.length() > 0) {
			paddingLeft = LengthHelper.toPtLength(s);
		}
		
	}
	
	/**
	 * Lays display elements out in lines: the width is the widest line and the height is the sum
	 * of line heights. E.g. (type 1, 40x10), (2, 30x14), (3, 50x12) give lines 70x14 and 50x12, so
	 * 70 x 26. Other append types are ignored, and dispElemList must already be resolved.
	 */
	private void computeContentSize() {
		
		double width = 0;
		double height = 0;
		
		double rowWidth = 0;
		double rowHeight = 0;
		
		double dw = 0;
		double dh = 0;
		int at = 0;
		DispElem de = null;
		int size = dispElemList.size();
		for (int i = 0; i < size; i++) {
			
			de = (DispElem) dispElemList.get(i);
			dw = de.getDispWidth();
			dh = de.getDispHeight();
			at = de.getAppendType();
			// append types 1 and 3 start a new line, 2 continues the current line
			if (at == 1 || at == 3) {
				if (width < rowWidth) {
					width = rowWidth;
				}
				height += rowHeight;
				
				rowWidth = dw;
				rowHeight = dh;
				
			} else if (at == 2) {
				
				if (rowHeight < dh) {
					rowHeight = dh;
				}
				rowWidth += dw;
			}
		}
		if (width < rowWidth) {
			width = rowWidth;
		}
		height += rowHeight;
		contentWidth = width;
		contentHeight = height;
	}
	
	/**
	 * Offers each sized child the cell's inner box, e.g. width 100 with 5pt padding on each side
	 * and 1pt borders leaves 88. A size that is not positive is not passed down. The border must
	 * be set.
	 */
	public void adjustSize() {
		
		List tags = getChildren();
		
		int tagSize = tags.size();
		for (int i = 0; i < tagSize; i++) {
			Object obj = tags.get(i);
			if (!(obj instanceof SizeTag)) {
				continue;
			}
			SizeTag szTag = (SizeTag) obj;
			
			if (width > 0) {
				double bw = LengthHelper.toPtLength(border.getLeftWidth()) + LengthHelper.toPtLength(border.getRightWidth());
				szTag.setParentWidth(width - paddingLeft - paddingRight - bw);
			}
			if (height > 0) {
				double bh = LengthHelper.toPtLength(border.getTopWidth()) + LengthHelper.toPtLength(border.getBottomWidth());
				szTag.setParentHeight(height - paddingTop - paddingBottom - bh);
			}
			szTag.adjustSize();
		}
	}

	public String getAlign() {
		
		// Lookup order: first text-align value, then the align attribute converted to CSS, then
		// full text-align, then the row alignment, then the tag default.
		String align = getCssProp("text-align", true);
		if (align == null) {
			
			align = getAttribute("align");
			if (align == null) {
				align = getCssProp("text-align");
				if (align == null) {
					if (trAlign != null) align = trAlign;
					else align = this.align;
				}
			} else {
				align = HTMLUtil.toCssAlign(align);
			}
		}
		return align;
	}
	
	public String getAttribute(String name) {
		return super.getAttribute(name);
	}
	
	/**
	 * @return Returns the border.
	 */
	public HTMLBorder getBorder() {
		return border;
	}
	
	/**
	 * @return Returns the colIndex.
	 */
	public int getColIndex() {
		return colIndex;
	}

	/**
	 * @return Returns the cssHeight.
	 */
	public double getCssHeight() {
		return cssHeight;
	}

	/**
	 * Same as the inherited lookup, but supplies a default for "font-style" when it is not set.
	 * @param name
	 * @param firstOfMulti
	 * @return
	 */
	public String getCssProp(String name, boolean firstOfMulti) {
		
		String prop = super.getCssProp(name, firstOfMulti);
		// The name match ignores case. The fallback follows isBold, so header cells report bold.
		if (name.equalsIgnoreCase("font-style") && prop == null) {
			if (isBold)
				return "bold";
			else
				return "normal";
		}
		return prop;
	}

	/**
	 * @return Returns the cssWidth.
	 */
	public double getCssWidth() {
		return cssWidth;
	}

	public List getDispElemList() {
		return dispElemList;
	}

	/**
	 * @return Returns the height.
	 */
	public double getHeight() {
		return height;
	}

	/**
	 * @return Returns the mergedColSpan.
	 */
	public int getMergedColSpan() {
		if (mergedColSpan < 1)
			return getColSpan();
		return mergedColSpan;
	}

	/**
	 * @return Returns the mergedRowSpan.
	 */
	public int getMergedRowSpan() {
		if (mergedRowSpan < 1)
			return getRowSpan();
		return mergedRowSpan;
	}

	/**
	 * @return Returns the posType.
	 */
	public int getPosType() {
		return posType;
	}

	/**
	 * @return Returns the rowIndex.
	 */
	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * @return Returns the startX.
	 */
	public double getStartX() {
		return startX;
	}

	/**
	 * @return Returns the startY.
	 */
	public double getStartY() {
		return startY;
	}

	public double getTextDispHeight() {
		
		// Borders plus padding plus content, raised to the tallest sized child. Child heights are
		// compared, not added.
		double top = LengthHelper.toPtLength(border.getTopWidth());
		double bottom = LengthHelper.toPtLength(border.getBottomWidth());
		double padding = paddingTop + paddingBottom;

		double dispHeight = 0;
		dispHeight = top + bottom + padding;

		dispHeight += contentHeight;
		
		List tags = getChildren();
		int size = tags.size();
		for (int i = 0; i < size; i++) {
			Object obj = tags.get(i);
			if (!(obj instanceof SizeTag)) {
				continue;
			}
			SizeTag szTag = (SizeTag) obj;
			double h = szTag.getHeight();
			if (dispHeight < h)
				dispHeight = h;
		}
		
		return dispHeight;
	}

	/**
	 * Return the width the column should have, in pt.
	 * @param requireWidth
	 * @return
	 */
	public double getTextDispWidth(double requireWidth) {
		
		// Borders plus padding plus the widest content line, raised to the widest sized child.
		double left = LengthHelper.toPtLength(border.getLeftWidth());
		double right = LengthHelper.toPtLength(border.getRightWidth());
		double padding = paddingLeft + paddingRight;

		double dispWidth = 0;
		// Just leave room for its longest content
		dispWidth = left + padding + right;

		dispWidth += contentWidth;
		
		List tags = getChildren();
		int size = tags.size();
		for (int i = 0; i < size; i++) {
			Object obj = tags.get(i);
			if (!(obj instanceof SizeTag)) {
				continue;
			}
			SizeTag szTag = (SizeTag) obj;
			double w = szTag.getWidth();
			if (dispWidth < w)
				dispWidth = w;
		}
		return dispWidth;
	}

	public String getVAlign() {
		
		// Same lookup order as getAlign, using vertical-align, the valign attribute and the row's
		// vertical alignment.
		String valign = getCssProp("vertical-align", true);
		if (valign == null) {
			valign = getAttribute("valign");
			if (valign == null) {
				valign = getCssProp("vertical-align");
				if (valign == null) {
					if (trVAlign != null) valign = trVAlign;
					else valign = vAlign;
				}
			} else {
				valign = HTMLUtil.toCssVAlign(valign);
			}
		}
		return valign;
	}

	/**
	 * @return Returns the width.
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * @return Returns the percentCssHeight.
	 */
	public boolean isPercentCssHeight() {
		return percentCssHeight;
	}

	/**
	 * @return Returns the percentCssWidth.
	 */
	public boolean isPercentCssWidth() {
		return percentCssWidth;
	}

	public void preRender() throws CharismaException {
		// The display elements must be resolved before computeContentSize iterates them.
		resolveDispElems();
		parseWidthHeight();
		parsePadding();
		computeContentSize();
		super.preRender();
	}

	/**
	 * @param border The border to set.
	 */
	public void setBorder(HTMLBorder border) {
		this.border = border;
	}

	/**
	 * @param colIndex The colIndex to set.
	 */
	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	/**
	 * @param height The height to set.
	 */
	public void setHeight(double height) {
		this.height = height;
	}

	/**
	 * @param mergedColSpan The mergedColSpan to set.
	 */
	public void setMergedColSpan(int mergedColSpan) {
		this.mergedColSpan = mergedColSpan;
	}

	/**
	 * @param mergedRowSpan The mergedRowSpan to set.
	 */
	public void setMergedRowSpan(int mergedRowSpan) {
		this.mergedRowSpan = mergedRowSpan;
	}

	/**
	 * Ignored; the cell's size is set only through setWidth and setHeight.
	 */
	public void setParentHeight(double parentHeight) {
	}

	public void setParentWidth(double parentWidth) {
	}

	/**
	 * @param posType The posType to set.
	 */
	public void setPosType(int posType) {
		this.posType = posType;
	}

	/**
	 * Set the cell's start position and place its sized children inside it
	 * according to borders, padding and alignment.
	 */
	public void setPosition(double x, double y) {
		
		this.startX = x;
		this.startY = y;
		
		List children = getChildren();
		int size = children.size();
		// With no children, or no sized child, only the start position is recorded.
		if (size == 0)
			return;
		
		boolean hasSizeTag = false;
		double totalHeight = 0;
		for (int i = 0; i < size; i++) {
			Object obj = children.get(i);
			if (!(obj instanceof SizeTag)) {
				continue;
			}
			hasSizeTag = true;
			SizeTag szTag = (SizeTag) obj;
			totalHeight += szTag.getHeight();
		}
		
		if (!hasSizeTag)
			return;

		double leftBorder = LengthHelper.toPtLength(border.getLeftWidth());
		double rightBorder = LengthHelper.toPtLength(border.getRightWidth());
		double topBorder = LengthHelper.toPtLength(border.getTopWidth());
		double bottomBorder = LengthHelper.toPtLength(border.getBottomWidth());
		// The content edge starts inside the left and top border and padding.
		double x2 = x + leftBorder + paddingLeft;
		double y2 = y + topBorder + paddingTop;

		String align = getAlign();
		String vAlign = getVAlign();
		
		if (vAlign.equalsIgnoreCase("middle")) {
			double off = height - topBorder - paddingTop - bottomBorder - paddingBottom - totalHeight;
			if (off > 0) {
				y2 = y2 + off / 2.0;
			}
		} else if (vAlign.equalsIgnoreCase("bottom")) {
			// The stack sits against the bottom padding edge, e.g. y 0, height 100, bottom border
			// 1, padding 4 and stack 30 give 65. It never moves above the top content edge.
			double off = startY + height - bottomBorder - paddingBottom - totalHeight;
			if (off > y2) {
				y2 = off;
			}
		}
		
		int tagSize = children.size();
		for (int i = 0; i < tagSize; i++) {
			Object obj = children.get(i);
			if (!(obj instanceof SizeTag)) {
				continue;
			}
			SizeTag szTag = (SizeTag) obj;
			// Centring offsets from the cell start, e.g. width 100 and child 60 give x + 20.
			double off = getWidth() - szTag.getWidth();
			if (off > 0 && align.equalsIgnoreCase("center")) {
				szTag.setPosition(x + off / 2.0, y2);
			} else if (off > 0 && align.equalsIgnoreCase("right")) {
				
				// A child too wide for the right content edge is clamped to the left content edge.
				double x3 = startX + width - rightBorder - paddingRight - szTag.getWidth();
				if (x3 > x2)
					szTag.setPosition(x3, y2);
				else
					szTag.setPosition(x2, y2);
			} else {
				// default align : left
				szTag.setPosition(x2, y2);
			}
			
			// Sized children stack vertically in child order.
			y2 += szTag.getHeight();
		}
	}

	/**
	 * @param rowIndex The rowIndex to set.
	 */
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	/**
	 * @param startX The startX to set.
	 */
	public void setStartX(double startX) {
		this.startX = startX;
	}

	/**
	 * @param startY The startY to set.
	 */
	public void setStartY(double startY) {
		this.startY = startY;
	}

	/**
	 * @param trAlign The trAlign to set.
	 */
	public void setTrAlign(String trAlign) {
		this.trAlign = trAlign;
	}

	/**
	 * @param trVAlign The trVAlign to set.
	 */
	public void setTrVAlign(String trVAlign) {
		this.trVAlign = trVAlign;
	}

	/**
	 * @param width The width to set.
	 */
	public void setWidth(double width) {
		this.width = width;
	}

	/**
	 * Write the merged spans and the width into the attributes before rendering.
	 */
	public String toHtml() {
		
		// A merged span of 1 removes the attribute. 0, meaning no merge recorded, leaves any
		// existing attribute as it is.
		if (mergedColSpan == 1) {
			
			this.removeAttribute("colspan");
			
		} else if (mergedColSpan > 1) {
			
			this.setAttribute("colspan", String.valueOf(mergedColSpan));

		}
		
		if (mergedRowSpan == 1) {
			
			this.removeAttribute("rowspan");

		} else if (mergedRowSpan > 1) {

			this.setAttribute("rowspan", String.valueOf(mergedRowSpan));

		}

		// The width is written as whole points by truncation, e.g. 72.9 gives width:72pt.
		if (width >= 0)
			this.setAttribute("style", new StringBuffer("width:").append((int)width).append("pt").toString());

		return super.toHtml();
	}
}
