package charisma.report;

import static org.junit.Assert.*;

import charisma.report.tblbean.ST_REPCNDREM;
import charisma.ReportCndBusi;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.report.datasource.RepResultProvider;
import charisma.web.report.output.RepCndBand;
import charisma.web.report.util.RepCndUtil;
import charisma.web.report.util.RepInfoProvider;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A report with ISREMCND 1 remembers the conditions of its query for the user who ran it, and its
 * condition band shows them to that user when the report is opened next. The report page's query
 * (RepResultProvider.getRepResult) stores them before the query itself meets the licence refusal.
 */
public class RemCndTest {

	private static final String SUB = "console";
	private static final int REPID = 305;
	private static final AppSession admin = new AppSession("admin");

	private static void exec(String sql, Object... values) throws CharismaException {
		new DBOpUtil(null, "sysmng", admin).executeUpdate(sql, Arrays.asList(values));
	}

	@Before
	public void report() throws Exception {
		clean();
		exec("INSERT INTO ST_REPORT (SUBSYS, REPID, REPDESC, REPSTATUS, DATASRCTYPE, DATASRC, ISACTRL, DISPTYPE, PERROWS, ISAGRNOCND, APPLYTYPE,"
				+ " ISSYSFMENU, ISCOLHD, ISMAXWIDTH, ISMAXLASTCOL, ISEDIT, ISREMCND, ISREALTIME, ISAUTOCACHE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				SUB, REPID, "remembered conditions", 3, 1, "select USERID from ST_REPCNDREM where SUBSYS=? and REPID=?", 0, 1, 20, 1, 1, 0, 1, 0, 0, 0, 1, 0, 0);
		exec("INSERT INTO ST_REPFIELD (SUBSYS, REPID, FIELDID, FIELDNO, COLNAME, DISPTYPE, JTYPE, DICKIND, ISEDIT, ISTAGVALUE, ISPRINT, ISHIDE,"
				+ " ISHDHMERGE, ISHMERGE, ISVMERGE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", SUB, REPID, "userid", 1, "USERID", 1, 3, 0, 0, 0, 1, 0, 0, 0, 0);
		String cndSql = "INSERT INTO ST_REPCND (SUBSYS, REPID, CNDID, CNDNO, CNDNAME, CNDTYPE, DISPNAME, TAGTYPE, JTYPE, DICKIND, ISMUSTSEL, ISNULLABLE, ISHIDE)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		exec(cndSql, SUB, REPID, "subsys", 1, "SUBSYS", 1, "subsys", 7, 3, 0, 0, 1, 0);
		exec(cndSql, SUB, REPID, "repid", 2, "REPID", 1, "repid", 7, 1, 0, 0, 1, 0);
	}

	@After
	public void clean() throws Exception {
		String[] tables = { "ST_REPORT", "ST_REPFIELD", "ST_REPCND", "ST_REPCNDREM" };
		for (int i = 0; i < tables.length; i++)
			exec("DELETE FROM " + tables[i] + " WHERE SUBSYS=? AND REPID=?", SUB, REPID);
	}

	@Test
	public void theQueryRemembersTwoConditionsForItsUserOnly() throws Exception {
		WebMocks web = new WebMocks().param("subSys", SUB).param("repID", String.valueOf(REPID)).param("isQuery", "1");
		web.params.put("selCndID", new String[] { "subsys", "repid" });
		web.param("cnd_subsys", "demo").param("cnd_repid", "77");
		String[] cndIDs = RepCndUtil.getReqSelCndIDArr(web.request);
		try {
			new RepResultProvider(admin).getRepResult(web.request, new RepInfoProvider(web.request, admin).getRepInfo(SUB, REPID),
					cndIDs, RepCndUtil.getReqCndValueList(web.request, cndIDs), null);
			fail("no licence ships, so the query must end in the licence refusal");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
		}
		ST_REPCNDREM rem = new ReportCndBusi(admin).queryCondition(SUB, REPID, "admin");
		assertEquals("subsys,repid", rem.SELCNDIDS);

		// the condition band of the report page, opened again by the same user
		String shown = new RepCndBand(new WebMocks().request, SUB, REPID, new String[0], admin).output();
		assertTrue(shown, shown.indexOf("name=\"cnd_subsys\"") > 0 && shown.indexOf("value=\"demo\"") > 0);
		assertTrue(shown, shown.indexOf("value=\"77\"") > 0);
		// the band reads them by the current user: another user has none
		assertNull(new ReportCndBusi(admin).queryCondition(SUB, REPID, "bob"));
	}
}
