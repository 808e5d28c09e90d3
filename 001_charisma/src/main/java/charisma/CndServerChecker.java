/*
 * Validates a report's query conditions on the server before the report runs. Each configured
 * check expression is evaluated against the client inputs, the server inputs and the report's
 * condition list. The first check that is not true aborts with an error whose message has its own
 * embedded expressions filled in. Reports without checks pass untouched.
 */
package charisma;

import charisma.report.tblbean.ST_REPCNDSVRCHECK;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.exp.RepCndExpParams;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CndServerChecker
{
    
    private CndServerChecker()
    {
    }

    public static void checkConditions(HttpServletRequest request, RepInfo repInfo,
                    String[] clientInputs, List serverInputs, AppSession session)
                    throws CharismaException
    {
        List checkList = repInfo.getRepCndSvrCheckList();
        // A null or empty check list means there is nothing to validate, so the method returns
        // before building any parameters.
        if (checkList == null || checkList.size() == 0)
            return;

        // One parameter object is built and shared by every check and by the expansion of the
        // error message.
        RepCndExpParams ep = new RepCndExpParams(repInfo.getSubSys(), repInfo.getRepID(),
                        clientInputs, serverInputs, repInfo.getRepCndList());

        int cnt = checkList.size();
        for (int i = 0; i < cnt; i++)
        {
            ST_REPCNDSVRCHECK check = (ST_REPCNDSVRCHECK) checkList.get(i);
            String expExp = check.CHECKEXP;
            Object obj = RepCndExpEvaluator.evalExp(expExp, request, ep, session);
            // The result is turned into a string first, so any result type goes through the same
            // truth test; a null result becomes the text "null".
            boolean isTrue = ExpressHelper.isTrue(String.valueOf(obj));
            if (!isTrue)
            {
                String errInfo = check.ERRINFO;
                errInfo = RepCndExpEvaluator.replaceExps(request, errInfo, ep, session);
                // Checks run in list order, and the first failure stops the loop with error code
                // 4, so later checks are never evaluated.
                throw new CharismaException(4, errInfo);
            }
        }
    }

}
