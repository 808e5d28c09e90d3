/*
 * Static helpers that compute aggregate values for report expressions. getFieldValue filters a row
 * range of one column and feeds each value into an aggregator, or counts rows. It hands group
 * bands to getGroupValue. For ids that are not columns of this report, it aggregates over another
 * result found by RepFieldLocator. getSummaryValue gives whole-report figures from a lazily built
 * cached summary, or from ReportCalcHelper when a condition is present. getGroupValue does the
 * same per group using cached group summaries that are rebuilt when stale.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * <p>Title:根据用户输入的表达式取值  </p>
 */
public class ExpValueFetcher {
    private ExpValueFetcher() {
    }

    /**
     * 按域及条件表达式计算汇总值
     *
     * @param result
     * @param params
     * @param fieldId
     * @param expr
     * @param type
     * @return
     */
    public static Object getFieldValue(HttpServletRequest request,
                                       RepResult result,
                                       RepExpParams params,
                                       String fieldId, String expr, int type,
                                       AppSession session) throws
            CharismaException {

        int fieldIndex = ReportUtil.getFieldIndex(fieldId, result.getRepInfo(),
                                                  false);
        // fieldOnly is true only when the id is not a column of this report and is not "*". "*"
        // therefore stays on the current result with index -1.
        boolean fieldOnly = fieldIndex == -1 && !fieldId.equals("*");

        //域+分组
        if (!fieldOnly && params.isGrpBand()) {
            return getGroupValue(request, result,
                                 params, fieldIndex, expr, type, session);
        }

        int beginRow = params.getStartRow();
        int endRow = params.getEndRow();

        //需要使用其他的结果
        if (fieldOnly) {
            //如: %Sum(page(ooo))%
            int curRow = params.getCurRow();

            boolean show = true;

            // The locator resolves the id against another result starting from the current row; a
            // null result yields null instead of a value.
            RepFieldLocator exp = new RepFieldLocator(request,
                    result, curRow, session);
            exp.locate(fieldId, show);

            result = exp.getResult();
            if (result == null) {
                return null;
            }

            RepInfo info = result.getRepInfo();

            fieldId = exp.getFieldID();
            if (type != ValueAggregator.TYPE_3) { //行数不需要域索引
                fieldIndex = ReportUtil.getFieldIndex(fieldId, info);
            }

            // A located result is aggregated over all its rows: begin 0, and end -1, which is
            // resolved just below.
            beginRow = 0;
            endRow = -1;

        }
        List[] queryResult = result.getQueryResult();

        // -1 means through the last row, taken from the size of the first column's list; for
        // example, 20 rows gives endRow 19.
        if (endRow == -1) {
            endRow = queryResult[0].size() - 1;
        }
        //返回符合表达式的行索引集合
        //用于返回值为num(*)
        if (type == ValueAggregator.TYPE_3) { //行数
            // For example, if 7 of rows 0 to 19 pass expr, the value is Integer 7, whatever the
            // field.
            return new Integer(RepFilterHelper.getFilteredRows(result, expr, beginRow,
                    endRow, session).length);
        }

        int[] ind = RepFilterHelper.getFilteredRows(result, expr, beginRow,
                endRow, session);

        // A fresh aggregator per call. Each filtered row index picks that row's value from column
        // fieldIndex, in row order.
        ValueAggregator va = SumTypeFactory.create(type);
        for (int i = 0; i < ind.length; i++) {

            va.add(queryResult[fieldIndex].get(ind[i]));
        }

        return va.result();
    }

    /**
     * 总汇总值
     * @param request
     * @param result
     * @param params
     * @param fieldId String
     * @param expr String
     * @param type int
     * @param session AppSession
     * @return Object
     * @throws CharismaException
     */
    public static Object getSummaryValue(HttpServletRequest request,
                                         RepResult result,
                                         RepExpParams params,
                                         String fieldId, String expr, int type,
                                         AppSession session) throws
            CharismaException {


        //不使用子报表结果
        if (params.getSource() == 1 ||
            params.getSource() == 2) {
            // Sources 1 and 2 reject whole-report aggregates with error code 7.
            throw new CharismaException(
                    7,
                    "在报表数据列信息中的一次表达式及二次表达式中,不能引用总汇总函数,如sumAll()等!");
        }

        int fieldIndex = ReportUtil.getFieldIndex(fieldId, result.getRepInfo(),
                                                  false);
        // Here "*" is allowed only for counting; any other id that is not a column of this report
        // raises error code 7.
        boolean fieldOnly = fieldIndex == -1 &&
                            !(type == ValueAggregator.TYPE_3 && fieldId.equals("*"));
        if (fieldOnly) {
            throw new CharismaException(
                    7,
                    "总汇总不能用于处理子报表数据！");
        }
      

        // With no rows at all, null is returned before any summary is built.
        if (result.getQueryResult()[0].size() == 0) {
            return null;
        }

        //域+总汇总
        if (expr != null && !expr.equalsIgnoreCase("null") &&
            expr.length() != 0) {
            // A non-empty condition computes the aggregate through collect each call; the literal
            // "null" in any case counts as no condition.
            return ReportCalcHelper.collect(request, result, fieldIndex,
                        expr,
                        type, session);
        } else {
            // The summary is built once and stored on the result; later calls without a condition
            // read the stored arrays.
            if (result.getSummaryRst() == null) {
                ReportCalcHelper.summarize(request, result, session);
            }
            // ResultArrays slots: keys = sums, extras = averages, types = non-null counts,
            // values = maxima, labels = minima, count = rows.
            ResultArrays summaryRst =
                    result.getSummaryRst();
            switch (type) {
                case ValueAggregator.TYPE_1:
                    return summaryRst.getKeys()[fieldIndex];
                case ValueAggregator.TYPE_2:
                    return summaryRst.getExtras()[fieldIndex];
                case ValueAggregator.TYPE_3:
                    // "*" reaches here only as a count and uses the row count instead of a per-column array.
                    if (fieldIndex == -1) {
                        return new Integer(summaryRst.getCount());
                    } else {
                        return new Integer(summaryRst.getTypes()[fieldIndex]);
                    }
                case ValueAggregator.TYPE_4:
                    return summaryRst.getValues()[fieldIndex];
                case ValueAggregator.TYPE_5:
                    return summaryRst.getLabels()[fieldIndex];
                // Unknown types give null.
                default:
                    return null;
            }
        }

    }

    /**
     *
     * @param result RepResult
     * @param params RepExpParams
     * @param fieldIndex int
     * @param expr String
     * @param type int
     * @return Object
     * @throws CharismaException
     */
    public static Object getGroupValue(HttpServletRequest request,
                                       RepResult result,
                                       RepExpParams params, int fieldIndex,
                                       String expr, int type,
                                       AppSession session) throws
            CharismaException {
        // An empty query result gives null, so no group summary is built.
        if (result.getQueryResult()[0].size() == 0) {
            return null;
        }

        //使用域数据
        if (expr == null || expr.equalsIgnoreCase("null") || expr.length() == 0) {
            // The cached group entry is reused only when its index equals the group's start row.
            // For example, an entry built with index 5, read for a group starting at row 12, is
            // rebuilt.
            GrpSummaryRst[] grpValues = result.getGrpSummaryRstArr();
            int grpKeyIndex = params.getGrpIndex();
            int startRow = params.getGrpStartRow();

            //重新生成
            if (grpValues == null ||
                grpValues[grpKeyIndex] == null ||
                grpValues[grpKeyIndex].getIndex() != startRow) {
                // The rebuild replaces the array on the result, so it is read again.
                GroupSummaryHelper.buildGroupSummary(request, result, params, session);

                grpValues = result.getGrpSummaryRstArr();

            }

            ResultArrays grpRst =
                    grpValues[grpKeyIndex];
            switch (type) {
                case ValueAggregator.TYPE_1:
                    return grpRst.getKeys()[fieldIndex];
                case ValueAggregator.TYPE_2:
                    return grpRst.getExtras()[fieldIndex];
                case ValueAggregator.TYPE_3:
                    // With index -1 ("*"), the count is the group's row count instead of a
                    // per-column count.
                    if (fieldIndex == -1) {
                        return new Integer(grpRst.getCount());
                    } else {
                        return new Integer(grpRst.getTypes()[fieldIndex]);
                    }
                case ValueAggregator.TYPE_4:
                    return grpRst.getValues()[fieldIndex];
                case ValueAggregator.TYPE_5:
                    return grpRst.getLabels()[fieldIndex];
                default:
                    return null;
            }
        }
        //域+分组+表达式


        Object obj = GroupSummaryHelper.computeGroupAggregate(request, result,
                                                  params, fieldIndex, expr,
                                                  type, session);

        // With a condition, the group value is computed directly each call and the cached group
        // summaries are not used.
        return obj;

    }
}
