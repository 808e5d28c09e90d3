/*
 * Renders the summary rows of one group band in a grouped report, together with the group grid
 * header or footer content around them. output() emits header content in the PART_BOTTOM pass,
 * then buildRows(), then footer content in the PART_TOP pass. buildRows picks the band's summaries
 * for the current position, finds the group's end row in the border matrix and emits one row per
 * summary. GroupSpanCalculator decides whether each cell is a plain summary cell valued by
 * GrpSumCalculator or a rowspanned data cell delegated to ReportCellWebUI. The caller must set
 * skipCounts, fieldClasses and grpBorderTop before output, and skipCounts is shared and changed
 * across rows.
 */
package charisma;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPGRP;
import charisma.report.tblbean.ST_REPGRPSUM;
import charisma.report.tblbean.ST_REPGRPSUMFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.output.util.RepOutputUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 输出分层报表的汇总行及其前后的网格内容
 */
public class GroupSumHtml implements WebUI {
    private int outputType = 1;
    private HttpServletRequest request = null;
    private RepResult result = null;
    private boolean hasDetail = false;
    private int detailIndex = 0;
    /**
     * Maps each output column to an index into the report field array.
     */
    private int[] fieldIndexes = null;
    private int grpIndex = -1;
    private AppSession session = null;
    /**
     * Per column, how many more cells are covered by a rowspan or colspan from an earlier cell;
     * owned by the caller and decremented here as covered cells are skipped.
     */
    private int[] skipCounts = null;

    /** 汇总的输出位置 */
    public final static int PART_TOP = 2;
    public final static int PART_BOTTOM = 3;

    private int position = 2;
    /**
     * Indexed by group list position; consulted for header content only when grpIndex is -1.
     */
    private boolean[] grpBorderTop = null;
    private RepInfo repInfo = null;
    /**
     * grpBorder[g][row] is true where group g has a boundary at that row; it is used to find group
     * start and end rows.
     */
    private boolean[][] grpBorder = null;
    private Map grpSumFieldMap = null;
    private GroupSpanCalculator spanCalculator = null;
    private GrpSumCalculator valueProvider = null;
    private int levelOffset = 2;
    private boolean hasOutput = false;
    private String[] fieldClasses = null;
    private boolean wrap = true;
    /**
     * Passed on to the span calculator and to ReportCellWebUI.
     */
    private boolean embedded = false;

    public GroupSumHtml(HttpServletRequest request, RepResult result,
                                int grpIndex, boolean hasDetail,
                                int detailIndex, int[] showFieldIndexes,
                                AppSession session) {
        this.request = request;
        this.result = result;
        this.grpIndex = grpIndex;
        this.hasDetail = hasDetail;
        this.detailIndex = detailIndex;
        this.fieldIndexes = showFieldIndexes;
        this.session = session;

        this.repInfo = result.getRepInfo();
        this.grpBorder = result.getGrpBorder();
        this.grpSumFieldMap = this.repInfo.getRepGrpSumFieldMap();

        spanCalculator = new GroupSpanCalculator(request, result, showFieldIndexes,
                                                                  hasDetail,
                                                                  detailIndex,
                                                                  session);
        valueProvider = new GrpSumCalculator(this.request, this.result,
                                                         this.session);
    }

    /**
     * 构建所有分层报表汇总
     *
     * @return String
     */
    private String buildRows() throws CharismaException {
        StringBuffer buffer = new StringBuffer();
        String grpClass = "";
        Map grpSumBandMap = result.getGrpSumBandMap();

        // The band map is keyed by grpIndex as an Integer; a missing map or an empty list renders
        // nothing.
        if (grpSumBandMap == null){
            return "";
        }

        List list = (List) grpSumBandMap.get(new Integer(grpIndex));
        if (list == null || list.size() == 0){
            return "";
        }

        ST_REPFIELD[] showFields = repInfo.getRepFieldArr();
        int cnt = list.size();
        for(int i=0;i < cnt;i++) {
            ST_REPGRPSUM grpsum = (ST_REPGRPSUM) list.get(i);
            // The PART_TOP pass renders only summaries whose DISPPOS is not 1, and the PART_BOTTOM
            // pass only those whose DISPPOS is not 2.
            if (position == PART_TOP && grpsum.DISPPOS.intValue() == 1 ||
                position == PART_BOTTOM && grpsum.DISPPOS.intValue() == 2){
                continue;
            }

            hasOutput = true;
            // A level with no matching group falls back to index 0.
            int idx = groupIndexOf(grpsum.GRPLEVEL.intValue());
            int grpStartRow = 0;
            int grpEndRow = 0;
            // DISPPOS 2 searches for a boundary from grpIndex itself, other values from the next
            // row; e.g. with boundaries at rows 3 and 7 and grpIndex 3, DISPPOS 2 gives end row 3
            // and the others give 7.
            if (grpsum.DISPPOS.intValue() == 2) {
                grpEndRow = nextBorder(idx, grpIndex);
            } else {
                grpEndRow = nextBorder(idx, grpIndex + 1);
            }

            String trStyle = "";

            if (grpsum.TRSTYLE != null && grpsum.TRSTYLE.length() > 0) {
                trStyle = JspUtil.handleStyleExp(
                        RepExpEvaluator.replaceExps(request, result, grpsum.TRSTYLE,
                        buildParams(idx, grpEndRow), session));
            }

            buffer.append("\n<tr ").append(trStyle).append(" class=\"").append(grpClass).
            append("repListSum").append("\">");

            boolean mergeBlank = (grpsum.ISMERGEBLK.intValue() == 1);
            boolean leftBorder = true;

            int fieldCount = fieldIndexes.length;
            for(int col=0;col < fieldCount;col++) {
                // The detail column gets an extra blank non-print cell before the column's own
                // cell, and later cells in the row lose the left-border treatment.
                if (hasDetail) {
                    if (col == this.detailIndex) {
                        buffer.append("\n<td ");
                        buffer.append(" class=\"" + grpClass + "repListSumNoPrt\"");
                        buffer.append(">&nbsp;</td>");
                        leftBorder = false;
                    }
                }

                // A column covered by an earlier span emits nothing and uses up one unit of its
                // counter.
                if (skipCounts[col] > 0) {
                    skipCounts[col]--;
                    leftBorder = false;
                    continue;
                }

                ST_REPFIELD showFld = showFields[fieldIndexes[col]];
                ST_REPGRPSUMFIELD grpsumFld = ((ST_REPGRPSUMFIELD) grpSumFieldMap.
                        get(grpsum.GRPLEVEL + "." + grpsum.SUMID + "." +
                showFld.FIELDID));

                // The span info holds the rowspan, the colspan and an extra value that is passed
                // through to ReportCellWebUI.
                int[] spanInfos = spanCalculator.getSpan(grpIndex,
                col, true, i, skipCounts, embedded);

                int rowSpan = spanInfos[0];
                int colSpan = spanInfos[1];
                int extra = spanInfos[2];

                // This cell covers its own column for rowSpan - 1 more rows, and the other spanned
                // columns for rowSpan rows, because they are also skipped in the current row.
                if (rowSpan > 1) {
                    skipCounts[col] = rowSpan - 1;
                    for (int k = col + 1; k < col + colSpan; k++) {
                        skipCounts[k] = rowSpan;
                    }
                } else if ((mergeBlank &&
                                   ((grpsumFld == null) || grpsumFld.SUMEXP == null ||
                                          grpsumFld.SUMEXP.length() == 0)) ||
                          (grpsumFld != null && grpsumFld.ISMERGEBLK.intValue() == 1)) {
                    colSpan = spanCount(showFields, grpsum.GRPLEVEL.intValue(),
                                grpsum.SUMID, col);

                    for (int k = col + 1; k < col + colSpan; k++) {
                        skipCounts[k] = 1;
                    }
                }

                // A rowspanned cell renders a data cell through ReportCellWebUI, passing grpIndex
                // + 1 and the field index, rather than a summary value.
                if (rowSpan > 1) {
                    ReportCellWebUI gridDataTable = new
                    ReportCellWebUI(request, result, this.embedded, session);
                    gridDataTable.setOutputType(outputType);
                    gridDataTable.setWrap(wrap);
                    gridDataTable.setCellParams(grpIndex + 1, fieldIndexes[col], false, leftBorder,
                                                col == fieldCount - 1,
                                                rowSpan, colSpan, extra,
                                                (colSpan > 1 ? " colspan=\"" + colSpan + "\"" : "") + fieldClasses[col]);

                    leftBorder = false;
                    buffer.append(gridDataTable.output());
                } else {
                    String rowSpanHtml = (rowSpan > 1) ? (" rowspan=\"" + rowSpan + "\"") : "";
                    String colSpanHtml = (colSpan > 1) ? (" colspan=\"" + colSpan + "\"") : "";

                    Object value = valueProvider.getGrpSumValue(grpEndRow,
                                    grpsum.GRPLEVEL, grpsum.SUMID, showFld.FIELDID);

                    String content = "&nbsp;";

                    if (value == null || String.valueOf(value).length() == 0) {
                        content = "&nbsp;";
                    } else {
                        String fmt = grpsumFld.DISPFORMAT;
                        if (fmt != null && fmt.length() > 0) {
                            content = FormatHelper.formatObj(value, fmt);
                        } else {
                            content = FormatHelper.formatObj(value);
                        }

                        content = JspUtil.htmlFilter(content);
                    }

                    String style = "";
                    // leftBorder is still true only for the first rendered cell of the row, which
                    // gets border-left none and the class repListSumL.
                    if (leftBorder) {
                        style +=  " style=\"border-left-style:none;\"";
                    }

                    String cellStyle = "";
                    if (grpsumFld != null && grpsumFld.TDSTYLE != null &&
                                   grpsumFld.TDSTYLE.length() > 0) {
                        // Cell styles are evaluated with plain (-1, col) parameters, unlike the
                        // row style, which gets group band parameters.
                        cellStyle = JspUtil.handleStyleExp(
                                RepExpEvaluator.replaceExps(request, result,
                                grpsumFld.TDSTYLE,
                                new RepExpParams(-1, col), session));
                    }

                    String align = "";
                    if(value instanceof Number){
                        align = " align=\"right\"";
                    }

                    String _class = "";

                    if (leftBorder) {
                        _class = "repListSumL";
                        leftBorder = false;
                    } else {
                        _class = "repListSum";
                    }

                    // Non-print fields always get repListSumNoPrt, overriding the border class.
                    if(showFld.ISPRINT.intValue() == 0){
                        _class = "repListSumNoPrt";
                    }

                    buffer.append("\n<td").append(cellStyle).append(style).
                    append(" class=\"").append(grpClass).append(_class).append("\"").append(rowSpanHtml).
                    append(colSpanHtml).append(align).append(wrap?"":" nowrap=\"nowrap\"").
                    append(">").append(content).append("</td>");
                }
            }
            buffer.append("\n</tr>");
        }
        return buffer.toString();
    }

    /**
     * Returns the list position of the first group with this GRPLEVEL, or 0 when none matches, the
     * same as for the first group.
     */
    private int groupIndexOf(int grpLevel) {
        int idx = 0;
        List repGrpList = repInfo.getRepGrpList();
        int cnt = repGrpList.size();
        for(int i=0;i < cnt;i++) {
            ST_REPGRP grp = (ST_REPGRP) repGrpList.get(i);
            if (grp.GRPLEVEL.intValue() == grpLevel) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * 构造分层汇总行表达式的参数，起始行为前一个分层边界之后的行
     *
     * @param grpIndex int
     * @param grpEndRow int
     * @return RepExpParams
     */
    private RepExpParams buildParams(int grpIndex, int grpEndRow) {
        // The start row is one past the nearest boundary before grpEndRow for this group, or 0 if
        // there is none; e.g. boundaries at 3 and 7 with end row 7 give start row 4.
        RepExpParams params = new RepExpParams(
        -1);
        params.setGrpBand(true);
        params.setGrpIndex(grpIndex);

        int grpStartRow = 0;
        for(int i=grpEndRow - 1;i >= 0;i--) {
            if (grpBorder[grpIndex][i]) {
                grpStartRow = i + 1;
                break;
            }
        }

        params.setGrpStartRow(grpStartRow);
        params.setGrpEndRow(grpEndRow);
        return params;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setSkipCounts(int[] skipCounts) {
        this.skipCounts = skipCounts;
    }

    /**
     * 获取某个汇总行（除数据明细位置的单元格）需要合并的个数
     * @param repFlds ST_REPFIELD[]
     * @param grpLevel int
     * @param sumId String
     * @param fromCol int
     * @return int
     */
    private int spanCount(ST_REPFIELD[] repFlds, int grpLevel, String sumId, int fromCol) {
        // A non-print start column never merges; otherwise the span stops at a covered column, a
        // non-print column, the detail column, or a column with a non-blank sum expression for
        // this summary.
        int span = 1;
        if(repFlds[fieldIndexes[fromCol]].ISPRINT.intValue() == 0){
            return span;
        }

        int fieldCount = fieldIndexes.length;
        for (int j = fromCol + 1; j < fieldCount; j++) {
            if (skipCounts[j] > 0) {
                break;
            }
            ST_REPFIELD showFld = repFlds[fieldIndexes[j]];
            if(showFld.ISPRINT.intValue() == 0){
                break;
            }
            String key = grpLevel + "." + sumId + "." + showFld.FIELDID;
            ST_REPGRPSUMFIELD grpsumFld = ((ST_REPGRPSUMFIELD) grpSumFieldMap.get(
                    key));

            if ((hasDetail && (detailIndex == j)) ||
                ((grpsumFld != null) && (grpsumFld.SUMEXP != null) &&
                 (grpsumFld.SUMEXP.trim().length() != 0))) {
                break;
            }

            span++;
        }
        return span;
    }

    /**
     * 设置各列的样式类
     *
     * @param fieldClasses String[]
     */
    public void setFieldClasses(String[] fieldClasses) {
        this.fieldClasses = fieldClasses;
    }

    /**
     * 设置各分层在顶部是否有边界
     *
     * @param grpBorderTop boolean[]
     */
    public void setGrpBorderTop(boolean[] grpBorderTop) {
        this.grpBorderTop = grpBorderTop;
    }

    /**
     * 是否输出了汇总行
     *
     * @return boolean
     */
    public boolean hasOutput() {
        return hasOutput;
    }

    /**
     * 设置分层的偏移
     *
     * @param levelOffset int
     */
    public void setLevelOffset(int levelOffset) {
        this.levelOffset = levelOffset;
    }

    /**
     * 从 start 行起查找指定分层的下一个边界，找不到时返回最后一行
     *
     * @param index int
     * @param start int
     * @return int
     */
    private int nextBorder(int index, int start) {
        // A negative start is clamped to 0; grpBorder[0] supplies the row count for every group,
        // and when no boundary follows start the last row index is returned.
        if (start < 0) {
            start = 0;
        }

        for (int i = start; i < grpBorder[0].length; i++) {
            if (grpBorder[index][i]) {
                return i;
            }
        }

        return grpBorder[0].length - 1;
    }

    public void setEmbedded(boolean val) {
        this.embedded = val;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 设置分层的序号
     *
     * @param grpIndex int
     */
    public void setGrpIndex(int grpIndex) {
        this.grpIndex = grpIndex;
    }

    /**
     * 输出字符串
     *
     * @return String
     * @throws CharismaException
     */
    public String output() throws CharismaException {
        // Reset on each call, so it reflects only the rows written by this call.
        this.hasOutput = false;

        // No query rows means no header, summaries or footer.
        if (result.getQueryResult()[0].size() == 0){
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        List repGrpList = repInfo.getRepGrpList();
        boolean[][] borders = result.getGrpBorder();

        if (position == PART_BOTTOM) {
            // Groups are visited from the last in the list to the first; header content is emitted
            // if it exists and either grpIndex is -1 and the group has a top border, or the group
            // has a boundary at grpIndex.
            for (int i = repGrpList.size() - 1; i >= 0; i--) {
                if (((grpIndex == -1 && grpBorderTop[i]) ||
                     (grpIndex != -1 && borders[i][grpIndex])) &&
                    repInfo.getGrpLGridHdDTContArr()[i] != null) {

                    // Header parameters are built for row grpIndex + 1, while the footer below
                    // uses grpIndex.
                    RepExpParams params =
                    GroupBorderUtil.buildGrpParams(borders[i], i,
                                                              grpIndex + 1);
                    String str = RepOutputUtil.handleGridDTCont(
                            RepExpEvaluator.replaceExps(request,
                    result, repInfo.getGrpLGridHdDTContArr()[i], params, session));
                    buffer.append("\n").append(str);
                }
            }
        }

        buffer.append(buildRows());

        if (position == PART_TOP) {
            for (int i = repGrpList.size() - 1; i >= 0; i--) {
                // Footer content needs a real group row, so it is never emitted when grpIndex is
                // -1.
                if (grpIndex != -1 && borders[i][grpIndex]) {
                    if (repInfo.getGrpLGridFtDTContArr()[i] != null) {
                        RepExpParams params = GroupBorderUtil.buildGrpParams(
                                borders[i], i,
                                grpIndex);
                        String str = RepOutputUtil.handleGridDTCont(
                                RepExpEvaluator.replaceExps(request,
                                result, repInfo.getGrpLGridFtDTContArr()[i],
                                params, session));
                        buffer.append("\n").append(str);
                    }
                }
            }
        }

        return buffer.toString();
    }

    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }
}
