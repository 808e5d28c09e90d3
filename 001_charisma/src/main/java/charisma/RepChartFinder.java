/*
 * Picks one chart definition from a report's chart list. resolveChartNo takes the chart number
 * from the parameters first. If a sub-report type is set it uses -1 instead, otherwise the
 * request's "chartNo" parameter, otherwise -1. A specific number selects the first chart with that
 * CHARTNO; -1 selects the chart with the smallest CHARTNO. The chosen number is written back to
 * the parameters, and an empty list or a missing number throws code 7.
 */
package charisma;

import charisma.report.tblbean.ST_REPCHART;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.util.RequestUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RepChartFinder {
    /**
     * Left null by the two-argument constructor, which makes resolveChartNo skip the request
     * lookup.
     */
    private HttpServletRequest request = null;
    private RepParams params = null;
    private RepInfo info = null;

    /**
     * constructor.
     *
     * @param repParams RepParams
     * @param repInfo RepInfo
     */
    public RepChartFinder(RepParams repParams, RepInfo repInfo) {
        params = repParams;
        info = repInfo;
    }

    /**
     * constructor with request param.
     *
     * @param httpRequest HttpServletRequest
     * @param repParams RepParams
     * @param repInfo RepInfo
     */
    public RepChartFinder(HttpServletRequest httpRequest, RepParams repParams,
                          RepInfo repInfo) {
        request = httpRequest;
        params = repParams;
        info = repInfo;
    }

    /**
     * 找图表信息。
     *
     * @return ST_REPCHART
     * @throws CharismaException
     */
    public ST_REPCHART findChart() throws CharismaException {
        ST_REPCHART retChart = null;

        /* 取所有图表信息列表 */
        List chartList = info.getRepChartList();
        // A null or empty chart list is an error even when no number was asked for.
        if (chartList == null || chartList.size() == 0) {
            throw new CharismaException(7,
                                         "报表" +
                                         info.getSubSys() + "." +
                                         info.getRepID() + "中，没有设置图表信息!");
        }

        /* 取序号 */
        int clcChartNo = resolveChartNo();
        // Starts as the requested number; in smallest-number mode it tracks the chosen chart so
        // that number is what gets stored in params.
        int finalChartNo = clcChartNo; /* 最终的chartNo */

        /* 在列表中根据序号找图表信息 */
        ST_REPCHART repchart = null;
        int listLen = chartList.size();
        for (int i = 0; i < listLen; i++) {
            repchart = (ST_REPCHART) chartList.get(i);
            // With an explicit number the loop stops at the first chart carrying it.
            if (clcChartNo != -1) { /* 传入的序号是指定的 */
                if (repchart.CHARTNO.intValue() == finalChartNo) {
                    retChart = repchart;
                    break;
                }
            }
            else { /* 传入的序号是未指定的，取最小的序号 */
                // Strict comparison keeps the first of equal numbers; CHARTNO values 3, 1, 2 pick
                // the chart numbered 1.
                if (retChart == null ||
                    retChart.CHARTNO.intValue() > repchart.CHARTNO.intValue()) {
                    retChart = repchart;
                    finalChartNo = repchart.CHARTNO.intValue();
                }
            }
        }

        // Only an explicit number can leave this null, because a non-empty list always yields a
        // smallest chart.
        if (retChart == null) {
            throw new CharismaException(7,
                                         "在报表" +
                                         info.getSubSys() + "." +
                                         info.getRepID() + "中没有找到序号为" +
                                         finalChartNo + "的图表信息！");

        }

        /* 最终的chartNo设置到params中 */
        params.setChartNo(finalChartNo);

        return retChart;
    }

    /**
     * get chartNo
     *
     * @return int
     * @throws CharismaException
     */
    private int resolveChartNo() throws CharismaException {
        // A chart number already in the parameters takes precedence over everything else.
        int ccn = params.getChartNo();
        if (ccn != -1) {
            return ccn;
        }

        int subtype = params.getSubRepType();
        // When a sub-report type is set, the request parameter is ignored and the smallest chart
        // number is used.
        if (subtype != -1) {
            return -1;
        }

        if (request != null) {
            String chartNo = RequestUtil.getParamValue(request,
                    "chartNo");
            if (chartNo != null) {
                // A non-integer request value throws NumberFormatException.
                return Integer.parseInt(chartNo);
            }
        }

        return -1;
    }

}
