/*
 * After the generic delete handling runs, removes the deleted report schedule from the scheduler,
 * using the subsystem, report ID and task ID taken from the deleted row.
 */
package charisma.web.report.schedule.dbopext;

import charisma.DeleteRequestBean;
import charisma.ReportScheduler;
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
	public void doPostAppendOp(DeleteRequestBean delOp)
		throws CharismaException
	{
		// The base post-delete step runs first; the unschedule is reached only if it returns
		// without throwing.
		super.doPostAppendOp(delOp);
		ST_REPSCHEDULE repSche = (ST_REPSCHEDULE) delOp.getDelDataObj();//取得操作JavaBean对象。
		ReportScheduler helper =new ReportScheduler();
		helper.unschedule(repSche.SUBSYS,repSche.REPID.intValue(),repSche.TASKID);
	}
}
