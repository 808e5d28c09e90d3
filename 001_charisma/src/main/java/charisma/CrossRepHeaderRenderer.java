/*
 * Builds the HTML header rows of a cross report's column area from the cross result set. output
 * calls buildHeader, which first fills three grids indexed by header row and result column:
 * display value, source definition object, and index into that row's value list. It then walks the
 * grid row by row, emitting one td per visible cell. Equal neighbouring values become colspan and
 * rowspan, and spanRemaining carries rowspans into later rows so covered columns are skipped.
 * Detail cells and hidden group cells are rendered through CrossRepCellTag.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRCOLGRP;
import charisma.report.tblbean.crossrep.ST_CRCOLSUMHD;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CompareHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.CrossRepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CrossRepHeaderRenderer implements WebUI {
    /**
     * Passed to each CrossRepCellTag created for detail and hidden group cells.
     */
    private int outputType = 1;
    private AppSession session = null;
    private HttpServletRequest request = null;
    private RepResult result = null;
    private String trAttr = null;
    private boolean multiValue = false; // 值域是否大于1个
    private boolean editable = false;
    private CrossRepInfo crossRepInfo = null;
    private ST_CRFIELD[] crFields = null;
    private List[] rowValues = null;
    private List colFields = null;
    private List valFields = null;
    /**
     * Display value per header row and crFields column, filled by buildCellValues; null for hidden
     * value columns and for summary cells left blank.
     */
    private Object[][] cellValues = null;
    /**
     * Holds an ST_CRCOLSUMHD, an ST_CRFIELD or null; buildHeader picks merge flags and style by
     * this type.
     */
    private Object[][] cellSources = null; // 记录对应的数据源
    private int[][] cellIndexes = null; // 值域索引,对应到summaryX的对应值上
    /**
     * For each column, how many more header rows are covered by a rowspan started above;
     * buildHeader counts it down and skips the column while it is positive.
     */
    private int[] spanRemaining = null;
    /**
     * When false each cell gets nowrap; the value is also passed to CrossRepCellTag as its visible
     * flag.
     */
    private boolean wrap = true;
    private boolean sortable = false;
    /**
     * Moves the sort marker from cells ending on the last header row to cells whose rowspan runs
     * past it.
     */
    private boolean reverseSort = false;

    public CrossRepHeaderRenderer(HttpServletRequest request, RepResult result, AppSession session) {
        this.request = request;
        this.result = result;
        this.session = session;
        this.crossRepInfo = result.getRepInfo().getCrossRepInfo();
    }

    /**
     * Loads the column definitions and header values, builds the cell grids, then emits one HTML
     * row per entry of rowValues. Row 0 gets no opening tr here, so the text starts with its
     * cells; later rows open with trAttr and class repListHd.
     */
    private String buildHeader() throws CharismaException {
        StringBuffer buffer = new StringBuffer();
        this.crFields = this.result.getCrossRepRst().getCrFields();
        this.spanRemaining = new int[crFields.length];

        this.rowValues = this.result.getCrossRepRst().getColValues();
        this.colFields = crossRepInfo.getCrColFieldList();
        this.valFields = this.crossRepInfo.getCrValFieldList();
        this.multiValue = valFields.size() > 1;

        this.buildCellValues();

        int valFiledNum = this.valFields.size();
        for (int i = 0; i < this.rowValues.length; i++) {
            if (i > 0)
                buffer.append("\n<tr").append(this.trAttr).append(" class=\"").append("repListHd").append("\">");

            // Each header row has its own column field. Its DATATDSTYLE expression gives that
            // row's default style, and its ISHMERGE and ISVMERGE flags give the default merge
            // rules.
            ST_CRFIELD colField = (ST_CRFIELD) this.colFields.get(i);
            String trStyle = "";
            if (colField.DATATDSTYLE != null && colField.DATATDSTYLE.length() > 0) {
                trStyle = JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(request, this.result, colField.DATATDSTYLE, new RepExpParams(-1, -1), session));
            }

            boolean rowHMerge = colField.ISHMERGE.intValue() == 1;
            boolean rowVMerge = colField.ISVMERGE.intValue() == 1;

            for (int j = 0, len = this.crFields.length; j < len; j++) {
                // Column covered by a rowspan from an earlier row: count it down and emit nothing.
                if (spanRemaining[j] > 0) {
                    spanRemaining[j]--;
                    continue;
                }

                ST_CRFIELD field = crFields[j];
                int fieldType = field.CRFIELDTYPE.intValue();
                if (fieldType == 1) //普通值域,隐藏起来
                    continue;
                
                int colSpan = 1;
                int rowSpan = 1;
                boolean hMerge = rowHMerge;
                boolean vMerge = rowVMerge;
                String tdStyle = trStyle;
                boolean isGroupField = false; // 为了处理在汇总列中的分组列,即交叉报表结果集中的分组列
                Object cellValue = "";
                // Summary columns (types 4 and 5) override the row defaults with settings from
                // their source object; a null source leaves an empty cell with the row style.
                if (fieldType == 4 || fieldType == 5) {
                    if (cellSources[i][j] instanceof ST_CRCOLSUMHD) { //针对的细类列的汇总列
                        ST_CRCOLSUMHD sumHeadField = (ST_CRCOLSUMHD) cellSources[i][j];
                        hMerge = sumHeadField.ISHMERGE.intValue() == 1;
                        vMerge = sumHeadField.ISVMERGE.intValue() == 1;
                        tdStyle = "";
                        if (sumHeadField.TDSTYLE != null) {
                            String style = RepExpEvaluator.replaceExps(request, result, sumHeadField.TDSTYLE, new RepExpParams(-1, j), session);
                            tdStyle = JspUtil.handleStyleExp(style);
                        }

                        cellValue = FormatHelper.formatObj(cellValues[i][j]);
                    } else if (cellSources[i][j] instanceof ST_CRFIELD) { //标识Summary.X的的列,仅占一列
                        ST_CRFIELD sumHeadField = (ST_CRFIELD) cellSources[i][j];
                        if (sumHeadField.CRFIELDTYPE.intValue() != 2) { // 不是隐藏的分组列
                            hMerge = sumHeadField.ISHDHMERGE.intValue() == 1;
                            vMerge = false;
                            // A summary field's own heading spans to the bottom of the header,
                            // plus one row with several value fields. For example, with 3 header
                            // rows at row 1 this is 2, or 3 when multiValue.
                            rowSpan = rowValues.length - i;
                            if (multiValue)
                                rowSpan++;

                            tdStyle = "";
                            if (sumHeadField.HEADTDSTYLE != null) {
                                String style = RepExpEvaluator.replaceExps(request, result, sumHeadField.HEADTDSTYLE, new RepExpParams(-1, j), session);
                                tdStyle = JspUtil.handleStyleExp(style);
                            }

                            cellValue = FormatHelper.formatObj(cellValues[i][j]);
                        } else {
                            isGroupField = true; // 是隐藏的分组列,需要在这里进行处理
                        }
                    }
                }

                // Horizontal merge joins equal values to the right. Otherwise a detail cell spans
                // one column per value field, matching the copies buildCellValues wrote.
                if (hMerge) {
                    colSpan = countColSpan(i, j);
                } else if (field.CRFIELDTYPE.intValue() == 3) {
                    colSpan = valFiledNum;
                }

                // Detail and hidden group cells get their markup from CrossRepCellTag, which
                // receives cellIndexes as the position in the header row's value list.
                if (fieldType == 3 || isGroupField) { //调用值格式化返回的类
                    CrossRepCellTag valueRenderer = new CrossRepCellTag(this.request, this.result, colField, i, cellIndexes[i][j], j, session);
                    valueRenderer.setOutputType(this.outputType);
                    valueRenderer.setEditable(this.editable);
                    valueRenderer.setVisible(this.wrap);
                    valueRenderer.setColSpan(colSpan);
                    cellValue = valueRenderer.output();
                }

                // Vertical merge comes after colSpan because every column of the span must match
                // in the rows below.
                if (vMerge) {
                    rowSpan = countRowSpan(i, j, colSpan);
                }

                // Marks every column under the span so the next rowSpan-1 rows skip it.
                if (rowSpan > 1) {
                    for (int m = j; m < j + colSpan; m++) {
                        spanRemaining[m] = rowSpan - 1;
                    }
                }

                String rowSpanTag = "";
                String colSpanTag = "";
                if (rowSpan > 1)
                    rowSpanTag = new StringBuffer(" rowspan=\"").append(rowSpan).append("\"").toString();
                if (colSpan > 1)
                    colSpanTag = new StringBuffer(" colspan=\"").append(colSpan).append("\"").toString();
                String sortTag = "";
                // Only single-column cells that end on the last header row get the sort marker.
                // For example, with 2 header rows a cell at row 0 with rowSpan 2 qualifies
                // normally (0+2 == 2); reverseSort instead needs a span past the end, which the
                // multiValue extra row produces.
                if (sortable && colSpan == 1) { // 多列合并的表头不排序
                    if((i + rowSpan == this.rowValues.length && !this.reverseSort) ||
                       (i + rowSpan > this.rowValues.length && this.reverseSort)) { // 只排序最后一个表头		
                        String sortType = CrossRepValueFormat.fieldType(this.result.getRepInfo(), field);
                        sortTag = new StringBuffer("  style=\"cursor:pointer\" sorttype=\"").append(sortType).append("\"").toString();
                    }
                }
                buffer.append("\n<td").append(tdStyle).append(" class=\"").append("repListHd").append("\"").append(sortTag).append(
                        this.wrap ? "" : " nowrap=\"nowrap\"").append(rowSpanTag).append(colSpanTag).append(">").append(cellValue).append("</td>");

                // Skips the columns merged into this cell; the loop's own increment then moves to
                // the next unmerged column.
                j += colSpan - 1;
            }

            buffer.append("\n</tr>");
        }

        return buffer.toString();
    }

    /**
     * For result column index, flags each column field (one per header row) found in the
     * GRPCRFIELDS list of any column group from the column's own group index down to group 0. A
     * group index of -1 gives all false.
     */
    private boolean[] colGroupFlags(int index) {
        boolean[] flags = new boolean[this.colFields.size()];

        List grpHeads = this.crossRepInfo.getCrColGrpList();
        int[] grpColSumFieldIndexes = this.result.getCrossRepRst().getColGrpIdxs();
        int lastGrpIndex = grpColSumFieldIndexes[index];
        for (int i = 0, len = this.colFields.size(); i < len; i++) {
            flags[i] = false;
            String crFieldId = ((ST_CRFIELD) this.colFields.get(i)).CRFIELDID;
            for (int j = lastGrpIndex; j >= 0; j--) {
                //计算分组聚合行的值存放位置
                List groupFields = StringHelper.splitStr(((ST_CRCOLGRP) grpHeads.get(j)).GRPCRFIELDS, ",", true);
                for (int k = 0, n = groupFields.size(); k < n; k++) {
                    String groupFieldId = (String) groupFields.get(k);
                    if (crFieldId.equalsIgnoreCase(groupFieldId)) {
                        flags[i] = true;
                        break;
                    }
                }

                if (flags[i])
                    break;
            }
        }

        return flags;
    }

    /**
     * Counts this cell plus following columns with an equal value, stopping at the first column
     * still covered by a rowspan from above. For example, values A, A, A, B give 3.
     */
    private int countColSpan(int row, int col) {
        int span = 1;

        for (int i = col + 1; i < this.cellValues[row].length; i++) {
            // 如果前面的列已经占用,则确认需要合并列跳出
            if (this.spanRemaining[i] > 0) // 如果=1, 表示占用在当前行结束, 当前行仍被占用
                break;

            if (!CompareHelper.isEquals(cellValues[row][col], cellValues[row][i])) // 两个单元格的值不相等,跳出
                break;

            span++;
        }

        return span;
    }

    /**
     * Counts rows downward while every column of the span holds the starting cell's value. In
     * editable mode, a type-3 column whose header-row field has ISEDIT 1 is never merged
     * vertically; this is checked for the starting row and for each row below.
     */
    private int countRowSpan(int row, int col, int colSpan) {
        int span = 1;
        ST_CRFIELD colField = (ST_CRFIELD) this.colFields.get(row);
        boolean dirty = this.editable && colField.ISEDIT.intValue() == 1;
        if (dirty && (this.crFields[col].CRFIELDTYPE.intValue() == 3)) // 可重新计算的汇总单元格不合并
            return span;
        
        for (int i = row + 1; i < this.cellValues.length; i++) {
            colField = (ST_CRFIELD) this.colFields.get(i);
            dirty = this.editable && colField.ISEDIT.intValue() == 1;
            if (dirty && (this.crFields[col].CRFIELDTYPE.intValue() == 3)) // 可重新计算的汇总单元格垂直不合并
                return span;
            
            for (int j = col; j < col + colSpan; j++) {
                if (dirty && (this.crFields[col].CRFIELDTYPE.intValue() == 3)) // 可重新计算的汇总单元格不合并
                    return span;

                if (!CompareHelper.isEquals(cellValues[row][col], cellValues[i][j]))
                    return span;
            }

            span++;
        }

        return span;
    }

    public void setTrAttr(String trAttr) {
        this.trAttr = trAttr;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Fills the three grids row by row. j is the position in rowValues[i] of the last detail value
     * taken: it advances once per type-3 column, and summary columns read the value at or beside
     * it.
     */
    private void buildCellValues() throws CharismaException {
        this.cellValues = new Object[this.rowValues.length][crFields.length];
        this.cellSources = new Object[this.rowValues.length][crFields.length];
        this.cellIndexes = new int[this.rowValues.length][crFields.length];
        int valNum = valFields.size();
        // colHeadFlags records columns whose heading text is already placed, so it is placed once
        // per column; grpHeadFlags caches colGroupFlags per column, computed on row 0.
        boolean[] colHeadFlags = new boolean[crFields.length];
        boolean[][] grpHeadFlags = new boolean[crFields.length][rowValues.length];
        for (int i = 0; i < this.cellValues.length; i++) {
            int j = -1;

            for (int n = 0, len = crFields.length; n < len; n++) {
                ST_CRFIELD field = crFields[n];
                int fieldType = field.CRFIELDTYPE.intValue();

                switch (fieldType) {
                case 2: // 分组列不在行汇总列中
                    break;
                case 1: // 普通值域列,仅占一列
                    cellValues[i][n] = null;
                    cellIndexes[i][n] = -1;
                    break;
                case 3: // 标识为细类的列,按值域个数占列
                    j++;
                    Object cellValue = rowValues[i].get(j);

                    // A detail value is copied into one column per value field, all pointing at
                    // the same value index.
                    for (int k = n; k < n + valNum; k++) {
                        cellValues[i][k] = cellValue;
                        cellIndexes[i][k] = j;
                    }

                    n += valNum - 1;
                    break;
                case 4: // 需要汇总的列,只占一列
                case 5: // 细类汇总的列,只占一列
                    // Default index: the last entry of row 0's value list.
                    cellIndexes[i][n] = rowValues[0].size() - 1;
                    // Looks up a heading for this summary column and header row under the
                    // lowercase key summaryFieldId.rowFieldId.
                    String key = new StringBuffer().append(field.CRFIELDID).append(
                            ".").append(((ST_CRFIELD) colFields.get(i)).CRFIELDID).toString();
                    ST_CRCOLSUMHD headTableField = (ST_CRCOLSUMHD) crossRepInfo.getCrColSumHdMap().get(key.toLowerCase());
                    if (headTableField == null) {
                        // Applies to a type-4 column without its own heading in this row, except
                        // on the last row with a single value field. The value index is j+1 when
                        // SUMDISPPOS is 1, else j.
                        if (fieldType == 4 && (i != this.cellValues.length - 1 || this.multiValue)) { // 如果只有一个值域并且是最后一行，直接显示字段
                            if (field.SUMDISPPOS.intValue() == 1) {
                                cellIndexes[i][n] = j + 1;
                            } else {
                                cellIndexes[i][n] = j;
                            }

                            if(i == 0)
                                grpHeadFlags[n] = colGroupFlags(n);

                            boolean[] rowFlags = grpHeadFlags[n];
                            // A row whose field groups this column shows the group aggregate
                            // value, sourced from the row's column field, and skips the heading
                            // search.
                            if (rowFlags[i]) { // 在本行中是分组聚合值
                                if (field.SUMDISPPOS.intValue() == 1) {
                                    cellValue = rowValues[i].get(j + 1);
                                } else {
                                    cellValue = rowValues[i].get(j);
                                }

                                cellValues[i][n] = cellValue;
                                cellSources[i][n] = colFields.get(i);
                                
                                continue;
                            }

                            boolean grouped = false;
                            for (int k = i + 1; k < this.cellValues.length; k++) {
                                if (rowFlags[k]) {
                                    grouped = true;
                                    break;
                                }
                            }

                            if (grouped) // 组内的数据,仅显示在分组聚合行,中间不显示
                                continue;
                        }
                        
                        // The first time a column reaches this point, a summary heading defined
                        // for a lower row is evaluated into this row's cell. Failing that, the
                        // field's own HEADEXP is used.
                        if(!colHeadFlags[n]) { // 寻找汇总列
                            int m = i + 1;
                            while (m < this.cellValues.length) {
                                key = new StringBuffer().append(field.CRFIELDID).append(
                                        ".").append(((ST_CRFIELD) colFields.get(m)).CRFIELDID).toString();
                                headTableField = (ST_CRCOLSUMHD) crossRepInfo.getCrColSumHdMap().get(key.toLowerCase());
                                if (headTableField != null) {
                                    Object objValue = RepExpEvaluator.evalExp(headTableField.HEADEXP, request, result, new RepExpParams(-1, n),
                                                                        session);
                                    cellValues[i][n] = objValue;
                                    cellSources[i][n] = headTableField;
                                    colHeadFlags[n] = true;
                                    break;                                
                                }                            
                                
                                m++;
                            }
                            if(!colHeadFlags[n]) {
                                Object objValue = RepExpEvaluator.evalExp(field.HEADEXP, request, result, new RepExpParams(-1, n),
                                                                    session);
                                cellValues[i][n] = objValue;
                                cellSources[i][n] = field;
                                colHeadFlags[n] = true;
                            }
                        }

                        break;
                    } else {
                        // A heading defined for this exact row is evaluated whether or not
                        // colHeadFlags is set.
                        Object objValue = RepExpEvaluator.evalExp(headTableField.HEADEXP, request, result, new RepExpParams(-1, n),
                                                            session);
                        cellValues[i][n] = objValue;
                        cellSources[i][n] = headTableField;
                    }
                    break;
                }
            }
        }
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    /**
     * Meaningful after output; holds the counts left over from the final header row.
     */
    public int[] getSpanRemaining() {
        return spanRemaining;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public void setReverseSort(boolean reverseSort) {
		this.reverseSort = reverseSort;
	}

	/**
	 * Rebuilds everything on each call, so setters called between calls take effect.
	 */
	public String output() throws CharismaException {
        return buildHeader();
    }

    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }
}
