/*
 * Drives each designer-console action end to end: a test fills a WebMocks request with parameters,
 * performs the named action under a session, then checks the ActionResult's message, URL path or
 * path ID and reads the affected system tables back with plain SQL. Rows are seeded with the
 * fixture's helpers before each action, and refusals are matched by their exact message text. The
 * template tests share helpers: seedTemplateReport and seedEveryPart fill report 7, export
 * captures the download, upload wraps XML in a multipart body, and assertSameReport compares two
 * reports table by table. Licence checks always refuse here, so they are asserted through
 * assertLicenceRefusal.
 */
package charisma.console;

import static org.junit.Assert.*;

import charisma.ReportInfoBuilder;
import charisma.ReportQueryRunner;
import charisma.console.web.report.guide.util.RepGuideUtil;
import charisma.report.tblbean.ST_REPCND;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.mvc.model.MVCResManager;
import charisma.web.dbop.util.InsertInfoProvider;
import charisma.web.dbop.util.UpdateInfoProvider;
import charisma.web.exp.WebExpUtil;
import charisma.web.mvc.ActionResult;
import charisma.web.report.data.RepInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletInputStream;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * The designer console's actions, each reached through its sysmng MVC row and called as
 * MainServlet calls it, on rows seeded for subsystem consoletest and two data tables of the system
 * database, with the results read back from the tables.
 */
public class ConsoleTest extends ConsoleFixture {

	/**
	 * A one-parameter query on TEST_ORDER used as the data source of seeded reports; its single ?
	 * compared with REGION is the condition that repairRep keeps.
	 */
	private static final String ORDER_SQL = "SELECT ORDERID, REGION, AMOUNT, ODATE FROM TEST_ORDER WHERE REGION=?";

	// ------------------------------------------------------------------ report guide

	@Test
	public void guideStepsComposeTheReportSqlFromTablesConditionsGroupsAndOrder() throws Exception {
		// condition rows: blank column names are skipped, each row's logic joins it to the next one
		WebMocks cnd = new WebMocks();
		// The six arrays are parallel, so index i of each describes condition row i. Row 0 opens a
		// bracket and row 1 closes it. Row 2 has a blank column name and is dropped, so its OR
		// never appears, and row 1's AND is not emitted because no kept row follows it. Traced:
		// "(" + "TEST_ORDER.AMOUNT > 10" + " AND " + "TEST_ORDER.REGION <> 'E'" + ")".
		multi(cnd, "preBracket", new String[] { "(", "", "" });
		multi(cnd, "cndColName", new String[] { "TEST_ORDER.AMOUNT", "TEST_ORDER.REGION", "" });
		multi(cnd, "cndOper", new String[] { ">", "<>", "=" });
		multi(cnd, "cndVal", new String[] { "10", "'E'", "" });
		multi(cnd, "postBracket", new String[] { "", ")", "" });
		multi(cnd, "cndLogic", new String[] { "AND", "AND", "OR" });
		// setCnd leaves its result as a request attribute rather than redirecting, so it is read
		// back from cnd.attributes.
		cnd.perform("setCnd", admin);
		String repCnd = (String) cnd.attributes.get("repCnd");
		assertEquals("(TEST_ORDER.AMOUNT > 10 AND TEST_ORDER.REGION <> 'E')", repCnd);

		// a group-by leads to the having step, none straight to the SQL
		assertEquals("initHaving", new WebMocks().param("repGroupBy", "TEST_REGION.RNAME").perform("setGroupBy", admin).getUrlPathID());
		assertEquals("initSQL", new WebMocks().param("repGroupBy", " ").perform("setGroupBy", admin).getUrlPathID());

		// Sort rows pair a column with a direction; the second row has a blank column, so it and
		// its ASC are dropped.
		WebMocks order = new WebMocks();
		multi(order, "sortColName", new String[] { "TEST_REGION.RNAME", "" });
		multi(order, "sortType", new String[] { "DESC", "ASC" });
		order.perform("setOrderBy", admin);
		assertEquals("TEST_REGION.RNAME DESC", order.attributes.get("repOrderBy"));

		// the having step hands its condition to initSQL in the same request
		WebMocks web = new WebMocks();
		multi(web, "preBracket", new String[] { "" });
		multi(web, "cndColName", new String[] { "SUM(TEST_ORDER.AMOUNT)" });
		multi(web, "cndOper", new String[] { ">" });
		multi(web, "cndVal", new String[] { "100" });
		multi(web, "postBracket", new String[] { "" });
		multi(web, "cndLogic", new String[] { "AND" });
		web.perform("setHaving", admin);
		assertEquals("SUM(TEST_ORDER.AMOUNT) > 100", web.attributes.get("repHaving"));
		// The join condition is appended to repCnd by hand. The table list order decides the
		// aliases, TEST_ORDER becoming A and TEST_REGION B, and every qualified column in the
		// columns, condition, group-by, having and order is rewritten to its alias, as the
		// expected SQL shows.
		web.param("repTbls", "TEST_ORDER,TEST_REGION").param("repCols", "TEST_REGION.RNAME, SUM(TEST_ORDER.AMOUNT) TOTAL")
				.param("repCnd", repCnd + " AND TEST_ORDER.REGION = TEST_REGION.REGION").param("repGroupBy", "TEST_REGION.RNAME")
				.param("repOrderBy", (String) order.attributes.get("repOrderBy"));
		web.perform("initSQL", admin);
		String repSQL = (String) web.attributes.get("repSQL");
		assertEquals("SELECT B.RNAME, SUM(A.AMOUNT) TOTAL FROM TEST_ORDER A,TEST_REGION B"
				+ " WHERE (A.AMOUNT > 10 AND A.REGION <> 'E') AND A.REGION = B.REGION GROUP BY B.RNAME"
				+ " HAVING SUM(A.AMOUNT) > 100 ORDER BY B.RNAME DESC", repSQL);
		// Running the composed SQL on the seeded data gives two region totals in descending name
		// order. Expected rows are written with their columns joined by |.
		assertEquals(Arrays.asList(new String[] { "South|230.00", "North|150.50" }), rows(repSQL, new Object[0]));

		// no table chosen: an empty SQL
		WebMocks none = new WebMocks().param("repTbls", " ");
		none.perform("initSQL", admin);
		assertEquals("", none.attributes.get("repSQL"));
	}

	@Test
	public void guideOffersAJoinForEachKeyColumnChosenInAnotherTable() throws Exception {
		// RepGuideUtil is called directly here, not through an action.
		RepGuideUtil util = new RepGuideUtil(admin);
		List tables = Arrays.asList(new String[] { "TEST_ORDER", "TEST_REGION" });
		// The chosen columns mix qualified, unqualified and lower-case names, plus one column
		// chosen twice. Only the REGION pair produces a join, and the two returned lists are read
		// index by index.
		List[] links = util.getLinkCnds(SUB, tables, Arrays.asList(new String[] { "TEST_ORDER.AMOUNT", "TEST_REGION.REGION", "RNAME",
				"TEST_ORDER.REGION", "test_order.orderid", "TEST_REGION.RNAME" }));
		// the region table's key meets the order table's column of that name; the order key has no partner
		assertEquals(Collections.singletonList("TEST_REGION.REGION"), links[0]);
		assertEquals(Collections.singletonList("TEST_ORDER.REGION"), links[1]);
		// one table: nothing to join
		links = util.getLinkCnds(SUB, Collections.singletonList("TEST_REGION"), Arrays.asList(new String[] { "TEST_REGION.REGION", "TEST_REGION.REGION" }));
		// With a single table, even a repeated key column offers no join.
		assertTrue(links[0].isEmpty() && links[1].isEmpty());
	}

	@Test
	public void theGuidesOperatorsPostThemselves() throws Exception {
		// The test requires the <> operator's option value to be HTML-escaped, so the browser
		// posts the literal <> that setCnd receives in the first test.
		String tags = new RepGuideUtil(admin).getCndOperTags("cndOper");
		assertTrue(tags, tags.indexOf("<option value=\"&lt;&gt;\">") > 0);
	}

	@Test
	public void setSQLCreatesAReportWithTheColumnsAndConditionsOfItsSql() throws Exception {
		// A blank SQL is refused before any row is written.
		assertRefused("request中必须提供报表SQL语句！", "setSQL", new WebMocks().param("subSys", DEMO).param("repSQL", "  "), admin);
		// any subsystem but sysmng, console and demo counts against the licence's report limit
		assertLicenceRefusal(new WebMocks().param("subSys", SUB).param("repSQL", ORDER_SQL + " AND AMOUNT>?").refusal("setSQL", admin));
		assertEquals(0, rows("SELECT REPID FROM ST_REPORT WHERE SUBSYS=?", new Object[] { SUB }).size());

		WebMocks web = new WebMocks().param("subSys", DEMO).param("repSQL", "SELECT ORDERID, REGION, AMOUNT FROM TEST_ORDER WHERE REGION=? AND AMOUNT>?")
				.param("repDesc", " 地区订单 ").param("isACtrl", "1");
		ActionResult result = web.perform("setSQL", admin);
		// The new report is found by the highest id with the trimmed description, since the
		// surrounding spaces of repDesc are not stored.
		int repID = Integer.parseInt(one("SELECT MAX(REPID) FROM ST_REPORT WHERE SUBSYS=? AND REPDESC=?", new Object[] { DEMO, "地区订单" }));
		// Every demo report a test creates is added to demoReports.
		demoReports.add(new Integer(repID));
		assertTrue(result.isRedirect());
		// The redirect opens console report 1 filtered by subsys and repid, so it lands on the new
		// report.
		assertEquals("/sysmng.report.do?subSys=console&repID=1&isQuery=1&selCndID=subsys&cnd_subsys=demo&selCndID=repid&cnd_repid=" + repID,
				result.getUrlPath());

		// the administrator's report is published at once and guarded by a new view permission
		String[] rep = one("SELECT REPSTATUS, DATASRCTYPE, ISACTRL, CREATOR, PERMISSIONID, DISPTYPE, PERROWS, APPLYTYPE FROM ST_REPORT WHERE SUBSYS=? AND REPID=?",
				new Object[] { DEMO, new Integer(repID) }).split("\\|");
		// The first four values are status, source type, access control and creator. DATASRCTYPE
		// is 1 for an SQL source, against 2 for the stored procedure in selSP. rep[4] is the new
		// permission id looked up below.
		assertEquals("3|1|1|admin", rep[0] + "|" + rep[1] + "|" + rep[2] + "|" + rep[3]);
		assertEquals("1|20", rep[5] + "|" + rep[6]);
		// a normal report (APPLYTYPE 1), so its report page and cells open
		assertEquals("1", rep[7]);
		// The permission copies the report's description, and its REMARK names the report as
		// subsystem.id.
		assertEquals("地区订单|1|报表demo." + repID + "对应的权限资源！",
				one("SELECT PERMISSIONDESC, PERMISSIONTYPE, REMARK FROM ST_PERMISSION WHERE SUBSYS=? AND PERMISSIONID=?",
						new Object[] { DEMO, new Integer(rep[4]) }));
		// columns named after their comments where the table has one, conditions after the columns the ? stand for
		assertEquals(Arrays.asList(new String[] { "orderid|1|TEST_ORDER|ORDERID|订单号", "region|2|TEST_ORDER|REGION|地区",
				"amount|3|TEST_ORDER|AMOUNT|AMOUNT" }),
				rows("SELECT FIELDID, FIELDNO, TBLNAME, COLNAME, DISPNAME FROM ST_REPFIELD WHERE SUBSYS=? AND REPID=? ORDER BY FIELDNO",
						new Object[] { DEMO, new Integer(repID) }));
		// One condition per ?, in their order in the SQL: REGION first, then AMOUNT, each named
		// after the column it is compared with. As for fields, AMOUNT has no table comment, so its
		// display name falls back to the column name.
		assertEquals(Arrays.asList(new String[] { "region|1|REGION|1|地区|7", "amount|2|AMOUNT|1|AMOUNT|7" }),
				rows("SELECT CNDID, CNDNO, CNDNAME, CNDTYPE, DISPNAME, TAGTYPE FROM ST_REPCND WHERE SUBSYS=? AND REPID=? ORDER BY CNDNO",
						new Object[] { DEMO, new Integer(repID) }));

		// the report engine loads the new report; running it meets the licence check, its query runs
		RepInfo info = new ReportInfoBuilder(admin).buildRepInfo(DEMO, repID);
		assertEquals(3, info.getRepFieldArr().length);
		assertEquals("region", ((ST_REPCND) info.getRepCndList().get(0)).CNDID);
		// reportKey builds a bean holding only the key, used as the lookup key for db().selectOne.
		ST_REPORT report = (ST_REPORT) db().selectOne(reportKey(DEMO, repID));
		try {
			// The conditions and their values are passed to the engine just as a report page would
			// pass them.
			new ReportQueryRunner(admin).executeReport(report, report.DATASRC, info.getRepCndList(), new String[] { "region", "amount" },
					args(new Object[] { "N", "60" }), null);
			fail("no licence ships, so running a report must be refused");
		} catch (CharismaException e) {
			assertLicenceRefusal(e.getMessage());
		}
		// With the engine refused, the stored DATASRC is run directly with the same values, giving
		// the one region N order whose amount is above 60.
		assertEquals(Collections.singletonList("1|N|100.00"), rows(report.DATASRC, new Object[] { "N", new Integer(60) }));
	}

	/** The values of SUBSYS=? AND REPID=? for a report of subsystem consoletest. */
	private static Object[] repKey(int repID) {
		// The order of the values matches the SUBSYS=? AND REPID=? clauses of the queries this is
		// passed to.
		return new Object[] { SUB, new Integer(repID) };
	}

	/**
	 * Only SUBSYS and REPID are set; every other field of the bean stays unset.
	 */
	private static ST_REPORT reportKey(String subSys, int repID) {
		ST_REPORT key = new ST_REPORT();
		key.SUBSYS = subSys;
		key.REPID = new Integer(repID);
		return key;
	}

	@Test
	public void selSPCreatesAReportOnAStoredProcedure() throws Exception {
		// A missing selSP is refused first, then a bare procedure name that is not written as a
		// {call ...} expression.
		assertRefused("必须给定存储过程名,即selSP参数不能为空！", "selSP", new WebMocks().param("subSys", DEMO), admin);
		assertRefused("表达式TEST_ORDERS_OF不是合法的执行存储过程表达式", "selSP", new WebMocks().param("subSys", DEMO).param("selSP", "TEST_ORDERS_OF"), admin);

		// isACtrl 0 turns access control off, so no permission row is made and PERMISSIONID stays
		// null.
		ActionResult result = new WebMocks().param("subSys", DEMO).param("selSP", "{call TEST_ORDERS_OF(?)}").param("isACtrl", "0").perform("selSP", admin);
		// With no description given, the report is found by its DATASRC instead.
		int repID = Integer.parseInt(one("SELECT MAX(REPID) FROM ST_REPORT WHERE SUBSYS=? AND DATASRC=?", new Object[] { DEMO, "{call TEST_ORDERS_OF(?)}" }));
		demoReports.add(new Integer(repID));
		assertEquals("/sysmng.report.do?subSys=console&repID=1&isQuery=1&selCndID=subsys&cnd_subsys=demo&selCndID=repid&cnd_repid=" + repID,
				result.getUrlPath());
		// no description given: the report is named after its id; no access control, no permission; a normal report (APPLYTYPE 1)
		assertEquals("demo." + repID + "|2|0|null|1", one("SELECT REPDESC, DATASRCTYPE, ISACTRL, PERMISSIONID, APPLYTYPE FROM ST_REPORT WHERE SUBSYS=? AND REPID=?",
				new Object[] { DEMO, new Integer(repID) }));
		// columns from the procedure's result set, one required condition per parameter
		assertEquals(Arrays.asList(new String[] { "orderid|1|ORDERID", "amount|2|AMOUNT" }),
				rows("SELECT FIELDID, FIELDNO, COLNAME FROM ST_REPFIELD WHERE SUBSYS=? AND REPID=? ORDER BY FIELDNO",
						new Object[] { DEMO, new Integer(repID) }));
		// The procedure's one parameter becomes one required condition named P_REGION.
		assertEquals(Collections.singletonList("1|P_REGION|1|3"),
				rows("SELECT CNDNO, CNDNAME, ISMUSTSEL, JTYPE FROM ST_REPCND WHERE SUBSYS=? AND REPID=? ORDER BY CNDNO",
						new Object[] { DEMO, new Integer(repID) }));
	}

	@Test
	public void crossRepGuideTurnsTheReportIntoACrossTable() throws Exception {
		// The third argument of seedReport matches the REPSTATUS the tests read back, 3 for a
		// published report and 1 for a draft.
		seedReport(5, "SELECT REGION, ODATE, AMOUNT FROM TEST_ORDER", 1);
		seedField(5, "region", 1, "REGION", "地区", 3);
		seedField(5, "odate", 2, "ODATE", "日期", 4);
		seedField(5, "amount", 3, "AMOUNT", "金额", 5);
		// rowExps and colExps are set but valExps is absent, giving the first refusal; an empty
		// valExps gives the second, so missing and empty are told apart.
		WebMocks web = new WebMocks().param("subSys", SUB).param("repID", "5").param("rowExps", "region").param("colExps", "odate");
		assertRefused("交叉报表向导中必须提供参数rowExps,colExps,valExps!", "crossRepGuide", web, admin);
		assertRefused("必须选择交叉报表值集!", "crossRepGuide", web.param("valExps", ""), admin);

		// web.param adds to the same mock, so this call carries all three expression lists.
		ActionResult result = web.param("valExps", "amount").perform("crossRepGuide", admin);
		assertEquals("成功生成交叉报表相关信息!", result.getActMessage());
		assertEquals("/sysmng.report.do?subSys=console&repID=101&isShowCnd=0&selCndID=subsys&cnd_subsys=consoletest&selCndID=repid&cnd_repid=5",
				result.getUrlPath());
		Object[] key = { SUB, new Integer(5) };
		// DISPTYPE becomes 6, against 1 for the plain report created by setSQL.
		assertEquals("6", one("SELECT DISPTYPE FROM ST_REPORT WHERE SUBSYS=? AND REPID=?", key));
		assertEquals("0|0", one("SELECT ISSORTED, ISSHOWCOLHD FROM ST_CROSSREP WHERE SUBSYS=? AND REPID=?", key));
		// Cross fields are ordered by type then number: the row field, the column field, a value
		// field whose data expression is the amount field, and a sum field over val. Headers come
		// from each field's DISPNAME, and the sum field's header is fixed.
		assertEquals(Arrays.asList(new String[] { "region|1|1|region|地区", "odate|2|1|odate|日期", "val|3|1|amount|金额",
				"sumval|5|1|crColSum(val)|合计" }),
				rows("SELECT CRFIELDID, CRFIELDTYPE, CRFIELDNO, DATAEXP, HEADEXP FROM ST_CRFIELD WHERE SUBSYS=? AND REPID=? ORDER BY CRFIELDTYPE, CRFIELDNO", key));
		assertEquals("sum", one("SELECT SUMID FROM ST_CRSUM WHERE SUBSYS=? AND REPID=?", key));

		// the caller's page is where a given callerPageURL leads
		result = web.param("callerPageURL", "/sysmng.report.do?subSys=console&repID=7").perform("crossRepGuide", admin);
		assertEquals("/sysmng.report.do?subSys=console&repID=7", result.getUrlPath());
	}

	// ------------------------------------------------------------------ apply and deploy

	@Test
	public void repApplyDeployAsksToPublishADraft() throws Exception {
		// Report 1 starts as a draft, status 1.
		seedReport(1, ORDER_SQL, 1);
		// The first call lacks repID; the second names report 9, which does not exist.
		assertRefused("申请报表发布时必须提供参数repSubSys及repID", "repApplyDeploy", new WebMocks().param("repSubSys", SUB), admin);
		assertRefused("没有找到报表consoletest.9对应的报表资源!", "repApplyDeploy", new WebMocks().param("repSubSys", SUB).param("repID", "9"), admin);

		WebMocks web = new WebMocks().param("repSubSys", SUB).param("repID", "1");
		// The report moves from draft to status 2 with one open request: APPLYTYPE 1, unchecked,
		// with no result yet.
		assertEquals("已提交了报表发布申请！", web.perform("repApplyDeploy", admin).getActMessage());
		assertEquals("2", one("SELECT REPSTATUS FROM ST_REPORT WHERE SUBSYS=? AND REPID=?", repKey(1)));
		assertEquals("admin|1|0|null", one("SELECT APPLYOR, APPLYTYPE, ISCHECKED, CHECKRST FROM ST_REPAPPLY WHERE SUBSYS=? AND REPID=?", repKey(1)));

		// a report waiting for review is no draft any more
		assertRefused("只有草稿状态的报表才能申请发布!", "repApplyDeploy", web, admin);
		assertEquals(1, rows("SELECT REPID FROM ST_REPAPPLY WHERE SUBSYS=?", new Object[] { SUB }).size());
	}

	@Test
	public void aDraftAskedToPublishAgainWithinASecondKeepsBothRequests() throws Exception {
		// The rejection must put the report back to draft, or the second repApplyDeploy would be
		// refused as in the previous test.
		seedReport(1, ORDER_SQL, 1);
		WebMocks web = new WebMocks().param("repSubSys", SUB).param("repID", "1");
		web.perform("repApplyDeploy", admin);
		new WebMocks().param("repSubSys", SUB).param("repID", "1").param("checkRst", "2").param("feedBack", "重做").perform("repApplyCheck", admin);
		web.perform("repApplyDeploy", admin);
		// Ordered by APPLYTIME, the first request shows as settled and rejected, the new one as
		// open.
		assertEquals(Arrays.asList(new String[] { "1|2", "0|null" }),
				rows("SELECT ISCHECKED, CHECKRST FROM ST_REPAPPLY WHERE SUBSYS=? ORDER BY APPLYTIME", new Object[] { SUB }));
	}

	@Test
	public void repApplyUpdateAsksToChangeAPublishedReport() throws Exception {
		// Report 1 is published and report 2 is a draft, so only report 1 may ask for an update.
		seedReport(1, ORDER_SQL, 3);
		seedReport(2, ORDER_SQL, 1);
		assertRefused("只有已发布的报表才能申请更新!", "repApplyUpdate", new WebMocks().param("repSubSys", SUB).param("repID", "2"), admin);

		assertEquals("已处理了报表修改申请！", new WebMocks().param("repSubSys", SUB).param("repID", "1").perform("repApplyUpdate", admin).getActMessage());
		// The update request moves report 1 from 3 to 4 and leaves the draft untouched.
		assertEquals(Arrays.asList(new String[] { "1|4", "2|1" }), rows("SELECT REPID, REPSTATUS FROM ST_REPORT WHERE SUBSYS=? ORDER BY REPID", new Object[] { SUB }));
		// The request is recorded with APPLYTYPE 2 and stays unchecked.
		assertEquals(Collections.singletonList("1|2|0"), rows("SELECT REPID, APPLYTYPE, ISCHECKED FROM ST_REPAPPLY WHERE SUBSYS=?", new Object[] { SUB }));
	}

	/**
	 * Seeds one review request from another user, at a given time and with a given type and
	 * checked flag.
	 */
	private static void seedApply(int repID, String time, int type, int checked) throws CharismaException {
		sql("INSERT INTO ST_REPAPPLY (SUBSYS, REPID, APPLYOR, APPLYTIME, APPLYTYPE, ISCHECKED) VALUES (?,?,?,?,?,?)",
				new Object[] { SUB, new Integer(repID), "smt", time, new Integer(type), new Integer(checked) });
	}

	@Test
	public void repApplyCheckSettlesTheLatestOpenRequest() throws Exception {
		// Report 1 is under review with one settled older request and one open newer one; report 2
		// is in status 4 with an open update request; report 3 is published and has no request.
		seedReport(1, ORDER_SQL, 2);
		seedApply(1, "2024-01-01 10:00:00", 1, 1);
		seedApply(1, "2024-02-01 10:00:00", 1, 0);
		seedReport(2, ORDER_SQL, 4);
		seedApply(2, "2024-03-01 10:00:00", 2, 0);
		seedReport(3, ORDER_SQL, 3);
		WebMocks web = new WebMocks().param("repSubSys", SUB).param("repID", "1");
		// Each param call adds to the same mock, so the refusals build up: no checkRst, a
		// rejection without feedback, then the out-of-range value 3.
		assertRefused("审核报表申请时必须提供参数repSubSys、repID及checkRst!", "repApplyCheck", web, admin);
		assertRefused("驳回申请时，必须提供反馈信息!", "repApplyCheck", web.param("checkRst", "2"), admin);
		assertRefused("报表申请的审核结果3错，只能为1(同意)或2(驳回)!", "repApplyCheck", web.param("checkRst", "3"), admin);
		// A published report with no unchecked request is refused.
		assertRefused("报表consoletest.3没有待审核的申请!", "repApplyCheck", new WebMocks().param("repSubSys", SUB).param("repID", "3").param("checkRst", "1"), admin);
		// whether another user may review depends on the licence's version type
		assertLicenceRefusal(web.param("checkRst", "1").refusal("repApplyCheck", new AppSession("smt")));

		// agreeing to publish publishes; only the open request is settled
		assertEquals("已成功处理完报表申请！", web.param("checkRst", "1").perform("repApplyCheck", admin).getActMessage());
		// Only the latest unchecked row receives the result and the checker; the older row keeps a
		// null result. Stored times come back with a fractional part appended.
		assertEquals(Arrays.asList(new String[] { "2024-01-01 10:00:00.0|1|null|null", "2024-02-01 10:00:00.0|1|1|admin" }),
				rows("SELECT APPLYTIME, ISCHECKED, CHECKRST, CHECKER FROM ST_REPAPPLY WHERE SUBSYS=? AND REPID=? ORDER BY APPLYTIME", repKey(1)));
		// rejecting a change request leaves the report published, with the feedback stored
		new WebMocks().param("repSubSys", SUB).param("repID", "2").param("checkRst", "2").param("feedBack", "先别改").perform("repApplyCheck", admin);
		assertEquals("1|2|先别改", one("SELECT ISCHECKED, CHECKRST, FEEDBACK FROM ST_REPAPPLY WHERE SUBSYS=? AND REPID=?", repKey(2)));
		// Report 1 went from 2 to 3 by the agreement, report 2 from 4 back to 3 by the rejection,
		// and report 3 kept its status.
		assertEquals(Arrays.asList(new String[] { "1|3", "2|3", "3|3" }), rows("SELECT REPID, REPSTATUS FROM ST_REPORT WHERE SUBSYS=? ORDER BY REPID", new Object[] { SUB }));
	}

	// ------------------------------------------------------------------ repair and print

	@Test
	public void repairRepRebuildsFieldsAndConditionsFromTheSqlKeepingTheirSettings() throws Exception {
		// The request lacks repID, and then names report 4 before it has been seeded.
		assertRefused("request中必须提供subSys及repID两个参数！", "repairRep", new WebMocks().param("subSys", SUB), admin);
		assertRefused("没有找到报表consoletest.4对应的报表资源!", "repairRep", new WebMocks().param("subSys", SUB).param("repID", "4"), admin);

		// Fields are seeded out of SQL order and include a stale OLDCOL. Conditions include GONE,
		// which the SQL lacks; REGION, which matches the SQL's ?; and userid with CNDTYPE 2.
		seedReport(4, ORDER_SQL, 1);
		seedField(4, "no", 3, "ORDERID", "单号", 2);
		seedField(4, "old", 1, "OLDCOL", "旧列", 3);
		seedField(4, "region", 2, "REGION", "片区", 3);
		seedCnd(4, "gone", 1, "GONE", 1, "旧条件");
		seedCnd(4, "area", 2, "REGION", 1, "所在片区");
		seedCnd(4, "extra", 3, "userid", 2, "附加条件");

		ActionResult result = new WebMocks().param("subSys", SUB).param("repID", "4").perform("repairRep", admin);
		assertEquals("报表数据列及条件列修复成功，请检验并做相应的修正！", result.getActMessage());
		Object[] key = { SUB, new Integer(4) };
		// columns still in the SQL keep their ids and names, new ones are added, the rest go
		assertEquals(Arrays.asList(new String[] { "no|1|ORDERID|单号", "region|2|REGION|片区", "amount|3|AMOUNT|AMOUNT", "odate|4|ODATE|ODATE" }),
				rows("SELECT FIELDID, FIELDNO, COLNAME, DISPNAME FROM ST_REPFIELD WHERE SUBSYS=? AND REPID=? ORDER BY FIELDNO", key));
		// the SQL's condition keeps its settings, a condition of another type stays behind it
		assertEquals(Arrays.asList(new String[] { "area|1|REGION|1|所在片区", "extra|2|userid|2|附加条件" }),
				rows("SELECT CNDID, CNDNO, CNDNAME, CNDTYPE, DISPNAME FROM ST_REPCND WHERE SUBSYS=? AND REPID=? ORDER BY CNDNO", key));
	}

	@Test
	public void aComputedColumnIsNamedByItsWholeExpression() throws Exception {
		// The second column has no alias, so its display name is the whole expression, alias
		// prefix included, and not AMOUNT.
		seedReport(4, "SELECT A.REGION, SUM(A.AMOUNT) FROM TEST_ORDER A GROUP BY A.REGION", 1);
		new WebMocks().param("subSys", SUB).param("repID", "4").perform("repairRep", admin);
		assertEquals("SUM(A.AMOUNT)", one("SELECT DISPNAME FROM ST_REPFIELD WHERE SUBSYS=? AND REPID=? AND FIELDNO=?", new Object[] { SUB, new Integer(4), new Integer(2) }));
	}

	@Test
	public void repPrtAdminOpensTheUpdateFormOnlyForAReportWithPrintSettings() throws Exception {
		seedReport(1, ORDER_SQL, 1);
		seedReport(2, ORDER_SQL, 1);
		// Only report 1 gets a print-settings row; report 2 has none.
		sql("INSERT INTO ST_REPPRT (SUBSYS, REPID, LEFTMG, PAPERORT) VALUES (?,?,?,?)", new Object[] { SUB, new Integer(1), new Integer(10), new Integer(2) });
		assertEquals("update", new WebMocks().param("col_SUBSYS", SUB).param("col_REPID", "1").perform("repPrtAdmin", admin).getUrlPathID());
		assertEquals("insert", new WebMocks().param("col_SUBSYS", SUB).param("col_REPID", "2").perform("repPrtAdmin", admin).getUrlPathID());
		// Without col_REPID no print row can be found, so the insert form is chosen as for report
		// 2.
		assertEquals("insert", new WebMocks().param("col_SUBSYS", SUB).perform("repPrtAdmin", admin).getUrlPathID());
		// each result opens the form of the print-settings definition for the report's key
		WebMocks web = new WebMocks().param("col_SUBSYS", SUB).param("col_REPID", "1");
		String[] results = { "insert", "update" };
		// For each result, the sysmng MVC URL of repPrtAdmin is fetched and its embedded
		// expressions are filled from the request by filterEmbedExp; both pages must end with the
		// repPrt definition and the report's key.
		for (int i = 0; i < results.length; i++) {
			String page = new MVCResManager(admin).getMVCURL("sysmng", "repPrtAdmin", results[i]).URLPATH;
			assertTrue(page, WebExpUtil.filterEmbedExp(web.request, page, "sysmng", admin).endsWith("ID=repPrt&col_SUBSYS=" + SUB + "&col_REPID=1"));
		}
		// Both the insert and the update provider resolve console's repPrt definition to table
		// ST_REPPRT.
		assertEquals("ST_REPPRT", new InsertInfoProvider(web.request, admin).getInsertInfo("console", "repPrt").getInsRes().RESOBJ);
		assertEquals("ST_REPPRT", new UpdateInfoProvider(web.request, admin).getUpdateInfo("console", "repPrt").getTblName());
	}

	// ------------------------------------------------------------------ templates

	/** Report 7 with its view permission, fields, conditions, print settings, a data table and a header. */
	private static void seedTemplateReport() throws CharismaException {
		// Published report 7 under access control, guarded by permission 5.
		seedReport(7, ORDER_SQL, 3);
		sql("UPDATE ST_REPORT SET ISACTRL=?, PERMISSIONID=? WHERE SUBSYS=? AND REPID=?", new Object[] { new Integer(1), new Integer(5), SUB, new Integer(7) });
		sql("INSERT INTO ST_PERMISSION (SUBSYS, PERMISSIONID, PERMISSIONDESC, PERMISSIONTYPE) VALUES (?,?,?,?)", new Object[] { SUB, new Integer(5), "订单7", new Integer(1) });
		seedField(7, "orderid", 1, "ORDERID", "订单号", 2);
		seedField(7, "amount", 2, "AMOUNT", "金额", 5);
		seedCnd(7, "region", 1, "REGION", 1, "地区");
		// The REMARK keeps its leading and trailing spaces so the export can be checked to
		// preserve them; MINVAL is fractional.
		sql("UPDATE ST_REPCND SET MINVAL=?, REMARK=? WHERE SUBSYS=? AND REPID=?", new Object[] { new Double(1.5), "  空白 ", SUB, new Integer(7) });
		sql("INSERT INTO ST_REPPRT (SUBSYS, REPID, LEFTMG, TOPMG, PAPERORT, HEADER) VALUES (?,?,?,?,?,?)",
				new Object[] { SUB, new Integer(7), new Double(10.5), new Integer(20), new Integer(2), "页眉" });
		// The data table content spans several lines, which the export must keep unchanged.
		sql("INSERT INTO ST_REPDT (SUBSYS, REPID, DTTYPE, DTCONT) VALUES (?,?,?,?)", new Object[] { SUB, new Integer(7), new Integer(1), "<table>\n<tr><td>{orderid}</td></tr>\n</table>" });
		sql("INSERT INTO ST_REPHDFT (SUBSYS, REPID, HDFTTYPE, DISPNO, CONT1) VALUES (?,?,?,?,?)", new Object[] { SUB, new Integer(7), new Integer(1), new Integer(1), "订单清单" });
	}

	/** Tables of a report's definition that a template does not carry. */
	private static final List NOT_IN_TEMPLATE = Arrays.asList(new String[] { "ST_REPORT", "ST_REPAPPLY", "ST_REPCACHE", "ST_REPCNDREM", "ST_SRCACHE" });

	/** One row, with its key and REMARK filled, in each table of the report's definition that has none yet. */
	private static void seedEveryPart(int repID) throws CharismaException {
		// Every table that tablesWith returns for REPID is filled unless it is excluded from
		// templates or already holds a row for the report, so the rows seedTemplateReport wrote
		// stay as they were.
		List tables = tablesWith("REPID");
		for (int i = 0; i < tables.size(); i++) {
			String table = (String) tables.get(i);
			if (NOT_IN_TEMPLATE.contains(table) || rows("SELECT 1 FROM " + table + " WHERE SUBSYS=? AND REPID=?", new Object[] { SUB, new Integer(repID) }).size() > 0)
				continue;
			// Picks, from the current database, the columns an insert must fill: every NOT NULL
			// column, plus REMARK, ISEDIT and ISEDITACTRL even when nullable. SUBSYS and REPID are
			// left out because they are put first.
			List[] cols = db().executeQuery("SELECT COLUMN_NAME, DATA_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME=?"
					+ " AND COLUMN_NAME NOT IN (?,?) AND (IS_NULLABLE=? OR COLUMN_NAME IN (?,?,?))",
					args(new Object[] { table, "SUBSYS", "REPID", "NO", "REMARK", "ISEDIT", "ISEDITACTRL" }));
			StringBuffer names = new StringBuffer("SUBSYS,REPID");
			StringBuffer marks = new StringBuffer("?,?");
			List values = args(new Object[] { SUB, new Integer(repID) });
			for (int c = 0; c < cols[0].size(); c++) {
				String col = (String) cols[0].get(c);
				names.append(",").append(col);
				marks.append(",?");
				// REMARK gets the table name, columns starting with IS get 0, int columns get 1,
				// and any other column gets "k".
				values.add(col.equals("REMARK") ? table : col.startsWith("IS") ? (Object) new Integer(0) : "int".equals(cols[1].get(c)) ? (Object) new Integer(1) : "k");
			}
			// Column names and placeholders are built in step, so the values list lines up with
			// both.
			db().executeUpdate("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")", values);
		}
	}

	private static String export(String[] reports) throws Exception {
		// Each chosen report is one col_export value, written as subsystem.id.
		WebMocks web = multi(new WebMocks(), "col_export", reports);
		web.perform("tplExport", admin);
		Mockito.verify(web.response).setContentType("application/octet-stream;charset=UTF-8");
		// The download name comes from the first report with its dot turned into an underscore,
		// "etc" when more than one is chosen, and the current day, so two reports 7 and 8 give
		// report_consoletest_7etc_ followed by the day and .xml.
		Mockito.verify(web.response).setHeader("Content-Disposition", "attachment; filename=report_" + reports[0].replace('.', '_')
				+ (reports.length > 1 ? "etc" : "") + "_" + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".xml");
		// The template is the body the action wrote into the mocked response.
		return web.out.toString();
	}

	@Test
	public void tplExportWritesTheChosenReportsAsATemplateDownload() throws Exception {
		// Nothing chosen is refused first; then a value without the dot between subsystem and id.
		assertRefused("您没有选择要导出的报表模板!", "tplExport", new WebMocks(), admin);
		assertRefused("参数col_export的值consoletest的格式不对，应为subSys.reportID!", "tplExport", multi(new WebMocks(), "col_export", new String[] { SUB }), admin);
		seedTemplateReport();
		// Report 8 has no fields, conditions or print settings, so its export shows which parts
		// are left out.
		seedReport(8, "SELECT REGION FROM TEST_REGION", 1);

		Document doc = DocumentHelper.parseText(export(new String[] { "consoletest.7", "consoletest.8" }));
		Element root = doc.getRootElement();
		assertEquals("charisma_reports", root.getName());
		assertEquals("2.24", root.elementText("version"));
		List reports = root.elements("report");
		assertEquals(2, reports.size());
		Element rep = (Element) reports.get(0);
		assertEquals("consoletest", rep.elementText("subSys"));
		assertEquals("7", rep.elementText("repID"));
		// Each table element names the bean class its row comes from.
		assertEquals("charisma.report.tblbean.ST_REPORT", rep.element("ST_REPORT").attributeValue("className"));
		assertEquals(ORDER_SQL, rep.element("ST_REPORT").elementText("DATASRC"));
		// Tables with several rows per report are wrapped in an element named after the table plus
		// s.
		assertEquals(2, rep.element("ST_REPFIELDs").elements("ST_REPFIELD").size());
		assertEquals("订单号", ((Element) rep.element("ST_REPFIELDs").elements().get(0)).elementText("DISPNAME"));
		// The REMARK comes back with its spaces intact.
		assertEquals("  空白 ", rep.element("ST_REPCNDs").element("ST_REPCND").elementText("REMARK"));
		assertEquals("页眉", rep.element("ST_REPPRT").elementText("HEADER"));
		assertEquals("<table>\n<tr><td>{orderid}</td></tr>\n</table>", rep.element("ST_REPDTs").element("ST_REPDT").elementText("DTCONT"));
		assertEquals("订单清单", rep.element("ST_REPHDFTs").element("ST_REPHDFT").elementText("CONT1"));
		// no nulls are written, and the parts a report lacks are left out
		assertEquals("5", rep.element("ST_REPORT").elementText("PERMISSIONID"));
		// The export writes an element only for non-null values, so ST_REPORT's null REMARK has
		// none.
		assertNull(rep.element("ST_REPORT").element("REMARK"));
		assertNull(rep.element("ST_CROSSREP"));
		Element rep8 = (Element) reports.get(1);
		assertEquals("8", rep8.elementText("repID"));
		// Report 8 lacks fields and print settings, so neither element appears.
		assertNull(rep8.element("ST_REPFIELDs"));
		assertNull(rep8.element("ST_REPPRT"));

		// One missing report refuses the whole export.
		assertRefused("没有找到报表consoletest.9对应的报表资源!", "tplExport", multi(new WebMocks(), "col_export", new String[] { "consoletest.9" }), admin);
	}

	/** The multipart form of the template upload. */
	private static WebMocks upload(String opType, String xml) throws Exception {
		// The multipart body is built by hand with CRLF line ends. Each part is optional so that a
		// missing opType or a missing file can be tested, and the closing boundary ends with "--".
		String boundary = "----formboundary";
		StringBuffer body = new StringBuffer();
		if (opType != null)
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"opType\"\r\n\r\n").append(opType).append("\r\n");
		if (xml != null)
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"tplFile\"; filename=\"C:\\tpl\\report.xml\"\r\n")
					.append("Content-Type: text/xml\r\n\r\n").append(xml).append("\r\n");
		body.append("--").append(boundary).append("--\r\n");
		final ByteArrayInputStream in = new ByteArrayInputStream(body.toString().getBytes("UTF-8"));
		WebMocks web = new WebMocks();
		Mockito.when(web.request.getContentType()).thenReturn("multipart/form-data; boundary=" + boundary);
		// The length is read before anything consumes the stream, so available() still equals the
		// whole body.
		Mockito.when(web.request.getContentLength()).thenReturn(new Integer(in.available()));
		// The servlet input stream only delegates read() to the byte array stream holding the
		// body.
		Mockito.when(web.request.getInputStream()).thenReturn(new ServletInputStream() {
			public int read() {
				return in.read();
			}
		});
		return web;
	}

	/** The rows of a report's table without REPID (and the named columns), in key order. */
	private static List reportRows(String table, String[] skip, int repID) throws CharismaException {
		// The values line up with the placeholders: the table name first, then REPID and the
		// skipped names filling the NOT IN list. With skip holding two names, marks becomes
		// "?,?,?".
		List values = args(new Object[] { table, "REPID" });
		values.addAll(Arrays.asList(skip));
		StringBuffer marks = new StringBuffer("?");
		for (int i = 0; i < skip.length; i++)
			marks.append(",?");
		List cols = db().executeQuery("SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME=?"
				+ " AND COLUMN_NAME NOT IN (" + marks + ") ORDER BY ORDINAL_POSITION", values)[0];
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cols.size(); i++)
			sb.append(i == 0 ? "" : ",").append(cols.get(i));
		// Ordering by every selected column makes the row order depend only on the values, not on
		// the order of insertion.
		return rows("SELECT " + sb + " FROM " + table + " WHERE SUBSYS=? AND REPID=? ORDER BY " + sb, new Object[] { SUB, new Integer(repID) });
	}

	private static void assertSameReport(int expected, int actual) throws CharismaException {
		// CREATETIME and PERMISSIONID differ between a report and its imported copy, so ST_REPORT
		// is compared without them.
		String[] own = { "CREATETIME", "PERMISSIONID" };
		assertEquals(reportRows("ST_REPORT", own, expected), reportRows("ST_REPORT", own, actual));
		List tables = tablesWith("REPID");
		for (int i = 0; i < tables.size(); i++) {
			String table = (String) tables.get(i);
			if (NOT_IN_TEMPLATE.contains(table))
				continue;
			List rows = reportRows(table, new String[0], expected);
			// Each table must hold at least one row for the expected report, so no table passes
			// with two empty lists; seedEveryPart exists to make that true.
			assertFalse(table, rows.isEmpty());
			assertEquals(table, rows, reportRows(table, new String[0], actual));
		}
	}

	@Test
	public void tplImportGivesTheExportedReportANewIdOrOverwritesTheOldOne() throws Exception {
		seedTemplateReport();
		// Every template table now has a row for report 7, so the export below carries all of
		// them.
		seedEveryPart(7);
		String xml = export(new String[] { "consoletest.7" });
		// The refusals cover an upload without a file part, one without opType, and a template
		// whose version element was changed.
		assertRefused("表单中没有给定报表模板文件!", "tplImport", upload("0", null), admin);
		assertRefused("上传报表模板时必须提供参数opType!", "tplImport", upload(null, xml), admin);
		assertRefused("您要导入的报表模板的版本号与当前系统不匹配，无法导入!", "tplImport", upload("0", xml.replace("<version>2.24<", "<version>2.23<")), admin);

		// a new import takes the next id of the subsystem's report sequence, and a view permission of its own
		sql("INSERT INTO ST_SUBSEQ (SUBSYS, SEQID, SUBSEQID, CURVAL) VALUES (?,?,?,?),(?,?,?,?)",
				new Object[] { "console", "reportID", SUB, new Integer(20), "console", "permissionID", SUB, new Integer(30) });
		assertEquals("已成功地导入报表模板!", upload("0", xml).perform("tplImport", admin).getActMessage());
		// The new report copies every template table of report 7 under id 21.
		assertSameReport(7, 21);
		assertEquals("21", one("SELECT CURVAL FROM ST_SUBSEQ WHERE SUBSYS=? AND SEQID=? AND SUBSEQID=?", new Object[] { "console", "reportID", SUB }));
		// The new report gets permission 31, with report 7's permission description and a remark
		// naming report 21.
		assertEquals("31|订单7|1|报表consoletest.21对应的权限资源！", one("SELECT P.PERMISSIONID, PERMISSIONDESC, PERMISSIONTYPE, P.REMARK FROM ST_REPORT R JOIN ST_PERMISSION P"
				+ " ON P.SUBSYS=R.SUBSYS AND P.PERMISSIONID=R.PERMISSIONID WHERE R.SUBSYS=? AND R.REPID=?", repKey(21)));

		// overwriting replaces every row of the report under its own id
		sql("UPDATE ST_REPFIELD SET DISPNAME=? WHERE SUBSYS=? AND REPID=?", new Object[] { "改过", SUB, new Integer(7) });
		sql("INSERT INTO ST_REPFIELD (SUBSYS, REPID, FIELDID, FIELDNO, COLNAME) VALUES (?,?,?,?,?)", new Object[] { SUB, new Integer(7), "extra", new Integer(9), "REMARK" });
		sql("DELETE FROM ST_REPPRT WHERE SUBSYS=? AND REPID=?", repKey(7));
		sql("UPDATE ST_PERMISSION SET PERMISSIONDESC=? WHERE SUBSYS=? AND PERMISSIONID=?", new Object[] { "旧名", SUB, new Integer(5) });
		// opType 1 overwrites the report named in the template instead of creating a new one.
		upload("1", xml).perform("tplImport", admin);
		assertSameReport(21, 7);
		// the overwritten report keeps its permission, named after it again
		assertEquals(Arrays.asList(new String[] { "5|订单7", "31|订单7" }), rows("SELECT PERMISSIONID, PERMISSIONDESC FROM ST_PERMISSION WHERE SUBSYS=? ORDER BY PERMISSIONID", new Object[] { SUB }));
		assertEquals("5", one("SELECT PERMISSIONID FROM ST_REPORT WHERE SUBSYS=? AND REPID=?", repKey(7)));
	}

	// ------------------------------------------------------------------ resources

	@Test
	public void colInfoSelTblRegistersTheColumnsOfTheChosenTables() throws Exception {
		// A blank selTbls is refused, then a table that does not exist.
		assertRefused("request中必须提供subSys及selTbls两个非空参数！", "colInfoSelTbl", new WebMocks().param("subSys", SUB).param("selTbls", " "), admin);
		assertRefused("没有找到指定数据表列信息!", "colInfoSelTbl", new WebMocks().param("subSys", SUB).param("selTbls", "NO_SUCH_TABLE"), admin);
		// a table registered before keeps its description
		sql("INSERT INTO ST_TBLINFO (SUBSYS, TBLNAME, TBLDESC) VALUES (?,?,?)", new Object[] { SUB, "TEST_ORDER", "订单表" });

		// a table of the same name in another database on the server is not read
		sql("DROP TABLE IF EXISTS orig.TEST_REGION", new Object[0]);
		sql("CREATE TABLE orig.TEST_REGION (REGION INT PRIMARY KEY, XTRA INT)", new Object[0]);

		ActionResult result = new WebMocks().param("subSys", SUB).param("selTbls", "TEST_ORDER, TEST_REGION").perform("colInfoSelTbl", admin);
		sql("DROP TABLE orig.TEST_REGION", new Object[0]);
		assertEquals("已成功地添加或修正了数据表列信息,请检验并做相应修正！", result.getActMessage());
		// With several tables the redirect lists columns through report 11, filtered on the first
		// table.
		assertEquals("/sysmng.report.do?subSys=console&repID=11&selCndID=subsys&cnd_subsys=consoletest&selCndID=tblname&cnd_tblname=TEST_ORDER",
				result.getUrlPath());
		// TEST_ORDER keeps the description registered before; the new TEST_REGION has none.
		assertEquals(Arrays.asList(new String[] { "TEST_ORDER|订单表", "TEST_REGION|null" }),
				rows("SELECT TBLNAME, TBLDESC FROM ST_TBLINFO WHERE SUBSYS=? ORDER BY TBLNAME", new Object[] { SUB }));
		// DISPNO follows the table's column order, COLDESC is the column comment or else the name,
		// and DISPLEN is 20 except for REMARK, which gets 50.
		assertEquals(Arrays.asList(new String[] { "ORDERID|1|订单号|1|0|2|20", "REGION|2|地区|0|0|3|20", "AMOUNT|3|AMOUNT|0|1|5|20",
				"ODATE|4|ODATE|0|1|4|20", "REMARK|5|REMARK|0|1|3|50" }),
				rows("SELECT COLNAME, DISPNO, COLDESC, ISPKEY, ISNULLABLE, JTYPE, DISPLEN FROM ST_COLINFO WHERE SUBSYS=? AND TBLNAME=? ORDER BY DISPNO",
						new Object[] { SUB, "TEST_ORDER" }));
		assertEquals(Arrays.asList(new String[] { "REGION|1|REGION|1", "RNAME|2|地区名称|0" }),
				rows("SELECT COLNAME, DISPNO, COLDESC, ISPKEY FROM ST_COLINFO WHERE SUBSYS=? AND TBLNAME=? ORDER BY DISPNO", new Object[] { SUB, "TEST_REGION" }));

		// one table: its own column list, without the condition panel
		result = new WebMocks().param("subSys", SUB).param("selTbls", "TEST_REGION").perform("colInfoSelTbl", admin);
		// A single table redirects to report 4 with isShowCnd=0.
		assertEquals("/sysmng.report.do?subSys=console&repID=4&selCndID=subsys&cnd_subsys=consoletest&selCndID=tblname&cnd_tblname=TEST_REGION&isShowCnd=0",
				result.getUrlPath());
	}

	@Test
	public void repairColInfoRefreshesTheColumnsKeepingHandEditedSettings() throws Exception {
		assertRefused("request中必须提供subSys及tblName两个参数！", "repairColInfo", new WebMocks().param("subSys", SUB), admin);
		// ORDERID is registered by hand at DISPNO 3 with JTYPE 3 and its own description,
		// dictionary, length and tag; DROPPED is a column the table no longer has.
		sql("INSERT INTO ST_TBLINFO (SUBSYS, TBLNAME) VALUES (?,?)", new Object[] { SUB, "TEST_ORDER" });
		sql("INSERT INTO ST_COLINFO (SUBSYS, TBLNAME, COLNAME, DISPNO, COLDESC, JTYPE, DICKIND, DICGRPID, DISPLEN, TAGTYPE) VALUES (?,?,?,?,?,?,?,?,?,?)",
				new Object[] { SUB, "TEST_ORDER", "ORDERID", new Integer(3), "单据号", new Integer(3), new Integer(1), "7", new Integer(33), new Integer(2) });
		sql("INSERT INTO ST_COLINFO (SUBSYS, TBLNAME, COLNAME, DISPNO, COLDESC) VALUES (?,?,?,?,?)", new Object[] { SUB, "TEST_ORDER", "DROPPED", new Integer(1), "已删除的列" });

		ActionResult result = new WebMocks().param("subSys", SUB).param("tblName", "TEST_ORDER").perform("repairColInfo", admin);
		assertEquals("修复成功,请检验并作相应修正！", result.getActMessage());
		// The repair answers on the same page rather than redirecting.
		assertFalse(result.isRedirect());
		// order, type and key come from the table; description, dictionary and display settings stay
		assertEquals(Arrays.asList(new String[] { "ORDERID|1|单据号|2|1|0|1|7|33|2", "REGION|2|地区|3|0|0|0|null|20|1",
				"AMOUNT|3|AMOUNT|5|0|1|0|null|20|1", "ODATE|4|ODATE|4|0|1|0|null|20|1", "REMARK|5|REMARK|3|0|1|0|null|50|1" }),
				rows("SELECT COLNAME, DISPNO, COLDESC, JTYPE, ISPKEY, ISNULLABLE, DICKIND, DICGRPID, DISPLEN, TAGTYPE FROM ST_COLINFO"
						+ " WHERE SUBSYS=? AND TBLNAME=? ORDER BY DISPNO", new Object[] { SUB, "TEST_ORDER" }));
	}

	@Test
	public void modAdminSubTreeWritesTheFolderContentAsXml() throws Exception {
		// Folder 90001 is top level (SUPERCAT -1); 90002 and 90004 are its children at DISPNO 1
		// and 2, and 90003 sits under 90002. One title contains < and > to test escaping.
		sql("INSERT INTO ST_CATEGORY (CATID, SUPERCAT, CATTITLE, DISPNO, ISTOPMENU) VALUES (?,?,?,?,?),(?,?,?,?,?),(?,?,?,?,?),(?,?,?,?,?)",
				new Object[] { new Integer(90001), new Integer(-1), "测试分类", new Integer(1), new Integer(0), new Integer(90002), new Integer(90001), "子分类<一>", new Integer(1), new Integer(0),
						new Integer(90003), new Integer(90002), "孙分类", new Integer(1), new Integer(0), new Integer(90004), new Integer(90001), "子分类二", new Integer(2), new Integer(0) });
		WebMocks web = new WebMocks().param("nodeValue", "90001").param("treeID", "1").param("maxID", "5");
		// The tree is written straight to the response, so the result carries no URL path.
		assertNull(web.perform("modAdminSubTree", admin).getUrlPath());
		Mockito.verify(web.response).setContentType("text/xml;charset=UTF-8");
		String out = web.out.toString();
		assertTrue(out, out.startsWith("<treetags>"));
		assertTrue(out, out.indexOf("</treetags><jstags>") > 0);
		assertTrue(out, out.endsWith("</jstags>"));
		// the folder's sub folders in their order, each linked to its update form, the folder itself left out
		int cat2 = out.indexOf("子分类&lt;一&gt;");
		int cat3 = out.indexOf("孙分类");
		int cat4 = out.indexOf("子分类二");
		// The order is depth-first: a child, its own children, then the next child.
		assertTrue(out, cat2 > 0 && cat3 > cat2 && cat4 > cat3);
		assertTrue(out, out.indexOf("updateID=updCategory") > 0);
		assertTrue(out, out.indexOf("col_CATID=90003") > 0);
		assertTrue(out, out.indexOf("测试分类") < 0);

		// A request without nodeValue is refused.
		assertRefused("处理模块子树时，未提供nodeValue关键字！", "modAdminSubTree", new WebMocks().param("treeID", "1"), admin);
		// a module's link goes through the page URL handling, which checks the licence first
		sql("INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, ISHIDE) VALUES (?,?,?,?,?,?,?)",
				new Object[] { SUB, new Integer(1), new Integer(90002), "订单查询", new Integer(1), "/x.jsp", new Integer(0) });
		// The module under 90002 adds a module link to the tree, and that link's handling meets
		// the licence refusal.
		assertLicenceRefusal(new WebMocks().param("nodeValue", "90001").param("treeID", "1").refusal("modAdminSubTree", admin));
	}

	@Test
	public void dictionaryPopupsOpenTheDictionaryReportOfTheKind() throws Exception {
		String grpPrefix = "/sysmng.report.do?subSys=console&repID=";
		// dicGrpPopDic with kind 1 and a subsystem opens report 55 filtered on that subsystem in
		// query mode.
		assertEquals(grpPrefix + "55&selCndID=subsys&cnd_subsys=consoletest&isQuery=1",
				new WebMocks().param("dicKind", "1").param("dicSubSys", SUB).perform("dicGrpPopDic", admin).getUrlPath());
		// Kind 2 with a blank subsystem opens report 56 with no filter at all.
		assertEquals(grpPrefix + "56", new WebMocks().param("dicKind", "2").param("dicSubSys", " ").perform("dicGrpPopDic", admin).getUrlPath());
		ActionResult other = new WebMocks().param("dicKind", "4").perform("dicGrpPopDic", admin);
		assertTrue(other.isRedirect());
		// Kind 4 redirects to report 53 filtered on subsystem console and dictionary sub-kind 2.
		assertEquals(grpPrefix + "53&isShowCnd=0&selCndID=subsys&cnd_subsys=console&selCndID=dicsubkind&cnd_dicsubkind=2", other.getUrlPath());

		// dicSubKindPopDic sends kind 4 to report 62 and kind 3 to report 61; with no kind it
		// falls back to report 53 with sub-kind 1.
		assertEquals(grpPrefix + "62&selCndID=subsys&cnd_subsys=consoletest&isQuery=1",
				new WebMocks().param("dicKind", "4").param("dicSubSys", SUB).perform("dicSubKindPopDic", admin).getUrlPath());
		assertEquals(grpPrefix + "61", new WebMocks().param("dicKind", "3").perform("dicSubKindPopDic", admin).getUrlPath());
		assertEquals(grpPrefix + "53&isShowCnd=0&selCndID=subsys&cnd_subsys=console&selCndID=dicsubkind&cnd_dicsubkind=1",
				new WebMocks().perform("dicSubKindPopDic", admin).getUrlPath());
	}

	@Test
	public void selTblsAndSelColsForwardToThePickerTheTypeNames() throws Exception {
		// The type value becomes the result's path ID; a blank type and a missing type are refused
		// with different messages by the two actions.
		assertEquals("repGuide", new WebMocks().param("type", "repGuide").perform("selTbls", admin).getUrlPathID());
		assertRefused("request中必须提供参数:type!", "selTbls", new WebMocks().param("type", " "), admin);
		assertEquals("tblBean", new WebMocks().param("type", "tblBean").perform("selCols", admin).getUrlPathID());
		assertRefused("request中没有找到参数:type!", "selCols", new WebMocks(), admin);
	}

	// ------------------------------------------------------------------ table beans

	@Test
	public void tblBeanGeneratesTheSourceOfACompilableTableBean() throws Exception {
		// a column with column info takes its type and description from there
		sql("INSERT INTO ST_COLINFO (SUBSYS, TBLNAME, COLNAME, DISPNO, COLDESC, JTYPE) VALUES (?,?,?,?,?,?)",
				new Object[] { SUB, "TEST_ORDER", "REGION", new Integer(2), "销售地区", new Integer(3) });
		// Blank colInfoSubSys and selSchema are passed with the chosen columns, all of TEST_ORDER,
		// although TEST_REGION is selected too.
		WebMocks web = new WebMocks().param("subSys", SUB).param("colInfoSubSys", "").param("selSchema", "")
				.param("selTbls", "TEST_ORDER,TEST_REGION").param("selCols", "TEST_ORDER.ORDERID,TEST_ORDER.REGION,TEST_ORDER.AMOUNT,TEST_ORDER.ODATE");
		web.perform("tblBean", admin);
		// The source comes back as a request attribute, in the fixed package PackageName.
		String source = (String) web.attributes.get("tblBean");
		assertTrue(source, source.startsWith("package PackageName;\n"));
		// The REGION field's doc comment takes the description from the registered column info.
		assertTrue(source, source.indexOf("   * 销售地区.\n") > 0);

		// The source is compiled into a temporary directory against the classpath root that holds
		// TableBean; javac.run returns 0 only when compilation succeeds.
		File dir = Files.createTempDirectory("tblbean").toFile();
		try {
			File pkg = new File(dir, "PackageName");
			pkg.mkdir();
			File file = new File(pkg, "TEST_ORDER.java");
			Files.write(file.toPath(), source.getBytes("UTF-8"));
			String classes = new File(TableBean.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
			assertEquals(0, javac.run(null, null, null, "-encoding", "UTF-8", "-cp", classes, "-d", dir.getPath(), file.getPath()));
			// The parent loader is TableBean's own, so the loaded class can be cast to TableBean.
			URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, TableBean.class.getClassLoader());
			Class bean = loader.loadClass("PackageName.TEST_ORDER");
			TableBean instance = (TableBean) bean.newInstance();
			assertEquals("ORDERID", instance.keyProps());
			assertEquals("TEST_ORDER", instance.tableName());
			// The field types come from the columns: Long, String, Double and Timestamp.
			assertEquals(Long.class, bean.getField("ORDERID").getType());
			assertEquals(String.class, bean.getField("REGION").getType());
			assertEquals(Double.class, bean.getField("AMOUNT").getType());
			assertEquals(java.sql.Timestamp.class, bean.getField("ODATE").getType());
			// Only the four chosen columns became public fields; REMARK, which was not chosen, is
			// absent.
			assertEquals(4, bean.getFields().length);
			loader.close();
		} finally {
			// The temporary directory is removed even when compilation or an assertion fails.
			deleteTree(dir);
		}

		// A column the table lacks is refused, and the message names both the table and the
		// column.
		assertRefused("在数据表TEST_ORDER中没有列NOPE存在。", "tblBean",
				new WebMocks().param("subSys", SUB).param("selTbls", "TEST_ORDER").param("selCols", "TEST_ORDER.ORDERID,TEST_ORDER.NOPE"), admin);
	}

	private static void deleteTree(File f) {
		// Children are deleted before their directory, since a directory must be empty to be
		// deleted; listFiles returns null for a plain file, which ends the recursion.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			deleteTree(children[i]);
		f.delete();
	}
}
