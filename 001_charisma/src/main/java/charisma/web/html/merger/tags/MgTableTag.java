/*
 * Lays out an HTML table made of row and cell tags. preRender builds the table border, parses the
 * table's width and height, and walks the rows to give each cell its row index, column index and
 * border, taking row and column spans into account. adjustSize then works out column widths (from
 * col tags and first-row cells in fixed layout, or from cell text widths otherwise), gives each
 * cell its width, sizes each row, and shares out row heights against the table's height.
 * setPosition stacks the sized rows downward from a start point. The row list and the column count
 * are each computed once on first use and then reused, and parent sizes set beforehand are used to
 * resolve percentages.
 */
package charisma.web.html.merger.tags;

import charisma.BorderCssHandler;
import charisma.BorderTagStyle;
import charisma.TextNode;
import charisma.sys.common.NumberHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.common.LengthHelper;
import charisma.web.html.merger.bean.HTMLBorder;
import charisma.web.html.tags.TableTag;
import charisma.web.html.tags.Tag;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Cell indices set in preRender are read by every later width and height pass, so preRender must
 * run before adjustSize.
 */
public class MgTableTag extends TableTag implements BorderTag, SizeTag {
    /**
     * Start coordinates hold the values recorded by the last setPosition call, and are 0.0 before
     * it.
     */
    public double getStartY() {
        return this.startY;
    }

    public double getStartX() {
        return this.startX;
    }

    /**
     * In fixed layout only specified widths count. In auto layout each column takes the widest
     * text of its single-column cells, and then columns under wider spanning cells are stretched.
     */
    private double[] computeColWidths(boolean fixedLayout) {
        // colList is rebuilt here because the fixed-layout path reads it through
        // buildColWidthLists.
        this.computeColTags();
        if (fixedLayout) {
            return this.computeFixedColWidths();
        }
        int i = this.getColCount();
        double[] ds = new double[i];
        for (int col = 0; col < i; col++) {
            double d = -1.0;
            if (d > 0.0) {
                ds[col] = d;
            }
            // The result is 0 when no single-column cell starts in this column, so such a column
            // keeps width 0 unless a spanning cell widens it.
            double d1 = this.getMaxTextWidth(col);
            if (d1 > ds[col]) {
                ds[col] = d1;
            }
        }
        this.adjustSpanWidths(ds);
        return ds;
    }

    /**
     * Rows are collected on the first call only, so later changes to the children are not seen by
     * any method that goes through this list.
     */
    public List getTrList() {
        if (this.trList == null) {
            this.collectRows();
        }
        return this.trList;
    }

    /**
     * Rebuilds colList on every call. Plain col tags are copied into new MgColTag objects, and
     * children of type TextNode are skipped. Every other child must be a Tag, or the cast
     * fails.
     */
    private void computeColTags() {
        // Resetting the list keeps repeated calls from piling up duplicate col entries.
        this.colList = new ArrayList();
        // A working copy is used because colgroup children are appended while the loop runs;
        // size() is read again on each pass, so they are visited after the remaining direct
        // children. For children [colgroup(col a, col b), col c] the order is c, a, b.
        List list = new ArrayList();
        list.addAll(this.getChildren());
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if (object instanceof TextNode) {
                continue;
            }
            Tag tag = (Tag) object;
            // A col that is already an MgColTag is kept as the same object rather than copied.
            if (tag instanceof MgColTag) {
                this.colList.add(tag);
                continue;
            }
            if (tag.getTagName().equalsIgnoreCase("col")) {
                MgColTag mgcoltag = new MgColTag();
                mgcoltag.cloneProps(tag);
                this.colList.add(mgcoltag);
                continue;
            }
            // Tags that are neither col nor colgroup add nothing.
            if (tag.getTagName().equalsIgnoreCase("colgroup"))
                list.addAll(tag.getChildren());
        }
    }

    // Returns the specified row heights and, per row, whether that height is a percentage.
    private List getRowHeightSpecs() {
        List list = this.getTrList();
        int i = list.size();
        double[] ds = new double[i];
        boolean[] flags = new boolean[i];
        for (int j = 0; j < i; j++) {
            MgTrTag mgtrtag = (MgTrTag) list.get(j);
            // The row's own CSS height is the starting candidate, and its cells may replace it.
            double d = mgtrtag.getCssHeight();
            boolean flag = mgtrtag.isPercentCssHeight();
            List cells = mgtrtag.getChildren();
            int cellCount = cells.size();
            for (int k = 0; k < cellCount; k++) {
                MgTdTag mgtdtag = (MgTdTag) cells.get(k);
                // Cells spanning several rows are left out, since their height is spread over rows
                // later in adjustRowSpanHeights.
                if (mgtdtag.getRowSpan() <= 1) {
                    double cellHeight = mgtdtag.getCssHeight();
                    if (!(cellHeight <= 0.0)) {
                        boolean cellPercent = mgtdtag.isPercentCssHeight();
                        // A percentage beats an absolute height. A percent cell replaces the
                        // candidate unless the candidate is already a percentage at least as
                        // large. An absolute cell wins only over a smaller absolute candidate. For
                        // a row of 20 with cells of 50% and 30, the row ends up at 0.5 as a
                        // percentage.
                        if (cellPercent) {
                            if (flag && cellHeight <= d)
                                continue;
                            d = cellHeight;
                            flag = cellPercent;
                        } else if (!flag && cellHeight > d)
                            d = cellHeight;
                    }
                }
            }
            // A height that is not positive is stored as -1 and not a percentage, which later
            // passes treat as an auto row.
            if (d > 0.0) {
                ds[j] = d;
                flags[j] = flag;
            } else {
                ds[j] = -1.0;
                flags[j] = false;
            }
        }
        // The result is a two-element list: the double[] heights first, then the boolean[] percent
        // flags.
        List result = new ArrayList();
        result.add(ds);
        result.add(flags);
        return result;
    }

    private void setCellBorder(MgTdTag mgtdtag, int row, int col, int rowCount, int colCount)
        throws CharismaException {
        BorderTagStyle builder
            = new BorderTagStyle(mgtdtag);
        // Each side is flagged when it lies on the table's outer edge. With 4 columns, a cell at
        // column 2 with colspan 2 reaches 4 >= 4, so its right side is an outer edge.
        builder.setLeftFromBorder(col == 0);
        builder
            .setRightFromBorder(col + mgtdtag.getColSpan() >= colCount);
        builder.setTopFromBorder(row == 0);
        builder.setBottomFromBorder
            (row + mgtdtag.getRowSpan() >= rowCount);
        // The table border from initBorder is the base, so initBorder must have run first.
        builder.setBorder(this.border);
        builder
            .setColor(this.getAttribute("bordercolor"));
        String string = this.getAttribute("border");
        // The border attribute, parsed as an integer, sets the width on top of the table border.
        if (string != null)
            builder
                .setWidth(NumberHelper.parseInt(string));
        mgtdtag.setBorder(builder.buildBorder());
    }

    public void setPosition(double x, double y) {
        List list = this.getTrList();
        this.startX = x;
        this.startY = y;
        // Rows share the same x. Each row starts where the one above ends, so row heights must
        // already be set by adjustSize.
        double curX = x;
        double curY = y;
        int i = list.size();
        for (int k = 0; k < i; k++) {
            MgTrTag mgtrtag = (MgTrTag) list.get(k);
            mgtrtag.setPosition(curX, curY);
            curY += mgtrtag.getHeight();
        }
    }

    private double getMaxTextWidth(int i) {
        List list = this.getTrList();
        double d = 0.0;
        int rowCount = list.size();
        for (int row = 0; row < rowCount; row++) {
            List cells
                = ((MgTrTag) list.get(row)).getChildren();
            int k = 0;
            int cellCount = cells.size();
            while (k < cellCount) {
                MgTdTag mgtdtag = (MgTdTag) cells.get(k);
                if (mgtdtag.getColIndex() == i
                    && mgtdtag.getColSpan() == 1) {
                    // The cell's CSS width is passed in as the width hint for measuring its text.
                    double textWidth = mgtdtag
                        .getTextDispWidth(mgtdtag
                            .getCssWidth());
                    if (textWidth > d)
                        d = textWidth;
                }
                k++;
            }
        }
        return d;
    }

    private void applyBorderCollapse() {
        if (this.isBorderCollapse()) {
        }
    }

    /**
     * bool is the fixed-layout flag. In fixed layout an absolute row height is kept even when its
     * text is taller; in auto layout the row grows to fit its text.
     */
    private double[] computeRowHeights(boolean bool) {
        List list = this.getTrList();
        int i = list.size();
        double[] ds = new double[i];
        List specs = this.getRowHeightSpecs();
        double[] specHeights = (double[]) specs.get(0);
        boolean[] flags = (boolean[]) specs.get(1);
        double[] textHeights = this.getRowTextHeights();
        double d = 0.0;
        boolean hasFixed = false;
        // First pass: rows with an absolute height. Their sum goes into d, which later scales
        // them.
        for (int k = 0; k < i; k++) {
            if (!flags[k] && specHeights[k] > 0.0) {
                double h = specHeights[k];
                if (!bool && textHeights[k] > h)
                    h = textHeights[k];
                ds[k] = h;
                d += ds[k];
                hasFixed = true;
            }
        }
        double autoTotal = 0.0;
        boolean hasAuto = false;
        // Second pass: auto rows take their text height, summed into autoTotal.
        for (int k = 0; k < i; k++) {
            if (specHeights[k] <= 0.0) {
                ds[k] = textHeights[k];
                autoTotal += ds[k];
                hasAuto = true;
            }
        }
        // A percentage table height is resolved against parentHeight, or against 288 when no
        // parent height was set. For example, 50% with no parent gives 144.
        if (this.heightSpec >= 0.0) {
            double tableHeight = this.heightSpec;
            if (this.heightIsPercent) {
                if (this.parentHeight < 0.0)
                    tableHeight = DEFAULT_PARENT_HEIGHT * this.heightSpec;
                else
                    tableHeight
                        = this.parentHeight * this.heightSpec;
            }
            // remaining is what is left for percentage rows once absolute and auto rows are
            // placed.
            double remaining = tableHeight - d - autoTotal;
            double percentTotal = 0.0;
            // Each percentage row takes its fraction of remaining. It is clipped so the percentage
            // rows never exceed remaining, and it never drops below its text height. With
            // remaining 100 and two 60% rows, the rows get 60 and then 40. Once remaining is used
            // up, a row falls back to its text height.
            for (int k = 0; k < i; k++) {
                if (flags[k]) {
                    if (percentTotal >= remaining) {
                        ds[k] = textHeights[k];
                        percentTotal += ds[k];
                    } else {
                        double h
                            = remaining * specHeights[k];
                        if (h + percentTotal > remaining)
                            h = remaining - percentTotal;
                        if (h < textHeights[k])
                            h = textHeights[k];
                        ds[k] = h;
                        percentTotal += h;
                    }
                }
            }
            // Leftover height goes, in proportion, to auto rows first, then to absolute rows, then
            // to percentage rows. Auto rows of 10 and 30 with 20 extra become 15 and 45.
            double extra = remaining - percentTotal;
            if (extra > 0.0) {
                if (hasAuto && autoTotal > 0.0) {
                    for (int k = 0; k < i; k++) {
                        if (specHeights[k] <= 0.0)
                            ds[k] += (ds[k] * extra
                                      / autoTotal);
                    }
                } else if (hasFixed) {
                    for (int k = 0; k < i; k++) {
                        if (!flags[k]
                            && specHeights[k] > 0.0)
                            ds[k]
                                += (ds[k] * extra / d);
                    }
                } else {
                    for (int k = 0; k < i; k++) {
                        if (flags[k])
                            ds[k]
                                += (ds[k] * extra
                                    / percentTotal);
                    }
                }
            }
        } else {
            // With no table height there is nothing to take a percentage of, so percentage rows
            // use their text height.
            for (int k = 0; k < i; k++) {
                if (flags[k])
                    ds[k] = textHeights[k];
            }
        }
        // Row spans are applied last, so a tall spanning cell can stretch rows that were already
        // computed.
        this.adjustRowSpanHeights(ds);
        return ds;
    }

    /**
     * A cell's width is the sum of the columns it covers from its colIndex. The span is clipped to
     * the array, so a cell spanning past the last column gets only the columns that exist.
     */
    private void setCellWidths(double[] ds) {
        List list = this.getTrList();
        int i = list.size();
        for (int row = 0; row < i; row++) {
            List cells
                = ((MgTrTag) list.get(row)).getChildren();
            int k = 0;
            int cellCount = cells.size();
            while (k < cellCount) {
                MgTdTag mgtdtag = (MgTdTag) cells.get(k);
                int colIndex = mgtdtag.getColIndex();
                int colSpan = mgtdtag.getColSpan();
                double d = 0.0;
                for (int col = colIndex;
                     col < colIndex + colSpan && col < ds.length;
                     col++)
                    d += ds[col];
                mgtdtag.setWidth(d);
                k++;
            }
        }
    }

    private void initBorder() throws CharismaException {
        // The border and bordercolor attributes are only defaults here, handed to BorderCssHandler
        // for building the table border.
        BorderCssHandler builder
            = new BorderCssHandler(this);
        builder
            .setDefaultColor(this.getAttribute("bordercolor"));
        String string = this.getAttribute("border");
        if (string != null)
            builder
                .setDefaultWidth(NumberHelper.parseInt(string));
        // This stored border becomes the base that setCellBorder gives each cell.
        this.border = builder.buildBorder();
    }

    public void adjustSize() {
        List list = this.getTrList();
        boolean bool = this.isLayoutFixed();
        double[] ds = null;
        // In fixed layout, column widths are computed and given to cells before any row adjusts
        // its size.
        if (bool) {
            ds = this.computeColWidths(bool);
            this.setCellWidths(ds);
        }
        int i = 0;
        int rowCount = list.size();
        while (i < rowCount) {
            ((MgTrTag) list.get(i)).adjustSize();
            i++;
        }
        // In auto layout, column widths are computed only after every row has adjusted its size.
        if (!bool) {
            ds = this.computeColWidths(bool);
            this.setCellWidths(ds);
        }
        // Row heights come after the widths. Every row then gets the same column width array.
        this.setRowHeights(this.computeRowHeights(bool));
        int count = list.size();
        for (int k = 0; k < count; k++)
            ((MgTrTag) list.get(k))
                .setColWidthArr(ds);
    }

    private void collectRows() {
        // The walk goes depth first from the table's children. Text nodes are dropped, and only
        // Tag children enter the queue.
        this.trList = new ArrayList();
        List list = this.getChildren();
        LinkedList linkedlist = new LinkedList();
        int i = 0;
        int childCount = list.size();
        while (i < childCount) {
            Object object = list.get(i);
            if (object instanceof Tag)
                linkedlist.add(object);
            i++;
        }
        while (linkedlist.size() > 0) {
            Tag tag = (Tag) linkedlist.getFirst();
            linkedlist.removeFirst();
            // A row found directly, or inside any wrapper that is not a row group, is marked as a
            // tbody row.
            if (tag instanceof MgTrTag) {
                ((MgTrTag) tag).setPosType(TRTD_POSTYPE_TBODY);
                this.trList.add(tag);
            } else {
                String string = tag.getTagName();
                // thead, tbody and tfoot are matched case-insensitively, and each passes its own
                // position type to addRowGroup.
                if (string.equalsIgnoreCase("thead"))
                    this.addRowGroup(tag, TRTD_POSTYPE_THEAD);
                else if (string.equalsIgnoreCase("tbody"))
                    this.addRowGroup(tag, TRTD_POSTYPE_TBODY);
                else if (string.equalsIgnoreCase("tfoot"))
                    this.addRowGroup(tag, TRTD_POSTYPE_TFOOT);
                else {
                    List children = tag.getChildren();
                    // Children are pushed to the front in reverse, so they come out in document
                    // order before the rest of the queue.
                    for (int k = children.size() - 1;
                         k >= 0;
                         k--) {
                        Object object = children.get(k);
                        if (object instanceof Tag)
                            linkedlist.addFirst(object);
                    }
                }
            }
        }
    }

    private int getColCount() {
        // A value of -1 means not yet computed. An empty table returns 0 without caching.
        if (this.colCount >= 0)
            return this.colCount;
        List list = this.getTrList();
        if (list.size() == 0)
            return 0;
        int i = 0;
        // is[row] holds the columns already taken in that row by rowspans from rows above.
        // Example: row 0 has a cell with rowspan 2 and a cell with colspan 2, giving 3. Row 1 has
        // two plain cells, 2 plus 1 carried, giving 3.
        int[] is = new int[list.size()];
        int rowCount = list.size();
        for (int row = 0; row < rowCount; row++) {
            List cells
                = ((MgTrTag) list.get(row)).getChildren();
            int cols = is[row];
            int cellCount = cells.size();
            for (int k = 0; k < cellCount; k++) {
                MgTdTag mgtdtag
                    = (MgTdTag) cells.get(k);
                if (k < cellCount - 1)
                    cols += mgtdtag.getColSpan();
                else
                    cols += mgtdtag.getColSpan();
                int rowSpan = mgtdtag.getRowSpan();
                if (rowSpan > 1) {
                    for (int r = row + 1;
                         (r < row + rowSpan
                          && r < rowCount);
                         r++)
                        is[r]
                            += mgtdtag.getColSpan();
                }
            }
            if (cols > i)
                i = cols;
        }
        // The count is the largest row total and is cached; computing it later no longer sees
        // changes to the rows.
        this.colCount = i;
        return i;
    }

    private void setRowHeights(double[] ds) {
        List list = this.getTrList();
        int i = list.size();
        for (int row = 0; row < i; row++) {
            MgTrTag mgtrtag = (MgTrTag) list.get(row);
            // The row gets its own computed height. Each cell gets the sum of the rows it spans
            // from its rowIndex.
            mgtrtag.setHeight(ds[row]);
            List cells = mgtrtag.getChildren();
            int k = 0;
            int cellCount = cells.size();
            while (k < cellCount) {
                MgTdTag mgtdtag
                    = (MgTdTag) cells.get(k);
                int rowIndex = mgtdtag.getRowIndex();
                int rowSpan = mgtdtag.getRowSpan();
                // Adding into an int truncates after each addition: rows of 10.6 and 10.6 give 10,
                // then 20.
                int height = 0;
                for (int r = rowIndex;
                     r < rowIndex + rowSpan && r < i;
                     r++)
                    height += ds[r];
                mgtdtag.setHeight(height);
                k++;
            }
        }
    }

    private void parseSizes() {
        // A CSS width takes precedence. Only when it is missing or empty is the width attribute
        // used, and a bare number there gets px appended.
        String string = this.getCssProp("width");
        if (string == null || string.length() == 0) {
            string = this.getAttribute("width");
            if (string != null) {
                string = string.trim();
                if (string.matches("[+-]?[0-9.]+"))
                    string = string + "px";
            }
        }
        if (string != null && string.trim().length() > 0) {
            string = string.trim();
            // A percentage is stored as a fraction (50% becomes 0.5) with widthIsPercent set.
            // Anything else is turned into a length by LengthHelper.
            if (!string.endsWith("%"))
                this.widthSpec
                    = LengthHelper.toPtLength(string);
            else {
                this.widthSpec = (NumberHelper.parseDouble
                                      (string.substring(0,
                                                        (string.length()
                                                         - 1)))
                                  / 100.0);
                this.widthIsPercent = true;
            }
        }
        // A negative result becomes -1, which the layout passes treat as no table width.
        if (this.widthSpec < 0.0)
            this.widthSpec = -1.0;
        string = this.getCssProp("height");
        if (string == null || string.length() == 0) {
            string = this.getAttribute("height");
            if (string != null) {
                string = string.trim();
                // Unlike width, any height attribute not ending in % gets px appended, not only
                // bare numbers.
                if (!string.trim().endsWith("%"))
                    string = string + "px";
            }
        }
        if (string != null && string.length() > 0) {
            string = string.trim();
            if (!string.endsWith("%"))
                this.heightSpec
                    = LengthHelper.toPtLength(string);
            else {
                this.heightSpec = (NumberHelper.parseDouble
                                       (string.substring(0,
                                                         (string.length()
                                                          - 1)))
                                   / 100.0);
                this.heightIsPercent = true;
            }
        }
        // As with width, -1 means no table height, so computeRowHeights skips shrinking or growing
        // rows to fit one.
        if (this.heightSpec < 0.0)
            this.heightSpec = -1.0;
    }

    // Assigns row/column indices and borders to cells, honouring row and column spans.
    private void layoutCells() throws CharismaException {
        List list = this.getTrList();
        int i = this.getColCount();
        // is[col] counts how many more rows a rowspan from above still occupies that column.
        int[] is = new int[i];
        int rowCount = list.size();
        for (int row = 0; row < rowCount; row++) {
            List cells
                = ((MgTrTag) list.get(row)).getChildren();
            int cellPos = 0;
            for (int col = 0; col < i; col++) {
                // An occupied column takes no cell from this row, and its counter goes down by
                // one.
                if (is[col] > 0)
                    is[col]--;
                else {
                    // When the row runs out of cells, the remaining columns still count down, so
                    // spans from above expire on time.
                    if (cellPos > cells.size() - 1) {
                        for (int c = col; c < i;
                             c++) {
                            if (is[c] > 0)
                                is[c]--;
                        }
                        break;
                    }
                    MgTdTag mgtdtag
                        = (MgTdTag) cells.get(cellPos++);
                    // The border is set here because only now are the cell's row and column known.
                    this.setCellBorder(mgtdtag, row, col,
                                       rowCount, i);
                    mgtdtag.setRowIndex(row);
                    mgtdtag.setColIndex(col);
                    int rowSpan = mgtdtag.getRowSpan();
                    int colSpan = mgtdtag.getColSpan();
                    // A cell at row 0, column 0 with rowspan 3 sets is[0] to 2, so the first cell
                    // of rows 1 and 2 lands in column 1.
                    is[col] = rowSpan - 1;
                    if (colSpan > 1) {
                        for (int c = col + 1;
                             c < i && c < col + colSpan;
                             c++)
                            is[c] = rowSpan - 1;
                        // The loop skips the columns this cell covers, so the next cell starts
                        // after its span.
                        col += colSpan - 1;
                    }
                }
            }
        }
    }

    private double[] getRowTextHeights() {
        List list = this.getTrList();
        int i = list.size();
        double[] ds = new double[i];
        for (int row = 0; row < i; row++) {
            List cells
                = ((MgTrTag) list.get(row)).getChildren();
            double d = 0.0;
            boolean bool = false;
            int cellCount = cells.size();
            for (int k = 0; k < cellCount; k++) {
                MgTdTag mgtdtag
                    = (MgTdTag) cells.get(k);
                double textHeight
                    = mgtdtag.getTextDispHeight();
                // bool records whether any cell in the row has text, including spanning cells.
                if (!bool && textHeight > 0.0)
                    bool = true;
                // Only single-row cells set the row height; spanning cells are handled in
                // adjustRowSpanHeights.
                if (mgtdtag.getRowSpan() <= 1
                    && d < textHeight)
                    d = textHeight;
            }
            // A row whose text sits only in spanning cells gets height 2 instead of 0.
            if (d <= 0.0 && bool)
                d = 2.0;
            ds[row] = d;
        }
        return ds;
    }

    private void adjustSpanWidths(double[] ds) {
        List list = this.getTrList();
        int i = list.size();
        for (int row = 0; row < i; row++) {
            List cells
                = ((MgTrTag) list.get(row)).getChildren();
            int cellCount = cells.size();
            for (int k = 0; k < cellCount; k++) {
                MgTdTag mgtdtag
                    = (MgTdTag) cells.get(k);
                int colSpan = mgtdtag.getColSpan();
                // A multi-column cell whose columns add up to less than its text width scales
                // those columns in proportion. Columns of 20 and 30 under a cell of text width 100
                // become 40 and 60.
                if (colSpan > 1) {
                    int colIndex = mgtdtag.getColIndex();
                    double total = 0.0;
                    for (int c = colIndex;
                         c < colIndex + colSpan
                         && c < ds.length;
                         c++)
                        total += ds[c];
                    double d = mgtdtag
                                   .getTextDispWidth(mgtdtag
                                                         .getCssWidth());
                    // When the covered columns total 0, nothing is scaled, because there are no
                    // proportions to keep.
                    if (total > 0.0 && total < d) {
                        for (int c = colIndex;
                             c < colIndex + colSpan
                             && c < ds.length;
                             c++)
                            ds[c] = (ds[c] * d
                                     / total);
                    }
                }
            }
        }
    }

    public HTMLBorder getBorder() {
        // This stays null until preRender has run initBorder.
        return this.border;
    }

    public double getHeight() {
        // The table height is the sum of its rows, valid once setRowHeights has run.
        double d = 0.0;
        List list = this.getTrList();
        int i = list.size();
        for (int k = 0; k < i; k++)
            d += ((MgTrTag) list.get(k)).getHeight();
        return d;
    }

    private double[] computeFixedColWidths() {
        // Columns with an absolute width keep it. If every column is absolute, that is the result.
        int i = this.getColCount();
        double[] ds = new double[i];
        List list = this.buildColWidthLists(i);
        double[] specWidths = (double[]) list.get(0);
        boolean[] flags = (boolean[]) list.get(1);
        double d = 0.0;
        int fixedCount = 0;
        int autoCount = 0;
        int percentCount = 0;
        boolean allFixed = true;
        for (int col = 0; col < i; col++) {
            if (specWidths[col] >= 0.0
                && !flags[col]) {
                ds[col] = specWidths[col];
                d += ds[col];
                fixedCount++;
            } else {
                allFixed = false;
                if (specWidths[col] < 0.0)
                    autoCount++;
                else
                    percentCount++;
            }
        }
        if (allFixed)
            return ds;
        double tableWidth = this.widthSpec;
        // A percentage table width is resolved against parentWidth, or 600 without one; 50% with
        // no parent gives 300. With no table width but percentage columns, 600 is assumed.
        if (tableWidth >= 0.0 && this.widthIsPercent) {
            if (this.parentWidth >= 0.0)
                tableWidth = this.parentWidth * tableWidth;
            else
                tableWidth = DEFAULT_PARENT_WIDTH * tableWidth;
        } else if (percentCount > 0 && tableWidth <= 0.0)
            tableWidth = DEFAULT_PARENT_WIDTH;
        // Once the absolute columns fill the table, other columns stay at 0.
        double available = tableWidth - d;
        if (available <= 0.0)
            return ds;
        double percentTotal = 0.0;
        double percentSum = 0.0;
        // Percentage columns take their share of the space left. Shares are capped so they add up
        // to at most 1, and after that the rest stay 0. With 200 left, 70% and 50% give 140 and
        // 60.
        for (int col = 0; col < i; col++) {
            if (specWidths[col] >= 0.0 && flags[col]) {
                double ratio = specWidths[col];
                if (ratio + percentSum > 1.0)
                    ratio = 1.0 - percentSum;
                ds[col] = available * ratio;
                percentTotal += ds[col];
                percentSum += ratio;
                if (percentSum >= 1.0)
                    break;
            }
        }
        double extra = tableWidth - d - percentTotal;
        if (extra <= 0.0)
            return ds;
        // With no table width set, leftover space is not given out, so auto columns stay 0.
        if (this.widthSpec <= 0.0)
            return ds;
        // Auto columns share the leftover equally. Otherwise it goes to absolute columns in
        // proportion, and failing that to percentage columns in proportion.
        if (autoCount > 0) {
            double share = extra / (double) autoCount;
            for (int col = 0; col < i; col++) {
                if (specWidths[col] < 0.0)
                    ds[col] = share;
            }
            return ds;
        }
        if (fixedCount > 0) {
            for (int col = 0; col < i; col++) {
                if (specWidths[col] >= 0.0
                    && !flags[col])
                    ds[col]
                        += (extra * ds[col] / d);
            }
            return ds;
        }
        for (int col = 0; col < i; col++) {
            if (specWidths[col] >= 0.0
                && flags[col])
                ds[col] += (extra * ds[col]
                            / percentTotal);
        }
        return ds;
    }

    /**
     * Returns [widths, percent flags] per column, where -1 means unspecified. Col tags are applied
     * first, then single-column cells of every row.
     */
    private List getColSpecs(int i) {
        double[] ds = new double[i];
        boolean[] flags = new boolean[i];
        for (int k = 0; k < i; k++) {
            ds[k] = -1.0;
            flags[k] = false;
        }
        int pos = 0;
        int colTagCount = this.colList.size();
        for (int k = 0; k < colTagCount; k++) {
            MgColTag mgcoltag
                = (MgColTag) this.colList.get(k);
            int span = mgcoltag.getSpan();
            double d = mgcoltag.getCssWidth();
            // A col tag with no width skips its span, so the next col tag starts after it.
            if (d <= 0.0)
                pos += span;
            else {
                boolean bool = mgcoltag.isPercentCssWidth();
                for (int s = 0;
                     s < span && pos < i;
                     s++) {
                    ds[pos] = d;
                    flags[pos++] = bool;
                }
            }
        }
        List list = this.getTrList();
        int rowCount = list.size();
        for (int row = 0; row < rowCount; row++) {
            List cells
                = ((MgTrTag) list.get(row)).getChildren();
            int col = 0;
            int cellCount = cells.size();
            for (int k = 0; k < cellCount; k++) {
                MgTdTag mgtdtag
                    = (MgTdTag) cells.get(k);
                int colSpan = mgtdtag.getColSpan();
                double d = mgtdtag.getCssWidth();
                if (colSpan > 1 || d <= 0.0)
                    col += colSpan;
                else {
                    boolean bool = mgtdtag.isPercentCssWidth();
                    // A percentage cell width replaces an absolute one, or a smaller percentage.
                    // An absolute cell width only replaces a smaller absolute one.
                    if (bool) {
                        if (!flags[col]
                            || d > ds[col]) {
                            ds[col] = d;
                            flags[col] = bool;
                        }
                    } else if (!flags[col]
                               && d > ds[col])
                        ds[col] = d;
                    col++;
                }
            }
        }
        List result = new ArrayList();
        result.add(ds);
        result.add(flags);
        return result;
    }

    public void preRender() throws CharismaException {
        // initBorder runs first because layoutCells gives cells borders built from this.border.
        // Sizes are parsed before the layout passes read widthSpec and heightSpec.
        this.initBorder();
        this.parseSizes();
        this.layoutCells();
        super.preRender();
        this.applyBorderCollapse();
    }

    // Column widths from <col> tags, falling back to the cells of the first row.
    private List buildColWidthLists(int i) {
        List list = new ArrayList();
        double[] ds = new double[i];
        boolean[] flags = new boolean[i];
        // The arrays are added before they are filled, so filling them fills the returned list. An
        // empty table returns all-zero widths, which computeFixedColWidths treats as absolute
        // zeros.
        list.add(ds);
        list.add(flags);
        List rows = this.getTrList();
        if (rows.size() == 0)
            return list;
        List firstCells
            = ((MgTrTag) rows.get(0)).getChildren();
        for (int k = 0; k < i; k++) {
            ds[k] = -1.0;
            flags[k] = false;
        }
        int pos = 0;
        int colTagCount = this.colList.size();
        // A col tag's width covers its span of columns. A col tag without a width leaves them at
        // -1 but still moves past them.
        for (int k = 0; k < colTagCount; k++) {
            MgColTag mgcoltag
                = (MgColTag) this.colList.get(k);
            int span = mgcoltag.getSpan();
            double d = mgcoltag.getCssWidth();
            if (d <= 0.0)
                pos += span;
            else {
                boolean bool = mgcoltag.isPercentCssWidth();
                for (int s = 0;
                     s < span && pos + s < i;
                     s++) {
                    ds[pos + s] = d;
                    flags[pos + s] = bool;
                }
                pos += span;
            }
        }
        int col = 0;
        int cellCount = firstCells.size();
        for (int k = 0; k < cellCount; k++) {
            MgTdTag mgtdtag
                = (MgTdTag) firstCells.get(k);
            int colSpan = mgtdtag.getColSpan();
            // Only the first column of the cell is checked. If a col tag already set it, the whole
            // span is skipped.
            if (ds[col] > 0.0)
                col += colSpan;
            else {
                double d = mgtdtag.getCssWidth();
                if (d > 0.0) {
                    boolean bool = mgtdtag.isPercentCssWidth();
                    // A spanning cell's width is split evenly: width 90 over colspan 3 gives 30
                    // per column.
                    double share
                        = d / (double) colSpan;
                    for (int c = col;
                         (c < col + colSpan
                          && c < i);
                         c++) {
                        ds[c] = share;
                        flags[c] = bool;
                    }
                }
                col += colSpan;
            }
        }
        return list;
    }

    /**
     * A parent height of -1 (the default) means unknown, and percentage heights then use 288.
     */
    public void setParentHeight(double d) {
        this.parentHeight = d;
    }

    /**
     * A parent width of -1 (the default) means unknown, and percentage widths then use 600.
     */
    public void setParentWidth(double d) {
        this.parentWidth = d;
    }

    public double getWidth() {
        // The table width is the widest row, not a sum.
        double d = 0.0;
        List list = this.getTrList();
        int i = list.size();
        for (int k = 0; k < i; k++) {
            double width
                = ((MgTrTag) list.get(k)).getWidth();
            if (width > d)
                d = width;
        }
        return d;
    }

    /**
     * Position types passed to rows by collectRows and addRowGroup for thead, tbody and tfoot.
     */
    public static final int TRTD_POSTYPE_THEAD = 1;
    public static final int TRTD_POSTYPE_TBODY = 2;
    public static final int TRTD_POSTYPE_TFOOT = 3;
    private HTMLBorder border = null;
    private HTMLBorder secondBorder = null;
    /**
     * Filled once, on first use, by collectRows.
     */
    private List trList = null;
    private double startX = 0.0;
    private double startY = 0.0;
    /**
     * -1 until getColCount computes and caches it.
     */
    private int colCount = -1;
    /**
     * -1 means unset. When the matching percent flag is set, the value is a fraction, otherwise a
     * length.
     */
    private double widthSpec = -1.0;
    private double heightSpec = -1.0;
    private boolean widthIsPercent = false;
    private boolean heightIsPercent = false;
    private List colList = null;
    private double parentWidth = -1.0;
    private double parentHeight = -1.0;
    /**
     * Reference sizes used to resolve percentages when no parent size was given.
     */
    private static final double DEFAULT_PARENT_WIDTH = 600.0;
    private static final double DEFAULT_PARENT_HEIGHT = 288.0;

    private double[] createColWidthArray() {
        this.colCount = this.getColCount();
        return new double[this.colCount];
    }

    private double[] computeTextColWidths(int i, double[] ds) {
        double[] textWidths = new double[i];
        List list = this.getTrList();
        int rowCount = list.size();
        for (int row = 0; row < rowCount; row++) {
            List cells
                = ((MgTrTag) list.get(row)).getChildren();
            int col = 0;
            int cellCount = cells.size();
            for (int k = 0; k < cellCount; k++) {
                MgTdTag mgtdtag
                    = (MgTdTag) cells.get(k);
                int colSpan = mgtdtag.getColSpan();
                // First pass: each single-column cell writes its text width for the hint ds[col],
                // and a later row overwrites an earlier one. Spanning cells just move col past
                // their span.
                if (colSpan > 1)
                    col += colSpan;
                else {
                    textWidths[col]
                        = mgtdtag
                              .getTextDispWidth(ds[col]);
                    col++;
                }
            }
        }
        for (int row = 0; row < rowCount; row++) {
            List cells
                = ((MgTrTag) list.get(row)).getChildren();
            int col = 0;
            int cellCount = cells.size();
            for (int k = 0; k < cellCount; k++) {
                MgTdTag mgtdtag
                    = (MgTdTag) cells.get(k);
                int colSpan = mgtdtag.getColSpan();
                if (colSpan == 1)
                    col++;
                else {
                    double d = mgtdtag
                                   .getTextDispWidth(ds[col]);
                    if (d <= 0.0)
                        col++;
                    else {
                        double sum = 0.0;
                        for (int s = 0;
                             s < colSpan && col + s < i;
                             s++) {
                            if (textWidths[s] == 0.0)
                                textWidths[s] = 1.0;
                            sum += textWidths[s];
                        }
                        if (sum > d)
                            col += colSpan;
                        else {
                            for (int s = 0;
                                 s < colSpan && col < i;
                                 s++)
                                textWidths[col]
                                    = (textWidths[col] * sum
                                       / d);
                        }
                    }
                }
            }
        }
        return textWidths;
    }

    private void addRowGroup(Tag tag, int i) {
        List list = tag.getChildren();
        LinkedList linkedlist = new LinkedList();
        // Rows at the start of the group are added directly. From the first non-row tag on, that
        // tag and every later tag are queued.
        boolean leading = true;
        int childCount = list.size();
        for (int k = 0; k < childCount; k++) {
            Object object = list.get(k);
            if (object instanceof Tag) {
                Tag child = (Tag) object;
                if (leading && child instanceof MgTrTag) {
                    ((MgTrTag) child).setPosType(i);
                    this.trList.add(child);
                } else {
                    linkedlist.add(object);
                    leading = false;
                }
            }
        }
        // Queued tags are walked depth first, with children pushed in reverse so rows inside
        // wrappers keep document order and the group's position type.
        while (linkedlist.size() > 0) {
            Tag first = (Tag) linkedlist.getFirst();
            linkedlist.removeFirst();
            if (first instanceof MgTrTag) {
                ((MgTrTag) first).setPosType(i);
                this.trList.add(first);
            } else if (first instanceof Tag) {
                List children = first.getChildren();
                for (int k = children.size() - 1;
                     k >= 0;
                     k--) {
                    Object object = children.get(k);
                    if (object instanceof Tag)
                        linkedlist.addFirst(object);
                }
            }
        }
    }

    private void adjustRowSpanHeights(double[] ds) {
        List list = this.getTrList();
        int i = list.size();
        for (int row = 0; row < i; row++) {
            List cells
                = ((MgTrTag) list.get(row)).getChildren();
            int k = 0;
            int cellCount = cells.size();
            while (k < cellCount) {
                MgTdTag mgtdtag
                    = (MgTdTag) cells.get(k);
                int rowSpan = mgtdtag.getRowSpan();
                int rowIndex = mgtdtag.getRowIndex();
                // A spanning cell taller than the rows it covers scales those rows in proportion.
                // Rows of 10 and 30 under a cell of text height 80 become 20 and 60.
                if (rowSpan > 1) {
                    double d = 0.0;
                    double textHeight
                        = mgtdtag.getTextDispHeight();
                    // Rows are counted from the rowIndex set by layoutCells and clipped at the
                    // last row.
                    for (int r = rowIndex;
                         r < rowIndex + rowSpan && r < i;
                         r++)
                        d += ds[r];
                    if (textHeight > d) {
                        for (int r = rowIndex;
                             (r < rowIndex + rowSpan
                              && r < i);
                             r++)
                            ds[r]
                                = (ds[r] * textHeight / d);
                    }
                }
                k++;
            }
        }
    }
}
