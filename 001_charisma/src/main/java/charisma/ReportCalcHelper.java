/*
 * Computes report totals by paging through a report's query result. It produces either one
 * aggregate over one column for the rows a filter selects, or sums, averages, extremes and counts
 * for every field at once. Each entry point has one variant that takes a RepResultLoader from the
 * caller and another that builds the loader from the RepResult's condition arrays and closes it
 * afterwards. Both computations use the rows already held in the RepResult when those cover the
 * whole result. Otherwise they re-query in 100-row pages from page 1, using parameters obtained
 * from CloneHelper.cloneObj. Reading stops with a CharismaException once more than MAX_ROWS rows
 * have been fetched while pages remain.
 */
package charisma;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CloneHelper;
import charisma.sys.common.CompareHelper;
import charisma.sys.db.paramdata.InitBatchQueryParams;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class ReportCalcHelper  {

    /**
     * Cap on rows fetched for one aggregation: it is passed as the batch query limit, and once the
     * rows read so far exceed it while pages remain, reading stops with error code 7.
     */
    private static final int MAX_ROWS = 10000;

    private ReportCalcHelper() {
    }

    /**
     * 根据汇总方式汇总报表中指定字段数据
     * @param request HttpServletRequest 请求对象
     * @param repRst RepResult 报表查询结果
     * @param colIdx int 指定字段idx
     * @param calcType String 汇总类型
     * @param calcMode int 汇总方式
     * @param ds RepResultLoader 数据执行器
     * @param session AppSession 会话信息
     * @throws CharismaException
     * @return Object Double/Integer/Long/String 实数/整数
     */
    public static Object collect(HttpServletRequest request,
                                 RepResult repRst,
                                 int colIdx,
                                 String calcType,
                                 int calcMode,
                                 RepResultLoader ds,
                                 AppSession session) throws
        CharismaException {
        // The result comes from a ValueAggregator chosen by calcMode, which is fed the colIdx
        // column value of each row that RepFilterHelper selects for calcType on each page; with
        // calcMode 3 and colIdx -1 the selected rows are counted instead.
        RepInfo repInfo = repRst.getRepInfo();

        int cnt = 0;
        Object rstObj = null;
        // Paging is driven on these cloned parameters, starting at page 1 with 100 rows a page,
        // rather than on repRst's own parameters.
        RepParams repParam = (RepParams) CloneHelper.cloneObj(repRst.
            getRepParams());
        repParam.setPerRows(100);
        repParam.setPageNo(1);

        // 如果全体数据一次能够取到，则不需要从数据源取数据
        RepResult p = null;
        // When the first column already holds every row (its size equals the total), repRst is
        // aggregated directly and no query runs; otherwise the loader is set up with the MAX_ROWS
        // limit and page 1 is fetched.
        if (repRst.getTotalRows() != repRst.getQueryResult()[0].size()) {
            InitBatchQueryParams bqp = new InitBatchQueryParams();
            bqp.setLimit(MAX_ROWS);
            ds.initBatchQuery(bqp);
            p = ds.queryBatch(repParam);
        }
        else {
            p = repRst;
        }

        // Running count of rows fetched, checked against MAX_ROWS before each further page is
        // read.
        int totalRows = p.getQueryResult()[0].size();

        // 执行汇总计算
        ValueAggregator calc = SumTypeFactory.create(calcMode);
        // Loops until a page comes back empty or the last-page test below ends it.
        while (p.getQueryResult()[0].size() > 0) {
            List[] queryResult = p.getQueryResult();
            // Indices into this page's row lists that pass the calcType filter; only these rows
            // are aggregated or counted.
            int[] selIdxArr = RepFilterHelper.getFilteredRows(p, calcType, session);
            for (int i = 0; i < selIdxArr.length; i++) {
                // 计算记录数
                if (calcMode == 3 &&
                    colIdx == -1) {
                    // Counting mode adds the whole number of selected rows at once and leaves the
                    // inner loop, so the aggregator is not fed; for example, 37 selected rows on a
                    // page add 37.
                    cnt += selIdxArr.length;
                    break;
                }
                calc.add(queryResult[colIdx].get(selIdxArr[i]));
            }
            int pageNo = p.getPageNo();
            int perRows = p.getPerRows();

            // 已到末页
            if (ds == null || (pageNo - 1) * perRows
                + queryResult[0].size() >=
                p.getTotalRows()) {
                break;
            }
            repParam.setPageNo(repParam.getPageNo() + 1);

            // 针对系统无法分页而出现的异常处理
            if (totalRows > MAX_ROWS) {
                throw new CharismaException(
                    7,
                    "当前查询记录数过大，请联系管理员采用子数据源（报表）来实现报表" +
                    repInfo.getReport().SUBSYS + "." +
                    repInfo.getReport().REPID + "的总汇总！");
            }

            // 读取后面页面的数据
            p = ds.queryBatch(repParam);
            totalRows += p.getQueryResult()[0].size();
        }
        // 返回
        if (cnt > 0) {
            rstObj = new Integer(cnt);
        }
        else {
            rstObj = calc.result();
        }
        return rstObj;
    }

    public static Object collect(HttpServletRequest request,
                                 RepResult repRst,
                                 int colIdx,
                                 String calcType,
                                 int calcMode,
                                 AppSession session) throws
        CharismaException {
        // Builds a loader from the request, the report info and the request and query condition
        // arrays held in repRst, and closes it in finally so it is released whether the
        // aggregation returns or throws.
        RepResultLoader ds = new RepResultLoader(request,
                                             repRst.
                                             getRepInfo(),
                                             repRst.getReqSelCndIDArr(),
                                             repRst.getReqCndValueList(),
                                             repRst.getSelCndIDArr(),
                                             repRst.getCndValueList(),
                                             session);
        try {
            return collect(request, repRst,
                           colIdx, calcType, calcMode, ds,
                           session);
        }
        finally {
            ds.close();
        }
    }

    /**
     * 汇总报表所有字段的合计、平均值、最大值、最小值及非空记录数，结果存入报表查询结果
     * @param request HttpServletRequest 请求对象
     * @param repRst RepResult 报表查询结果
     * @param ds RepResultLoader 数据执行器
     * @throws CharismaException
     */
    public static void summarize(HttpServletRequest request,
                                 RepResult repRst,
                                 RepResultLoader ds) throws
        CharismaException {
        // A summary already stored on repRst is kept, so repeated calls do no further reading.
        if (repRst.getSummaryRst() != null) {
            return;
        }
        RepInfo repInfo = repRst.getRepInfo();
        // One accumulator slot per report field; field i is read from column i of the query
        // result, so the field array and the result columns must line up.
        ST_REPFIELD[] repFields = repInfo.getRepFieldArr();

        // 预分配空间、初始化
        double[] sum = new double[repFields.length];
        int[] numCnt = new int[repFields.length];
        Object[] min = new Object[repFields.length];
        Object[] max = new Object[repFields.length];
        int[] notNullCnt = new int[repFields.length];
        // 算总记录数、汇总
        int totalRecordCnt = 0;
        Object rstObj = null;
        RepParams repParam = (RepParams) CloneHelper.cloneObj(repRst.
            getRepParams());
        repParam.setPerRows(100);
        repParam.setPageNo(1);
        // 如果全体数据一次能够取到，则不需要从数据源取数据
        RepResult p = null;
        // Same page source choice as in collect: the held rows if they are complete, otherwise a
        // fresh batch query limited to MAX_ROWS.
        if (repRst.getTotalRows() != repRst.getQueryResult()[0].size()) {
            InitBatchQueryParams bqp = new InitBatchQueryParams();
            bqp.setLimit(MAX_ROWS);
            ds.initBatchQuery(bqp);
            p = ds.queryBatch(repParam);
        }
        else {
            p = repRst;
        }

        int totalRows = p.getQueryResult()[0].size();

        // 执行汇总计算
        while (p.getQueryResult()[0].size() > 0) {
            List[] queryResult = p.getQueryResult();
            int currPageRows = queryResult[0].size();
            for (int i = 0; i < repFields.length; i++) {
                int jType = repFields[i].JTYPE;
                for (int ii = 0; ii < currPageRows; ii++) {
                    if (i == 0) { // 对所有字段都一样的，只需要执行一次
                        totalRecordCnt++;
                    }
                    Object valueObj = queryResult[i].get(ii);
                    //  只计算非NULL值(数字或能转化为数字类型)的和值，计数
                    if (valueObj != null) {
                        // A value is summed when it is a Number, or when the field's JTYPE is 5, 1
                        // or 2, in which case its string form is parsed as a double; a value that
                        // fails to parse is left out of the sum and numCnt but still counts as
                        // non-null and takes part in min and max.
                        if (valueObj instanceof Number ||
                            jType == 5 ||
                            jType == 1 ||
                            jType == 2) {
                            try {
                                if (valueObj instanceof
                                    Number) {
                                    sum[i] +=
                                        ( (Number)
                                         valueObj).
                                        doubleValue();
                                }
                                else {
                                    sum[i] +=
                                        Double.
                                        parseDouble(
                                            String.
                                            valueOf(
                                            valueObj));
                                }
                                numCnt[i]++;
                            }
                            catch (Exception ex) {
                            }
                        }
                        //找最小值
                        if (min[i] == null ||
                            CompareHelper.
                            compare(min[
                                    i],
                                    valueObj) >
                            0) {
                            // The first non-null value seeds the minimum, and a later value
                            // replaces it when CompareHelper.compare ranks the current minimum
                            // above it; the maximum below works the same way in the other
                            // direction.
                            min[i] =
                                valueObj;
                        }
                        //找最大值
                        if (max[i] == null ||
                            CompareHelper.
                            compare(max[
                                    i],
                                    valueObj) <
                            0) {
                            max[i] =
                                valueObj;
                        }
                        // Counts each non-null value, numeric or not, so it can exceed numCnt.
                        notNullCnt[i]++;
                    }
                }
            }
            // Same last-page test and MAX_ROWS cap as in collect, applied to this page's row
            // count.
            int pageNo = p.getPageNo();
            int perRows = p.getPerRows();
            // 已到末页
            if (ds == null || (pageNo - 1) * perRows
                + currPageRows >= p.getTotalRows()) {
                break;
            }
            repParam.setPageNo(repParam.getPageNo() + 1);

            // 针对系统无法分页而出现的异常处理
            if (totalRows > MAX_ROWS) {
                throw new CharismaException(
                    7,
                    "当前查询记录数过大，请联系管理员采用子数据源（报表）来实现报表" +
                    repInfo.getReport().SUBSYS + "." +
                    repInfo.getReport().REPID + "的总汇总！");
            }

            // 获取后续页数据
            p = ds.queryBatch(repParam);
            totalRows += p.getQueryResult()[0].size();
        }

        // 准备传向结果类的相关值
        Object[] sumObjs = new Object[repFields.length];
        Object[] avgObjs = new Object[repFields.length];
        for (int i = 0; i < repFields.length; i++) {
            // Sum and average stay null for a field with no numeric value; for example, values 2,
            // "4", null and "x" in a JTYPE 1 field give sum 6.0, average 3.0 over 2 numeric
            // values, and a non-null count of 3.
            if (numCnt[i] > 0) {
                sumObjs[i] = new Double(sum[i]);
                avgObjs[i] = new Double( (sum[i] / numCnt[i]));
            }
        }

        // 计算结果存放到结果类
        // ResultArrays slots: keys = sums, extras = averages, types = non-null counts,
        // values = maxima, labels = minima, count = total rows.
        ResultArrays summaryRst = new ResultArrays();
        summaryRst.setKeys(sumObjs);
        summaryRst.setExtras(avgObjs);
        summaryRst.setTypes(notNullCnt);
        summaryRst.setValues(max);
        summaryRst.setLabels(min);
        // The record count covers every fetched row, whether or not its values are null.
        summaryRst.setCount(totalRecordCnt);
        repRst.setSummaryRst(summaryRst);
    }

    public static void summarize(HttpServletRequest request,
                                 RepResult repRst,
                                 AppSession session) throws
        CharismaException {
        // The loader is built from repRst's conditions as in collect and closed in finally after
        // the summary is stored.
        RepResultLoader ds = new RepResultLoader(request,
                                             repRst.
                                             getRepInfo(),
                                             repRst.getReqSelCndIDArr(),
                                             repRst.getReqCndValueList(),
                                             repRst.getSelCndIDArr(),
                                             repRst.getCndValueList(),
                                             session);
        try {
            summarize(request, repRst, ds);
        }
        finally {
            ds.close();
        }
    }

}
