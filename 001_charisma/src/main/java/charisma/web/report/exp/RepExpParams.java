/*
 * Carries the position and bounds used when evaluating report expressions. The position is either
 * a single row (curRow) or a row and column pair marked by fromCr, and two parallel groups of
 * fields hold group-band boundaries. The value -1 marks an unset position. Clamping happens in the
 * getters, not the setters, so a field can hold a value its getter never returns. For example, a
 * curRow of -5 reads back as 0, and a crCurRow of -3 reads back as -1.
 */
package charisma.web.report.exp;

import java.io.Serializable;

public class RepExpParams implements Serializable {
	/**
	 * These tag where the request came from, but setSource stores any int without checking it
	 * against these four values.
	 */
	public static final int SOURCE_OTHER = 0;
	public static final int SOURCE_FIRSTEXP = 1;
	public static final int SOURCE_SECONDEXP = 2;
	public static final int SOURCE_DISPEXP = 3;

	/**
	 * The default -1 means unset; getCurRow reports it as row 0.
	 */
	private int curRow = -1;
	private int crCurRow = -1;
	private int crCurCol = -1;
	private int srCurRow = -1;
	private int srCurCol = -1;
	/**
	 * Only the two-argument constructor sets this to true, and there is no setter, so it cannot
	 * change after construction.
	 */
	private boolean fromCr = false;
	private int source = SOURCE_OTHER;
	private boolean allowEdit = false;
	// group params
	private boolean grpBand = false;
	private int grpIndex = 0;
	private int grpStartRow = 0;
	/**
	 * End rows default to -1 while start rows default to 0, so an untouched range has its end
	 * before its start.
	 */
	private int grpEndRow = -1;
	private int startRow = 0;
	private int endRow = -1;
	// cr group params
	private boolean crGrpBand = false;
	private int crGrpIndex = 0;
	private int crGrpStartRow = 0;
	private int crGrpEndRow = -1;
	private int crStartRow = 0;
	private int crEndRow = -1;

	public RepExpParams() {
	}

	public RepExpParams(int curRow) {
		this.curRow = curRow;
	}

	/**
	 * Marks the object as fromCr; curRow stays -1, so getCurRow returns 0.
	 */
	public RepExpParams(int crCurRow, int crCurCol) {
		this.crCurRow = crCurRow;
		this.crCurCol = crCurCol;
		this.fromCr = true;
	}

	public int getCrCurCol() {
		// Values below -1 collapse to -1 (-7 becomes -1), -1 itself passes through, and there is
		// no upper bound.
		if (crCurCol < -1)
			return -1;
		return crCurCol;
	}

	public int getCrCurRow() {
		if (crCurRow < -1)
			return -1;
		return crCurRow;
	}

	public int getCrEndRow() {
		return crEndRow;
	}

	public int getCrGrpEndRow() {
		return crGrpEndRow;
	}

	public int getCrGrpIndex() {
		return crGrpIndex;
	}

	public int getCrGrpStartRow() {
		return crGrpStartRow;
	}

	public int getCrStartRow() {
		return crStartRow;
	}

	public int getCurRow() {
		// The default -1 reads as 0, so callers cannot tell an unset row from row 0.
		if (curRow < 0)
			return 0;
		return curRow;
	}

	public int getEndRow() {
		return endRow;
	}

	public int getGrpEndRow() {
		return grpEndRow;
	}

	public int getGrpIndex() {
		return grpIndex;
	}

	public int getGrpStartRow() {
		return grpStartRow;
	}

	public int getSource() {
		return source;
	}

	/**
	 * srCurRow and srCurCol come back raw, with none of the clamping the cr getters apply.
	 */
	public int getSrCurCol() {
		return srCurCol;
	}

	public int getSrCurRow() {
		return srCurRow;
	}

	public int getStartRow() {
		return startRow;
	}

	public boolean isAllowEdit() {
		return allowEdit;
	}

	public boolean isCrGrpBand() {
		return crGrpBand;
	}

	public boolean isFromCr() {
		return fromCr;
	}

	public boolean isGrpBand() {
		return grpBand;
	}

	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}

	/**
	 * Stores the raw value; any value below -1 is clamped only when read through getCrCurCol.
	 */
	public void setCrCurCol(int crCurCol) {
		this.crCurCol = crCurCol;
	}

	public void setCrCurRow(int crCurRow) {
		this.crCurRow = crCurRow;
	}

	public void setCrEndRow(int crEndRow) {
		this.crEndRow = crEndRow;
	}

	public void setCrGrpBand(boolean crGrpBand) {
		this.crGrpBand = crGrpBand;
	}

	public void setCrGrpEndRow(int crGrpEndRow) {
		this.crGrpEndRow = crGrpEndRow;
	}

	public void setCrGrpIndex(int crGrpIndex) {
		this.crGrpIndex = crGrpIndex;
	}

	public void setCrGrpStartRow(int crGrpStartRow) {
		this.crGrpStartRow = crGrpStartRow;
	}

	public void setCrStartRow(int crStartRow) {
		this.crStartRow = crStartRow;
	}

	public void setCurRow(int currentRow) {
		this.curRow = currentRow;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public void setGrpBand(boolean grpBand) {
		this.grpBand = grpBand;
	}

	public void setGrpEndRow(int grpEndRow) {
		this.grpEndRow = grpEndRow;
	}

	public void setGrpIndex(int grpIndex) {
		this.grpIndex = grpIndex;
	}

	public void setGrpStartRow(int grpStartRow) {
		this.grpStartRow = grpStartRow;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setSrCurCol(int srCurCol) {
		this.srCurCol = srCurCol;
	}

	public void setSrCurRow(int srCurRow) {
		this.srCurRow = srCurRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}
}
