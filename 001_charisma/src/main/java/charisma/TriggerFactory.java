package charisma;

import charisma.report.tblbean.ST_REPSCHEDULE;
import charisma.sys.exception.CharismaException;

import org.quartz.Trigger;

public class TriggerFactory {
	private TriggerFactory() {
	}

	/**
	 * EXECPERIOD and PERIODINTERVAL must be non-null because intValue is called on them. The name
	 * passed along is REPID.TASKID, so report 12, task 3 gives "12.3".
	 */
	public static Trigger createTrigger(ST_REPSCHEDULE sched) throws CharismaException {
		lIlIIlIIIIIIlIlI scheduler = new lIlIIlIIIIIIlIlI();

		scheduler._$1(sched.EXECPERIOD.intValue());
		scheduler._$2(
				sched.PERIODINTERVAL.intValue());

		scheduler._$1(
				sched.CRONEXP);

		scheduler._$1(
				sched.STARTDATE);

		scheduler._$2(
				sched.ENDDATE);

		return IlIIlIIIIlIIIlII._$1(sched.SUBSYS, sched.REPID + "." + sched.TASKID, scheduler);
	}
}
