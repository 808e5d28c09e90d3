/*
 * Builds one Excel workbook with JExcelApi from a series of MediSheets. open starts a workbook on
 * a stream, each writeSheet adds the next sheet, and close writes and closes the workbook, so the
 * calls must come in that order. writeSheet sets column widths, row heights and freeze panes. For
 * each cell, writeCell joins the texts into one label, places the images through addImage and
 * merges the span. getFormat builds a cell format from one chosen text's style, the alignment,
 * background and borders, and reuses formats through a cache keyed on those values.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.web.common.LengthHelper;
import charisma.web.fileformat.Border;
import charisma.web.fileformat.Image;
import charisma.web.fileformat.Text;
import charisma.web.fileformat.converter.medi.MediBorder;
import charisma.web.fileformat.converter.medi.MediCell;
import charisma.web.fileformat.converter.medi.MediImage;
import charisma.web.fileformat.converter.medi.MediSheet;
import charisma.web.fileformat.converter.medi.MediText;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Blank;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes MediSheets as the sheets of one Excel workbook: open the stream, write each sheet, then
 * close to send the workbook. Cell texts are written as text, with their font, alignment,
 * background and borders; images are placed at their cell.
 */
public class MediSheetWriter {

	/**
	 * Width in pt of one character of the default font, the unit of Excel column widths.
	 */
	private static final double CHAR_WIDTH_PT = 5.25;

	/**
	 * Excel limits: 255 characters per column, 409 pt per row, 31 characters per sheet name.
	 */
	private static final int MAX_COL_CHARS = 255;
	private static final double MAX_ROW_PT = 409.0;
	private static final int MAX_SHEET_NAME = 31;

	/**
	 * Null until open; writeSheet and close use it, so open must be called first.
	 */
	private WritableWorkbook workbook = null;
	/**
	 * Position of the next sheet, reset by open so that every workbook starts at 0.
	 */
	private int sheetCount = 0;
	/**
	 * Format cache keyed by the style string built in getFormat; open clears it, so formats of one
	 * workbook are not reused in another.
	 */
	private Map formats = new HashMap();

	public MediSheetWriter() {
	}

	public void open(OutputStream os) throws IOException {
		workbook = Workbook.createWorkbook(os);
		sheetCount = 0;
		formats.clear();
	}

	public void writeSheet(MediSheet mediSheet, String title) throws CharismaException {
		WritableSheet sheet = workbook.createSheet(toSheetName(title), sheetCount++);
		try {
			double[] colWidths = mediSheet.getColWidths();
			for (int i = 0; i < colWidths.length; i++) {
				CellView view = new CellView();
				// JExcelApi widths are in 1/256 of a character. Example: 52.5pt / 5.25 = 10
				// characters, times 256 gives 2560; anything wider than 255 characters is capped
				// at 65280.
				int size = (int) Math.round(colWidths[i] / CHAR_WIDTH_PT * 256);
				if (size > MAX_COL_CHARS * 256) {
					size = MAX_COL_CHARS * 256;
				}
				view.setSize(size);
				sheet.setColumnView(i, view);
			}
			double[] rowHeights = mediSheet.getRowHeights();
			for (int i = 0; i < rowHeights.length; i++) {
				// Heights are capped at 409pt and then given in twentieths of a point: 15pt
				// becomes 300, and 500pt becomes 8180.
				double h = rowHeights[i] > MAX_ROW_PT ? MAX_ROW_PT : rowHeights[i];
				sheet.setRowView(i, (int) Math.round(h * 20));
			}

			MediCell[][] cells = mediSheet.getMediCells();
			for (int r = 0; r < cells.length; r++) {
				for (int c = 0; c < cells[r].length; c++) {
					MediCell cell = cells[r][c];
					// Null entries get no cell at all, for example positions covered by another
					// cell's merge.
					if (cell != null) {
						writeCell(sheet, cell, r, c, colWidths, rowHeights);
					}
				}
			}

			if (mediSheet.getFreezeRow() >= 0) {
				// The getters give the index of the last frozen row or column, so 1 is added to
				// get the count: freezeRow 0 freezes one row, and a negative value freezes none.
				sheet.getSettings().setVerticalFreeze(mediSheet.getFreezeRow() + 1);
			}
			if (mediSheet.getFreezeCol() >= 0) {
				sheet.getSettings().setHorizontalFreeze(mediSheet.getFreezeCol() + 1);
			}
		} catch (WriteException e) {
			throw new CharismaException(1, "", e);
		}
	}

	public void close() throws IOException, CharismaException {
		// The workbook is written before it is closed; if write throws an IOException, it
		// propagates and close is not reached.
		workbook.write();
		try {
			workbook.close();
		} catch (WriteException e) {
			throw new CharismaException(1, "", e);
		}
	}

	/**
	 * Characters Excel does not allow in sheet names become "_", and the name is cut to 31
	 * characters.
	 */
	private static String toSheetName(String title) {
		// A null or blank title gets the default name.
		if (title == null || title.trim().length() == 0) {
			title = "Sheet";
		}
		StringBuffer sb = new StringBuffer(title.length());
		for (int i = 0; i < title.length(); i++) {
			char ch = title.charAt(i);
			// Example: "Sales 1/2" becomes "Sales 1_2".
			if ("[]:*?/\\".indexOf(ch) != -1) {
				sb.append('_');
			} else {
				sb.append(ch);
			}
		}
		String name = sb.toString();
		if (name.length() > MAX_SHEET_NAME) {
			name = name.substring(0, MAX_SHEET_NAME);
		}
		return name;
	}

	private void writeCell(WritableSheet sheet, MediCell cell, int row, int col,
			double[] colWidths, double[] rowHeights) throws WriteException, CharismaException {
		// Texts are joined in list order, while images are added to the sheet as they are met, so
		// images go in before the cell itself.
		List elems = cell.getDispElemList();
		StringBuffer text = new StringBuffer();
		if (elems != null) {
			for (int i = 0, n = elems.size(); i < n; i++) {
				Object obj = elems.get(i);
				if (obj instanceof MediText) {
					Text t = ((MediText) obj).getText();
					if (t == null) {
						continue;
					}
					// Append type 3 starts a new line; the other types continue the current one.
					if (text.length() > 0 && t.getAppendType() == Text.APPEND_TYPE_NEWLINE) {
						text.append('\n');
					}
					if (t.getTextValue() != null) {
						text.append(t.getTextValue());
					}
				} else if (obj instanceof MediImage) {
					addImage(sheet, ((MediImage) obj).getImage(), row, col, colWidths, rowHeights);
				}
			}
		}

		WritableCellFormat format = getFormat(cell);
		String value = text.toString();
		// A whitespace-only value becomes a Blank, which still carries the format so that borders
		// and background show.
		if (value.trim().length() == 0) {
			sheet.addCell(new Blank(col, row, format));
		} else {
			sheet.addCell(new Label(col, row, value, format));
		}

		// Spans below 1 count as 1. Example: a cell at column 2, row 1 with colSpan 3 and rowSpan
		// 2 merges columns 2 to 4 and rows 1 to 2.
		int colSpan = cell.getColSpan() < 1 ? 1 : cell.getColSpan();
		int rowSpan = cell.getRowSpan() < 1 ? 1 : cell.getRowSpan();
		if (colSpan > 1 || rowSpan > 1) {
			sheet.mergeCells(col, row, col + colSpan - 1, row + rowSpan - 1);
		}
	}

	/**
	 * Equal formats are shared, since a workbook holds a limited number of them.
	 */
	private WritableCellFormat getFormat(MediCell cell) throws WriteException, CharismaException {
		List elems = cell.getDispElemList();
		Text text = null;
		// The style comes from the first text with a non-empty value. If no text has one, the last
		// non-null text is used, and with no text at all only the cell properties go into the key.
		if (elems != null) {
			for (int i = 0, n = elems.size(); i < n; i++) {
				if (elems.get(i) instanceof MediText) {
					Text t = ((MediText) elems.get(i)).getText();
					if (t == null) {
						continue;
					}
					text = t;
					String tv = text.getTextValue();
					if (tv != null && tv.length() > 0) {
						break;
					}
				}
			}
		}
		StringBuffer key = new StringBuffer();
		if (text != null) {
			key.append(text.getFontFamily()).append('|').append(text.isBold()).append('|')
					.append(text.isItalic()).append('|').append(text.getColor()).append('|')
					.append(text.getLengthOnFont()).append('|').append(text.getTextDecoration());
		}
		// Alignment, wrap and background always go into the key, and the four border sides follow
		// when a border exists; two cells with equal keys share one format.
		key.append('|').append(cell.getAlign()).append('|').append(cell.getVAlign()).append('|')
				.append(cell.isWrap()).append('|').append(cell.getBgColor());
		MediBorder mb = cell.getMediBorder();
		Border border = mb == null ? null : mb.getBorder();
		if (border != null) {
			key.append('|').append(border.getTopStyle()).append(border.getTopWidth())
					.append(border.getTopColor()).append('|').append(border.getBottomStyle())
					.append(border.getBottomWidth()).append(border.getBottomColor()).append('|')
					.append(border.getLeftStyle()).append(border.getLeftWidth())
					.append(border.getLeftColor()).append('|').append(border.getRightStyle())
					.append(border.getRightWidth()).append(border.getRightColor());
		}
		WritableCellFormat format = (WritableCellFormat) formats.get(key.toString());
		if (format != null) {
			return format;
		}

		// The font comes from ExcelFontBuilder with all display elements, or with an empty list
		// when the cell has none.
		WritableFont font = ExcelFontBuilder.buildFont(elems == null ? new ArrayList() : elems);
		format = new WritableCellFormat(font);
		format.setAlignment(toAlignment(cell.getAlign()));
		format.setVerticalAlignment(toVerticalAlignment(cell.getVAlign()));
		format.setWrap(cell.isWrap());
		String bg = cell.getBgColor();
		// The background is set only for a non-blank colour string; otherwise the format keeps its
		// default.
		if (bg != null && bg.trim().length() > 0) {
			format.setBackground(ColourUtil.parseColour(bg, Colour.WHITE));
		}
		if (border != null) {
			format.setBorder(jxl.format.Border.TOP, toLineStyle(border.getTopStyle(),
					border.getTopWidth()), ColourUtil.parseColour(border.getTopColor(), Colour.BLACK));
			format.setBorder(jxl.format.Border.BOTTOM, toLineStyle(border.getBottomStyle(),
					border.getBottomWidth()), ColourUtil.parseColour(border.getBottomColor(),
					Colour.BLACK));
			format.setBorder(jxl.format.Border.LEFT, toLineStyle(border.getLeftStyle(),
					border.getLeftWidth()), ColourUtil.parseColour(border.getLeftColor(),
					Colour.BLACK));
			format.setBorder(jxl.format.Border.RIGHT, toLineStyle(border.getRightStyle(),
					border.getRightWidth()), ColourUtil.parseColour(border.getRightColor(),
					Colour.BLACK));
		}
		formats.put(key.toString(), format);
		return format;
	}

	/**
	 * Case is ignored, and null or any unknown value gives left alignment.
	 */
	private static Alignment toAlignment(String align) {
		if (align == null) {
			return Alignment.LEFT;
		}
		if (align.equalsIgnoreCase("center") || align.equalsIgnoreCase("middle")) {
			return Alignment.CENTRE;
		}
		if (align.equalsIgnoreCase("right")) {
			return Alignment.RIGHT;
		}
		if (align.equalsIgnoreCase("justify")) {
			return Alignment.JUSTIFY;
		}
		return Alignment.LEFT;
	}

	/**
	 * Case is ignored, and null or any unknown value, including "middle", gives centre.
	 */
	private static VerticalAlignment toVerticalAlignment(String vAlign) {
		if (vAlign == null) {
			return VerticalAlignment.CENTRE;
		}
		if (vAlign.equalsIgnoreCase("top") || vAlign.equalsIgnoreCase("text-top")) {
			return VerticalAlignment.TOP;
		}
		if (vAlign.equalsIgnoreCase("bottom") || vAlign.equalsIgnoreCase("text-bottom")) {
			return VerticalAlignment.BOTTOM;
		}
		return VerticalAlignment.CENTRE;
	}

	/**
	 * Styles none and hidden, or a width of 0, draw no line. A solid line up to 1pt is thin, up
	 * to 2pt medium, and thick beyond.
	 */
	private static BorderLineStyle toLineStyle(String style, String width) {
		if (style == null) {
			return BorderLineStyle.NONE;
		}
		style = style.trim().toLowerCase();
		if (style.length() == 0 || style.equals("none") || style.equals("hidden")) {
			return BorderLineStyle.NONE;
		}
		// The width is converted to points; zero or less draws nothing, whatever the style.
		double w = LengthHelper.toPtLength(width);
		if (w <= 0) {
			return BorderLineStyle.NONE;
		}
		// Dotted and double ignore the width, while dashed switches to medium dashed above 1pt.
		if (style.equals("dotted")) {
			return BorderLineStyle.DOTTED;
		}
		if (style.equals("dashed")) {
			return w > 1.0 ? BorderLineStyle.MEDIUM_DASHED : BorderLineStyle.DASHED;
		}
		if (style.equals("double")) {
			return BorderLineStyle.DOUBLE;
		}
		// Every other style, such as solid, is chosen by width: 0.75pt gives thin, 1.5pt gives
		// medium and 3pt gives thick.
		if (w <= 1.0) {
			return BorderLineStyle.THIN;
		}
		if (w <= 2.0) {
			return BorderLineStyle.MEDIUM;
		}
		return BorderLineStyle.THICK;
	}

	/**
	 * Places the image at the top-left of its cell, sized in columns and rows from its width and
	 * height in pt. Excel sheets take PNG data, so other formats are converted first. An image
	 * that cannot be read is left out.
	 */
	private static void addImage(WritableSheet sheet, Image image, int row, int col,
			double[] colWidths, double[] rowHeights) {
		if (image == null) {
			return;
		}
		byte[] png = null;
		double width = image.getWidth();
		double height = image.getHeight();
		try {
			byte[] data = image.getData();
			if (data == null || data.length == 0) {
				return;
			}
			BufferedImage bi = ImageIO.read(new ByteArrayInputStream(data));
			if (bi == null) {
				return;
			}
			if (width <= 0) {
				// A missing size comes from the pixel size at 96 pixels per inch: 200px gives 200
				// × 72 / 96 = 150pt.
				width = bi.getWidth() * 72.0 / 96.0;
			}
			if (height <= 0) {
				height = bi.getHeight() * 72.0 / 96.0;
			}
			// PNG data is kept as it is; other formats that ImageIO can read are re-encoded to
			// PNG.
			if (isPng(data)) {
				png = data;
			} else {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				ImageIO.write(bi, "png", bout);
				png = bout.toByteArray();
			}
		} catch (CharismaException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		double cols = toUnits(colWidths, col, width);
		double rows = toUnits(rowHeights, row, height);
		sheet.addImage(new WritableImage(col, row, cols, rows, png));
	}

	private static boolean isPng(byte[] data) {
		// Checks the first four bytes of the PNG signature; data of 8 bytes or fewer is never
		// treated as PNG.
		return data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N'
				&& data[3] == 'G';
	}

	/**
	 * How many columns (or rows), fractions included, a length covers from the given start.
	 * Example: 150pt from a column of 100pt followed by one of 100pt gives 1.5.
	 */
	private static double toUnits(double[] sizes, int start, double length) {
		double units = 0;
		double rest = length;
		for (int i = start; i < sizes.length && rest > 0; i++) {
			// Zero or negative sizes are passed over without using up any length.
			if (sizes[i] <= 0) {
				continue;
			}
			if (rest >= sizes[i]) {
				units += 1;
				rest -= sizes[i];
			} else {
				units += rest / sizes[i];
				rest = 0;
			}
		}
		// Past the last column the default size is assumed.
		if (rest > 0) {
			units += rest / 48.0;
		}
		// A length of zero or less still gives one unit, so the image always has a size.
		return units <= 0 ? 1 : units;
	}
}
