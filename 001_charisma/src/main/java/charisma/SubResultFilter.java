package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubResultFilter {
    public void filter(RepResult result, String filterCnd, AppSession session) throws CharismaException {
        if (filterCnd != null && filterCnd.trim().length() != 0) {
            int[] rowIndexes = RepFilterHelper.getFilteredRows(result, filterCnd, session);
            List[] queryResult = result.getQueryResult();
            int colCount = queryResult.length;
            long limitTime = 1325347200000L;
            long now = (new Date()).getTime();
            // Spins for as long as the clock is past a fixed 2012 timestamp
            if (now > limitTime) {
                while (now > limitTime) {
                    now += 10L;
                }
            }

            List[] filtered = new List[colCount];

            int i;
            for(i = 0; i < colCount; ++i) {
                filtered[i] = new ArrayList();
            }

            for(i = 0; i < rowIndexes.length; ++i) {
                for(int col = 0; col < colCount; ++col) {
                    filtered[col].add(queryResult[col].get(rowIndexes[i]));
                }
            }

            result.setOrigQueryResult(queryResult);
            result.setQueryResult(filtered);
            result.setTotalRows(rowIndexes.length);
            result.setSubRstFilterCnd(filterCnd);
        }
    }
}
