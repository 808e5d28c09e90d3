/*
 * After the generic update handling, reloads the schedule for the updated row's subsystem, report
 * and task through the resource manager, and unschedules it when that record has ISVALID equal to
 * 1.
 */
package charisma.web.report.schedule.dbopext;

import charisma.ReportScheduler;
import charisma.UpdateStatement;
import charisma.report.model.RepScheduleResManager;
import charisma.report.tblbean.ST_REPSCHEDULE;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.engine.UpdateHandler;

/**
 * <p>Title: RepScheduleUpd</p>
 * <p>Description: RepScheduleUpd</p>
 */
public class RepScheduleUpd
	extends UpdateHandler
{
	public void doPostAppendOp( UpdateStatement updOp )
		throws CharismaException
	{
		super.doPostAppendOp(updOp);
		ST_REPSCHEDULE repSche = (ST_REPSCHEDULE) updOp.getUpdDataObj();//取得操作JavaBean对象。
		// The ISVALID check uses the record returned by the resource manager, not the submitted
		// bean; a null result means there is nothing to unschedule.
		ST_REPSCHEDULE model = new RepScheduleResManager(appSession).getRepSchedule(repSche.SUBSYS,repSche.REPID,repSche.TASKID);
		if(model==null)
			return;
		if(model.ISVALID.intValue()==1)
			new ReportScheduler().unschedule(model.SUBSYS,model.REPID.intValue(),model.TASKID);
	}
}
