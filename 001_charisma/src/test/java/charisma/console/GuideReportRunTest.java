/*
 * Builds a demo-subsystem report through the SQL guide's setSQL action and turns off live data on
 * both the report and a schedule task for it. It then runs that task and checks that the run ends
 * in the licence refusal. The helper finds the new report's id from the table, not from the
 * action's reply, and adds it to the fixture's demoReports list.
 */
package charisma.console;

import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;

import org.junit.Test;

/** A report made by the console's SQL guide, run by its schedule. */
public class GuideReportRunTest extends ConsoleFixture {

	/** Makes a report of subsystem demo through the SQL guide's last step and returns its id. */
	private int sqlGuideReport(String repSQL) throws Exception {
		new WebMocks().param("subSys", DEMO).param("repSQL", repSQL).param("isACtrl", "0").perform("setSQL", admin);
		// The highest REPID in the subsystem is taken as the new report, so this only holds while
		// nothing else adds demo reports between the action and the query.
		int repID = Integer.parseInt(one("SELECT MAX(REPID) FROM ST_REPORT WHERE SUBSYS=?", new Object[] { DEMO }));
		demoReports.add(new Integer(repID));
		return repID;
	}

	private static void schedule(int repID, int isRealTime) throws CharismaException {
		// The task id "T1" must match the taskID that the run posts below; ISVALID is 0, and the
		// user and both period values are fixed at admin, 1 and 1.
		sql("INSERT INTO ST_REPSCHEDULE (SUBSYS, REPID, TASKID, ISVALID, USERIDS, ISREALTIME, EXECPERIOD, PERIODINTERVAL) VALUES (?,?,?,?,?,?,?,?)",
				new Object[] { DEMO, new Integer(repID), "T1", new Integer(0), "admin", new Integer(isRealTime), new Integer(1), new Integer(1) });
	}

	@Test
	public void aScheduledRunOfAReportWithoutLiveDataQueriesIt() throws Exception {
		int repID = sqlGuideReport("SELECT ORDERID, AMOUNT FROM TEST_ORDER");
		// ISREALTIME is cleared on the report row as well as on the schedule row, so the run takes
		// the path that computes the report.
		sql("UPDATE ST_REPORT SET ISREALTIME=? WHERE SUBSYS=? AND REPID=?", new Object[] { new Integer(0), DEMO, new Integer(repID) });
		schedule(repID, 0);
		// no result is cached yet: the run computes the report, which meets the licence check
		String msg = new WebMocks().param("rsSubSys", DEMO).param("rsRepID", String.valueOf(repID)).param("taskID", "T1").refusal("repScheduleRun", admin);
		assertLicenceRefusal(msg);
	}
}
