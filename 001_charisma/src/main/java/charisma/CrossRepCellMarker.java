/*
 * Works out which columns of a cross report are tied to the current cell, as one boolean flag per
 * column field in the result's field list. Call setGrpMode and setGrpLevel first if needed, then
 * markCells. markCells resolves the current row and column from the parameters, with defaults when
 * they are -1, and fills a new flag array. It fills the array either by matching field ids across
 * every column, or by walking outward from the current column while respecting column-group
 * breaks. getMarked and getCurRow read what markCells left behind.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CRGRP;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * <p>Title:标志需要处理(自动合计，合并同类等)的单元格  </p>
 *
 */
public class CrossRepCellMarker {
    private HttpServletRequest request = null;
    private RepResult result = null;
    private RepExpParams params = null;
    private String fieldId = null;
    private String expr = null;
    private AppSession session = null;

    private boolean grpMode = false;
    private int grpLevel = -1;

    private int curRow = 0;
    private int curCol = 0;

    /**
     * One flag per entry of crFields, indexed by column position; null until markCells runs, and
     * reallocated on each call.
     */
    private boolean[] marked = null;
    private ST_CRFIELD[] crFields = null;

    public CrossRepCellMarker(HttpServletRequest request,
                              RepResult result,
                              RepExpParams params, String repFieldId,
                              String expression, AppSession session) {
        this.request = request;
        this.result = result;
        this.params = params;
        this.fieldId = repFieldId;
        this.expr = expression;
        this.session = session;
    }

    public void markCells() throws CharismaException {
        crFields = result.getCrossRepRst().getCrFields();

        curRow = this.params.getCrCurRow();
        curCol = this.params.getCrCurCol();
        marked = new boolean[crFields.length];

        // A row of -1 means none was given. It falls back to the group end row in a group band,
        // otherwise to the end row; if that is also -1, to the last row of the first result list.
        // For example, 10 entries gives row 9.
        if (curRow == -1) {
            curRow = params.isCrGrpBand() ? params.getCrGrpEndRow() :
                     params.getCrEndRow();
            if (curRow == -1) {
                curRow = result.getCrossRepRst().getResultLists()[0].size() -
                         1;
            }
        }
        // A column of -1 defaults to the last field, e.g. 8 fields gives column 7.
        if (curCol == -1) {
            curCol = crFields.length - 1;
        }

        ST_CRFIELD field = crFields[curCol];
        // A field of CRFIELDTYPE 4 takes the group path even when grpMode is false; there it uses
        // the directional scan in the first branch of markGroupCells.
        if (grpMode ||
            field.CRFIELDTYPE.intValue() == 4) {
            markGroupCells();
        } else {
            markSameField();
        }
    }

    /**
     * Returns the position of the first group whose GRPLEVEL equals level, or -1 if no group has
     * that level.
     */
    private int findGrpIndex(int level) {
        List grpList = result.getRepInfo().getCrossRepInfo().getCrGrpList();
        int grpSize = grpList.size();
        for (int i = 0; i < grpSize; i++) {
            if (((ST_CRGRP) grpList.get(i)).GRPLEVEL.intValue() ==
                level) {
                return i;
            }
        }
        return -1;
    }

    public void setGrpMode(boolean grpMode) {
        this.grpMode = grpMode;
    }

    /**
     * Flags every column whose id equals fieldId ignoring case, wherever it sits relative to the
     * current column.
     */
    private void markSameField() throws CharismaException {
        for (int i = 0; i < crFields.length; i++) {
            if (crFields[i].CRFIELDID.equalsIgnoreCase(fieldId)) {
                marked[i] = true;
            }
        }
    }

    public void setGrpLevel(int grpLevel) {
        this.grpLevel = grpLevel;
    }

    /**
     * 标志与当前单元格相关的同一字段的单元格
     */
    private void markGroupCells() throws CharismaException {

        // crFields[curCol] needs markCells to have set curCol and crFields; calling this method
        // directly before that would fail.
        ST_CRFIELD field = crFields[curCol];

        // Without group mode, the scan runs left when SUMDISPPOS is 2 and right otherwise,
        // starting next to the current column. For example, curCol 5 with SUMDISPPOS 2 visits 4,
        // 3, 2 and so on down to 0.
        if (!grpMode) {
            int[] orders = result.
                           getCrossRepRst().getColGrpIdxs();
            boolean left = field.SUMDISPPOS.intValue() == 2;

            //左右查找
            int nextCol = 0;
            int n = 0;
            nextCol = left ? curCol - 1 : curCol + 1;
            int len = crFields.length;
            while ( (left && nextCol >= 0) ||
                   (!left && nextCol < len)) {
                ST_CRFIELD nextField = crFields[nextCol];
                //属于同一个列分组的行汇总,同一父行分组
                if (orders[curCol] == orders[nextCol] &&
                    nextField.CRFIELDID.equals(field.CRFIELDID) &&
                    n > 0) {
                    // The scan stops once a column shares the current column's group index and
                    // field id, but only after at least one mark. This keeps the first stretch of
                    // matches whole and bounds it at the next same-group block.
                    break;
                }
                if (nextField.CRFIELDID.equalsIgnoreCase(fieldId)) {
                    marked[nextCol] = true;
                    n++;
                }
                nextCol = left ? nextCol - 1 : nextCol + 1;
            }
            return;
        } else {
            // An unknown group level marks nothing, leaving every flag false.
            int grpIndex = findGrpIndex(grpLevel);
            if (grpIndex == -1) {
                return;
            }

            //指资料栏和行汇总栏
            if (!(field.CRFIELDTYPE.intValue() == 4 ||
                  field.CRFIELDTYPE.intValue() == 3)) {
                return;
            }

            //行汇总,同向查找单位栏位
            boolean sumRow = field.CRFIELDTYPE.intValue() == 4;
            int startCol = curCol;
            int nextCol = 0;

            int len = 0;
            // For a type 4 field, startCol moves in its display direction to the first type 3
            // column. If none exists, it stops at the last column visited, 0 or len-1. For
            // example, curCol 5 scanning left with type 3 at column 3 gives startCol 3.
            if (sumRow) {
                boolean left = field.SUMDISPPOS.intValue() == 2;
                nextCol = left ? curCol - 1 : curCol + 1;
                len = crFields.length;
                while ( (left && nextCol >= 0) ||
                       (!left && nextCol < len)) {
                    startCol = nextCol;
                    ST_CRFIELD nextField = crFields[nextCol];
                    nextCol = left ? nextCol - 1 : nextCol + 1;
                    if (nextField.CRFIELDTYPE.intValue() == 3) {
                        break;

                    }
                }
            }

            // orders maps each column to a position in the second dimension of colGrpFlags;
            // negative values are skipped in both scans.
            int[] orders = result.
                           getCrossRepRst().getColValIdxs();
            boolean[][] colGrpFlags = result.
                                      getCrossRepRst().getColGrpBreaks();

            //左查
            for (nextCol = startCol; nextCol >= 0; nextCol--) {

                // The leftward scan includes startCol and steps over columns with other ids. It
                // stops at the first matching column whose parent is flagged as broken at this
                // group level.
                ST_CRFIELD nextField = crFields[nextCol];
                int parentOrder = orders[nextCol];
                if (nextField.CRFIELDID.equalsIgnoreCase(fieldId) &&
                    parentOrder >= 0) {
                    //若已在本层或上层已做过合并
                    if (colGrpFlags[grpIndex][parentOrder]) {
                        break;
                    }
                    marked[nextCol] = true;
                }
            }
            //右查
            for (nextCol = startCol; nextCol < crFields.length; nextCol++) {
                // The rightward scan restarts at startCol, so that column may be visited twice;
                // setting its flag twice changes nothing.
                ST_CRFIELD nextField = crFields[nextCol];
                int parentOrder = orders[nextCol];
                if (nextField.CRFIELDID.equalsIgnoreCase(fieldId) &&
                    parentOrder >= 0) {
                    //若已在本层或上层已做过合并
                    if (colGrpFlags[grpIndex][parentOrder]) {
                        break;
                    }
                    marked[nextCol] = true;
                }
            }
        }
    }

    /**
     * Meaningful only after markCells, which may have replaced -1 with a resolved row.
     */
    public int getCurRow() {
        return curRow;
    }

    /**
     * Returns the array itself, so callers share it with this object.
     */
    public boolean[] getMarked() {
        return marked;
    }

}
