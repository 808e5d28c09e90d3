package charisma.web.report.schedule.action;

import charisma.ReportScheduler;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 重新装载所有报表计划
 *
 */
public class RepScheduleRedeployAll  extends AbstractAction{

    /**
     * Takes no request parameters. Every schedule is reloaded through the deployer, and the
     * message is set only if scheduleAll does not throw.
     */
    public ActionResult perform(final HttpServletRequest request,
                final HttpServletResponse res, final AppSession appSession) throws
                CharismaException

    {

        ReportScheduler deployer = new ReportScheduler();
        deployer.scheduleAll();

        ActionResult result = new ActionResult();
        result.setActMessage("已成功重新加载所有报表计划任务!");
        return result;
    }


}
