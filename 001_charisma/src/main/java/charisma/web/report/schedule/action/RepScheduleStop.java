/*
 * Handles a request to stop one report schedule. It reads rsSubSys, rsRepID and taskID and sets
 * the stored status to stopped. It then reloads the schedule record, removes it from
 * ReportScheduler and returns an ActionResult with a success message.
 */
package charisma.web.report.schedule.action;

import charisma.ReportScheduler;
import charisma.report.model.RepScheduleResManager;
import charisma.report.tblbean.ST_REPSCHEDULE;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 停止指定报表计划。
 *
 */
public class RepScheduleStop  extends AbstractAction{

    public ActionResult perform(final HttpServletRequest request,
                final HttpServletResponse res, final AppSession appSession) throws
                CharismaException

    {

        String subSys = RequestUtil.getParamValue(request,"rsSubSys");
        String repIDStr = RequestUtil.getParamValue(request,"rsRepID");
        String taskID = RequestUtil.getParamValue(request,"taskID");
        // A missing parameter fails with error code 5 before the status is touched.
        if(subSys==null || repIDStr==null || taskID==null)
          throw new CharismaException(5, "request中必须提供参数rsSubSys,rsRepID,taskID!");
        // A non-numeric rsRepID makes parseInt throw NumberFormatException rather than
        // CharismaException.
        int repID = Integer.parseInt(repIDStr);


        RepScheduleResManager manager = new RepScheduleResManager(appSession);

        //确保任务的状态为需要停止
        manager.setScheduleStatus(subSys, repID, taskID, false);

        // The status is set to stopped before this lookup, so the update is attempted even when
        // the task turns out to be missing and error code 4 is thrown.
        ST_REPSCHEDULE schedule = manager.getRepSchedule(subSys,repID,taskID);
        if(schedule==null)
          throw new CharismaException(4, "不存在指定的计划任务，可能已删除!");

        ReportScheduler deployer = new ReportScheduler();
        // Unscheduling is keyed by the values from the stored schedule, not by the raw request strings.
        deployer.unschedule(schedule.SUBSYS, schedule.REPID.intValue(), schedule.TASKID);

        ActionResult result = new ActionResult();
        result.setActMessage("该计划任务已成功停止!");
        return result;
    }


}
