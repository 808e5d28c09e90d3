/*
 * Builds report results for an exporter through RepResultProvider. fetch makes the first request
 * from the condition IDs and values found in the HTTP request. fetchNext makes each later request
 * from what the previous result stored: its report info, condition IDs, condition values and a
 * copy of its parameters with the page number increased by one. A caller calls fetch once and then
 * calls fetchNext on each returned result until it returns null.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.common.CloneHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.datasource.RepResultProvider;
import charisma.web.report.util.RepCndUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the report results an exporter writes: the first page with the conditions selected in
 * the request, then the following pages one at a time.
 */
public final class ExportResultFetcher {

    private ExportResultFetcher() {
    }

    /**
     * The selected condition IDs and their values are taken from the request. A null repParams is
     * replaced by default parameters.
     */
    public static RepResult fetch(HttpServletRequest request, RepInfo repInfo,
                                  RepParams repParams, AppSession session) throws
        CharismaException {
        // A null repParams is replaced with new RepParams() before use.
        if (repParams == null) {
            repParams = new RepParams();
        }
        String[] selCndIDArr = RepCndUtil.getReqSelCndIDArr(request);
        // Each value is looked up by the selected condition IDs, so the two lists correspond
        // position by position.
        List cndValueList = RepCndUtil.getReqCndValueList(request, selCndIDArr);
        return new RepResultProvider(session).getRepResult(request, repInfo,
            selCndIDArr, cndValueList, repParams);
    }

    /**
     * Returns the page after the given one, with the same conditions, or null when the given
     * result is unpaged or already holds the last rows. Example: page 2 of 20 rows each with 45
     * rows in total gives page 3; page 3 then gives null.
     */
    public static RepResult fetchNext(HttpServletRequest request, RepResult repResult,
                                      AppSession session) throws CharismaException {
        if (repResult == null) {
            return null;
        }
        int pageNo = repResult.getPageNo();
        int perRows = repResult.getPerRows();
        // A page number below 1 or no rows per page means the result is not paged, so there is
        // nothing to continue.
        if (pageNo < 1 || perRows <= 0) {
            return null;
        }
        List[] queryResult = repResult.getQueryResult();
        // The row count of the page is taken from the first list of the query result.
        int rows = (queryResult == null || queryResult.length == 0) ? 0 : queryResult[0].size();
        // Example: page 1 with 10 rows per page holding 10 rows, out of 10 in total, gives 0+10 ≥
        // 10, so the result is null; an empty page also stops paging.
        if (rows == 0 || (pageNo - 1) * perRows + rows >= repResult.getTotalRows()) {
            return null;
        }
        // The paging is changed on a copy, so the parameters of the given result stay as they are.
        RepParams repParams = (RepParams) CloneHelper.cloneObj(repResult.getRepParams());
        repParams.setPageNo(pageNo + 1);
        // The rows-per-page value is set again explicitly, so the next page uses the same page
        // size as the current one.
        repParams.setPerRows(perRows);
        // The conditions of the first request are reused, so every page applies the same filter.
        return new RepResultProvider(session).getRepResult(request, repResult.getRepInfo(),
            repResult.getReqSelCndIDArr(), repResult.getReqCndValueList(), repParams);
    }
}
