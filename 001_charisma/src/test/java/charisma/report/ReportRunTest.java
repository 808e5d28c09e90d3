/*
 * Defines three reports on demo tables in their own subsystem, reptest: a paged list with a foot
 * text and its own function, a list grouped by region with sums, and a code tree of areas. It then
 * checks the HTML the engine renders for them. The engine's own query stops at the licence
 * refusal, so run() repeats the loader's steps up to that point with the engine's condition and
 * data-source classes. It then runs the SQL through DBMng and fills a RepResult the output classes
 * accept. Tests that go through the engine's query or its actions assert the refusal instead, and
 * the rest compare rows() of the rendered HTML. clean() runs both before the one-time setup and
 * after the class.
 */
package charisma.report;

import static org.junit.Assert.*;

import charisma.CndServerChecker;
import charisma.RepCndExpEvaluator;
import charisma.ReportCndProcessor;
import charisma.RepTreeResolver;
import charisma.ReportTreeItemBuilder;
import charisma.ReportTreeNode;
import charisma.CodeTreeBase;
import charisma.report.data.RepQueryParams;
import charisma.report.tblbean.ST_REPCND;
import charisma.report.tblbean.ST_REPDT;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPFUNC;
import charisma.report.tblbean.ST_REPGRP;
import charisma.report.tblbean.ST_REPGRPSUM;
import charisma.report.tblbean.ST_REPGRPSUMFIELD;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.ST_REPTREE;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.rstdata.QueryRstData;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.report.ReportOutput;
import charisma.web.report.ReportOutputFactory;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepCndExpParams;
import charisma.web.report.output.RepFuncMenu;
import charisma.web.report.util.RepInfoProvider;
import charisma.web.webui.tree.WebSubTree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A list, a grouped and a tree report on demo tables, run as the report actions run them. No
 * licence ships, so the query itself is refused; past that refusal the result is built as the engine
 * builds it after its check (the report's SQL and the bound condition values through DBMng) and
 * the engine's own classes show it.
 */
public class ReportRunTest {

	private static final String SUBSYS = "reptest";

	private static final int LIST = 1, GROUPED = 2, TREE = 3;

	private static final AppSession session = new AppSession("admin");

	/**
	 * YR is the only placeholder, and run() binds the selected year to it; ORDER BY keeps each
	 * region's rows together, which the grouped report relies on.
	 */
	private static final String SALES_SQL = "select REGION, ITEM, QTY, AMOUNT from DEMO_SALES where YR=? order by REGION, ITEM";

	/**
	 * Each row is (YR, REGION, ITEM, QTY, AMOUNT). 2024 has six rows over three regions, 2023 has
	 * two and 2022 has three, and the tests' page counts and sums follow from these.
	 */
	private static final Object[][] SALES = {
			{2024, "East", "Apples", 3, "30.00"}, {2024, "East", "Pears", 2, "14.00"},
			{2024, "North", "Apples", 5, "50.00"}, {2024, "North", "Grapes", 1, "9.50"},
			{2024, "North", "Pears", 4, "28.00"}, {2024, "West", "Plums", 6, "24.00"},
			{2023, "East", "Apples", 7, "70.00"}, {2023, "West", "Plums", 2, "8.00"},
			{2022, "East", "Apples", 1, "10.00"}, {2022, "North", "Apples", 2, "20.00"}, {2022, "North", "Pears", 3, "30.00"}};

	private static DBOpUtil db() {
		return new DBOpUtil(null, "sysmng", session);
	}

	private static ST_REPORT report(int repID, String desc, int dispType, String sql, int perRows) throws Exception {
		// Starts from ReportEngineTest.zeroed, so every Integer flag not set below is 0 rather
		// than null.
		ST_REPORT rep = (ST_REPORT) ReportEngineTest.zeroed(new ST_REPORT());
		rep.SUBSYS = SUBSYS;
		rep.REPID = repID;
		rep.REPDESC = desc;
		rep.CREATOR = "admin";
		rep.REPSTATUS = 3;
		rep.DATASRCTYPE = 1;
		rep.DATASRC = sql;
		rep.DISPTYPE = dispType;
		rep.PERROWS = perRows;
		rep.ISCOLHD = 1;
		rep.APPLYTYPE = 1;
		rep.ISSYSFMENU = 1;
		return rep;
	}

	private static void fields(int repID, Object[][] defs) throws Exception {
		// id, label, JTYPE[, DISPFORMAT]
		for (int i = 0; i < defs.length; i++) {
			ST_REPFIELD f = (ST_REPFIELD) ReportEngineTest.zeroed(new ST_REPFIELD());
			f.SUBSYS = SUBSYS;
			f.REPID = repID;
			f.FIELDID = (String) defs[i][0];
			f.FIELDNO = i + 1;
			// The upper-cased ID matches the column names of the demo SELECTs.
			f.COLNAME = f.FIELDID.toUpperCase();
			f.DISPNAME = (String) defs[i][1];
			f.JTYPE = (Integer) defs[i][2];
			f.DISPTYPE = 1;
			f.ISPRINT = 1;
			// A fourth element sets DISPFORMAT, as "0.00" does for amount; without one the field
			// has none.
			f.DISPFORMAT = defs[i].length > 3 ? (String) defs[i][3] : null;
			db().insert(f);
		}
	}

	private static void yearCondition(int repID) throws Exception {
		ST_REPCND cnd = (ST_REPCND) ReportEngineTest.zeroed(new ST_REPCND());
		cnd.SUBSYS = SUBSYS;
		cnd.REPID = repID;
		cnd.CNDID = "yr";
		cnd.CNDNO = 1;
		cnd.CNDNAME = "YR";
		cnd.CNDTYPE = 1;
		cnd.DISPNAME = "年度";
		cnd.JTYPE = 1;
		// The bean is zeroed, so ISNULLABLE is 0, and ISMUSTSEL is 1; the report action test shows
		// that an empty yr is refused.
		cnd.ISMUSTSEL = 1;
		db().insert(cnd);
	}

	@BeforeClass
	public static void define() throws Exception {
		clean();
		// Registers reptest with a DBRESID, so the subsystem that run() connects to through DBMng
		// has a database resource.
		db().executeUpdate("INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES (?, ?, ?)",
				Arrays.asList(new Object[] {SUBSYS, "报表测试", "sysdb"}));
		db().executeUpdate("CREATE TABLE DEMO_SALES (YR INT, REGION VARCHAR(20), ITEM VARCHAR(20), QTY INT, AMOUNT DECIMAL(10,2))",
				Collections.EMPTY_LIST);
		for (int i = 0; i < SALES.length; i++) {
			db().executeUpdate("INSERT INTO DEMO_SALES VALUES (?, ?, ?, ?, ?)", Arrays.asList(SALES[i]));
		}
		db().executeUpdate("CREATE TABLE DEMO_AREA (CODE VARCHAR(10), NAME VARCHAR(20))", Collections.EMPTY_LIST);
		String[][] areas = {{"1", "East"}, {"101", "Shanghai"}, {"102", "Hangzhou"}, {"2", "North"}, {"201", "Beijing"}};
		for (int i = 0; i < areas.length; i++) {
			db().executeUpdate("INSERT INTO DEMO_AREA VALUES (?, ?)", Arrays.asList(areas[i]));
		}

		Object[][] salesFields = {{"region", "地区", 3}, {"item", "品种", 3}, {"qty", "数量", 1}, {"amount", "金额", 5, "0.00"}};
		// the list: four rows a page, the page links in its foot text
		db().insert(report(LIST, "销售清单", 1, SALES_SQL, 4));
		fields(LIST, salesFields);
		yearCondition(LIST);
		ST_REPDT foot = new ST_REPDT();
		foot.SUBSYS = SUBSYS;
		foot.REPID = LIST;
		foot.DTTYPE = 4;
		// Both anchors share this link. contextRoot() renders empty under the mocked request, as
		// the expected hrefs show, and repCnd('yr') carries the current year into the URL.
		String link = "<a href=\"[%=contextRoot()%]/sysmng.report.do?subSys=reptest&repID=1&selCndID=yr&cnd_yr=[%=repCnd('yr')%]&toPageNo=";
		// The next-page number is pageNo()+1 until the last page and then stays put: page 1 of 2
		// links to 2, page 2 of 2 links to 2 again, and a single page links to 1.
		foot.DTCONT = "第[%=pageNo()%]/[%=pageCount()%]页，共[%=countAll()%]条"
				+ " " + link + "[%=if(pageNo()<pageCount(), pageNo()+1, pageNo())%]\">下一页</a>"
				+ " " + link + "[%=pageCount()%]\">末页</a>";
		db().insert(foot);
		// the list's own function, in its menu beside the system's
		ST_REPFUNC func = (ST_REPFUNC) ReportEngineTest.zeroed(new ST_REPFUNC());
		func.SUBSYS = SUBSYS;
		func.REPID = LIST;
		func.FUNCID = "chart";
		func.DISPNAME = "销售图";
		func.DISPTYPE = 1;
		func.FUNCTYPE = 3;
		db().insert(func);

		// the grouped list: by region, summed under each region, counted over each region of more than one row
		db().insert(report(GROUPED, "分地区销售", 3, SALES_SQL, 20));
		fields(GROUPED, salesFields);
		yearCondition(GROUPED);
		ST_REPGRP grp = (ST_REPGRP) ReportEngineTest.zeroed(new ST_REPGRP());
		grp.SUBSYS = SUBSYS;
		grp.REPID = GROUPED;
		grp.GRPLEVEL = 1;
		grp.GRPFIELDS = "region";
		db().insert(grp);
		// s: under each group; h: over each group of more than one row
		String[][] sums = {{"s", "2", "0"}, {"h", "1", "1"}};
		for (int i = 0; i < sums.length; i++) {
			ST_REPGRPSUM sum = (ST_REPGRPSUM) ReportEngineTest.zeroed(new ST_REPGRPSUM());
			sum.SUBSYS = SUBSYS;
			sum.REPID = GROUPED;
			sum.GRPLEVEL = 1;
			sum.SUMID = sums[i][0];
			sum.DISPNO = i + 1;
			sum.DISPPOS = Integer.valueOf(sums[i][1]);
			sum.ISONEIGN = Integer.valueOf(sums[i][2]);
			db().insert(sum);
		}
		// Each entry is (sum ID, field, expression). A field that has no entry in a sum stays
		// empty in that sum's row, as "|品种数|2|" shows.
		String[][] sumFields = {{"s", "item", "'小计'"}, {"s", "qty", "sum('qty')"}, {"s", "amount", "sum('amount')"},
				{"h", "item", "'品种数'"}, {"h", "qty", "count('item')"}};
		for (int i = 0; i < sumFields.length; i++) {
			ST_REPGRPSUMFIELD sf = (ST_REPGRPSUMFIELD) ReportEngineTest.zeroed(new ST_REPGRPSUMFIELD());
			sf.SUBSYS = SUBSYS;
			sf.REPID = GROUPED;
			sf.GRPLEVEL = 1;
			sf.SUMID = sumFields[i][0];
			sf.FIELDID = sumFields[i][1];
			sf.SUMEXP = sumFields[i][2];
			// Only amount gets the "0.00" format, so quantity sums show as whole numbers.
			sf.DISPFORMAT = "amount".equals(sf.FIELDID) ? "0.00" : null;
			db().insert(sf);
		}

		// the tree: areas by layered codes
		db().insert(report(TREE, "地区树", 9, "select CODE, NAME from DEMO_AREA order by CODE", 20));
		fields(TREE, new Object[][] {{"code", "代码", 3}, {"name", "名称", 3}});
		ST_REPTREE tree = (ST_REPTREE) ReportEngineTest.zeroed(new ST_REPTREE());
		tree.SUBSYS = SUBSYS;
		tree.REPID = TREE;
		tree.TREENO = 1;
		tree.NODEFIELD = "code";
		tree.DISPFIELD = "name";
		// Codes are layered: "1" and "2" are top level, and "101", "102" and "201" sit under them
		// by prefix, which the tree test checks.
		tree.EXPENDTYPE = 2;
		tree.ROOTNODEEXP = "'地区'";
		tree.ROOTSRC = 1;
		db().insert(tree);
	}

	@AfterClass
	public static void clean() throws Exception {
		// Every table is cleared by subsystem alone, which covers all three reports at once.
		List key = Collections.singletonList(SUBSYS);
		String[] tables = {"ST_REPORT", "ST_REPFIELD", "ST_REPCND", "ST_REPDT", "ST_REPFUNC", "ST_REPGRP", "ST_REPGRPSUM",
				"ST_REPGRPSUMFIELD", "ST_REPTREE", "ST_SUBSYS"};
		for (int i = 0; i < tables.length; i++) {
			db().executeUpdate("DELETE FROM " + tables[i] + " WHERE SUBSYS=?", key);
		}
		// IF EXISTS lets clean() run before the tables have ever been created.
		db().executeUpdate("DROP TABLE IF EXISTS DEMO_SALES", Collections.EMPTY_LIST);
		db().executeUpdate("DROP TABLE IF EXISTS DEMO_AREA", Collections.EMPTY_LIST);
	}

	/**
	 * The result of a report for the given condition values and page, as RepResultLoader builds it:
	 * the conditions resolved and checked and the data source parsed by the engine, then, in place
	 * of the licence-checked query, the SQL run through DBMng with the selected values bound in
	 * CNDNO order and the page's rows cut out.
	 */
	private static RepResult run(WebMocks web, int repID, String[] cndIDs, List values, RepParams params) throws Exception {
		RepInfo info = new RepInfoProvider(web.request, session).getRepInfo(SUBSYS, repID);
		// The processor resolves linked conditions and value expressions and rejects empty
		// required or unknown ones before anything is queried.
		ReportCndProcessor cnds = new ReportCndProcessor(web.request, info, cndIDs, values, session);
		cnds.process();
		String[] selCndIDs = cnds.getResultCndIDArr();
		List cndValues = cnds.getResultCndValueList();
		CndServerChecker.checkConditions(web.request, info, selCndIDs, cndValues, session);
		ST_REPORT report = info.getReport();
		// The template expressions in the data source are replaced. The list it fills is not kept,
		// because bound is rebuilt below.
		String sql = RepCndExpEvaluator.parseDataSrc(web.request, report.DATASRC,
				new RepCndExpParams(SUBSYS, repID, selCndIDs, cndValues, info.getRepCndList()), new ArrayList(), session);
		List bound = new ArrayList();
		// Walks the report's conditions in list order and binds each selected one, so binding
		// order follows the definition and not the request; for these reports that is just the
		// year, e.g. ["2024"].
		for (int i = 0; i < info.getRepCndList().size(); i++) {
			int at = Arrays.asList(selCndIDs).indexOf(((ST_REPCND) info.getRepCndList().get(i)).CNDID);
			if (at >= 0) {
				bound.add(cndValues.get(at));
			}
		}
		// Worked: the list's PERROWS is 4, so page 2 starts at row (2 - 1) * 4 + 1 = 5, while
		// page(2, 2) on the grouped report starts at row 3 with two rows.
		int perRows = params.getPerRows() > 0 ? params.getPerRows() : report.PERROWS.intValue();
		RepQueryParams page = new RepQueryParams((params.getPageNo() - 1) * perRows + 1, perRows, params.getPageNo());
		QueryRstData data;
		List[] pre = null, suf = null;
		DBMng dbMng = new DBMng(session);
		try {
			// The connection goes to reptest's database and is released in finally even when a
			// query fails.
			dbMng.connect(null, SUBSYS);
			data = dbMng.executeQuery(sql, bound, page);
			// grouped lists also read the rows just before and after the page, for the group borders
			int dispType = report.DISPTYPE.intValue();
			int rows = data.getQueryResult()[0].size();
			// For the grouped report at page(2, 2) in 2024, the page starts at row 3 and reads two
			// rows. So row 2 (East, Pears) and row 5 (North, Pears) are fetched too; a first page
			// that holds all rows needs neither.
			if (dispType == 3 && page.getStartRow() > 1) {
				pre = dbMng.executeQuery(sql, bound, new RepQueryParams(page.getStartRow() - 1, 1, page.getPageNo())).getQueryResult();
			}
			if (dispType == 3 && page.getStartRow() - 1 + rows < data.getTotalRows()) {
				suf = dbMng.executeQuery(sql, bound, new RepQueryParams(page.getStartRow() + rows, 1, page.getPageNo())).getQueryResult();
			}
		} finally {
			dbMng.disConnect();
		}
		RepResult result = new RepResult();
		result.setRepInfo(info);
		result.setQueryResult(data.getQueryResult());
		result.setTotalRows(data.getTotalRows());
		result.setPageNo(page.getPageNo());
		result.setPerRows(page.getPerRows());
		// Both the conditions as requested and the resolved ones are kept.
		result.setReqSelCndIDArr(cndIDs);
		result.setReqCndValueList(values);
		result.setSelCndIDArr(selCndIDs);
		result.setCndValueList(cndValues);
		result.setRepParams(params);
		result.setDataSrcFlag("");
		result.setPreQueryResult(pre);
		result.setSufQueryResult(suf);
		return result;
	}

	private static List year(String yr) {
		return new ArrayList(Collections.singletonList(yr));
	}

	private static String show(WebMocks web, RepResult result) throws CharismaException {
		ReportOutput out = new ReportOutputFactory(session).createReportOutput(web.request, result);
		return out.output();
	}

	@Test
	public void reportActionQueriesUpToTheLicenceRefusalAndReportsAnEmptyRequiredCondition() throws Exception {
		// repURL carries the report's URL parameters. A complete one reaches the query and comes
		// back as an <error> with the licence message, an empty cnd_yr is refused earlier by the
		// condition check, and a missing repURL is refused before anything else.
		WebMocks web = new WebMocks().param("repURL", "subSys=reptest&repID=1&cnd_yr=2024");
		web.perform("repRst", session);
		assertTrue(web.out.toString(), web.out.toString().matches("<error>.*license.*</error>"));

		web = new WebMocks().param("repURL", "subSys=reptest&repID=1&cnd_yr=");
		web.perform("repRst", session);
		assertEquals("<error>提示：报表reptest.1中，条件年度(yr)的值不允许为空!</error>", web.out.toString());

		web = new WebMocks();
		web.perform("repRst", session);
		assertEquals("<error>必须提供参数repURL</error>", web.out.toString());
	}

	private static RepParams page(int pageNo, int perRows) {
		RepParams params = new RepParams();
		params.setPageNo(pageNo);
		params.setPerRows(perRows);
		return params;
	}

	/** The table rows of the report's HTML, each as its cells' text joined by '|'. */
	private static List rows(String html) {
		List rows = new ArrayList();
		// The piece before the first <tr is dropped. Nested tags are stripped, &nbsp; is removed
		// and cells are joined with '|', so a row reads as its visible text.
		String[] trs = html.split("<tr");
		for (int i = 1; i < trs.length; i++) {
			String[] tds = trs[i].split("<td");
			StringBuffer row = new StringBuffer();
			for (int j = 1; j < tds.length; j++) {
				// A cell's attributes end at its first '>', so the text starts after it.
				String text = tds[j].substring(tds[j].indexOf('>') + 1).replaceAll("<[^>]*>", "").replace("&nbsp;", "").trim();
				row.append(j == 1 ? "" : "|").append(text);
			}
			rows.add(row.toString());
		}
		return rows;
	}

	@Test
	public void listShowsThePageOfRowsAndLinksToTheOthers() throws Exception {
		WebMocks web = new WebMocks();
		// Page 1 holds four of the six rows, which makes two pages, so both foot links point to
		// page 2.
		RepResult first = run(web, LIST, new String[] {"yr"}, year("2024"), new RepParams());
		ReportOutput out = new ReportOutputFactory(session).createReportOutput(web.request, first);
		String html = out.output();
		assertEquals(6, out.getTotalRows());
		assertEquals(1, out.getPageNo());
		assertEquals(4, out.getPerRows());
		String link = "<a href=\"/sysmng.report.do?subSys=reptest&repID=1&selCndID=yr&cnd_yr=2024&toPageNo=";
		assertEquals(Arrays.asList(new String[] {"", "地区|品种|数量|金额", "East|Apples|3|30.00", "East|Pears|2|14.00",
				"North|Apples|5|50.00", "North|Grapes|1|9.50", "第1/2页，共6条 下一页 末页"}), rows(html));
		assertTrue(html, html.indexOf(link + "2\">下一页</a> " + link + "2\">末页</a>") >= 0);
		// the client sorts by the header's sort types: text, then numbers
		assertTrue(html, html.indexOf("<td sorttype=\"String\" style=\"cursor:pointer\" class=\"repListHdLTop\">地区</td>") >= 0);
		assertTrue(html, html.indexOf("<td sorttype=\"Number\" style=\"cursor:pointer\" class=\"repListHdTop\">金额</td>") >= 0);
		String menu = new RepFuncMenu(web.request, first, first.getRepInfo(), true, true, false, session).output();
		// report.jsp's menu: the query button and the list's own function
		assertTrue(menu, menu.indexOf("Report.submitRepForm(&#39;/sysmng.report.do") > 0 && menu.indexOf("销售图</td>") > 0);

		// perRows 0 falls back to the report's 4, so page 2 holds rows 5 and 6, and the next-page
		// link stays at 2 on the last page.
		html = show(web, run(web, LIST, new String[] {"yr"}, year("2024"), page(2, 0)));
		assertEquals(Arrays.asList(new String[] {"", "地区|品种|数量|金额", "North|Pears|4|28.00", "West|Plums|6|24.00",
				"第2/2页，共6条 下一页 末页"}), rows(html));
		assertTrue(html, html.indexOf(link + "2\">下一页</a>") >= 0);
	}

	@Test
	public void aConditionValueNarrowsTheRows() throws Exception {
		WebMocks web = new WebMocks();
		// 2023 has two rows, which fit on one page, so the next-page link points to page 1.
		String html = show(web, run(web, LIST, new String[] {"yr"}, year("2023"), new RepParams()));
		assertEquals(Arrays.asList(new String[] {"", "地区|品种|数量|金额", "East|Apples|7|70.00", "West|Plums|2|8.00",
				"第1/1页，共2条 下一页 末页"}), rows(html));
		assertTrue(html, html.indexOf("cnd_yr=2023&toPageNo=1\">下一页</a>") >= 0);
	}

	@Test
	public void groupedListSumsEachGroupUnderItsRows() throws Exception {
		WebMocks web = new WebMocks();
		String head = "地区|品种|数量|金额";
		// Worked from SALES for 2024: East sums to 3 + 2 = 5 and 30.00 + 14.00 = 44.00, North to 5
		// + 1 + 4 = 10 and 87.50, with head counts 2 and 3. West has one row, so only its subtotal
		// appears.
		assertEquals(Arrays.asList(new String[] {"", head, "|品种数|2|", "East|Apples|3|30.00", "East|Pears|2|14.00", "|小计|5|44.00",
				"|品种数|3|", "North|Apples|5|50.00", "North|Grapes|1|9.50", "North|Pears|4|28.00", "|小计|10|87.50",
				"West|Plums|6|24.00", "|小计|6|24.00"}),
				rows(show(web, run(web, GROUPED, new String[] {"yr"}, year("2024"), new RepParams()))));
		// a group of one row has no head sum
		assertEquals(Arrays.asList(new String[] {"", head, "East|Apples|1|10.00", "|小计|1|10.00",
				"|品种数|2|", "North|Apples|2|20.00", "North|Pears|3|30.00", "|小计|5|50.00"}),
				rows(show(web, run(web, GROUPED, new String[] {"yr"}, year("2022"), new RepParams()))));
		// a group the page cuts is summed whole: its rows on the other pages are read again, through the
		// licence-checked query
		try {
			// run() uses DBMng directly and succeeds; the refusal is met while show() renders page
			// 2, whose rows start inside the North group.
			show(web, run(web, GROUPED, new String[] {"yr"}, year("2024"), page(2, 2)));
			fail("the group's earlier rows are queried again");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
		}
	}

	@Test
	public void subTreeActionMeetsTheRefusalAndTheTreeShowsTheAreasByCode() throws Exception {
		WebMocks web = new WebMocks().param("nodeValue", "subSys=reptest&repID=3&treeNo=1").param("treeID", "1");
		try {
			// Unlike repRst, this action lets the refusal surface as an exception instead of
			// writing an <error> reply.
			web.perform("repSubTree", session);
			fail("the tree's query must meet the licence refusal");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
		}
		RepParams params = new RepParams();
		params.setPageNo(-1);
		params.setTreeNo(1);
		params.setSubRepType(3);
		// The tree report has no conditions, so run() gets an empty ID array and value list.
		RepResult result = run(web, TREE, new String[0], new ArrayList(), params);
		// The resolver picks the ST_REPTREE named by the params, and the builder turns the result
		// rows into nodes; process() is called before getResult() is read.
		ST_REPTREE tree = new RepTreeResolver(web.request, result.getRepInfo(), result.getRepParams()).getTree();
		CodeTreeBase nodes = new ReportTreeItemBuilder(web.request, result, session).build(tree);
		nodes.process();
		List built = new ArrayList();
		for (int i = 0; i < nodes.getResult().size(); i++) {
			built.add(((ReportTreeNode) nodes.getResult().get(i)).build());
		}
		WebSubTree subTree = new WebSubTree(web.request, 1);
		subTree.setTreeResList(built);
		subTree.setStartID(1);
		String html = subTree.output();
		// east is the HTML between East's child layer and North's folder, so East's children must
		// lie inside it.
		String east = html.substring(html.indexOf("<span id=\"layer1_1\""), html.indexOf("id=\"folder1_4\""));
		assertTrue(html, html.indexOf("&nbsp;East</span>") < html.indexOf("<span id=\"layer1_1\""));
		assertTrue(east, east.indexOf("&nbsp;Shanghai</span>") > 0 && east.indexOf("&nbsp;Hangzhou</span>") > 0);
		assertTrue(html, html.indexOf("&nbsp;North</span>") > html.indexOf("id=\"folder1_4\""));
		assertTrue(html, html.indexOf("&nbsp;Beijing</span>") > html.indexOf("<span id=\"layer1_4\""));
		// With startID 1, the init script ends by recording maxID 5.
		assertTrue(subTree.getInitJsTags(), subTree.getInitJsTags().endsWith("webTrees[1].maxID=5;"));
	}
}
