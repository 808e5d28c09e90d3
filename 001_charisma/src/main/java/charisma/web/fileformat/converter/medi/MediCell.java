/*
 * Describes one cell of a MediSheet grid: its zero-based position, row and column spans, display
 * elements, alignment, wrapping, background colour and border. Every field is a plain get/set
 * property. The defaults are span 1, left and middle alignment, no wrap, and a null colour, border
 * and element list.
 */
package charisma.web.fileformat.converter.medi;

import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.List;

public class MediCell extends DataBean implements Serializable {

	private int row = 0;
	private int column = 0; // should start from 0 for a MediSheet
	/**
	 * A span of 1 means the cell covers only its own row or column.
	 */
	private int rowSpan = 1;
	private int colSpan = 1;
	/**
	 * Untyped list whose element type this class does not fix; it stays null until setDispElemList
	 * is called.
	 */
	private List dispElemList = null;
	private String align = "left";
	private String vAlign = "middle";
	private boolean wrap = false;
	private String bgColor = null;
	private MediBorder mediBorder = null;
	

	public MediCell() {
	}


	public String getAlign() {
		return align;
	}


	public String getBgColor() {
		return bgColor;
	}


	public int getColSpan() {
		return colSpan;
	}


	public int getColumn() {
		return column;
	}


	public List getDispElemList() {
		return dispElemList;
	}


	public MediBorder getMediBorder() {
		return mediBorder;
	}


	public int getRow() {
		return row;
	}


	public int getRowSpan() {
		return rowSpan;
	}


	public String getVAlign() {
		return vAlign;
	}


	public boolean isWrap() {
		return wrap;
	}


	public void setAlign(String align) {
		this.align = align;
	}


	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}


	/**
	 * The setter's name differs from the field's, so the value is read back with getMediBorder
	 * rather than a getBorder.
	 */
	public void setBorder(MediBorder border) {
		this.mediBorder = border;
	}


	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}


	public void setColumn(int column) {
		this.column = column;
	}


	public void setDispElemList(List dispElemList) {
		this.dispElemList = dispElemList;
	}


	public void setRow(int row) {
		this.row = row;
	}


	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}


	public void setVAlign(String vAlign) {
		this.vAlign = vAlign;
	}


	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}



}
