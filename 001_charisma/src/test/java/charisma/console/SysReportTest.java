/*
 * Performs designer actions that send the browser to a system report, then replays the URL they
 * return through reportRows, which rebuilds the request and resolves the report as the page does.
 * reportRows reads the parameters from the URL and gets the report's definition and its selected
 * conditions. It processes the conditions, expands the data source into SQL, and runs that SQL
 * with the condition values. Each test compares those rows, joined by '|', with the rows the
 * report should list.
 */
package charisma.console;

import static org.junit.Assert.*;

import charisma.ReportCndProcessor;
import charisma.RepCndExpEvaluator;
import charisma.report.tblbean.ST_REPCND;
import charisma.test.WebMocks;
import charisma.web.report.data.RepInfo;
import charisma.web.report.exp.RepCndExpParams;
import charisma.web.report.util.RepCndUtil;
import charisma.web.report.util.RepInfoProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The system reports that the designer's actions open by ID (sysrep.sql), run on the URL the action
 * sends the browser to, as the report page reads it.
 */
public class SysReportTest extends ConsoleFixture {

	/**
	 * The rows of the report the URL names: its conditions taken from the URL and processed by the
	 * engine, its data source parsed, and, in place of the licence-checked query, its SQL run with
	 * the values bound in condition order.
	 */
	private static List reportRows(String url) throws Exception {
		WebMocks web = new WebMocks();
		// Only the text after the first '?' is read as parameters; with no '?', indexOf gives -1
		// and the whole string is parsed.
		String[] pairs = url.substring(url.indexOf('?') + 1).split("&");
		for (int i = 0; i < pairs.length; i++) {
			// The limit of 2 keeps any '=' inside a value, so "a=b=c" gives name "a" and value
			// "b=c".
			String[] kv = pairs[i].split("=", 2);
			String[] old = (String[]) web.params.get(kv[0]);
			// A name that repeats collects all its values, so "cnd=1&cnd=2" becomes ["1", "2"]
			// rather than keeping only the last.
			List values = old == null ? new ArrayList() : new ArrayList(Arrays.asList(old));
			values.add(kv[1]);
			multi(web, kv[0], (String[]) values.toArray(new String[0]));
		}
		String[] cndIDs = RepCndUtil.getReqSelCndIDArr(web.request);
		RepInfo info = new RepInfoProvider(web.request, admin).getRepInfo(web.request.getParameter("subSys"),
				Integer.parseInt(web.request.getParameter("repID")));
		ReportCndProcessor cnds = new ReportCndProcessor(web.request, info, cndIDs, RepCndUtil.getReqCndValueList(web.request, cndIDs), admin);
		cnds.process();
		List ids = Arrays.asList(cnds.getResultCndIDArr());
		List bound = new ArrayList();
		// The values are put in the order of the report's own condition list, looked up by CNDID
		// in the processed ids. Every defined condition must therefore be among the processed
		// ones.
		for (int i = 0; i < info.getRepCndList().size(); i++)
			bound.add(cnds.getResultCndValueList().get(ids.indexOf(((ST_REPCND) info.getRepCndList().get(i)).CNDID)));
		// The data source is expanded with the processed condition ids and values; its result is
		// the SQL that the bound values are then run against.
		String sql = RepCndExpEvaluator.parseDataSrc(web.request, info.getReport().DATASRC, new RepCndExpParams(
				info.getSubSys(), info.getReport().REPID.intValue(), cnds.getResultCndIDArr(), cnds.getResultCndValueList(), info.getRepCndList()), null, admin);
		return rows(sql, bound.toArray());
	}

	@Test
	public void setSQLLandsOnConsole1ListingTheNewReport() throws Exception {
		// getUrlPath is the address the action redirects to, and reportRows replays it.
		String url = new WebMocks().param("subSys", DEMO).param("repSQL", "SELECT REGION FROM TEST_REGION")
				.param("repDesc", "地区").perform("setSQL", admin).getUrlPath();
		String repID = one("SELECT MAX(REPID) FROM ST_REPORT WHERE SUBSYS=? AND REPDESC=?", new Object[] { DEMO, "地区" });
		demoReports.add(Integer.valueOf(repID));
		// The single expected row names the new report by subsystem, the id read back above, its
		// description and its SQL.
		assertEquals(Arrays.asList(new String[] { "demo|" + repID + "|地区|1|SELECT REGION FROM TEST_REGION|3" }), reportRows(url));
	}

	@Test
	public void colInfoSelTblOpensTheColumnsOfTheTable() throws Exception {
		String url = new WebMocks().param("subSys", SUB).param("selTbls", "TEST_REGION").perform("colInfoSelTbl", admin).getUrlPath();
		// The URL must name system report 4, followed by further parameters.
		assertTrue(url, url.indexOf("repID=4&") > 0);
		assertEquals(Arrays.asList(new String[] { "TEST_REGION|REGION|REGION|3|1|0", "TEST_REGION|RNAME|地区名称|3|0|1" }), reportRows(url));
	}

	@Test
	public void popSetDicListsTheValuesOfTheDictionaryGroup() throws Exception {
		Integer n1 = new Integer(1), n2 = new Integer(2);
		// Group 1 holds two entries and group 2 holds one. Asking for group 1 must list only its
		// two values, in DICID order.
		sql("INSERT INTO ST_DIC (SUBSYS, DICGRPID, DICID, DICDESC) VALUES (?,?,?,?),(?,?,?,?),(?,?,?,?)",
				new Object[] { SUB, n1, n1, "男", SUB, n1, n2, "女", SUB, n2, n1, "是" });
		String url = new WebMocks().param("subSys", SUB).param("dicKind", "1").param("dicSubKind", "0")
				.param("dicGrpID", "1").param("valDicCol", "2").perform("popSetDic", admin).getUrlPath();
		assertEquals(Arrays.asList(new String[] { "男|1", "女|2" }), reportRows(url));
	}
}
