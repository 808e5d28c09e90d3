/*
 * Aggregates the rows of one report group whose row range on the current page may continue onto
 * neighbouring pages. Query results are held column by column: element i of a List[] is the list
 * of values of field i, and the size of element 0 is the row count. Each public entry point builds
 * a RepResultLoader, hands it to a private worker and closes it in a finally block. The worker
 * first takes the known range, then steps back page by page through queryBatch while
 * prevGroupStart finds the group's rows, then steps forward while nextGroupEnd finds them. Whether
 * a row on another page belongs to the group is decided by comparing the key columns from
 * getGroupFieldIndexes, and the rows read from extra pages are capped near ROW_LIMIT.
 */
package charisma;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPGRP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CloneHelper;
import charisma.sys.common.CompareHelper;
import charisma.sys.common.NumberHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.db.paramdata.InitBatchQueryParams;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 分组汇总计算处理类, 全部以静态方法组成
 */
public final class GroupSummaryHelper {

    /**
     * 最多只允许10000行查询记录进行分组汇总计算
     */
    private static final int ROW_LIMIT = 10000;

    /**
     * 使该类不能实例化
     */
    private GroupSummaryHelper() {
    }

    //获取分组所有字段的字段索引
    private static int [] getGroupFieldIndexes (RepInfo repInfo, int grpIndex) throws CharismaException {
        // Collects the group field IDs of levels 0 through grpIndex in first-seen order and skips
        // repeats, then maps each ID to its field position. E.g. level 0 "A,B" and level 1 "B,C"
        // give A, B, C. grpIndex must be a valid index into the group list.
        List grpList = repInfo.getRepGrpList ();
        List grpFields = null;
        for (int i=0; i <= grpIndex; i++) {
            ST_REPGRP st_repgrp = (ST_REPGRP) grpList.get (i);
            List theGrpFieldList = StringHelper.splitStr (st_repgrp.GRPFIELDS, ",", true, true);
            if (grpFields != null) {
                for (int j=0; j<theGrpFieldList.size(); j++) {
                    Object fieldID = theGrpFieldList.get(j);
                    if (! grpFields.contains (fieldID)) {
                        grpFields.add (fieldID);
                    }
                }
            } else {
                grpFields = theGrpFieldList;
            }
        }
        // 对应于RepFields中的索引编号
        int [] gpFieldIndexes = new int [grpFields.size()];
        for (int i=0; i<gpFieldIndexes.length; i++) {
            gpFieldIndexes[i] = ReportUtil.getFieldIndex ((String) grpFields.get(i), repInfo);
        }
        return gpFieldIndexes;
    }

    //如果找到与该组字段的值相同的数据行的索引值，那么该值是前一页中该组第一行的索引值，反之返回-1，如果新读取的数据没有数据，返回-1
    private static int prevGroupStart (RepInfo repInfo, List [] oldQueryRst, List [] newQueryRst, int grpIndex) throws CharismaException {
        // Scans the earlier page newQueryRst from its last row upward, comparing every key column
        // with row 0 of the current data oldQueryRst. Returns -1 when that page is empty or its
        // last row already differs. Returns the index after the first differing row when the group
        // starts inside the page, and 0 when all rows match. E.g. on 5 rows where rows 3 and 4
        // match and row 2 differs, the result is 3.
        if (newQueryRst[0].size () == 0) {
            return -1;
        }
        int [] gpFieldIndexes = getGroupFieldIndexes (repInfo, grpIndex);
        int newLastRowIndex = newQueryRst[0].size () - 1;
        for (int newRowIndex = newLastRowIndex; newRowIndex >= 0; newRowIndex--) {
            for (int j=0; j<gpFieldIndexes.length; j++) {
                int fieldIndex = gpFieldIndexes[j];
                if (! CompareHelper.isEquals (newQueryRst[fieldIndex].get (newRowIndex), oldQueryRst[fieldIndex].get (0))) {
                    if (newRowIndex == newLastRowIndex) {
                        return -1; // 新读取的记录中没有该组的数据
                    } else {
                        return newRowIndex + 1;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 对指定分组中groupKey对应的行按aggFunType进行聚合计算，分组跨页时读取相邻页的数据；
     * fieldId为-1且aggFunType为3时返回该组的记录数
     */
    public static Object computeGroupAggregate (HttpServletRequest request, RepResult repRstInfo,
                                                RepExpParams repExpParams, int fieldId, String groupKey, int aggFunType,
                                                AppSession session) throws CharismaException {
        RepResultLoader subNodeDataHelper = new RepResultLoader (request, repRstInfo.getRepInfo (),
                repRstInfo.getReqSelCndIDArr (), repRstInfo.getReqCndValueList (), repRstInfo.getSelCndIDArr (),
                repRstInfo.getCndValueList (), session);
        // The call resolves to the private overload because it passes the loader as an extra
        // argument; the finally block closes the loader whether a value is returned or an
        // exception is thrown.
        try {
            return GroupSummaryHelper.computeGroupAggregate (request, repRstInfo, repExpParams, subNodeDataHelper,
                    fieldId, groupKey, aggFunType, session);
        } finally {
            subNodeDataHelper.close ();
        }
    }

    /**
     * Fills the GrpSummaryRst slot for repExpParams' group level. The group starts at
     * getGrpStartRow and ends at getGrpEndRow of the current page, and its range is followed
     * across pages when needed.
     */
    private static void buildGroupSummary(
            HttpServletRequest request,
            RepResult repRstInfo,
            RepExpParams repExpParams,
            RepResultLoader subNodeDataHelper) throws CharismaException {
        RepInfo repInfo = repRstInfo.getRepInfo ();
        GrpSummaryRst [] grpSummaryRsts = repRstInfo.getGrpSummaryRstArr (); // 各分组汇总的结果
        // The array has one slot per group level; it is created once and kept on repRstInfo for
        // later calls.
        if (grpSummaryRsts == null) {
            grpSummaryRsts = new GrpSummaryRst[repInfo.getRepGrpList ().size ()];
            repRstInfo.setGrpSummaryRstArr (grpSummaryRsts);
        }
        int grpIndex = repExpParams.getGrpIndex ();
        GrpSummaryRst grpSummaryRst = grpSummaryRsts[grpIndex];
        int grpStartRow = repExpParams.getGrpStartRow ();

        // A slot is reused only when it was built for the same start row; another group of the
        // same level replaces it. The new object enters the slot before any value is computed.
        if (grpSummaryRst != null && grpSummaryRst.getIndex () == grpStartRow) {
            return;
        }

        grpSummaryRst = new GrpSummaryRst ();
        grpSummaryRst.setIndex (grpStartRow);
        grpSummaryRsts[grpIndex] = grpSummaryRst;

        // 计算sum/max/min/avg所需数据
        ST_REPFIELD [] repFields = repInfo.getRepFieldArr ();
        // sums and counts cover only values that could be added as numbers, while maxs, mins and
        // notNullCounts cover every non-null value.
        double [] sums = new double [repFields.length];
        int [] counts = new int [repFields.length];
        Object [] maxs = new Object [repFields.length];
        Object [] mins = new Object [repFields.length];
        int [] notNullCounts = new int [repFields.length];

        int grpTotal = 0;
        RepResult lastRepRstInfo = repRstInfo;
        List [] newQueryRst = repRstInfo.getQueryResult ();

        int activePageNo = repRstInfo.getPageNo (); // 当前分组所在页

        final int perRows = repRstInfo.getPerRows ();
        // Ceiling of totalRows divided by perRows; e.g. 45 rows at 20 per page give 2 + 1 = 3
        // pages.
        final int pageTotal = repRstInfo.getTotalRows ()/perRows + ((repRstInfo.getTotalRows ()%perRows > 0) ? 1 : 0);

        int startRowIndex = repExpParams.getGrpStartRow ();
        int endRowIndex = repExpParams.getGrpEndRow ();

        // 分组跨页时，要事先取相邻页中该组的所有记录
        boolean rowsBegin = (activePageNo == 1) || startRowIndex > 0;
        boolean rowsEnd = (activePageNo == pageTotal) || endRowIndex < newQueryRst[0].size () - 1;
        RepParams theRepParams = null;
        // The batch query is prepared only when the group may cross a page boundary; otherwise
        // theRepParams stays null and no other page is read. Page numbers are later set on the
        // object from CloneHelper.cloneObj, not on repRstInfo's RepParams.
        if (! rowsBegin || ! rowsEnd) {
            theRepParams = (RepParams) CloneHelper.cloneObj (repRstInfo.getRepParams ());
            theRepParams.setPerRows (perRows);
            InitBatchQueryParams serialQueryParams = new InitBatchQueryParams ();
            if (perRows != -1) {
                // E.g. page 5 with 20 rows per page gives an offset of (5 - 3) * 20 = 40, and
                // pages 1 to 3 give 0. The limit allows ROW_LIMIT plus three pages of rows.
                int startOffset = (activePageNo - 2 - 1)*perRows;
                if (startOffset < 0) {
                    startOffset = 0;
                }
                // 不是第一页，或者跨页分组
                serialQueryParams.setOffset (startOffset);
                serialQueryParams.setLimit (ROW_LIMIT + perRows*3);
            } else {
                serialQueryParams.setLimit (ROW_LIMIT);
            }
            subNodeDataHelper.initBatchQuery (serialQueryParams);
        }
        int totalRowNum = 0;
        for (int newRowIndex = startRowIndex; newRowIndex <= endRowIndex; newRowIndex++) {
            // grpTotal counts every row visited on every page reached, whatever its field values
            // are.
            grpTotal++;
            for (int fieldIndex=0; fieldIndex<repFields.length; fieldIndex++) {
                int jType = repFields[fieldIndex].JTYPE;
                Object fieldData = newQueryRst[fieldIndex].get (newRowIndex);
                if (fieldData != null) {
                    // A value is summed when it is a Number or its field has JTYPE 5, 1 or 2. If
                    // parsing throws, the value adds nothing to sums or counts, but it still takes
                    // part in min, max and the non-null count.
                    if (fieldData instanceof Number || jType == 5 || jType == 1 || jType == 2) {
                        try {
                            if (fieldData instanceof Number) {
                                sums[fieldIndex] += ((Number) fieldData).doubleValue ();
                            } else {
                                sums[fieldIndex] += NumberHelper.parseDouble (String.valueOf (fieldData));
                            }
                            counts[fieldIndex]++; // 只统计可参与数值计算的记录
                        } catch (Exception ignored) {
                        }
                    }
                    if (mins[fieldIndex] == null || CompareHelper.compare (mins[fieldIndex], fieldData) > 0) {
                        mins[fieldIndex] = fieldData;
                    }
                    if (maxs[fieldIndex] == null || CompareHelper.compare (maxs[fieldIndex], fieldData) < 0) {
                        maxs[fieldIndex] = fieldData;
                    }
                    notNullCounts[fieldIndex] += 1; // 非空值的个数
                }
            }
            // The walk tries to extend the range only after the last row of the present range, and
            // it tries backward before forward.
            if (newRowIndex >= endRowIndex) {
                // 取得比当前页更前一页的数据
                if (! rowsBegin) {
                    int oldRepRstInfoPageNo = lastRepRstInfo.getPageNo ();
                    if (oldRepRstInfoPageNo <= 1) {
                        rowsBegin = true;
                    } else {
                        // totalRowNum counts only rows fetched from other pages and is checked
                        // before each fetch. The total can therefore pass ROW_LIMIT by up to one
                        // page before the exception is thrown.
                        if (totalRowNum > ROW_LIMIT) {
                            throw new CharismaException (7, new StringBuffer ("当前查询记录数过大，请联系管理员采用子数据源（报表）来实现报表").append (repInfo.getReport ().SUBSYS).append (".").append (repInfo.getReport ().REPID).append ("的分组汇总！").toString ());
                        }
                        theRepParams.setPageNo (oldRepRstInfoPageNo - 1);
                        lastRepRstInfo = subNodeDataHelper.queryBatch (theRepParams);
                        List [] earlyRep = lastRepRstInfo.getQueryResult ();
                        totalRowNum += earlyRep[0].size ();
                        int firstRowIndex = prevGroupStart (repInfo, newQueryRst, earlyRep, grpIndex);
                        // A start of 0 means the whole earlier page is in the group, so rowsBegin
                        // stays false and the next pass steps back one more page.
                        if (firstRowIndex >= 0) {
                            newQueryRst = earlyRep;
                            if (firstRowIndex > 0) {
                                rowsBegin = true;
                            }
                            // Set one below the start so that the loop increment lands on it; e.g.
                            // a start of 3 resumes at row 3 and runs to the earlier page's last
                            // row.
                            newRowIndex = firstRowIndex - 1;
                            endRowIndex = newQueryRst[0].size () - 1;
                            continue;
                        } else {
                            rowsBegin = true; // 没有找到该组前面的行，上一页的行都不包括在内
                        }
                    }
                }

                // 进入取得后一页的数据
                if (rowsEnd) {
                    break;
                }

                if (totalRowNum > ROW_LIMIT) {
                    throw new CharismaException (7, new StringBuffer ("当前查询记录数过大，请联系管理员采用子数据源（报表）来实现报表").append (repInfo.getReport ().SUBSYS).append (".").append (repInfo.getReport ().REPID).append ("的分组汇总！").toString ());
                }

                int lastRepRstInfoPageNo = lastRepRstInfo.getPageNo ();
                // Taking the later of the original page and the page last read means that, after a
                // backward walk, the forward walk skips the original page it has already counted.
                lastRepRstInfoPageNo = (repRstInfo.getPageNo () > lastRepRstInfoPageNo) ? repRstInfo.getPageNo () : lastRepRstInfoPageNo;
                if (lastRepRstInfoPageNo == pageTotal) {
                    break;
                }
                theRepParams.setPageNo (lastRepRstInfoPageNo + 1);
                lastRepRstInfo = subNodeDataHelper.queryBatch (theRepParams);
                List [] lastNewRst = lastRepRstInfo.getQueryResult ();
                totalRowNum += lastNewRst[0].size ();
                int lastRowIndex = nextGroupEnd (repInfo, newQueryRst, lastNewRst, grpIndex);  // 该组在新页中最后一行的索引
                if (lastRowIndex < 0) {
                    break;
                }
                newQueryRst = lastNewRst;
                // 该组在本页内结束，无需再读取后一页
                if (lastRowIndex < newQueryRst[0].size () - 1) {
                    rowsEnd = true;
                }
                endRowIndex = lastRowIndex;
                // Set to -1 so that the loop increment restarts at row 0 of the new page.
                newRowIndex = -1; // 下次重新在新的取值范围内遍历
            }
        }

        Object [] sumEntry = new Object [repFields.length];
        Object [] avgEntry = new Object [repFields.length];
        // 聚合计算
        for (int fieldIndex=0; fieldIndex<repFields.length; fieldIndex++) {
            // E.g. the values 10, 20 and null give sum 30.0, average 15.0, a non-null count of 2
            // and a row count of 3. A field with no numeric value gets null for both sum and
            // average.
            if (counts[fieldIndex] > 0) {
                sumEntry[fieldIndex] = (new Double (sums[fieldIndex]));
                avgEntry[fieldIndex] = (new Double (sums[fieldIndex]/((double) counts[fieldIndex])));
            } else {
                sumEntry[fieldIndex] = null;
                avgEntry[fieldIndex] = null;
            }
        }
        // The setters are filled crosswise: keys get the sums, extras the averages, types the
        // non-null counts, values the maxima, labels the minima and count the row total.
        grpSummaryRst.setKeys (sumEntry);
        grpSummaryRst.setExtras (avgEntry);
        grpSummaryRst.setTypes (notNullCounts);
        grpSummaryRst.setValues (maxs);
        grpSummaryRst.setLabels (mins);
        grpSummaryRst.setCount (grpTotal);
    }

    /**
     * Walks across pages the same way as buildGroupSummary. On each page, the row indexes that
     * RepFilterHelper.getFilteredRows returns for groupKey and the current row range are fed to the
     * aggregator for column fieldId.
     */
    private static Object computeGroupAggregate (HttpServletRequest request, RepResult repRstInfo,
                                                 RepExpParams repExpParams, RepResultLoader subNodeDataHelper,
                                                 int fieldId, String groupKey, int aggFunType,
                                                 AppSession session) throws CharismaException {
        RepInfo repInfo = repRstInfo.getRepInfo ();

        RepResult lastRepRstInfo = repRstInfo;
        List [] newQueryRst = repRstInfo.getQueryResult ();

        int activePageNo = repRstInfo.getPageNo (); // 当前分组所在页

        final int perRows = repRstInfo.getPerRows ();
        final int pageTotal = repRstInfo.getTotalRows ()/perRows + ((repRstInfo.getTotalRows ()%perRows > 0) ? 1 : 0);

        int startRowIndex = repExpParams.getGrpStartRow ();
        int endRowIndex = repExpParams.getGrpEndRow ();
        int grpIndex = repExpParams.getGrpIndex ();

        // 分组跨页时，要事先取相邻页中该组的所有记录
        boolean rowsBegin = (activePageNo == 1) || startRowIndex > 0;
        boolean rowsEnd = (activePageNo == pageTotal) || endRowIndex < newQueryRst[0].size () - 1;
        RepParams theRepParams = null;
        if (! rowsBegin || ! rowsEnd) {
            theRepParams = (RepParams) CloneHelper.cloneObj (repRstInfo.getRepParams ());
            theRepParams.setPerRows (perRows);
            InitBatchQueryParams serialQueryParams = new InitBatchQueryParams ();
            if (perRows != -1) {
                int startOffset = (activePageNo - 2 - 1)*perRows;
                if (startOffset < 0) {
                    startOffset = 0;
                }
                // 不是第一页，或者跨页分组
                serialQueryParams.setOffset (startOffset);
                serialQueryParams.setLimit (ROW_LIMIT + perRows*3);
            } else {
                serialQueryParams.setLimit (ROW_LIMIT);
            }
            subNodeDataHelper.initBatchQuery (serialQueryParams);
        }
        int countedRows = 0;
        int totalRowNum = 0;
        ValueAggregator colAggHelper = SumTypeFactory.create (aggFunType);
        // Each pass handles one page's whole range at once instead of row by row. The backward
        // branch therefore just resets startRowIndex and endRowIndex and continues the loop, whose
        // condition is always true.
        do {
            int groupStart;
            int groupEnd;
            groupStart = startRowIndex;
            groupEnd = endRowIndex;
            // Row indexes come from the page held by lastRepRstInfo within groupStart..groupEnd,
            // and the values at those indexes are read from column fieldId of newQueryRst.
            int [] rowIndexes = RepFilterHelper.getFilteredRows (lastRepRstInfo, groupKey, groupStart, groupEnd, session);
            for (int i=0; i<rowIndexes.length; i++) {
                // In counting mode, the filtered-row total of a page is added once and the inner
                // loop stops; e.g. indexes 2, 5 and 9 add 3. A page with no filtered rows adds
                // nothing.
                if (fieldId == -1 && aggFunType == 3) {
                    countedRows += rowIndexes.length;
                    break; // 只需统计行数
                } else {
                    colAggHelper.add (newQueryRst[fieldId].get (rowIndexes[i]));
                }
            }
            if (! rowsBegin) {
                int oldRepRstInfoPageNo = lastRepRstInfo.getPageNo ();
                if (oldRepRstInfoPageNo <= 1) {
                    rowsBegin = true;
                } else {
                    if (totalRowNum > ROW_LIMIT) {
                        throw new CharismaException (7, new StringBuffer ("当前查询记录数过大，请联系管理员采用子数据源（报表）来实现报表").append (repInfo.getReport ().SUBSYS).append (".").append (repInfo.getReport ().REPID).append ("的分组汇总！").toString ());
                    }
                    theRepParams.setPageNo (oldRepRstInfoPageNo - 1);
                    lastRepRstInfo = subNodeDataHelper.queryBatch (theRepParams);
                    List [] earlyRep = lastRepRstInfo.getQueryResult ();
                    totalRowNum += earlyRep[0].size ();
                    int firstRowIndex = prevGroupStart (repInfo, newQueryRst, earlyRep, grpIndex);
                    if (firstRowIndex >= 0) {
                        newQueryRst = earlyRep;
                        if (firstRowIndex > 0) {
                            rowsBegin = true;
                        }
                        endRowIndex = newQueryRst[0].size () - 1;
                        startRowIndex = firstRowIndex;
                        continue;
                    } else {
                        rowsBegin = true;  // 没有找到该组前面的行，上一页的行都不包括在内
                    }
                }
            }

            // 进入取得后一页的数据
            if (rowsEnd) {
                break;
            }

            if (totalRowNum > ROW_LIMIT) {
                throw new CharismaException (7, new StringBuffer ("当前查询记录数过大，请联系管理员采用子数据源（报表）来实现报表").append (repInfo.getReport ().SUBSYS).append (".").append (repInfo.getReport ().REPID).append ("的分组汇总！").toString ());
            }

            int lastRepRstInfoPageNo = lastRepRstInfo.getPageNo ();
            lastRepRstInfoPageNo = (repRstInfo.getPageNo () > lastRepRstInfoPageNo) ? repRstInfo.getPageNo () : lastRepRstInfoPageNo;
            if (lastRepRstInfoPageNo == pageTotal) {
                break;
            }
            theRepParams.setPageNo (lastRepRstInfoPageNo + 1);
            lastRepRstInfo = subNodeDataHelper.queryBatch (theRepParams);
            List [] lastNewRst = lastRepRstInfo.getQueryResult ();
            totalRowNum += lastNewRst[0].size ();
            int lastRowIndex = nextGroupEnd (repInfo, newQueryRst, lastNewRst, grpIndex);  // 该组在新页中最后一行的索引
            if (lastRowIndex < 0) {
                break;
            }
            newQueryRst = lastNewRst;
            // 该组在本页内结束，无需再读取后一页
            if (lastRowIndex < newQueryRst[0].size () - 1) {
                rowsEnd = true;
            }
            // Each following page is read from its row 0 to the last row of the group on that
            // page.
            startRowIndex = 0; //在新的取值范围内遍历时循环的第一行
            endRowIndex = lastRowIndex;
        } while (true);
        // A counted total of 0 is not returned as 0; in that case the result comes from the
        // aggregator.
        if (countedRows > 0) {
            return new Integer (countedRows);
        }
        return colAggHelper.result ();
    }

    /**
     * Scans the following page newQueryRst from row 0 downward, comparing every key column with
     * the last row of oldQueryRst. Returns -1 when that page is empty or its first row differs,
     * the index before the first differing row otherwise, and the page's last index when all rows
     * match. E.g. on 20 rows where row 7 is the first to differ, the result is 6.
     */
    private static int nextGroupEnd (RepInfo repInfo, List [] oldQueryRst, List [] newQueryRst, int grpIndex) throws CharismaException {
        if (newQueryRst[0].size () == 0) {
            return -1;
        }
        int [] gpFieldIndexes = getGroupFieldIndexes (repInfo, grpIndex);
        int oldLastRowIndex = oldQueryRst[0].size () - 1;
        int newLastRowIndex = newQueryRst[0].size ();
        for (int newRowIndex = 0; newRowIndex < newLastRowIndex; newRowIndex++) {
            for (int j=0; j<gpFieldIndexes.length; j++) {
                int fieldIndex = gpFieldIndexes[j];
                if (! CompareHelper.isEquals (newQueryRst[fieldIndex].get (newRowIndex), oldQueryRst[fieldIndex].get (oldLastRowIndex))) {
                    if (newRowIndex == 0) {
                        return -1; // 新读取到的第一行数据就与原来最后的数据不相同，说明该组没有延续到新页
                    } else {
                        return newRowIndex - 1;
                    }
                }
            }
        }
        return newQueryRst[0].size () - 1; // 如果所有的新记录都与原来的该组最后行相同，那么，该页都属于该组
    }

    /**
     * Nothing is returned; the result is left in repRstInfo's GrpSummaryRst array, in the slot for
     * repExpParams.getGrpIndex().
     */
    public static void buildGroupSummary(
            HttpServletRequest request,
            RepResult repRstInfo,
            final RepExpParams repExpParams,
            AppSession session) throws CharismaException {
        RepResultLoader subNodeDataHelper =
                new RepResultLoader (request, repRstInfo.getRepInfo (),
                        repRstInfo.getReqSelCndIDArr (), repRstInfo.getReqCndValueList (), repRstInfo.getSelCndIDArr (),
                        repRstInfo.getCndValueList (), session);
        try {
            buildGroupSummary (request, repRstInfo, repExpParams, subNodeDataHelper);
        } finally {
            subNodeDataHelper.close ();
        }
    }
}
