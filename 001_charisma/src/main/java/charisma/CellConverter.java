/*
 * Converts one merged HTML table cell into a MediCell for file export. It copies the grid position
 * and merged spans, maps the displayed Text and Image elements to their export forms, and
 * normalises alignment. It then works out wrapping and background colour and wraps the computed
 * border.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.web.fileformat.Image;
import charisma.web.fileformat.Text;
import charisma.web.fileformat.converter.medi.MediBorder;
import charisma.web.fileformat.converter.medi.MediCell;
import charisma.web.fileformat.converter.medi.MediImage;
import charisma.web.fileformat.converter.medi.MediText;
import charisma.web.html.merger.tags.MgTdTag;
import charisma.web.html.tags.AbstractTag;
import charisma.web.html.tags.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns one laid-out table cell into a sheet cell: its grid position and merged spans, its texts
 * and images, alignment, wrapping, background colour and border.
 */
public class CellConverter {
	/**
	 * The cell and its grid coordinates are fixed at construction; convert() can be called
	 * repeatedly and builds a fresh cell each time.
	 */
	private MgTdTag td = null;
	private int row = 0;
	private int col = 0;

	public CellConverter(MgTdTag td, int row, int col) {
		this.td = td;
		this.row = row;
		this.col = col;
	}

	public MediCell convert() throws CharismaException {
		MediCell cell = new MediCell();
		cell.setRow(row);
		cell.setColumn(col);
		cell.setRowSpan(td.getMergedRowSpan());
		cell.setColSpan(td.getMergedColSpan());

		List elems = new ArrayList();
		List dispElems = td.getDispElemList();
		if (dispElems != null) {
			for (int i = 0, n = dispElems.size(); i < n; i++) {
				Object obj = dispElems.get(i);
				// Only Text and Image elements are carried over; any other display element is
				// dropped from the exported cell.
				if (obj instanceof Text) {
					elems.add(new MediText((Text) obj));
				} else if (obj instanceof Image) {
					elems.add(new MediImage((Image) obj));
				}
			}
		}
		cell.setDispElemList(elems);

		String align = td.getAlign();
		if (align != null && align.trim().length() > 0) {
			// Alignments are trimmed and lower-cased, so "Center " becomes "center"; blank values
			// leave the cell's defaults.
			cell.setAlign(align.trim().toLowerCase());
		}
		String vAlign = td.getVAlign();
		if (vAlign != null && vAlign.trim().length() > 0) {
			cell.setVAlign(vAlign.trim().toLowerCase());
		}
		cell.setWrap(isWrap());
		cell.setBgColor(findBgColor());
		if (td.getBorder() != null) {
			cell.setBorder(new MediBorder(td.getBorder()));
		}
		return cell;
	}

	/**
	 * Text wraps as in HTML, unless the cell has the nowrap attribute or white-space nowrap or
	 * pre.
	 */
	private boolean isWrap() {
		// The attribute only needs to be present; its value is not examined.
		if (td.getAttribute("nowrap") != null) {
			return false;
		}
		String ws = td.getCssProp("white-space");
		if (ws != null) {
			ws = ws.trim();
			if (ws.equalsIgnoreCase("nowrap") || ws.equalsIgnoreCase("pre")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The cell's own display background, else the nearest one of an enclosing tag. Cells of the
	 * tables that wrap a cell's content get their background this way.
	 */
	private String findBgColor() {
		// Tags that are not AbstractTag have no display background, but the walk continues past
		// them to their parents. A blank colour also counts as none, and reaching the root gives
		// null.
		Tag tag = td;
		while (tag != null) {
			if (tag instanceof AbstractTag) {
				String bg = ((AbstractTag) tag).getDispBgColor();
				if (bg != null && bg.trim().length() > 0) {
					return bg.trim();
				}
			}
			tag = tag.getParent();
		}
		return null;
	}
}
