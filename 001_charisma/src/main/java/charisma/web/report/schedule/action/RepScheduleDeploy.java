/*
 * Handles a request to put one report schedule into operation. The subsystem, report ID and task
 * ID come from the rsSubSys, rsRepID and taskID parameters. The stored schedule status is set to
 * started, then the record is read back and passed to ReportScheduler.schedule, and an
 * ActionResult with a success message is returned.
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
 * 部署指定报表计划。
 *
 */
public class RepScheduleDeploy  extends AbstractAction{

    public ActionResult perform(final HttpServletRequest request,
                final HttpServletResponse res, final AppSession appSession) throws
                CharismaException

    {

        String subSys = RequestUtil.getParamValue(request,"rsSubSys");
        String repIDStr = RequestUtil.getParamValue(request,"rsRepID");
        String taskID = RequestUtil.getParamValue(request,"taskID");
        // A missing parameter fails with error code 5 before anything is changed.
        if(subSys==null || repIDStr==null || taskID==null)
          throw new CharismaException(5, "request中必须提供参数rsSubSys,rsRepID,taskID!");
        // A non-numeric rsRepID makes parseInt throw NumberFormatException rather than
        // CharismaException.
        int repID = Integer.parseInt(repIDStr);


        RepScheduleResManager manager = new RepScheduleResManager(appSession);

        //确保任务的状态为需要启动
        manager.setScheduleStatus(subSys, repID, taskID, true);

        // The record is read only after the status update has been attempted. A task that no
        // longer exists then fails with error code 4.
        ST_REPSCHEDULE schedule = manager.getRepSchedule(subSys,repID,taskID);
        if(schedule==null)
          throw new CharismaException(4, "不存在指定的计划任务，可能已删除!");

        ReportScheduler deployer = new ReportScheduler();
        // The success message is set only after schedule returns without an exception.
        deployer.schedule(schedule);

        ActionResult result = new ActionResult();
        result.setActMessage("该计划任务已成功发布!");
        return result;
    }


}
