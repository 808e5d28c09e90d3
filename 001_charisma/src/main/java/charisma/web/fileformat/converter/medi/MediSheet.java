/*
 * Represents a sheet as a rectangular grid of MediCell indexed cells[row][col], with column widths
 * and row heights in points and an optional freeze row and column. Row access returns the stored
 * array, while column access builds a new one. The total width and height are sums of the size
 * arrays.
 */
package charisma.web.fileformat.converter.medi;

import charisma.sys.bean.DataBean;
import charisma.sys.exception.CharismaException;

import java.io.Serializable;

public class MediSheet extends DataBean implements Serializable {

	private MediCell[][] cells = null;
	private double[] colWidths = null; // width in Pt
	private double[] rowHeights = null; // height in Pt
	/**
	 * A value of -1 means no freeze row or column has been set.
	 */
	private int freezeRow = -1;
	private int freezeCol = -1;

	public MediSheet(MediCell[][] cells, double[] colWidths, double[] rowHeights) {

		this.cells = cells;
		this.colWidths = colWidths;
		this.rowHeights = rowHeights;
	}


	public double[] getColWidths() {
		return colWidths;
	}

	/**
	 * Copies cells[i][col] from every row into a fresh array, so each row needs at least col+1
	 * entries or an ArrayIndexOutOfBoundsException follows.
	 */
	public MediCell[] getColumn(int col) throws CharismaException {

		MediCell[] column = new MediCell[cells.length];
		for (int i = 0; i < column.length; i++) {
			column[i] = cells[i][col];
		}
		return column;
	}

	/**
	 * The column count is read from the first row only, so all rows are expected to share one
	 * length; an empty grid gives 0.
	 */
	public int getColumns() {
		if (cells.length == 0)
			return 0;
		return cells[0].length;
	}

	public int getFreezeCol() {
		return freezeCol;
	}

	public int getFreezeRow() {
		return freezeRow;
	}
	
	/** 
	 * Return the height of this excel sheet.
	 * @return in Pt
	 */
	public double getHeight() {
		
		// Adds up every row height, e.g. rows of 12.0 and 15.5 give 27.5 pt; with no rows the
		// result is 0.
		double height = 0;
		
		for (int i = 0, length = rowHeights.length; i < length; i++) {
			height += rowHeights[i];
		}
		
		return height;
	}

	public MediCell getMediCell(int row, int col) throws CharismaException {
		return cells[row][col];
	}

	public MediCell[][] getMediCells() {
		return cells;
	}

	/**
	 * Returns the internal row array itself, so writing into it changes the sheet.
	 */
	public MediCell[] getRow(int row) throws CharismaException {
		return cells[row];
	}

	public double[] getRowHeights() {
		return rowHeights;
	}

	public int getRows() {
		return cells.length;
	}
	
	/** 
	 * Return the width of this excel sheet.
	 * @return in Pt
	 */
	public double getWidth() {
		
		// Adds up every column width in the same way as getHeight; with no columns the result is
		// 0.
		double width = 0;
		
		for (int i = 0, length = colWidths.length; i < length; i++) {
			width += colWidths[i];
		}
		
		return width;
	}

	public void setColWidths(double[] colWidths) {
		this.colWidths = colWidths;
	}

	public void setFreezeCol(int freezeCol) {
		this.freezeCol = freezeCol;
	}

	public void setFreezeRow(int freezeRow) {
		this.freezeRow = freezeRow;
	}

	public void setMediCells(MediCell[][] cells) {
		this.cells = cells;
	}

	public void setRowHeights(double[] rowHeights) {
		this.rowHeights = rowHeights;
	}
}
