package charisma.console;

import static org.junit.Assert.*;

import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.datasource.RepResultProvider;
import charisma.web.report.output.RepFuncMenu;
import charisma.web.report.util.RepInfoProvider;
import charisma.web.report.util.ReportUtil;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Reports made by the console's guides, as the report page opens them, and their scheduled runs
 * and cache.
 */
public class GuideReportRunTest extends ConsoleFixture {

	/** Makes a report of subsystem demo through the SQL guide's last step and returns its id. */
	private int sqlGuideReport(String repSQL) throws Exception {
		new WebMocks().param("subSys", DEMO).param("repSQL", repSQL).param("isACtrl", "0").perform("setSQL", admin);
		int repID = Integer.parseInt(one("SELECT MAX(REPID) FROM ST_REPORT WHERE SUBSYS=?", new Object[] { DEMO }));
		demoReports.add(new Integer(repID));
		return repID;
	}

	private static RepInfo repInfo(WebMocks web, int repID) throws CharismaException {
		return new RepInfoProvider(web.request, admin).getRepInfo(DEMO, repID);
	}

	private static void schedule(int repID, int isRealTime) throws CharismaException {
		sql("INSERT INTO ST_REPSCHEDULE (SUBSYS, REPID, TASKID, ISVALID, USERIDS, ISREALTIME, EXECPERIOD, PERIODINTERVAL) VALUES (?,?,?,?,?,?,?,?)",
				new Object[] { DEMO, new Integer(repID), "T1", new Integer(0), "admin", new Integer(isRealTime), new Integer(1), new Integer(1) });
	}

	@Test
	public void reportsOfBothGuidesOpenWithTheirFunctionMenu() throws Exception {
		int sqlRep = sqlGuideReport("SELECT ORDERID, AMOUNT FROM CT13_ORDER WHERE REGION=?");
		new WebMocks().param("subSys", DEMO).param("selSP", "{call CT13_ORDERS_OF(?)}").param("isACtrl", "0").perform("selSP", admin);
		int spRep = Integer.parseInt(one("SELECT MAX(REPID) FROM ST_REPORT WHERE SUBSYS=?", new Object[] { DEMO }));
		demoReports.add(new Integer(spRep));
		int[] reps = { sqlRep, spRep };
		for (int i = 0; i < reps.length; i++) {
			assertEquals("1", one("SELECT APPLYTYPE FROM ST_REPORT WHERE SUBSYS=? AND REPID=?", new Object[] { DEMO, new Integer(reps[i]) }));
			WebMocks web = new WebMocks();
			String menu = new RepFuncMenu(web.request, null, repInfo(web, reps[i]), true, true, false, admin).output();
			assertTrue(menu, menu.indexOf("Report.submitRepForm(") > 0);
		}
	}

	@Test
	public void aScheduledRunOfAReportWithoutLiveDataQueriesIt() throws Exception {
		int repID = sqlGuideReport("SELECT ORDERID, AMOUNT FROM CT13_ORDER");
		sql("UPDATE ST_REPORT SET ISREALTIME=0 WHERE SUBSYS=? AND REPID=?", new Object[] { DEMO, new Integer(repID) });
		schedule(repID, 0);
		// no result is cached yet: the run computes the report, which meets the licence check
		String msg = refusal("repScheduleRun", new WebMocks().param("rsSubSys", DEMO).param("rsRepID", String.valueOf(repID)).param("taskID", "T1"), admin);
		assertLicenceRefusal(msg);
	}

	@Test
	public void aCachedReportOffersLiveDataOnItsPage() throws Exception {
		int repID = sqlGuideReport("SELECT ORDERID, AMOUNT FROM CT13_ORDER");
		schedule(repID, 0);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(new List[] { new ArrayList(Arrays.asList(new Object[] { "7" })),
				new ArrayList(Arrays.asList(new Object[] { "70.00" })) });
		sql("INSERT INTO ST_REPCACHE (SUBSYS, REPID, CACHETIME, CACHESOURCE, CNDVALUES, STARTROW, PERROWS, TOTALROWS, RSTROWS, RESULTSET)"
				+ " VALUES (?,?,1,2,'',1,-1,1,1,?)", new Object[] { DEMO, new Integer(repID), bytes.toByteArray() });

		WebMocks web = new WebMocks();
		RepInfo info = repInfo(web, repID);
		assertTrue(ReportUtil.isRealTimeCbx(info, 1, admin));
		RepResult cached = new RepResultProvider(admin).getRepResult(web.request, info, new String[0], new ArrayList(), new RepParams());
		assertEquals(1, cached.getTotalRows());
		// the page's box ticked: the report is queried live, which meets the licence check
		WebMocks live = new WebMocks().param("isRealTime", "1");
		try {
			new RepResultProvider(admin).getRepResult(live.request, repInfo(live, repID), new String[0], new ArrayList(), new RepParams());
			fail("no licence ships, so a live query must be refused");
		} catch (CharismaException e) {
			assertLicenceRefusal(e.getMessage());
		}
	}
}
