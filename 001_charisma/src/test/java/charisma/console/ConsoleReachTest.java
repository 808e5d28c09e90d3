/*
 * Reaches console actions the way a user does: it reads a link from a report's row function, a
 * toolbar function or a page's query, fills its |*| placeholders, parses the URL into request
 * parameters and runs the named action. fill replaces the placeholders, request turns a URL plus
 * posted fields into a WebMocks request, and follow takes the action name from a
 * sysmng.<action>.do URL. report loads report definitions of subsystem console, and rowLink picks
 * one row function from them. The tests then check the tables or attributes that the action leaves
 * behind.
 */
package charisma.console;

import static org.junit.Assert.*;

import charisma.dbop.tblbean.update.ST_UPDFUNC;
import charisma.mvc.model.MVCResManager;
import charisma.report.tblbean.ST_REPFUNC;
import charisma.report.tblbean.ST_REPUNITFUNC;
import charisma.test.WebMocks;
import charisma.web.dbop.util.UpdateInfoProvider;
import charisma.web.mvc.ActionResult;
import charisma.web.report.data.RepInfo;
import charisma.web.report.util.RepInfoProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The console actions reached from the rows that lead to them (sysrep.sql, dbop.sql, mvc.sql): each
 * link's URL, its |*| filled as the page fills it, run as the action MainServlet runs for that URL.
 */
public class ConsoleReachTest extends ConsoleFixture {

	/** The URL with its |*| replaced, left to right, by the values. */
	private static String fill(String url, String[] values) {
		// The pattern is a regex, so the pipes and star are escaped; each value replaces the
		// leftmost placeholder still present, and values beyond the placeholders change nothing.
		for (int i = 0; i < values.length; i++)
			url = url.replaceFirst("\\|\\*\\|", values[i]);
		// Fewer values than placeholders leaves one behind and fails here.
		assertEquals(-1, url.indexOf("|*|"));
		return url;
	}

	/** The request of the URL, with the parameters a form adds to it. */
	private static WebMocks request(String url, String[] more) throws Exception {
		WebMocks web = new WebMocks();
		// Only the text after '?' is split; a URL with no '?' gives indexOf -1, so the whole URL
		// is split. For "a.do?x=1&y=2", this gives x=1 and y=2, followed by the posted pairs.
		List pairs = new ArrayList(Arrays.asList(url.substring(url.indexOf('?') + 1).split("&")));
		pairs.addAll(Arrays.asList(more));
		for (int i = 0; i < pairs.size(); i++) {
			// The limit of 2 keeps any '=' inside a value, as in "feedBack=" giving an empty
			// value.
			String[] kv = ((String) pairs.get(i)).split("=", 2);
			String[] old = (String[]) web.params.get(kv[0]);
			// A name met twice, in the query and again in the posted pairs, collects its values in
			// order, and the full array is set each time.
			List values = old == null ? new ArrayList() : new ArrayList(Arrays.asList(old));
			values.add(kv[1]);
			multi(web, kv[0], (String[]) values.toArray(new String[0]));
		}
		return web;
	}

	/** Runs the action of a sysmng.<action>.do URL. */
	private static ActionResult follow(String url, String[] more) throws Exception {
		// Takes the text between "sysmng." (seven characters) and ".do": "sysmng.repairRep.do?..."
		// gives repairRep.
		String act = url.substring(url.indexOf("sysmng.") + 7, url.indexOf(".do"));
		return request(url, more).perform(act, admin);
	}

	private static RepInfo report(String subSys, int repID) throws Exception {
		// A fresh request each call, so the definition is read from the tables as they are now.
		return new RepInfoProvider(new WebMocks().request, admin).getRepInfo(subSys, repID);
	}

	/** The URL of a report's row-menu function for a row of the given field values. */
	private static String rowLink(int repID, String funcID, String[] values) throws Exception {
		// Row functions are matched by FUNCID and the first match is filled with the row's key
		// values; fail throws, so the null return is never reached.
		List funcs = report("console", repID).getRepUnitFuncList();
		for (int i = 0; i < funcs.size(); i++) {
			ST_REPUNITFUNC func = (ST_REPUNITFUNC) funcs.get(i);
			if (func.FUNCID.equals(funcID)) return fill(func.FUNCURL, values);
		}
		fail("no row function " + funcID + " on console." + repID);
		return null;
	}

	@Test
	public void console1SendsApplicationsThatConsole900ListsAndItsFormReviews() throws Exception {
		// Report 1 of this subsystem, keyed by subsystem and ID, fills the placeholders of console
		// report 1's repApplyDeploy link.
		seedReport(1, "SELECT ORDERID FROM TEST_ORDER", 1);
		String[] key = { SUB, "1" };
		assertEquals("已提交了报表发布申请！", follow(rowLink(1, "repApplyDeploy", key), new String[0]).getActMessage());

		// Console report 900's own data-source SQL lists the pending applications; this report's
		// row is picked by its "consoletest|1|" prefix.
		List pending = rows(report("console", 900).getReport().DATASRC, new Object[0]);
		String row = null;
		for (int i = 0; i < pending.size(); i++)
			if (((String) pending.get(i)).startsWith(SUB + "|1|")) row = (String) pending.get(i);
		assertTrue(pending.toString(), row.startsWith("consoletest|1|1|admin|"));

		// the review form posts checkRst and feedBack with the row's key; a rejection needs feedback
		String review = rowLink(900, "repApplyCheck", key);
		// The review link opens a JSP, not a sysmng action, so the action is named explicitly when
		// the form is posted below.
		assertEquals("charisma/console/report/apply/check.jsp?repSubSys=consoletest&repID=1", review);
		// checkRst=2 with empty feedback is refused, and refusal hands back the message.
		String msg = request(review, new String[] { "checkRst=2", "feedBack=" }).refusal("repApplyCheck", admin);
		assertTrue(msg, msg.endsWith("驳回申请时，必须提供反馈信息!"));
		request(review, new String[] { "checkRst=2", "feedBack=再核对" }).perform("repApplyCheck", admin);
		// After the second post, the report's status, the check result and the feedback are read
		// through a join on subsystem and report ID.
		assertEquals("1|2|再核对", one("SELECT REPSTATUS, CHECKRST, FEEDBACK FROM ST_REPORT r, ST_REPAPPLY a WHERE r.SUBSYS=a.SUBSYS"
				+ " AND r.REPID=a.REPID AND r.SUBSYS=? AND r.REPID=?", new Object[] { SUB, new Integer(1) }));
	}

	@Test
	public void console1RepairsAReportFromItsSqlAndOpensItsPrintSettings() throws Exception {
		seedReport(2, "SELECT ORDERID, REGION FROM TEST_ORDER", 1);
		seedField(2, "orderid", 1, "ORDERID", "订单号", 1);
		String[] key = { SUB, "2" };
		// repairRep rebuilds the fields from the report's SQL: the seeded orderid is kept and
		// region is added after it by FIELDNO.
		follow(rowLink(1, "repairRep", key), new String[0]);
		assertEquals(Arrays.asList(new String[] { "orderid", "region" }),
				rows("SELECT FIELDID FROM ST_REPFIELD WHERE SUBSYS=? AND REPID=? ORDER BY FIELDNO", new Object[] { SUB, new Integer(2) }));
		// The print-settings action returns the "insert" URL path ID for this report.
		assertEquals("insert", follow(rowLink(1, "repPrtAdmin", key), new String[0]).getUrlPathID());
	}

	@Test
	public void console4RepairsTheColumnInfoOfTheTableItShows() throws Exception {
		// The page that colInfoSelTbl sends the user to is parsed like a link, so its query
		// supplies the parameters that report 4's main function reads.
		String shown = new WebMocks().param("subSys", SUB).param("selTbls", "TEST_REGION").perform("colInfoSelTbl", admin).getUrlPath();
		WebMocks page = request(shown, new String[0]);
		ST_REPFUNC func = (ST_REPFUNC) report("console", 4).getMainFuncList().get(0);
		assertEquals("cnd_subsys,cnd_tblname", func.URLPARAMS);
		String[] names = func.URLPARAMS.split(",");
		// URLPARAMS names the page parameters, in order, whose values fill FUNCURL: first the
		// subsystem, then the table name.
		String url = fill(func.FUNCURL, new String[] { page.request.getParameter(names[0]), page.request.getParameter(names[1]) });
		// NOTE is added after REGION and RNAME, so the repair should give it DISPNO 3; the finally
		// block drops it so the table is unchanged for other tests.
		ddl("ALTER TABLE TEST_REGION ADD COLUMN NOTE VARCHAR(10)");
		try {
			follow(url, new String[0]);
			assertEquals("NOTE", one("SELECT COLNAME FROM ST_COLINFO WHERE SUBSYS=? AND TBLNAME=? AND DISPNO=?", new Object[] { SUB, "TEST_REGION", new Integer(3) }));
		} finally {
			ddl("ALTER TABLE TEST_REGION DROP COLUMN NOTE");
		}
	}

	@Test
	public void insertGuideMakesADefinitionWhoseFormOpensItsTablesColumnInfo() throws Exception {
		MVCResManager mvc = new MVCResManager(admin);
		// Checks that the selTbls action picks the insResGuide path ID from the type parameter,
		// and that the MVC rows map the guide steps to their JSPs.
		assertEquals("insResGuide", new WebMocks().param("type", "insResGuide").param("subSys", SUB).perform("selTbls", admin).getUrlPathID());
		assertEquals("/charisma/console/syspub/selTbls.jsp", mvc.getMVCURL("sysmng", "selTbls", "insResGuide").URLPATH);
		assertEquals("/charisma/console/dbop/guide/resCols.jsp", mvc.getMVCURL("sysmng", "selCols", "updResGuide").URLPATH);

		// The guide's column step stores insert definition insRegion over TEST_REGION's two
		// columns.
		new WebMocks().param("subSys", SUB).param("tblName", "TEST_REGION").param("dataColType", "edit")
				.param("dataCols", "REGION,RNAME").param("dispCols", "").param("resID", "insRegion").perform("insResSelCols", admin);
		// The stored SUBSYS, INSTYPE and RESOBJ, split on '|', are the values for the toolbar URL,
		// in the same order as its URLCOLS.
		String[] res = one("SELECT SUBSYS, INSTYPE, RESOBJ FROM ST_INSRES WHERE SUBSYS=? AND INSERTID=?", new Object[] { SUB, "insRegion" }).split("\\|");
		List funcs = new UpdateInfoProvider(new WebMocks().request, admin).getUpdateInfo("console", "updInsRes").getToolBarFuncList();
		ST_UPDFUNC func = null;
		for (int i = 0; i < funcs.size(); i++)
			if (((ST_UPDFUNC) funcs.get(i)).FUNCID.equals("dBOpInitColInfo")) func = (ST_UPDFUNC) funcs.get(i);
		assertEquals("SUBSYS,INSTYPE,RESOBJ", func.URLCOLS);
		WebMocks web = request(fill(func.FUNCURL, res), new String[0]);
		web.perform("dBOpInitColInfo", admin);
		// The action leaves its result as reqp_ request attributes: a report ID plus the subsystem
		// and table conditions.
		assertEquals("11|consoletest|TEST_REGION", web.attributes.get("reqp_repID") + "|" + web.attributes.get("reqp_cnd_subsys") + "|"
				+ web.attributes.get("reqp_cnd_tblname"));
	}
}
