/*
 * Turns an HTML string into a MediSheet. A PageLoader parses the html and supplies either the
 * first table or the table with the given id. The table is prepared, rendered, sized and placed at
 * the origin, and TableGridBuilder then lays it onto a grid of column widths, row heights and td
 * cells. Each non-null grid cell becomes a MediCell, and the freeze row and column are read from
 * the same grid. The server settings reach the loader only if setServer is called before convert.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.web.fileformat.converter.medi.MediCell;
import charisma.web.fileformat.converter.medi.MediSheet;
import charisma.web.html.merger.tags.MgTableTag;
import charisma.web.html.merger.tags.MgTdTag;

import java.util.List;

public class SheetConverter {

	private String html = null;
	private String tableId = null;
	private String protocol = "http";
	private String host = "localhost";
	private int port = 8080;
	private String contextPath = "";

	public SheetConverter(String html) {
		this.html = html;
	}

	public SheetConverter(String html, String tableId) {
		this.html = html;
		this.tableId = tableId;
	}

	public MediSheet convert() throws CharismaException {
		PageLoader pageLoader = new PageLoader();
		pageLoader.setServer(this.protocol, this.host, this.port, this.contextPath);
		pageLoader.setHtml(this.html);
		MgTableTag table = null;
		if (null == this.tableId) {
			List<MgTableTag> tbLst = pageLoader.getTables(true, true);
			if (null == tbLst || tbLst.size() == 0) {
				// With no tableId, a missing or empty table list fails with code 7.
				throw new CharismaException(7, "给定的html中没有table标签!");
			}
			table = tbLst.get(0);
		} else {
			table = pageLoader.getTable(this.tableId, true, true);
		}
		table.transferBgColor(null);
		TableTagPreparer.prepare(table);
		table.preRender();
		table.adjustSize();
		table.setPosition(0.0d, 0.0d);

		TableGridBuilder gridBuilder = new TableGridBuilder();
		gridBuilder.setTable(table);
		gridBuilder.build();

		double[] colWidths = gridBuilder.getColWidths();
		double[] rowHeights = gridBuilder.getRowHeights();
		MgTdTag[][] tdArr = gridBuilder.getCells();

		MediCell[][] cells = this.buildCells(tdArr);

		MediSheet workSheet = new MediSheet(cells, colWidths, rowHeights);

		workSheet.setFreezeRow(this.findFreezeRow(tdArr, rowHeights));
		workSheet.setFreezeCol(this.findFreezeCol(tdArr, colWidths));

		return workSheet;
	}

	public void setServer(String protocol, String host, int port, String contextPath) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.contextPath = contextPath;
	}

	private MediCell[][] buildCells(MgTdTag[][] tdArr) throws CharismaException {
		MediCell[][] result = null;
		int rowNum = tdArr.length;
		// Assumes at least one grid row and takes row 0's length as the width of every row.
		int colNum = tdArr[0].length;
		result = new MediCell[rowNum][colNum];
		MediCell tmpCell = null;
		for (int i = 0; i < rowNum; i++) {
			for (int j = 0; j < colNum; j++) {
				if (null == tdArr[i][j]) {
					result[i][j] = null;
				} else {
					CellConverter converter = new CellConverter(tdArr[i][j], i, j);
					tmpCell = converter.convert();
					result[i][j] = tmpCell;
				}
			}
		}
		return result;
	}

	/**
	 * Walks rows from the top, adding up their heights, and stops once the total passes 100. A row
	 * qualifies when its first non-null cell has posType 1. The freeze row then extends to the
	 * last row that cell spans. Example: heights 30, 30, 50, all qualifying with span 1, give 0,
	 * then 1, then a total of 110 that stops the loop, so the result is 1.
	 */
	private int findFreezeRow(MgTdTag[][] cellArr, double[] rowHeights) throws CharismaException {
		int freezeRow = -1;

		double totalHeight = 0;
		for (int rowIndex = 0; rowIndex < cellArr.length; rowIndex++) {
			totalHeight = totalHeight + rowHeights[rowIndex];
			// 冻结区域总高度不宜超过100
			if (totalHeight > 100) {
				break;
			}
			boolean maybeFreeze = true;

			MgTdTag firstTag = null;
			// 是否为浮动或绝对定位（1为静态定位）
			for (int colIndex = 0; colIndex < cellArr[rowIndex].length; colIndex++) {
				firstTag = cellArr[rowIndex][colIndex];
				if (firstTag == null) {
					continue;
				}

				if (firstTag.getPosType() != 1) {
					maybeFreeze = false;
					break;
				}
				break;
			}

			// An all-null row leaves firstTag null and does not qualify. The first non-qualifying
			// row after a freeze row ends the search, and -1 means no freeze row.
			if (maybeFreeze && firstTag != null) {
				freezeRow = rowIndex + firstTag.getMergedRowSpan() - 1;
			} else {
				if (freezeRow != -1) {
					break;
				}
			}
		}
		return freezeRow;
	}

	/**
	 * Scans columns left to right, each from top to bottom. It returns at the first cell whose
	 * colfreeze attribute is "1", plus that cell's merged column span minus one: column 2 with
	 * span 2 gives 3. Otherwise it returns -1.
	 */
	private int findFreezeCol(MgTdTag[][] cellArr, double[] colWidths) throws CharismaException {
		int freezeCol = -1;
		int rowNum = cellArr.length;
		int colNum = cellArr[0].length;

		// 查找设置了列冻结属性的单元格
		for (int colIndex = 0; colIndex < colNum; colIndex++) {
			for (int rowIndex = 0; rowIndex < rowNum; rowIndex++) {
				if (cellArr[rowIndex][colIndex] == null) {
					continue;
				}
				String freezeStr = cellArr[rowIndex][colIndex].getAttribute("colfreeze");
				if (freezeStr != null && freezeStr.equals("1")) {
					return colIndex + cellArr[rowIndex][colIndex].getMergedColSpan() - 1;
				}
			}
		}

		return freezeCol;
	}
}
