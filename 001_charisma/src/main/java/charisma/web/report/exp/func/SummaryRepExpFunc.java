/*
 * Implements the summary-report functions that report expressions call, such as srCell, srRowSum,
 * srColAvg, srGradeSum and the concat family, each reading cells of a summary report by row and
 * column id. Every public entry point hands its parameter list to a private worker along with an
 * isLast flag and a function name, which only appears in error messages. Each worker first strips
 * an optional "link." prefix so it can read a linked report, then checks that the report has
 * summary info. It then turns ids or id ranges into indexes through SummaryRepLookup and reads
 * values through a SummaryRepValueProvider. The sum and count workers return a {sum, count} pair
 * that the Sum and Avg wrappers reduce, and the Last variants differ only in passing isLast as
 * true.
 */
package charisma.web.report.exp.func;

import charisma.SummaryRepValueProvider;
import charisma.SummaryRepLookup;
import charisma.SummaryRepCell;
import charisma.SummaryRepData;
import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ListHelper;
import charisma.sys.common.NumberHelper;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;
import charisma.web.report.datasource.RepResultProvider;
import charisma.web.report.exp.RepExpParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds no state of its own, so each call builds a fresh RepResultProvider and
 * SummaryRepValueProvider and the same instance can serve any number of expressions.
 */
public class SummaryRepExpFunc {

    // Expands "a-b,c" style column id lists into column indexes
    private int[] columnIndexes(SummaryRepData rep, String ids)
            throws CharismaException {
        List<String> segs = StringHelper.splitStr(ids, ",", true, true);
        List<Integer> indexs = new ArrayList<Integer>();

        int size = segs.size();
        for (int i = 0; i < size; i++) {
            List<String> subsegs = StringHelper
                    .splitStr(segs.get(i), "-", true, true);
            // A segment without "-" splits into one piece, so start and end are the same id and
            // the segment adds a single index; for "c1-c3,c5" the result is the indexes of c1, c2
            // and c3 followed by c5.
            String start = subsegs.get(0);
            String end = subsegs.get(subsegs.size() - 1);
            int startIdx = SummaryRepLookup.findColIndex(rep, start);
            int endIdx = SummaryRepLookup.findColIndex(rep, end);
            // The range is inclusive and follows the report's column order; if end resolves before
            // start the loop adds nothing, and repeated or overlapping segments add their indexes
            // again, so a column can appear twice.
            for (int j = startIdx; j <= endIdx; j++) {
                indexs.add(new Integer(j));
            }
        }

        return ListHelper.list2IntArr(indexs);
    }

    // Expands "a-b,c" style row id lists into row indexes; grade -1 keeps every row
    private int[] rowIndexesByGrade(SummaryRepData rep, String ids, int grade)
            throws CharismaException {
        List<String> segs = StringHelper.splitStr(ids, ",", true, true);
        List<Integer> indexs = new ArrayList<Integer>();

        int size = segs.size();
        for (int i = 0; i < size; i++) {
            List<String> subsegs = StringHelper
                    .splitStr(segs.get(i), "-", true, true);
            String start = subsegs.get(0);
            String end = subsegs.get(subsegs.size() - 1);
            int startIdx = SummaryRepLookup.findRowIndex(rep, start);
            int endIdx = SummaryRepLookup.findRowIndex(rep, end);
            for (int j = startIdx; j <= endIdx; j++) {
                // The grade test reads ITEMGRADE of the row at index j, so with grade 2 the range
                // "r1-r5" keeps only those rows in it whose ITEMGRADE is 2.
                if (grade == -1
                        || (((ST_SRROW) rep.getRowList().get(j)).ITEMGRADE.intValue() == grade)) {
                    indexs.add(new Integer(j));
                }
            }
        }

        return ListHelper.list2IntArr(indexs);
    }

    /**
     * Picks the expression row used to resolve a linked report: the current row, or the group's
     * end row inside a group band, and the report's end row when the chosen value is negative.
     */
    private int resolveRow(RepExpParams exp) {
        int row = exp.getCurRow();
        if (exp.isGrpBand()) {
            row = exp.getGrpEndRow();
        }

        if (row < 0) {
            row = exp.getEndRow();
        }

        return row;
    }

    /**
     * Adds up one column over a list of rows; prms holds the column id (optionally "link.col"),
     * the row id list, and an optional row grade, and the result is {sum, count of values that
     * were summed}.
     */
    private double[] rowSumAndCount(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, boolean isLast,
            String funcname, AppSession s) throws CharismaException {
        if (prms.size() < 2)
            throw new CharismaException(5, "函数" + funcname
                            + "必须提供参数srColIDExp,srRowIDs!");

        String colExp = (String) prms.get(0);
        if (colExp == null)
            colExp = "";

        // Splitting at the last dot lets the link name contain dots itself; for "lnk.c2" the
        // linked report "lnk" is fetched at the resolved row and "c2" is then looked up in that
        // report's columns.
        int idx = colExp.lastIndexOf(".");
        if (idx != -1) {
            RepResultProvider repDs = new RepResultProvider(s);
            int exprrow = resolveRow(exp);
            rep = repDs.getLinkRepResult(request, rep, colExp
                    .substring(0, idx), exprrow, null);
            colExp = colExp.substring(idx + 1).trim();
        }
        // The summary-info check runs after link resolution, so it applies to whichever report the
        // values will actually come from.
        SummaryRepData srep = rep.getRepInfo().getSummaryRepInfo();
        if (srep == null)
            throw new CharismaException(7, "非汇总报表中不能调用函数"
                            + funcname + "!");

        String rowIds = (String) prms.get(1);

        // An empty or missing column id means the column the expression itself sits in.
        int col = -1;
        if (colExp == null || colExp.length() == 0)
            col = exp.getSrCurCol();
        else
            col = SummaryRepLookup.findColIndex(srep, colExp);

        int grade = -1;
        // The optional third parameter is parsed as an int, so a value that is not numeric makes
        // parseInt throw NumberFormatException out of this method.
        if (prms.size() > 2)
            grade = Integer.parseInt(String.valueOf(prms.get(2)));

        int[] rows = rowIndexesByGrade(srep, rowIds, grade);

        double sum = 0;
        int count = 0;
        SummaryRepValueProvider cg = new SummaryRepValueProvider(request, rep, s);
        // isLast is passed straight to setUseRstValues; the Last wrappers pass true and the others
        // false, and nothing else in this method changes between them.
        cg.setUseRstValues(isLast);
        for (int i = 0; i < rows.length; i++) {
            Object v = cg.getValue(rows[i], col);
            // Null cells are skipped and not counted, so they lower neither the sum nor the
            // average.
            if (v == null)
                continue;

            // Numbers are added directly, empty strings are skipped, and any other value is
            // parsed; a parse failure is swallowed and the cell is left out of both sum and count,
            // so {10, "x", 20} gives sum 30 and count 2.
            try {
                if (v instanceof Number)
                    sum += ((Number) v).doubleValue();
                else {
                    String vs = String.valueOf(v);
                    if (vs.length() == 0)
                        continue;

                    sum += NumberHelper.parseDouble(String.valueOf(v));
                }

                count++;
            } catch (Exception e) {
                continue;
            }
        }

        // The count travels as a double so the Avg wrappers can divide without a cast; for sum 30
        // and count 2 they return 15.
        double[] r = new double[2];
        r[0] = sum;
        r[1] = count;

        return r;
    }

    /**
     * Mirror of rowSumAndCount with the axes swapped: prms holds a row id (optionally "link.row")
     * and a column id list, and one row is summed across those columns, with no grade filter.
     */
    private double[] colSumAndCount(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, boolean isLast,
            String funcname, AppSession s) throws CharismaException {
        if (prms.size() < 2)
            throw new CharismaException(5, "函数" + funcname
                            + "必须提供参数srRowIDExp,srColIDs!");

        String rowExp = (String) prms.get(0);
        if (rowExp == null)
            rowExp = "";

        int idx = rowExp.lastIndexOf(".");
        if (idx != -1) {
            RepResultProvider repDs = new RepResultProvider(s);
            int exprrow = resolveRow(exp);
            rep = repDs.getLinkRepResult(request, rep, rowExp
                    .substring(0, idx), exprrow, null);
            rowExp = rowExp.substring(idx + 1).trim();
        }

        SummaryRepData srep = rep.getRepInfo().getSummaryRepInfo();
        if (srep == null)
            throw new CharismaException(7, "非汇总报表中不能调用函数"
                            + funcname + "!");

        String colIds = (String) prms.get(1);

        int row = -1;
        // An empty row id falls back to the current summary row of the expression.
        if (rowExp == null || rowExp.length() == 0)
            row = exp.getSrCurRow();
        else
            row = SummaryRepLookup.findRowIndex(srep, rowExp);

        int[] cols = columnIndexes(srep, colIds);

        double sum = 0;
        int count = 0;
        SummaryRepValueProvider cg = new SummaryRepValueProvider(request, rep, s);
        cg.setUseRstValues(isLast);
        for (int i = 0; i < cols.length; i++) {
            Object v = cg.getValue(row, cols[i]);
            if (v == null)
                continue;

            try {
                if (v instanceof Number)
                    sum += ((Number) v).doubleValue();
                else {
                    String vs = String.valueOf(v);
                    if (vs.length() == 0)
                        continue;

                    sum += NumberHelper.parseDouble(String.valueOf(v));
                }

                count++;
            } catch (Exception e) {
                continue;
            }
        }

        double[] r = new double[2];
        r[0] = sum;
        r[1] = count;

        return r;
    }

    /**
     * Sums one column over the rows below (or above) a start row that have a given item grade;
     * every parameter is optional: start row id, column id, grade, stop flag and direction.
     */
    private double[] gradeSumAndCount(HttpServletRequest request,
            RepResult rep, RepExpParams exp, List<Object> prms,
            boolean isLast, String funcname, AppSession s)
            throws CharismaException {
        String rowExp = null;
        if (prms.size() > 0) {
            rowExp = (String) prms.get(0);
            if (rowExp == null)
                rowExp = "";

            int idx = rowExp.lastIndexOf(".");
            if (idx != -1) {
                RepResultProvider repDs = new RepResultProvider(s);
                int exprrow = resolveRow(exp);
                rep = repDs.getLinkRepResult(request, rep, rowExp.substring(
                        0, idx), exprrow, null);
                rowExp = rowExp.substring(idx + 1).trim();
            }
        }

        SummaryRepData srep = rep.getRepInfo().getSummaryRepInfo();
        if (srep == null)
            throw new CharismaException(7, "非汇总报表中不能调用函数"
                            + funcname + "!");

        int row = -1;
        if (rowExp == null || rowExp.length() == 0) {
            row = exp.getSrCurRow();
        } else
            row = SummaryRepLookup.findRowIndex(srep, rowExp);

        // A negative start row, for example when no current summary row is set, is clamped to the
        // first row so rows.get(row) below has a valid index.
        if (row < 0)
            row = 0;

        // When the second parameter is absent or empty the current summary column is used.
        String colExp = "";
        if (prms.size() > 1) {
            colExp = (String) prms.get(1);
        }

        int col = -1;
        if (colExp != null && colExp.length() > 0)
            col = SummaryRepLookup.findColIndex(srep, colExp);
        else
            col = exp.getSrCurCol();

        List<ST_SRROW> rows = srep.getRowList();
        // The start row's grade is the reference both for the default target grade and for the
        // stop test in the scan.
        int srcGrade = rows.get(row).ITEMGRADE.intValue();

        // Grade to sum; defaults to the level directly below the start row
        int grade = -1;
        // With no third parameter the target is one grade below the start row, so a start row of
        // grade 1 sums its grade 2 rows.
        if (prms.size() > 2)
            grade = Integer.parseInt(String.valueOf(prms.get(2)));
        else
            grade = srcGrade + 1;

        // Stop at the next row of the same or a higher level
        boolean stop = true;
        if (prms.size() > 3) {
            // Only the exact string "false" turns stopping off; any other value, including
            // "FALSE", keeps the default.
            if (String.valueOf(prms.get(3)).equals("false"))
                stop = false;
        }

        // Scan direction: downward unless "false"
        boolean downwd = true;
        if (prms.size() > 4) {
            if (String.valueOf(prms.get(4)).equals("false"))
                downwd = false;
        }

        double sum = 0;
        int count = 0;
        SummaryRepValueProvider cg = new SummaryRepValueProvider(request, rep, s);
        cg.setUseRstValues(isLast);
        int icnt = rows.size();
        // The loop starts on the start row itself and walks toward the end of the list, or toward
        // index 0 when downwd is false.
        for (int i = row; (downwd && i < icnt) || (!downwd && i >= 0); i = downwd ? i + 1
                : i - 1) {
            ST_SRROW r = rows.get(i);
            // Stopping ignores the start row and rows with a negative grade; starting at a grade 1
            // row followed by rows of grade 2, 2, 3 and 1, the scan sums the two grade 2 rows,
            // passes the grade 3 row and breaks at the next grade 1 row.
            if (stop && i != row && (r.ITEMGRADE.intValue() >= 0)
                    && (r.ITEMGRADE.intValue() <= srcGrade))
                break;

            // Rows of other grades are passed over without ending the scan, so deeper rows between
            // target rows do not cut the sum short.
            if (r.ITEMGRADE.intValue() != grade)
                continue;

            // The start row is also a candidate, so it is included in the sum when its own grade
            // equals the target grade.
            Object v = cg.getValue(i, col);
            if (v == null)
                continue;

            try {
                if (v instanceof Number)
                    sum += ((Number) v).doubleValue();
                else {
                    String vs = String.valueOf(v);
                    if (vs.length() == 0)
                        continue;
                    sum += NumberHelper.parseDouble(String.valueOf(v));
                }

                count++;
            } catch (Exception e) {
                continue;
            }
        }

        double[] sc = new double[2];
        sc[0] = sum;
        sc[1] = count;

        return sc;
    }

    /**
     * Joins one column's values over a list of rows into a string; parameters are column id, row
     * ids, separator, format flag, skip-empty flag and, at index 6, a row grade, while index 5 is
     * not read here.
     */
    private String rowConcat(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, boolean isLast,
            String funcname, AppSession s) throws CharismaException {
        if (prms.size() < 2)
            throw new CharismaException(5, "函数" + funcname
                            + "必须提供参数srColIDExp,srRowIDs!");

        String colExp = (String) prms.get(0);
        if (colExp == null)
            colExp = "";

        int idx = colExp.lastIndexOf(".");
        if (idx != -1) {
            RepResultProvider repDs = new RepResultProvider(s);
            int exprrow = resolveRow(exp);
            rep = repDs.getLinkRepResult(request, rep, colExp
                    .substring(0, idx), exprrow, null);
            colExp = colExp.substring(idx + 1).trim();
        }

        SummaryRepData srep = rep.getRepInfo().getSummaryRepInfo();
        if (srep == null)
            throw new CharismaException(7, "非汇总报表中不能调用函数"
                            + funcname + "!");

        String rowIds = (String) prms.get(1);

        int col = -1;
        if (colExp == null || colExp.length() == 0)
            col = exp.getSrCurCol();
        else
            col = SummaryRepLookup.findColIndex(srep, colExp);

        String sep = ",";
        // The separator is taken as given, so an empty string joins values with nothing between
        // them.
        if (prms.size() > 2)
            sep = String.valueOf(prms.get(2));

        boolean format = false;
        if (prms.size() > 3) {
            // Formatting and empty skipping are turned on only by the exact string "true".
            if (String.valueOf(prms.get(3)).equals("true"))
                format = true;
        }

        boolean noempty = false;
        if (prms.size() > 4) {
            if (String.valueOf(prms.get(4)).equals("true"))
                noempty = true;
        }

        int grade = -1;
        if (prms.size() > 6) {
            grade = Integer.parseInt(String.valueOf(prms.get(6)));
        }

        int[] rows = rowIndexesByGrade(srep, rowIds, grade);

        StringBuffer sb = new StringBuffer();
        SummaryRepValueProvider cg = new SummaryRepValueProvider(request, rep, s);
        cg.setUseRstValues(isLast);

        // The column is fixed for the whole call, so its definition and type test are done once
        // before the loop.
        ST_SRCOLUMN column = (ST_SRCOLUMN) srep.getColList().get(col);
        boolean isNumType = (column.COLTYPE.intValue() == 4);

        for (int i = 0; i < rows.length; i++) {
            Object v = cg.getValue(rows[i], col);
            // With noempty set, null cells and cells whose string form is empty are left out;
            // without it they are appended through ObjectHelper.obj2String.
            if (noempty && (v == null || String.valueOf(v).length() == 0))
                continue;

            // Separator placement depends on the position in the rows array, not on how many
            // values were already written.
            if (i > 0)
                sb.append(sep);

            // Only columns whose COLTYPE is 4 go through SummaryRepCell.formatValue, and only when
            // the format flag is set.
            if (format && isNumType) {
                String fv = SummaryRepCell.formatValue(column, v);
                sb.append(fv);
            } else
                sb.append(ObjectHelper.obj2String(v));
        }

        return sb.toString();
    }

    /**
     * Joins one row's values across a list of columns; parameters are row id (optionally
     * "link.row"), column ids, separator, format flag and skip-empty flag.
     */
    private String columnConcat(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, boolean isLast,
            String funcname, AppSession s) throws CharismaException {
        if (prms.size() < 2)
            throw new CharismaException(5, "函数" + funcname
                            + "必须提供参数srRowID,srColIDs!");

        String rowExp = (String) prms.get(0);
        if (rowExp == null)
            rowExp = "";

        int idx = rowExp.lastIndexOf(".");
        if (idx != -1) {
            RepResultProvider repDs = new RepResultProvider(s);
            int exprrow = resolveRow(exp);
            rep = repDs.getLinkRepResult(request, rep, rowExp
                    .substring(0, idx), exprrow, null);
            rowExp = rowExp.substring(idx + 1).trim();
        }

        SummaryRepData srep = rep.getRepInfo().getSummaryRepInfo();
        if (srep == null)
            throw new CharismaException(7, "非汇总报表中不能调用函数"
                            + funcname + "!");

        String colIds = (String) prms.get(1);

        int row = -1;
        if (rowExp == null || rowExp.length() == 0)
            row = exp.getSrCurRow();
        else
            row = SummaryRepLookup.findRowIndex(srep, rowExp);

        String sep = ",";
        if (prms.size() > 2)
            sep = String.valueOf(prms.get(2));

        boolean format = false;
        if (prms.size() > 3) {
            if (String.valueOf(prms.get(3)).equals("true"))
                format = true;
        }

        boolean noempty = false;
        if (prms.size() > 4) {
            if (String.valueOf(prms.get(4)).equals("true"))
                noempty = true;
        }

        int[] cols = columnIndexes(srep, colIds);
        List<ST_SRCOLUMN> columns = srep.getColList();

        StringBuffer sb = new StringBuffer();
        SummaryRepValueProvider cg = new SummaryRepValueProvider(request, rep, s);
        cg.setUseRstValues(isLast);
        for (int i = 0; i < cols.length; i++) {
            Object v = cg.getValue(row, cols[i]);
            if (noempty && (v == null || String.valueOf(v).length() == 0))
                continue;

            if (i > 0)
                sb.append(sep);

            // Unlike rowConcat, the column changes on every step, so the format check looks up
            // each column's own type.
            if (format) {
                ST_SRCOLUMN column = columns.get(cols[i]);
                boolean isNumType = (column.COLTYPE.intValue() == 4);
                if (isNumType) {
                    String fv = SummaryRepCell.formatValue(column, v);
                    sb.append(fv);
                } else
                    sb.append(ObjectHelper.obj2String(v));
            } else
                sb.append(ObjectHelper.obj2String(v));
        }

        return sb.toString();
    }

    /**
     * Builds a grid string: the first parameter, after any link prefix is removed, is read as the
     * row id list and the second as the column id list; further parameters are cell separator, row
     * separator, format flag, skip-empty flag and, at index 7, a row grade.
     */
    private String concat(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, boolean isLast,
            String funcname, AppSession s) throws CharismaException {
        if (prms.size() < 2)
            throw new CharismaException(5, "函数" + funcname
                            + "必须提供参数srColIDs,srRowIDs!");

        String rowExp = (String) prms.get(0);
        if (rowExp == null)
            rowExp = "";

        int idx = rowExp.lastIndexOf(".");
        if (idx != -1) {
            RepResultProvider repDs = new RepResultProvider(s);
            int exprrow = resolveRow(exp);
            rep = repDs.getLinkRepResult(request, rep, rowExp
                    .substring(0, idx), exprrow, null);
            rowExp = rowExp.substring(idx + 1).trim();
        }

        SummaryRepData srep = rep.getRepInfo().getSummaryRepInfo();
        if (srep == null)
            throw new CharismaException(7, "非汇总报表中不能调用函数"
                            + funcname + "!");

        String rowIds = (String) prms.get(1);

        String sep = ",";
        String rowsep = ",";
        if (prms.size() > 2)
            sep = String.valueOf(prms.get(2));
        if (prms.size() > 3)
            rowsep = String.valueOf(prms.get(3));

        boolean format = false;
        if (prms.size() > 4) {
            if (String.valueOf(prms.get(4)).equals("true"))
                format = true;
        }

        boolean noempty = false;
        if (prms.size() > 5) {
            if (String.valueOf(prms.get(5)).equals("true"))
                noempty = true;
        }

        int grade = -1;
        if (prms.size() > 7) {
            grade = Integer.parseInt(String.valueOf(prms.get(7)));
        }

        // The row list is filtered by grade as in rowIndexesByGrade, while the column list is
        // taken as is.
        int[] rows = rowIndexesByGrade(srep, rowExp, grade);
        int[] cols = columnIndexes(srep, rowIds);

        List<ST_SRCOLUMN> columns = srep.getColList();

        StringBuffer sb = new StringBuffer();
        SummaryRepValueProvider cg = new SummaryRepValueProvider(request, rep, s);
        cg.setUseRstValues(isLast);
        // Rows are separated by rowsep and cells within a row by sep; for rows r1 and r2, columns
        // c1 and c2, and separators "," and ";", the result is "a,b;c,d".
        for (int i = 0; i < rows.length; i++) {
            if (i > 0)
                sb.append(rowsep);

            for (int j = 0; j < cols.length; j++) {
                Object v = cg.getValue(rows[i], cols[j]);
                if (noempty && (v == null || String.valueOf(v).length() == 0))
                    continue;

                if (j > 0)
                    sb.append(sep);

                if (format) {
                    ST_SRCOLUMN column = columns.get(cols[j]);
                    boolean isNumType = (column.COLTYPE.intValue() == 4);
                    if (isNumType) {
                        String fv = SummaryRepCell.formatValue(column, v);
                        sb.append(fv);
                    } else
                        sb.append(ObjectHelper.obj2String(v));
                } else
                    sb.append(ObjectHelper.obj2String(v));
            }
        }

        return sb.toString();
    }

    /**
     * Reads a single cell of the current values; see srCellGetter for the parameters.
     */
    public Object srCell(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        return srCellGetter(request, rep, exp, prms, false, "srCell", s);
    }

    /**
     * Returns the raw value of one cell with no number conversion; the row id (optionally
     * "link.row") and the column id are both optional and fall back to the current summary row and
     * column.
     */
    public Object srCellGetter(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, boolean isLast,
            String funcname, AppSession s) throws CharismaException {
        String row = null;
        String col = null;
        if (prms.size() > 0) {
            row = (String) prms.get(0);
            if (row == null)
                row = "";
            // The row parameter carries the link prefix, so a cell in a linked report is written
            // as "link.row", with the column passed separately.
            int idx = row.lastIndexOf(".");
            if (idx != -1) {
                RepResultProvider repDs = new RepResultProvider(s);
                int exprrow = resolveRow(exp);
                rep = repDs.getLinkRepResult(request, rep, row.substring(0,
                        idx), exprrow, null);
                row = row.substring(idx + 1).trim();
            }
        }

        SummaryRepData srep = rep.getRepInfo().getSummaryRepInfo();
        if (srep == null)
            throw new CharismaException(7, "非汇总报表中不能调用函数"
                            + funcname + "!");

        if (prms.size() > 1) {
            col = (String) prms.get(1);
        }

        int irow = -1;
        int icol = -1;
        // Row and column are resolved on their own, so only one of them can be given and the other
        // taken from the expression's position.
        if (row == null || row.length() == 0)
            irow = exp.getSrCurRow();
        else
            irow = SummaryRepLookup.findRowIndex(srep, row);

        if (col == null || col.length() == 0)
            icol = exp.getSrCurCol();
        else
            icol = SummaryRepLookup.findColIndex(srep, col);

        SummaryRepValueProvider cg = new SummaryRepValueProvider(request, rep, s);
        cg.setUseRstValues(isLast);

        return cg.getValue(irow, icol);
    }

    /**
     * Takes the "checker" entry from the summary result's info map; a map without that key yields
     * null, and only a missing map falls back to the session's current user id.
     */
    public String srChecker(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        Map<String, Object> m = rep.getSummaryRepRst().getInfoMap();
        if (m != null)
            return (String) m.get("checker");
        else
            return s.getCurUserID();
    }

    /**
     * Returns 0 when no cell in the row could be counted, instead of dividing by zero.
     */
    public double srColAvg(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        double[] sc = colSumAndCount(request, rep, exp, prms, false,
                "srColAvg", s);
        if (sc[1] == 0)
            return 0;

        return sc[0] / sc[1];
    }

    /**
     * The name passed on, "srColConcate", differs from the method name and is what error messages
     * show.
     */
    public String srColConcat(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        return columnConcat(request, rep, exp, prms, false, "srColConcate", s);
    }

    public double srColSum(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        return colSumAndCount(request, rep, exp, prms, false, "srColSum", s)[0];
    }

    public String srConcat(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        return concat(request, rep, exp, prms, false, "srConcat", s);
    }

    /**
     * Same lookup as srChecker, reading the "creator" entry instead.
     */
    public String srCreator(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        Map<String, Object> m = rep.getSummaryRepRst().getInfoMap();
        if (m != null)
            return (String) m.get("creator");
        else
            return s.getCurUserID();
    }

    /**
     * Averages only rows of the target grade that held a number or a parseable value, returning 0
     * when there were none.
     */
    public double srGradeAvg(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        double[] sc = gradeSumAndCount(request, rep, exp, prms, false,
                "srGradeAvg", s);
        if (sc[1] == 0)
            return 0;

        return sc[0] / sc[1];
    }

    /**
     * Drops the count and returns only the sum from the grade scan.
     */
    public double srGradeSum(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        return gradeSumAndCount(request, rep, exp, prms, false, "srGradeSum", s)[0];
    }

    /**
     * Same as srCell, except that the value provider is told to use result values.
     */
    public Object srLastCell(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        return srCellGetter(request, rep, exp, prms, true, "srLastCell", s);
    }

    /**
     * Column average over a row with isLast set; a zero count returns 0.
     */
    public double srLastColAvg(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        double[] sc = colSumAndCount(request, rep, exp, prms, true,
                "srLastColAvg", s);
        if (sc[1] == 0)
            return 0;

        return sc[0] / sc[1];
    }

    public String srLastColConcat(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        return columnConcat(request, rep, exp, prms, true, "srLastColConcate", s);
    }

    public double srLastColSum(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        return colSumAndCount(request, rep, exp, prms, true, "srLastColSum", s)[0];
    }

    public String srLastConcat(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        return concat(request, rep, exp, prms, true, "srLastConcat", s);
    }

    /**
     * Grade average with isLast set; the scan rules match srGradeAvg.
     */
    public double srLastGradeAvg(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        double[] sc = gradeSumAndCount(request, rep, exp, prms, true,
                "srLastGradeAvg", s);
        if (sc[1] == 0)
            return 0;

        return sc[0] / sc[1];
    }

    public double srLastGradeSum(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        return gradeSumAndCount(request, rep, exp, prms, true, "srLastGradeSum", s)[0];
    }

    /**
     * Row average with isLast set; cells that were skipped do not add to the divisor.
     */
    public double srLastRowAvg(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        double[] sc = rowSumAndCount(request, rep, exp, prms, true,
                "srLastRowAvg", s);
        if (sc[1] == 0)
            return 0;

        return sc[0] / sc[1];
    }

    /**
     * Row concatenation with isLast set; separator, format and skip-empty handling match
     * srRowConcat.
     */
    public String srLastRowConcat(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        return rowConcat(request, rep, exp, prms, true, "srLastRowConcat", s);
    }

    public double srLastRowSum(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        return rowSumAndCount(request, rep, exp, prms, true, "srLastRowSum", s)[0];
    }

    /**
     * Average of one column over the listed rows; for values 4, empty and 8 it returns 6, because
     * the empty cell is not counted.
     */
    public double srRowAvg(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        double[] sc = rowSumAndCount(request, rep, exp, prms, false,
                "srRowAvg", s);
        if (sc[1] == 0)
            return 0;

        return sc[0] / sc[1];
    }

    public String srRowConcat(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        return rowConcat(request, rep, exp, prms, false, "srRowConcat", s);
    }

    /**
     * Sum of one column over the listed rows, with an optional third parameter that restricts the
     * rows to a single grade.
     */
    public double srRowSum(HttpServletRequest request, RepResult rep,
            RepExpParams exp, List<Object> prms, AppSession s)
            throws CharismaException {
        return rowSumAndCount(request, rep, exp, prms, false, "srRowSum", s)[0];
    }

}
