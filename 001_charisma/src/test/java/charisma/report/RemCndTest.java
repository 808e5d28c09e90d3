/*
 * Runs a report query and condition remembering the way report.jsp does, against two cache-only
 * reports written straight into the ST_* tables. It then checks what ST_REPCNDREM holds through
 * ReportCndBusi.queryCondition, and what the condition band renders. Each test first seeds
 * ST_REPCACHE rows with cache(), which builds the condition key the way the engine does, then
 * calls query() with a request from page(). query() remembers conditions only after getRepResult
 * has returned, so a refused or uncached query leaves the earlier record in place. The @Before
 * step wipes and redefines both reports and links 306 to 305 as its sub-report, so every test
 * starts from the same rows.
 */
package charisma.report;

import static org.junit.Assert.*;

import charisma.CndValueHelper;
import charisma.report.tblbean.ST_REPCNDREM;
import charisma.ReportCndBusi;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.datasource.RepResultProvider;
import charisma.web.report.output.RepCndBand;
import charisma.web.report.util.RepCndUtil;
import charisma.web.report.util.RepInfoProvider;
import charisma.web.report.util.ReportUtil;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A report with ISREMCND 1 remembers the conditions of a query for the user who ran it, once the
 * query has come back on the report page (report.jsp: RepResultProvider.getRepResult, then
 * RepCndUtil.handleRepCndRem), and its condition band shows them to that user when the report is
 * opened next. The reports here answer from their cache (ISAUTOCACHE 1, ISREALTIME 0), so a query with values
 * that nothing is cached for fails, as a query that the licence refuses does.
 */
public class RemCndTest {

	private static final String SUB = "console";
	private static final int REPID = 305;
	private static final int SUBREPID = 306;
	/**
	 * The two condition IDs in CNDNO order. report() gives each a CNDNAME of its upper-cased ID,
	 * and page() sends them as the selected conditions along with cnd_ parameters of the same
	 * names.
	 */
	private static final String[] CNDS = { "subsys", "repdesc" };
	/**
	 * Two sessions let one user's remembered conditions be told apart from another's; admin also
	 * builds every RepInfo.
	 */
	private static final AppSession admin = new AppSession("admin");
	private static final AppSession bob = new AppSession("bob");

	private static void exec(String sql, Object... values) throws CharismaException {
		new DBOpUtil(null, "sysmng", admin).executeUpdate(sql, Arrays.asList(values));
	}

	private static void report(int repID) throws CharismaException {
		// The values line up with the column list: REPSTATUS 3, ISREMCND 1, ISREALTIME 0 and
		// ISAUTOCACHE 1 sit at positions 4, 17, 18 and 19. Together they make the report remember
		// conditions and answer only from its cache, unless a test switches ISREALTIME on.
		exec("INSERT INTO ST_REPORT (SUBSYS, REPID, REPDESC, REPSTATUS, DATASRCTYPE, DATASRC, ISACTRL, DISPTYPE, PERROWS, ISAGRNOCND, APPLYTYPE,"
				+ " ISSYSFMENU, ISCOLHD, ISMAXWIDTH, ISMAXLASTCOL, ISEDIT, ISREMCND, ISREALTIME, ISAUTOCACHE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				SUB, repID, "remembered conditions", 3, 1, "select USERID from ST_REPCNDREM where SUBSYS=? and REPDESC=?", 0, 1, 20, 1, 1, 0, 1, 0, 0, 0, 1, 0, 1);
		exec("INSERT INTO ST_REPFIELD (SUBSYS, REPID, FIELDID, FIELDNO, COLNAME, DISPTYPE, JTYPE, DICKIND, ISEDIT, ISTAGVALUE, ISPRINT, ISHIDE,"
				+ " ISHDHMERGE, ISHMERGE, ISVMERGE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", SUB, repID, "userid", 1, "USERID", 1, 3, 0, 0, 0, 1, 0, 0, 0, 0);
		String cndSql = "INSERT INTO ST_REPCND (SUBSYS, REPID, CNDID, CNDNO, CNDNAME, CNDTYPE, DISPNAME, TAGTYPE, JTYPE, DICKIND, ISMUSTSEL, ISNULLABLE, ISHIDE)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Condition i gets CNDNO i + 1, so subsys comes first and repdesc second; that order fixes
		// the layout of the cache key built in cache().
		for (int i = 0; i < CNDS.length; i++)
			exec(cndSql, SUB, repID, CNDS[i], i + 1, CNDS[i].toUpperCase(), 1, CNDS[i], 7, 3, 0, 0, 1, 0);
	}

	@Before
	public void reports() throws Exception {
		// Cleaning first also removes rows that an earlier run left behind if it stopped before
		// its @After.
		clean();
		report(REPID);
		report(SUBREPID);
		// Declares report 306 as the sub-report of 305 under resource ID "sub", the name the
		// sub-report test passes to getSubRepResult.
		exec("INSERT INTO ST_SUBREP (SUBSYS, REPID, SRRESID, SRSUBSYS, SRREPID, CNDSOURCE) VALUES (?,?,?,?,?,?)", SUB, REPID, "sub", SUB, SUBREPID, 1);
	}

	@After
	public void clean() throws Exception {
		String[] tables = { "ST_REPORT", "ST_REPFIELD", "ST_REPCND", "ST_REPCNDREM", "ST_REPCACHE", "ST_SUBREP" };
		for (int i = 0; i < tables.length; i++)
			exec("DELETE FROM " + tables[i] + " WHERE SUBSYS=? AND REPID IN (?,?)", SUB, REPID, SUBREPID);
	}

	/** The report's scheduled result for the two condition values: one row, the user. */
	private static void cache(String user, String subsys, String repdesc) throws Exception {
		RepInfo info = new RepInfoProvider(new WebMocks().request, admin).getRepInfo(SUB, REPID);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The cached result is column-major: an array holding one column List with one row, the
		// user name, which the query then reports as one total row.
		new ObjectOutputStream(bytes).writeObject(new List[] { new ArrayList(Arrays.asList(new Object[] { user })) });
		// CNDVALUES is the key built from the two values in the report's condition order, in the
		// "[a=1][b=2]" form that ReportEngineTest checks, so a query with any other pair finds no
		// entry.
		exec("INSERT INTO ST_REPCACHE (SUBSYS, REPID, CACHETIME, CACHESOURCE, CNDVALUES, STARTROW, PERROWS, TOTALROWS, RSTROWS, RESULTSET)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?)", SUB, REPID, System.nanoTime(), 2,
				CndValueHelper.buildCndValues(CNDS, Arrays.asList(new Object[] { subsys, repdesc }), info.getRepCndList()), 1, -1, 1, 1, bytes.toByteArray());
	}

	/** The report page's request with both conditions chosen. */
	private static WebMocks page(String subsys, String repdesc) throws Exception {
		WebMocks web = new WebMocks().param("subSys", SUB).param("repID", String.valueOf(REPID)).param("isQuery", "1");
		// selCndID carries several values, so the array goes straight into the parameter map
		// instead of through param().
		web.params.put("selCndID", CNDS);
		return web.param("cnd_subsys", subsys).param("cnd_repdesc", repdesc);
	}

	/**
	 * What report.jsp does with the user's query: the result, then the conditions remembered when the
	 * page shows its band. The report's information is built as admin: for another user, building it
	 * asks for the licence.
	 */
	private static RepResult query(WebMocks web, AppSession user) throws CharismaException {
		RepInfo info = new RepInfoProvider(web.request, admin).getRepInfo(SUB, REPID);
		String[] cndIDs = RepCndUtil.getReqSelCndIDArr(web.request);
		RepResult rep = new RepResultProvider(user).getRepResult(web.request, info, cndIDs, RepCndUtil.getReqCndValueList(web.request, cndIDs),
				new RepParams());
		// Remembering runs only after getRepResult has returned, so an exception skips it. A
		// request with isShowCnd "0", as from a tab page or a link without the band, also skips it
		// even when the query succeeds.
		if (!"0".equals(web.request.getParameter("isShowCnd")) && info.getReport().ISREMCND.intValue() == 1)
			RepCndUtil.handleRepCndRem(web.request, SUB, REPID, true, user);
		return rep;
	}

	/** The condition band of the report page, opened again by the user. */
	private static String band(AppSession user) throws Exception {
		// A fresh request carries no cnd_ parameters and the selected-ID array is empty, so any
		// values in the output come from the user's remembered record.
		return new RepCndBand(new WebMocks().request, SUB, REPID, new String[0], user).output();
	}

	@Test
	public void eachUserIsShownTheTwoConditionsOfHisOwnLastQuery() throws Exception {
		cache("admin", "demo", "甲");
		cache("bob", "kt2006", "乙");
		// Each query matches its own cache entry and returns the one cached row; admin goes first,
		// so bob's record is written last.
		assertEquals(1, query(page("demo", "甲"), admin).getTotalRows());
		assertEquals(1, query(page("kt2006", "乙"), bob).getTotalRows());
		// SELCNDIDS keeps the selected IDs joined by commas, in the order the request sent them.
		assertEquals("subsys,repdesc", new ReportCndBusi(admin).queryCondition(SUB, REPID, "bob").SELCNDIDS);
		String bobs = new ReportCndBusi(admin).queryCondition(SUB, REPID, "bob").CNDVALUES;
		assertTrue(bobs, bobs.indexOf("kt2006") >= 0 && bobs.indexOf("乙") >= 0 && bobs.indexOf("demo") < 0);

		// admin's band carries admin's values and not bob's later ones, so records are kept per
		// user.
		String shown = band(admin);
		assertTrue(shown, shown.indexOf("name=\"cnd_subsys\"") > 0 && shown.indexOf("value=\"demo\"") > 0 && shown.indexOf("value=\"甲\"") > 0);
		assertTrue(shown, shown.indexOf("kt2006") < 0);
	}

	@Test
	public void aQueryThatFailsKeepsTheConditionsOfTheLastOneThatCameBack() throws Exception {
		cache("admin", "demo", "甲");
		query(page("demo", "甲"), admin);
		try {
			// The pair ("20x4", "乙") has no cache entry and ISREALTIME is 0, so getRepResult
			// throws the missing-result error before anything is remembered.
			query(page("20x4", "乙"), admin);
			fail("nothing is cached for these values, and the report may not query live");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("不存在对应的报表结果") >= 0);
		}
		ST_REPCNDREM rem = new ReportCndBusi(admin).queryCondition(SUB, REPID, "admin");
		assertTrue(rem.CNDVALUES, rem.CNDVALUES.indexOf("demo") >= 0 && rem.CNDVALUES.indexOf("20x4") < 0);
	}

	@Test
	public void aTabPageOrLinkWithoutTheBandKeepsTheUsersOwnConditions() throws Exception {
		cache("admin", "demo", "甲");
		cache("admin", "kt2006", "乙");
		query(page("demo", "甲"), admin);
		assertEquals(1, query(page("kt2006", "乙").param("isShowCnd", "0"), admin).getTotalRows());
		String rem = new ReportCndBusi(admin).queryCondition(SUB, REPID, "admin").CNDVALUES;
		assertTrue(rem, rem.indexOf("demo") >= 0 && rem.indexOf("kt2006") < 0);
	}

	@Test
	public void aCachedReportThatMayQueryLiveOffersTheBoxWhoseTickQueriesLive() throws Exception {
		// With ISREALTIME 1 the cached report also offers the live-query checkbox. A query without
		// isRealTime still answers from cache, while isRealTime "1" queries live and reaches the
		// licence refusal.
		exec("UPDATE ST_REPORT SET ISREALTIME=? WHERE SUBSYS=? AND REPID=?", 1, SUB, REPID);
		cache("admin", "demo", "甲");
		assertTrue(ReportUtil.isRealTimeCbx(new RepInfoProvider(new WebMocks().request, admin).getRepInfo(SUB, REPID), 1, admin));
		assertEquals(1, query(page("demo", "甲"), admin).getTotalRows());
		try {
			query(page("demo", "甲").param("isRealTime", "1"), admin);
			fail("the box ticked, the report is queried live, which meets the licence check");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
		}
	}

	@Test
	public void aSubReportStoresNothingOfItsParentsConditions() throws Exception {
		cache("admin", "demo", "甲");
		WebMocks web = page("demo", "甲");
		RepResult parent = query(web, admin);
		try {
			// Index 0 with "sub" selects the sub-report declared in ST_SUBREP. Report 306 has no
			// cache rows, so the call fails.
			new RepResultProvider(admin).getSubRepResult(web.request, parent, 0, "sub", new RepParams());
			fail("nothing is cached for the sub-report, and it may not query live");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("不存在对应的报表结果") >= 0);
		}
		// The sub-report was asked for with the parent's request and conditions, yet no record
		// exists for 306.
		assertNull(new ReportCndBusi(admin).queryCondition(SUB, SUBREPID, "admin"));
	}
}
