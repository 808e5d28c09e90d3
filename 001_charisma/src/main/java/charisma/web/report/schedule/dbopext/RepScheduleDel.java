package charisma.web.report.schedule.dbopext;

import charisma.RepScheduleHelper;
import charisma.DeleteOperation;
import charisma.report.tblbean.ST_REPSCHEDULE;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.engine.DeleteHandler;

/**
 * <p>Title: RepScheduleDel</p>
 * <p>Description: RepScheduleDel</p>
 */
public class RepScheduleDel
	extends DeleteHandler
{
	public void doPostAppendOp(DeleteOperation delOp)
		throws CharismaException
	{
		// The base delete handling runs first; the schedule for the deleted row's SUBSYS, REPID
		// and TASKID is removed only afterwards. REPID must not be null.
		super.doPostAppendOp(delOp);
		ST_REPSCHEDULE repSche = (ST_REPSCHEDULE) delOp.getBean();//取得操作JavaBean对象。
		RepScheduleHelper helper =new RepScheduleHelper();
		helper.removeSchedule(repSche.SUBSYS,repSche.REPID.intValue(),repSche.TASKID);
	}
}
