/*
 * Runs the report-schedule actions end to end against a live Quartz scheduler and the system
 * tables. setUp creates a subsystem with one report over the system-parameter table, its fields
 * and its conditions, and starts the scheduler through the web listener. Each test first clears
 * schedule rows, cache rows and this subsystem's jobs, then inserts ST_REPSCHEDULE rows. It drives
 * actions through WebMocks or calls TriggerFactory and the managers directly, and checks both the
 * stored row and the scheduler's triggers and jobs. Tests that stop the scheduler restart it in a
 * finally block so later tests find one running.
 */
package charisma.web.report.schedule;

import static org.junit.Assert.*;

import charisma.ReportCache;
import charisma.ReportScheduler;
import charisma.TriggerFactory;
import charisma.report.data.RepQueryParams;
import charisma.report.model.RepScheduleResManager;
import charisma.report.tblbean.ST_REPCACHE;
import charisma.report.tblbean.ST_REPCND;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.ST_REPSCHEDULE;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.TableBean;
import charisma.sys.db.rstdata.QueryRstData;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.mvc.ActionResult;
import charisma.web.report.schedule.engine.RepScheduleListener;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Report schedules on Quartz: the deploy, run, stop and redeploy-all actions, called as MainServlet
 * calls them, against a scheduler started by the web application's listener. A deployed schedule
 * fires on its own, runs its report, meets the licence refusal (no licence ships) and records that
 * on its ST_REPSCHEDULE row.
 */
public class RepScheduleTest {

	/**
	 * Subsystem key on every inserted row, and the Quartz group that deployed jobs and triggers
	 * fall under, so cleanup can target exactly these.
	 */
	private static final String SUBSYS = "schedtest";

	/**
	 * The one report every schedule row points at; with a task ID it also forms the Quartz job and
	 * trigger name, for example "1.T1".
	 */
	private static final int REPID = 1;

	private static final AppSession session = new AppSession("admin");

	/**
	 * One listener instance is shared by all tests, so stopping and restarting it acts on the same
	 * scheduler each time.
	 */
	private static final RepScheduleListener listener = new RepScheduleListener();

	/**
	 * Builds a fresh DBOpUtil for every statement rather than keeping one open across tests.
	 */
	private static DBOpUtil db() {
		return new DBOpUtil(null, "sysmng", session);
	}

	/** Every Integer column 0, so the definition has no nulls where flags are read. */
	private static TableBean zeroed(TableBean bean) throws Exception {
		// getFields returns only public fields, so only public Integer-typed columns get set;
		// fields of primitive or other types keep their defaults.
		Field[] fields = bean.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getType() == Integer.class) {
				fields[i].set(bean, new Integer(0));
			}
		}
		return bean;
	}

	private static ST_REPFIELD field(String id, int no, String colName) throws Exception {
		ST_REPFIELD f = (ST_REPFIELD) zeroed(new ST_REPFIELD());
		f.SUBSYS = SUBSYS;
		f.REPID = new Integer(REPID);
		f.FIELDID = id;
		f.FIELDNO = new Integer(no);
		f.COLNAME = colName;
		f.DISPNAME = id;
		// JTYPE is the same fixed value for every field and condition that field() and cnd()
		// build.
		f.JTYPE = new Integer(12);
		return f;
	}

	private static ST_REPCND cnd(String id, int no, String colName) throws Exception {
		ST_REPCND c = (ST_REPCND) zeroed(new ST_REPCND());
		c.SUBSYS = SUBSYS;
		c.REPID = new Integer(REPID);
		c.CNDID = id;
		c.CNDNO = new Integer(no);
		c.CNDNAME = colName;
		c.CNDTYPE = new Integer(1);
		c.DISPNAME = id;
		c.JTYPE = new Integer(12);
		return c;
	}

	private static void cleanRows() throws Exception {
		// cleanRows removes only this subsystem's schedules and cached results, leaving the report
		// definition in place for the next test.
		List sub = Collections.singletonList(SUBSYS);
		db().executeUpdate("DELETE FROM ST_REPSCHEDULE WHERE SUBSYS=?", sub);
		db().executeUpdate("DELETE FROM ST_REPCACHE WHERE SUBSYS=?", sub);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// Runs the full teardown first, so rows left by an aborted earlier run cannot collide with
		// the inserts below.
		clean();
		db().executeUpdate("INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES (?, ?, ?)",
				Arrays.asList(new Object[] {SUBSYS, "schedule tests", "sysdb"}));
		// The report is a plain query with two output columns; the fields and conditions below
		// name those same columns.
		ST_REPORT rep = (ST_REPORT) zeroed(new ST_REPORT());
		rep.SUBSYS = SUBSYS;
		rep.REPID = new Integer(REPID);
		rep.REPDESC = "params";
		rep.CREATOR = "admin";
		rep.DATASRCTYPE = new Integer(1);
		rep.DATASRC = "select PARAMNAME, PARAMVALUE from ST_SYSPARAM";
		rep.DISPTYPE = new Integer(1);
		rep.PERROWS = new Integer(20);
		rep.ISCOLHD = new Integer(1);
		rep.APPLYTYPE = new Integer(1);
		db().insert(rep);
		db().insert(field("name", 1, "PARAMNAME"));
		db().insert(field("value", 2, "PARAMVALUE"));
		// Conditions X and Y are the only condition IDs the loop-rule tests may use; a rule naming
		// any other ID is refused.
		db().insert(cnd("X", 1, "PARAMNAME"));
		db().insert(cnd("Y", 2, "PARAMVALUE"));
		// As web.xml does: the listener starts the scheduler with the application.
		listener.contextInitialized(null);
		// Confirms the listener's start took effect before any test relies on a running scheduler.
		assertTrue(new ReportScheduler().isStarted());
	}

	@AfterClass
	public static void clean() throws Exception {
		// Stops the scheduler before deleting rows, so no job fires against a half-removed report.
		listener.contextDestroyed(null);
		cleanRows();
		List key = Arrays.asList(new Object[] {SUBSYS, new Integer(REPID)});
		db().executeUpdate("DELETE FROM ST_REPORT WHERE SUBSYS=? AND REPID=?", key);
		db().executeUpdate("DELETE FROM ST_REPFIELD WHERE SUBSYS=? AND REPID=?", key);
		db().executeUpdate("DELETE FROM ST_REPCND WHERE SUBSYS=? AND REPID=?", key);
		db().executeUpdate("DELETE FROM ST_SUBSYS WHERE SUBSYS=?", Collections.singletonList(SUBSYS));
	}

	@Before
	public void noSchedules() throws Exception {
		cleanRows();
		// Jobs left in this group by an earlier test would otherwise show up in trigger and
		// job-count assertions, for example the count of 2 in the redeploy test.
		String[] jobs = quartz().getJobNames(SUBSYS);
		for (int i = 0; i < jobs.length; i++)
			quartz().deleteJob(jobs[i], SUBSYS);
	}

	/** The scheduler the platform started (one per JVM, by its default name). */
	private static Scheduler quartz() throws Exception {
		// Returns the same default instance that the listener starts, so tests see what the
		// actions scheduled.
		return StdSchedulerFactory.getDefaultScheduler();
	}

	private static Timestamp inSeconds(long seconds) {
		// Offsets are in seconds from now; a negative value gives a time in the past, which is how
		// the ended schedule is built.
		return new Timestamp(System.currentTimeMillis() + seconds * 1000L);
	}

	private static ST_REPSCHEDULE row(String taskID, int valid, int period, int interval, String cron, Timestamp start, Timestamp end) {
		ST_REPSCHEDULE s = new ST_REPSCHEDULE();
		s.SUBSYS = SUBSYS;
		s.REPID = new Integer(REPID);
		s.TASKID = taskID;
		s.TASKDESC = "task " + taskID;
		s.ISVALID = new Integer(valid);
		s.USERIDS = "admin";
		// Every row is built with the same user list and realtime flag; only the task ID,
		// validity, period, interval, cron text and the start and end times vary.
		s.ISREALTIME = new Integer(1);
		s.EXECPERIOD = new Integer(period);
		s.PERIODINTERVAL = new Integer(interval);
		s.CRONEXP = cron;
		s.STARTDATE = start;
		s.ENDDATE = end;
		return s;
	}

	private static ST_REPSCHEDULE stored(String taskID) throws CharismaException {
		// Reads the row back through the resource manager, so assertions see what the actions
		// actually stored.
		return new RepScheduleResManager(session).getRepSchedule(SUBSYS, REPID, taskID);
	}

	private static WebMocks task(String taskID) throws Exception {
		// The actions read the subsystem, report and task from these request parameters.
		return new WebMocks().param("rsSubSys", SUBSYS).param("rsRepID", String.valueOf(REPID)).param("taskID", taskID);
	}

	private static Trigger trigger(String taskID) throws Exception {
		// Returns null once the trigger has been removed, which several tests rely on.
		return quartz().getTrigger(REPID + "." + taskID, SUBSYS);
	}

	@Test
	public void deployedScheduleFiresOnItsOwnAndRecordsTheLicenceRefusal() throws Exception {
		// Stored invalid: deploying marks it valid before scheduling it.
		db().insert(row("T1", 0, 1, 1, null, inSeconds(2), null));

		// Period 1 is a one-off: the trigger starts two seconds from now and never repeats.
		ActionResult result = task("T1").perform("repScheduleDeploy", session);
		assertEquals("该计划任务已成功发布!", result.getActMessage());
		assertEquals(new Integer(1), stored("T1").ISVALID);
		Trigger trigger = trigger("T1");
		assertTrue(trigger instanceof SimpleTrigger);
		assertEquals(0, ((SimpleTrigger) trigger).getRepeatCount());
		// The trigger's start time is taken from STARTDATE exactly, with no rounding.
		assertEquals(stored("T1").STARTDATE.getTime(), trigger.getStartTime().getTime());
		assertNotNull(quartz().getJobDetail(REPID + ".T1", SUBSYS));
		assertNull("not run at deploy time", stored("T1").LASTDATE);

		ST_REPSCHEDULE after = null;
		// The trigger is due two seconds after insert, so six seconds of polling every 100 ms
		// leaves room for a slow start.
		long deadline = System.currentTimeMillis() + 6000L;
		while (System.currentTimeMillis() < deadline) {
			after = stored("T1");
			if (after.LASTDATE != null)
				break;
			Thread.sleep(100L);
		}
		assertNotNull("the schedule fired within a few seconds", after.LASTDATE);
		assertTrue(after.LASTDATE.getTime() >= after.STARTDATE.getTime());
		// The report run meets the licence refusal; the job records it as a failed run.
		assertEquals(new Integer(2), after.LASTSTATUS);
		assertNotNull(after.LASTERR);
		assertTrue(after.LASTERR, after.LASTERR.indexOf("license") >= 0);
		// Nothing got past the refusal, so no result was cached.
		assertEquals(0L, db().getRowCount(cacheRow(), "SUBSYS"));
		// A one-off trigger is gone once its run is over.
		deadline = System.currentTimeMillis() + 2000L;
		// Quartz removes a finished one-off trigger and its non-durable job a little after the
		// run, so this polls for up to two seconds instead of asserting at once.
		while (trigger("T1") != null && System.currentTimeMillis() < deadline)
			Thread.sleep(20L);
		assertNull(trigger("T1"));
		assertNull(quartz().getJobDetail(REPID + ".T1", SUBSYS));
	}

	private static ST_REPCACHE cacheRow() {
		ST_REPCACHE c = new ST_REPCACHE();
		c.SUBSYS = SUBSYS;
		return c;
	}

	@Test
	public void runNowRunsTheReportAndMeetsTheLicenceRefusal() throws Exception {
		// Period 5 with a start an hour away, so the schedule cannot fire on its own during the
		// test; only the explicit run executes it.
		ST_REPSCHEDULE row = row("T1", 0, 5, 1, null, inSeconds(3600), null);
		row.USERIDS = "admin,guest";
		// The loop rule names both conditions that the condition string supplies, so the run gets
		// as far as executing the report before it is refused.
		row.REPCNDS = "cnd_X=1&cnd_Y='a'";
		row.LOOPRULE = "X,Y";
		db().insert(row);
		try {
			task("T1").perform("repScheduleRun", session);
			fail("no licence ships, so running the report must end in the licence refusal");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
		}
		// Run marks the task valid first; it runs in the caller, so nothing is scheduled.
		assertEquals(new Integer(1), stored("T1").ISVALID);
		assertNull(trigger("T1"));
		assertEquals(0L, db().getRowCount(cacheRow(), "SUBSYS"));
	}

	@Test
	public void aBadLoopRuleGetsTheCodesMessageOnRun() throws Exception {
		ST_REPSCHEDULE row = row("T6", 1, 5, 1, null, inSeconds(3600), null);
		row.REPCNDS = "cnd_X=1&cnd_Y=2";
		// Z is not among the report's conditions, so the loop rule is refused before any query
		// runs.
		row.LOOPRULE = "X,Z";
		db().insert(row);
		try {
			task("T6").perform("repScheduleRun", session);
			fail("a loop rule naming an unknown condition must be refused");
		} catch (CharismaException e) {
			assertEquals(7, e.getType());
			// The message carries the subsystem, report and task as a dotted key, so the assertion
			// builds it from the constants.
			assertTrue(e.getMessage(), e.getMessage().endsWith("报表计划任务" + SUBSYS + "." + REPID + ".T6中，循环规则有误：不存在条件标识Z!"));
		}
	}

	@Test
	public void stopRemovesADeployedSchedule() throws Exception {
		db().insert(row("T2", 1, 5, 1, null, inSeconds(3600), null));
		task("T2").perform("repScheduleDeploy", session);
		// Period 5 with interval 1 becomes a cron trigger rather than a simple one; see the period
		// checks below.
		assertTrue(trigger("T2") instanceof CronTrigger);

		ActionResult result = task("T2").perform("repScheduleStop", session);
		assertEquals("该计划任务已成功停止!", result.getActMessage());
		assertNull(trigger("T2"));
		assertNull(quartz().getJobDetail(REPID + ".T2", SUBSYS));
		// Stopping clears the valid flag as well as unscheduling, so a later redeploy-all leaves
		// the task out.
		assertEquals(new Integer(0), stored("T2").ISVALID);
		assertNull(stored("T2").LASTDATE);
	}

	@Test
	public void redeployAllRestoresEveryActiveSchedule() throws Exception {
		// Period 4 with interval 2 gives a simple trigger repeating every two weeks: 2 × 604800000
		// ms.
		db().insert(row("A", 1, 4, 2, null, inSeconds(3600), null));
		// Period 9 uses the stored cron text as given.
		db().insert(row("B", 1, 9, 1, "0 0 3 * * ?", inSeconds(3600), null));
		db().insert(row("C", 0, 5, 1, null, inSeconds(3600), null));
		// Valid but already ended: it started two days ago and ended one day ago, so redeploy-all
		// must skip it.
		db().insert(row("D", 1, 5, 1, null, inSeconds(-2 * 86400), inSeconds(-86400)));
		task("A").perform("repScheduleDeploy", session);
		task("B").perform("repScheduleDeploy", session);
		// The scheduler loses them (as after a restart of its store).
		quartz().deleteJob(REPID + ".A", SUBSYS);
		quartz().deleteJob(REPID + ".B", SUBSYS);
		assertNull(trigger("A"));

		ActionResult result = new WebMocks().perform("repScheduleRedeployAll", session);
		assertEquals("已成功重新加载所有报表计划任务!", result.getActMessage());
		Trigger a = trigger("A");
		assertTrue(a instanceof SimpleTrigger);
		assertEquals(2 * 604800000L, ((SimpleTrigger) a).getRepeatInterval());
		Trigger b = trigger("B");
		assertTrue(b instanceof CronTrigger);
		assertEquals("0 0 3 * * ?", ((CronTrigger) b).getCronExpression());
		assertNull("an invalid schedule stays out", trigger("C"));
		assertNull("an ended schedule stays out", trigger("D"));
		// Only A and B were reloaded: C is invalid and D has ended.
		assertEquals(2, quartz().getJobNames(SUBSYS).length);
	}

	@Test
	public void aBadCronTextGetsTheCodesMessage() throws Exception {
		// Not a cron expression, so building the trigger fails and the deploy action reports it
		// with the cron text in its message.
		String cron = "every day at noon";
		db().insert(row("T3", 1, 9, 1, cron, inSeconds(3600), null));
		try {
			task("T3").perform("repScheduleDeploy", session);
			fail("a bad cron text must be refused");
		} catch (CharismaException e) {
			assertEquals(7, e.getType());
			// The expected message ends with the rejected cron text between two fixed parts.
			assertTrue(e.getMessage(), e.getMessage().endsWith("\u8868\u8fbe\u5f0f" + cron + "\u4e0d\u5408\u6cd5!"));
		}
		assertNull(trigger("T3"));
	}

	@Test
	public void withoutARunningSchedulerDeployAndStopGiveCode2() throws Exception {
		db().insert(row("T4", 1, 5, 1, null, inSeconds(3600), null));
		// With the scheduler stopped, each action must fail with type 2 instead of touching
		// Quartz.
		listener.contextDestroyed(null);
		try {
			String[] actions = {"repScheduleDeploy", "repScheduleStop"};
			for (int i = 0; i < actions.length; i++) {
				try {
					task("T4").perform(actions[i], session);
					fail(actions[i] + " needs the scheduler");
				} catch (CharismaException e) {
					assertEquals(actions[i], 2, e.getType());
				}
			}
			try {
				new WebMocks().perform("repScheduleRedeployAll", session);
				fail("redeploy needs the scheduler");
			} catch (CharismaException e) {
				assertEquals(2, e.getType());
			}
		} finally {
			// Restarting in finally keeps the scheduler running for later tests even when an
			// assertion above fails.
			listener.contextInitialized(null);
		}
		// The restarted scheduler loads the active schedules (stop left T4 invalid).
		assertNull(trigger("T4"));
		task("T4").perform("repScheduleDeploy", session);
		assertNotNull(trigger("T4"));
	}

	/** Counts the finished runs of the scheduler's start-retry job. */
	private static class RetryRuns implements JobListener {
		/**
		 * jobWasExecuted is called on Quartz worker threads while await polls from the test
		 * thread, hence the synchronized list.
		 */
		private final List done = Collections.synchronizedList(new ArrayList());

		public String getName() {
			return "retryRuns";
		}

		public void jobToBeExecuted(JobExecutionContext context) {
		}

		public void jobExecutionVetoed(JobExecutionContext context) {
		}

		public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
			// Only the start-retry job counts; report jobs that run meanwhile are ignored.
			if ("startRepScheduler".equals(context.getJobDetail().getName()))
				done.add(context.getJobDetail().getName());
		}

		boolean await(int runs) throws InterruptedException {
			// Polls every 20 ms for up to five seconds and reports whether the requested number of
			// runs was seen.
			long deadline = System.currentTimeMillis() + 5000L;
			while (done.size() < runs && System.currentTimeMillis() < deadline)
				Thread.sleep(20L);
			return done.size() >= runs;
		}
	}

	@Test
	public void aStartThatFailsRetriesThroughItsJobUntilItSucceeds() throws Exception {
		// An active schedule with a bad cron text makes loading all schedules fail at start.
		db().insert(row("T7", 1, 9, 1, "not a cron", inSeconds(3600), null));
		listener.contextDestroyed(null);
		try {
			// The scheduler the listener is about to start, watched from its first moment.
			RetryRuns runs = new RetryRuns();
			// Registered before the listener starts the scheduler, so the retry job's very first
			// run is counted.
			quartz().addGlobalJobListener(runs);
			listener.contextInitialized(null);
			assertFalse(new ReportScheduler().isStarted());
			Trigger retry = quartz().getTrigger("startRepScheduler", "system");
			assertTrue(retry instanceof SimpleTrigger);
			// On a failed start the listener schedules a retry job in the "system" group that
			// repeats every ten minutes.
			assertEquals(10 * 60 * 1000L, ((SimpleTrigger) retry).getRepeatInterval());

			// The retry job fires at once, fails again while the bad row is there, and stays.
			assertTrue("the retry job ran", runs.await(1));
			assertFalse(new ReportScheduler().isStarted());
			assertNotNull(quartz().getJobDetail("startRepScheduler", "system"));

			// Replaces the bad row with a good one, so the next retry can load all schedules and
			// succeed.
			db().executeUpdate("DELETE FROM ST_REPSCHEDULE WHERE SUBSYS=?", Collections.singletonList(SUBSYS));
			db().insert(row("T8", 1, 5, 1, null, inSeconds(3600), null));
			// Its next firing (brought forward here) starts the scheduler and removes the retry job.
			quartz().triggerJob("startRepScheduler", "system");
			assertTrue("the retry job ran again", runs.await(2));
			assertTrue(new ReportScheduler().isStarted());
			assertNull(quartz().getJobDetail("startRepScheduler", "system"));
			assertNotNull(trigger("T8"));
		} finally {
			listener.contextDestroyed(null);
			cleanRows();
			listener.contextInitialized(null);
		}
	}

	@Test
	public void eachPeriodGetsItsTrigger() throws Exception {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2031, Calendar.MARCH, 10, 8, 30, 15); // a Monday
		Timestamp start = new Timestamp(cal.getTimeInMillis());
		// Indexed by period minus one. Entry 8 is also passed as CRONEXP for every period, and
		// only period 9 reads it.
		String[] crons = {null, "15 30 8 10 3 ? 2031/2", "15 30 8 10 1/2 ?", null, null, null, null, null, "0 15 10 ? * MON-FRI"};
		// Expected repeat intervals for interval 2: periods 4 to 8 are two weeks, days, hours,
		// minutes and seconds in milliseconds. Zero entries belong to cron periods and are never
		// compared.
		long[] intervals = {0L, 0L, 0L, 2 * 604800000L, 2 * 86400000L, 2 * 3600000L, 2 * 60000L, 2000L, 0L};
		for (int period = 1; period <= 9; period++) {
			// Period 1 is a one-off simple trigger with repeat interval 0; periods 2 and 3 become
			// cron triggers with steps of 2 years and 2 months, built from the start's seconds,
			// minute, hour, day and month.
			Trigger t = TriggerFactory.createTrigger(row("P", 1, period, 2, crons[8], start, null));
			assertEquals(REPID + ".P", t.getName());
			assertEquals(SUBSYS, t.getGroup());
			assertEquals(start.getTime(), t.getStartTime().getTime());
			if (crons[period - 1] != null)
				assertEquals("period " + period, crons[period - 1], ((CronTrigger) t).getCronExpression());
			else
				assertEquals("period " + period, intervals[period - 1], ((SimpleTrigger) t).getRepeatInterval());
		}
		// With interval 1, periods 4 to 6 become cron triggers fixed on the start's time: weekly
		// on its weekday (2 is Monday in Quartz), monthly on its day, daily, and hourly at its
		// minute and second.
		assertEquals("15 30 8 ? * 2", ((CronTrigger) TriggerFactory.createTrigger(row("P", 1, 4, 1, null, start, null))).getCronExpression());
		assertEquals("15 30 8 10 * ?", ((CronTrigger) TriggerFactory.createTrigger(row("P", 1, 3, 1, null, start, null))).getCronExpression());
		assertEquals("15 30 8 * * ?", ((CronTrigger) TriggerFactory.createTrigger(row("P", 1, 5, 1, null, start, null))).getCronExpression());
		assertEquals("15 30 * * * ?", ((CronTrigger) TriggerFactory.createTrigger(row("P", 1, 6, 1, null, start, null))).getCronExpression());
		// Period 10 is out of range, and a period-1 schedule ending one second before it starts is
		// refused; both give type 7.
		int[] badPeriods = {10, 1};
		Timestamp[] ends = {null, new Timestamp(start.getTime() - 1000L)};
		for (int i = 0; i < badPeriods.length; i++) {
			try {
				TriggerFactory.createTrigger(row("P", 1, badPeriods[i], 1, null, start, ends[i]));
				fail("period " + badPeriods[i] + " ending " + ends[i]);
			} catch (CharismaException e) {
				assertEquals(7, e.getType());
			}
		}
	}

	@Test
	public void executeInfoIsRecordedAsTheJobWritesIt() throws Exception {
		db().insert(row("T5", 1, 5, 1, null, inSeconds(3600), null));
		RepScheduleResManager manager = new RepScheduleResManager(session);
		StringBuffer longErr = new StringBuffer();
		// Builds a 150-character error so the 100-character cut can be checked.
		for (int i = 0; i < 15; i++)
			longErr.append("0123456789");
		manager.updateScheduleExecuteInfo(SUBSYS, REPID, "T5", false, longErr.toString());
		ST_REPSCHEDULE failed = stored("T5");
		assertEquals(new Integer(2), failed.LASTSTATUS);
		// A failed run stores status 2 and only the first 100 characters of the error.
		assertEquals(longErr.substring(0, 100), failed.LASTERR);
		assertNotNull(failed.LASTDATE);
		// A successful run stores status 1 and clears the earlier error.
		manager.updateScheduleExecuteInfo(SUBSYS, REPID, "T5", true, null);
		ST_REPSCHEDULE ok = stored("T5");
		assertEquals(new Integer(1), ok.LASTSTATUS);
		assertNull(ok.LASTERR);
	}

	@Test
	public void savingAScheduledResultToTheCacheMeetsTheLicenceRefusal() throws Exception {
		// The cache save asks whether the subsystem runs on a test database, which reads the
		// licence first: a result built by hand cannot get past it either.
		ST_REPORT report = new ST_REPORT();
		report.SUBSYS = SUBSYS;
		report.REPID = new Integer(REPID);
		// Loads the full report definition from setUp, because the cache save works on the stored
		// row.
		report = (ST_REPORT) db().selectOne(report);
		QueryRstData data = new QueryRstData();
		// Two columns with two rows, so the result is not empty when it reaches the save.
		data.setQueryResult(new List[] {new ArrayList(Arrays.asList(new Object[] {"a", "b"})),
				new ArrayList(Arrays.asList(new Object[] {"1", "2"}))});
		data.setTotalRows(2);
		data.setStartRow(1);
		try {
			new ReportCache(session).saveReportCache(report, null, new String[0], new ArrayList(), new ArrayList(),
					new RepQueryParams(1, -1, 1), data, 2);
			fail("no licence ships, so the cache save must end in the licence refusal");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
		}
		assertEquals(0L, db().getRowCount(cacheRow(), "SUBSYS"));
	}

	@Test
	public void aMonthlyScheduleStartingLateInTheYearKeepsItsInterval() throws Exception {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2031, Calendar.OCTOBER, 10, 8, 30, 15);
		Timestamp start = new Timestamp(cal.getTimeInMillis());
		// Interval 3 from a start in month 10 gives the month step "1/3", which fires in months 1,
		// 4, 7 and 10.
		CronTrigger t = (CronTrigger) TriggerFactory.createTrigger(row("P", 1, 3, 3, null, start, null));
		assertEquals("15 30 8 10 1/3 ?", t.getCronExpression());
		// Looking from one second before the start, the first firing is the start itself.
		Date first = t.getFireTimeAfter(new Date(start.getTime() - 1000L));
		assertEquals(start.getTime(), first.getTime());
		// The next firing after the start wraps to January of the following year, keeping the
		// three-month gap.
		cal.setTime(t.getFireTimeAfter(first));
		assertEquals(2032, cal.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, cal.get(Calendar.MONTH));
	}
}
