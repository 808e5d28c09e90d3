/*
 * Turns the positioned cells of a table tree into a rectangular grid. build() first collects the
 * leaf cells. It then merges their edges into column and row boundaries. Finally it gives each
 * cell a grid origin and merged spans. setTable must be called before build(). The getters return
 * null until build() has run, and each build() replaces the previous arrays.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.web.html.merger.tags.MgTableTag;
import charisma.web.html.merger.tags.MgTdTag;
import charisma.web.html.merger.tags.MgTrTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Flattens a laid-out table, nested tables included, into one grid. Every cell that holds no
 * table is placed by its position and size (in pt): the distinct left/right edges of these cells
 * become the column boundaries and their top/bottom edges the row boundaries. Each cell is put
 * at its top-left grid position with the number of grid columns and rows it covers as its merged
 * spans; the positions it covers stay null. The table must have been through preRender,
 * adjustSize and setPosition.
 */
public class TableGridBuilder {

	/**
	 * Edges closer than this (pt) count as one boundary, which absorbs the rounding of cell sizes.
	 */
	private static final double EDGE_TOLERANCE = 1.0;

	private MgTableTag table = null;
	private double[] colWidths = null;
	private double[] rowHeights = null;
	/**
	 * cells[r][c] holds the cell whose top-left lies at that grid position. Positions covered by a
	 * span stay null, and so do positions that no cell reaches.
	 */
	private MgTdTag[][] cells = null;

	public TableGridBuilder() {
	}

	public void setTable(MgTableTag table) {
		this.table = table;
	}

	public void build() throws CharismaException {
		List leaves = new ArrayList();
		collectLeafCells(table, leaves);

		List xs = new ArrayList();
		List ys = new ArrayList();
		for (int i = 0; i < leaves.size(); i++) {
			MgTdTag td = (MgTdTag) leaves.get(i);
			// Cells with zero or negative width or height add no edges. They are skipped again in
			// the placement loop, so they never reach the grid.
			if (td.getWidth() <= 0 || td.getHeight() <= 0) {
				continue;
			}
			xs.add(new Double(td.getStartX()));
			xs.add(new Double(td.getStartX() + td.getWidth()));
			ys.add(new Double(td.getStartY()));
			ys.add(new Double(td.getStartY() + td.getHeight()));
		}
		double[] xEdges = mergeEdges(xs);
		double[] yEdges = mergeEdges(ys);
		// Fewer than two distinct edges on an axis means no cell had a positive size, so no column
		// or row can be formed.
		if (xEdges.length < 2 || yEdges.length < 2) {
			throw new CharismaException(7, "表格中没有可以转换的单元格!");
		}

		// For example, cells spanning x 0–50 and 50–120 give edges 0, 50 and 120. That makes two
		// columns, 50 and 70 wide.
		int colNum = xEdges.length - 1;
		int rowNum = yEdges.length - 1;
		colWidths = new double[colNum];
		for (int i = 0; i < colNum; i++) {
			colWidths[i] = xEdges[i + 1] - xEdges[i];
		}
		rowHeights = new double[rowNum];
		for (int i = 0; i < rowNum; i++) {
			rowHeights[i] = yEdges[i + 1] - yEdges[i];
		}

		cells = new MgTdTag[rowNum][colNum];
		boolean[][] taken = new boolean[rowNum][colNum];
		List placed = new ArrayList();
		for (int i = 0; i < leaves.size(); i++) {
			MgTdTag td = (MgTdTag) leaves.get(i);
			if (td.getWidth() <= 0 || td.getHeight() <= 0) {
				continue;
			}
			// Each cell edge is snapped to the nearest merged boundary, so an edge that was
			// absorbed within EDGE_TOLERANCE still maps to the boundary that absorbed it.
			int c0 = findEdge(xEdges, td.getStartX());
			int c1 = findEdge(xEdges, td.getStartX() + td.getWidth());
			int r0 = findEdge(yEdges, td.getStartY());
			int r1 = findEdge(yEdges, td.getStartY() + td.getHeight());
			// A cell can collapse after snapping and is then dropped. For example, a cell 0.6pt
			// wide whose two edges merged into one boundary gets c1 == c0.
			if (c1 <= c0 || r1 <= r0) {
				continue;
			}
			// The last entry is the index into leaves, so the cell can still be fetched after the
			// list is sorted.
			placed.add(new int[] { r0, c0, r1, c1, i });
		}
		// Cells are placed row by row, left to right. A cell whose area is partly taken keeps the
		// free rectangle starting at its top-left position; a cell whose top-left is taken is
		// left out.
		Collections.sort(placed, new Comparator() {
			public int compare(Object o1, Object o2) {
				int[] a = (int[]) o1;
				int[] b = (int[]) o2;
				// Ties in the row are broken by column. Collections.sort is stable, so cells with
				// the same origin keep their collection order, and the first of them wins.
				if (a[0] != b[0]) {
					return a[0] - b[0];
				}
				return a[1] - b[1];
			}
		});
		for (int i = 0; i < placed.size(); i++) {
			int[] p = (int[]) placed.get(i);
			int r0 = p[0], c0 = p[1], r1 = p[2], c1 = p[3];
			if (taken[r0][c0]) {
				continue;
			}
			// The column extent grows along the top row only. It stops at a taken position or at
			// the cell's own right boundary.
			int cEnd = c0 + 1;
			while (cEnd < c1 && !taken[r0][cEnd]) {
				cEnd++;
			}
			int rEnd = r0 + 1;
			// Rows are added only while every column in [c0, cEnd) is free, so the claimed area is
			// always a rectangle. For example, a cell wanting rows 0–2 and columns 0–2, with (1,1)
			// already taken, keeps columns 0–1 on row 0 only: span 2 by 1.
			while (rEnd < r1 && isRowFree(taken, rEnd, c0, cEnd)) {
				rEnd++;
			}
			for (int r = r0; r < rEnd; r++) {
				for (int c = c0; c < cEnd; c++) {
					taken[r][c] = true;
				}
			}
			MgTdTag td = (MgTdTag) leaves.get(p[4]);
			// The spans are written onto the MgTdTag objects of the table tree itself, so the tree
			// carries the merged sizes after build().
			td.setMergedColSpan(cEnd - c0);
			td.setMergedRowSpan(rEnd - r0);
			cells[r0][c0] = td;
		}
	}

	public double[] getColWidths() {
		return colWidths;
	}

	public double[] getRowHeights() {
		return rowHeights;
	}

	public MgTdTag[][] getCells() {
		return cells;
	}

	/**
	 * True when none of the columns c0 to c1-1 in the row is taken. An empty range counts as free.
	 */
	private static boolean isRowFree(boolean[][] taken, int row, int c0, int c1) {
		for (int c = c0; c < c1; c++) {
			if (taken[row][c]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Cells holding tables are replaced by the cells of those tables.
	 */
	private static void collectLeafCells(MgTableTag table, List leaves) {
		List rows = table.getTrList();
		int rowCount = rows.size();
		for (int i = 0; i < rowCount; i++) {
			List tds = ((MgTrTag) rows.get(i)).getChildren();
			int tdCount = tds.size();
			for (int j = 0; j < tdCount; j++) {
				MgTdTag td = (MgTdTag) tds.get(j);
				// An invisible cell is skipped together with everything nested in it.
				if (!td.isVisible()) {
					continue;
				}
				boolean hasTable = false;
				List children = td.getChildren();
				for (int k = 0; k < children.size(); k++) {
					Object child = children.get(k);
					if (child instanceof MgTableTag) {
						hasTable = true;
						collectLeafCells((MgTableTag) child, leaves);
					}
				}
				// A cell holding one or more tables contributes the leaves of each table in child
				// order. Its own non-table content is not collected.
				if (!hasTable) {
					leaves.add(td);
				}
			}
		}
	}

	private static double[] mergeEdges(List values) {
		// The list holds only Double values, so it sorts numerically. A value is kept only when it
		// lies more than EDGE_TOLERANCE above the last kept value. For example, 0, 0.6, 1.2, 1.9
		// gives 0 and 1.2, because 1.9 is compared with 1.2, not with 0.6.
		Collections.sort(values);
		List edges = new ArrayList();
		double last = 0;
		for (int i = 0; i < values.size(); i++) {
			double v = ((Double) values.get(i)).doubleValue();
			if (edges.size() == 0 || v - last > EDGE_TOLERANCE) {
				edges.add(new Double(v));
				last = v;
			}
		}
		double[] result = new double[edges.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Double) edges.get(i)).doubleValue();
		}
		return result;
	}

	/**
	 * Index of the boundary nearest to v.
	 */
	private static int findEdge(double[] edges, double v) {
		// This is a linear scan. On an equal distance the lower index wins, because only a
		// strictly smaller distance replaces it. The edges array must not be empty, which build()
		// ensures before any call.
		int best = 0;
		double bestDist = Math.abs(edges[0] - v);
		for (int i = 1; i < edges.length; i++) {
			double d = Math.abs(edges[i] - v);
			if (d < bestDist) {
				best = i;
				bestDist = d;
			}
		}
		return best;
	}
}
