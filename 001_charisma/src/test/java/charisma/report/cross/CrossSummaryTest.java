/*
 * Seeds report definitions into the definition tables under one subsystem key, plus a sales table,
 * then drives the report classes directly or through WebMocks actions. seed runs clean first, so
 * rows left behind by an aborted run cannot collide with the inserts, and clean runs again after
 * the class. Every test reads its definitions afresh through repInfo or queried, so the in-memory
 * edits some tests make (sort fields, sum positions, merging, auto cache) never reach another
 * test. The two tests that write extra rows (cached cells, row groups) delete them in finally
 * blocks.
 */
package charisma.report.cross;

import static org.junit.Assert.*;

import charisma.CrossRepBuilder;
import charisma.CrossReportOutput;
import charisma.RepCheckWriter;
import charisma.RepExpEvaluator;
import charisma.ReportCacheManager;
import charisma.ReportInfoBuilder;
import charisma.SummaryRepLookup;
import charisma.SummaryReportOutput;
import charisma.SummaryReportRunner;
import charisma.report.tblbean.ST_REPCHECK;
import charisma.report.tblbean.ST_REPCHECKITEM;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CRGRP;
import charisma.report.tblbean.crossrep.ST_CRGRPDT;
import charisma.report.tblbean.crossrep.ST_CRGRPSUM;
import charisma.report.tblbean.crossrep.ST_CRGRPSUMFIELD;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.report.tblbean.crossrep.ST_CRSUM;
import charisma.report.tblbean.crossrep.ST_CRSUMFIELD;
import charisma.report.tblbean.summaryrep.ST_SRBODYCELL;
import charisma.report.tblbean.summaryrep.ST_SRCACHE;
import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRHDFT;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.report.action.SrCellRstSave;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * Cross reports, summary reports, report checks and saved summary cells, on report definitions
 * seeded over a small sales table. The query step of a report run and the save of summary cells
 * meet the licence check, which no shipped setting passes: one test per action shows that refusal
 * as MainServlet calls the action, and the job tests begin behind it, with the report's SQL run as
 * it stands and the result handed to the classes that compute and render it.
 */
public class CrossSummaryTest {

	/**
	 * Every seeded row carries this key; clean and the finally blocks delete by it alone.
	 */
	private static final String SUBSYS = "crtest";

	/** Regions down, months across, amounts in the cells, row totals right, column totals below. */
	private static final int CROSS_REP = 9901;

	/** One total line and a line per region over the same rows. */
	private static final int SUMMARY_REP = 9902;

	/** A cross report with two value fields, one of them an expression over each cell's rows. */
	private static final int TWO_VALUE_REP = 9903;

	/**
	 * Column order matches salesFields' FIELDNO 1 to 3, so query column lists 0, 1 and 2 are
	 * region, month and amount.
	 */
	private static final String SALES_SQL = "select REGION, MON, AMT from DEMO_CRSALES";

	/**
	 * The one user; srCreator, the footer's 制表 text and the cache's creator are all expected to
	 * read back as "admin".
	 */
	private static final AppSession session = new AppSession("admin");

	/**
	 * Definition rows go through the "sysmng" subsystem, while the DEMO tables go through data()
	 * under SUBSYS, whose ST_SUBSYS row seed inserts first.
	 */
	private static DBOpUtil db() {
		return new DBOpUtil(null, "sysmng", session);
	}

	private static DBOpUtil data() {
		return new DBOpUtil(null, SUBSYS, session);
	}

	private static void sql(String sql, Object[] values) throws Exception {
		// Copies into an ArrayList because executeUpdate takes a List of bind values.
		db().executeUpdate(sql, new ArrayList(Arrays.asList(values)));
	}

	/** Every Integer column 0, so the definition has no nulls where flags are read. */
	private static TableBean zeroed(TableBean bean) throws Exception {
		// getFields sees public fields only; Long and String fields stay null, so callers set
		// strings and, for the cache, CACHETIME themselves.
		Field[] fields = bean.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getType() == Integer.class) {
				fields[i].set(bean, new Integer(0));
			}
		}
		return bean;
	}

	/**
	 * PERROWS 100 keeps all six sales rows on the first page that queried asks for.
	 */
	private static ST_REPORT report(int repID, String desc, int dispType) throws Exception {
		ST_REPORT rep = (ST_REPORT) zeroed(new ST_REPORT());
		rep.SUBSYS = SUBSYS;
		rep.REPID = new Integer(repID);
		rep.REPDESC = desc;
		rep.CREATOR = "admin";
		rep.DATASRCTYPE = new Integer(1);
		rep.DATASRC = SALES_SQL;
		rep.DISPTYPE = new Integer(dispType);
		rep.PERROWS = new Integer(100);
		rep.ISAGRNOCND = new Integer(1);
		return rep;
	}

	private static void salesFields(int repID) throws Exception {
		// JTYPE 12 for the two text columns and 5 for the amount; crField uses the same pair.
		repFields(repID, new String[][] {{"region", "REGION", "12"}, {"mon", "MON", "12"}, {"amt", "AMT", "5"}});
	}

	/** Report fields of (FIELDID, COLNAME, JTYPE). */
	private static void repFields(int repID, String[][] cols) throws Exception {
		// FIELDNO counts from 1 in array order, so the fields line up with the SELECT's columns.
		for (int i = 0; i < cols.length; i++) {
			ST_REPFIELD f = (ST_REPFIELD) zeroed(new ST_REPFIELD());
			f.SUBSYS = SUBSYS;
			f.REPID = new Integer(repID);
			f.FIELDID = cols[i][0];
			f.FIELDNO = new Integer(i + 1);
			f.COLNAME = cols[i][1];
			f.DISPNAME = cols[i][0];
			f.JTYPE = Integer.valueOf(cols[i][2]);
			db().insert(f);
		}
	}

	/**
	 * ISSORTED is zero already from zeroed but is set explicitly; crossReportTotalsRowsAndColumns
	 * expects the column field's head (月份) to appear.
	 */
	private static void crossRep(int repID) throws Exception {
		ST_CROSSREP cross = (ST_CROSSREP) zeroed(new ST_CROSSREP());
		cross.SUBSYS = SUBSYS;
		cross.REPID = new Integer(repID);
		cross.ISSORTED = new Integer(0);
		cross.ISSHOWCOLHD = new Integer(1);
		db().insert(cross);
	}

	/**
	 * Callers ignore the returned bean; the inserted row is what the report reads.
	 */
	private static ST_CRFIELD crField(int repID, String id, int no, int type, String head, String dataExp, int sumDispPos)
			throws Exception {
		ST_CRFIELD f = (ST_CRFIELD) zeroed(new ST_CRFIELD());
		f.SUBSYS = SUBSYS;
		f.REPID = new Integer(repID);
		f.CRFIELDID = id;
		f.CRFIELDNO = new Integer(no);
		f.CRFIELDTYPE = new Integer(type);
		// Field types 1 and 2 hold text and get 12, every other type gets 5; for example region
		// (type 1) gets 12, rowTotal (type 5) gets 5.
		f.JTYPE = new Integer(type == 1 || type == 2 ? 12 : 5);
		f.HEADEXP = head;
		f.DATAEXP = dataExp;
		// In TWO_VALUE_REP, amtTotal with 1 stands straight after region and cntTotal with 2 after
		// the months, as the field order in
		// valueFieldsWithoutADataColumnAreEvaluatedOverEachCellsRows shows.
		f.SUMDISPPOS = new Integer(sumDispPos);
		db().insert(f);
		return f;
	}

	/** A column total row under the data (DISPPOS 2), with the given (CRFIELDID, SUMEXP) cells. */
	private static void crSum(int repID, String[][] cells) throws Exception {
		// The sum row always has SUMID "total", so each report may call this once only.
		ST_CRSUM sum = (ST_CRSUM) zeroed(new ST_CRSUM());
		sum.SUBSYS = SUBSYS;
		sum.REPID = new Integer(repID);
		sum.SUMID = "total";
		sum.DISPNO = new Integer(1);
		sum.DISPPOS = new Integer(2);
		sum.SUMDESC = "总计";
		db().insert(sum);
		for (int i = 0; i < cells.length; i++) {
			ST_CRSUMFIELD f = (ST_CRSUMFIELD) zeroed(new ST_CRSUMFIELD());
			f.SUBSYS = SUBSYS;
			f.REPID = new Integer(repID);
			f.SUMID = "total";
			f.CRFIELDID = cells[i][0];
			f.SUMEXP = cells[i][1];
			db().insert(f);
		}
	}

	/**
	 * Rows always belong to SUMMARY_REP; grade 1 lines are top lines and grade 2 lines sit under
	 * them, which srGradeSum and the indent of 东部 rely on.
	 */
	private static void srRow(String id, int no, String desc, int grade, String exp) throws Exception {
		ST_SRROW r = (ST_SRROW) zeroed(new ST_SRROW());
		r.SUBSYS = SUBSYS;
		r.REPID = new Integer(SUMMARY_REP);
		r.SRROWID = id;
		r.SRROWNO = new Integer(no);
		r.ITEMDESC = desc;
		r.ITEMGRADE = new Integer(grade);
		r.ROWVALEXP = exp;
		db().insert(r);
	}

	/**
	 * Columns of types 3 and 4 are computed and saved, while types 1 and 2 are neither, as
	 * summaryReportCellsComeFromTheirExpressions and the save tests show.
	 */
	private static void srColumn(String id, int no, String name, int type, int jType, String exp) throws Exception {
		ST_SRCOLUMN c = (ST_SRCOLUMN) zeroed(new ST_SRCOLUMN());
		c.SUBSYS = SUBSYS;
		c.REPID = new Integer(SUMMARY_REP);
		c.SRCOLID = id;
		c.SRCOLNO = new Integer(no);
		c.DISPNAME = name;
		c.COLTYPE = new Integer(type);
		c.JTYPE = new Integer(jType);
		c.COLVALEXP = exp;
		// No rounding: a null FRACTION leaves converted amounts as they are.
		c.FRACTION = null;
		db().insert(c);
	}

	/**
	 * Not passed through zeroed; only the fields set here are filled in.
	 */
	private static void srHdFt(int type, String left, String center, String right) throws Exception {
		ST_SRHDFT h = new ST_SRHDFT();
		h.SUBSYS = SUBSYS;
		h.REPID = new Integer(SUMMARY_REP);
		h.HDFTTYPE = new Integer(type);
		h.DISPNO = new Integer(1);
		h.CONT1 = left;
		h.CONT2 = center;
		h.CONT3 = right;
		db().insert(h);
	}

	/**
	 * Rate 1 items run once per query row and rate 2 items run once over all rows; a failing item
	 * writes its ERRINFO template, and a passing one writes PASSINFO when that is set.
	 */
	private static void checkItem(String checkID, int no, int rate, String exp, String passInfo, String errInfo)
			throws Exception {
		ST_REPCHECKITEM item = (ST_REPCHECKITEM) zeroed(new ST_REPCHECKITEM());
		item.SUBSYS = SUBSYS;
		item.REPID = new Integer(SUMMARY_REP);
		item.CHECKID = checkID;
		item.ITEMNO = new Integer(no);
		item.CHECKRATE = new Integer(rate);
		item.CHECKEXP = exp;
		item.PASSINFO = passInfo;
		item.ERRINFO = errInfo;
		db().insert(item);
	}

	/**
	 * RSTHD and RSTFT become the first and last lines of the check file; a null RSTFILE makes the
	 * writer use REPDESC plus the day's date and ".txt".
	 */
	private static void check(String checkID, String desc, String rstFile) throws Exception {
		ST_REPCHECK check = new ST_REPCHECK();
		check.SUBSYS = SUBSYS;
		check.REPID = new Integer(SUMMARY_REP);
		check.CHECKID = checkID;
		check.CHECKDESC = desc;
		check.RSTHD = "校验开始";
		check.RSTFT = "校验结束";
		check.RSTFILE = rstFile;
		db().insert(check);
	}

	private static String regionSum(String region) {
		// For "East" this gives sum('amt', "repField('region')=='East'"), which adds 10 and 20 to
		// make 30.
		return "sum('amt', \"repField('region')=='" + region + "'\")";
	}

	@BeforeClass
	public static void seed() throws Exception {
		// Clears leftovers first; clean's DROP uses IF EXISTS, so this works on an empty database.
		clean();
		sql("INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES (?, ?, ?)", new Object[] {SUBSYS, "交叉汇总测试", "sysdb"});
		// AMT is DOUBLE, so amounts come back as Double, which is why the assertions compare
		// against d(...).
		data().executeUpdate("CREATE TABLE DEMO_CRSALES (REGION VARCHAR(20), MON VARCHAR(10), AMT DOUBLE)", new ArrayList());
		// Deliberately out of order: the cross report sorts by its row and column fields itself.
		Object[][] sales = {{"West", "02", 7}, {"East", "01", 10}, {"North", "03", 4}, {"West", "01", 5},
				{"East", "02", 20}, {"West", "03", 8}};
		// Each Integer amount becomes a Double bind value; the totals are East 30, West 20, North
		// 4, 54 in all.
		for (int i = 0; i < sales.length; i++) {
			data().executeUpdate("INSERT INTO DEMO_CRSALES (REGION, MON, AMT) VALUES (?, ?, ?)", new ArrayList(Arrays.asList(
					new Object[] {sales[i][0], sales[i][1], new Double(((Integer) sales[i][2]).intValue())})));
		}

		db().insert(report(CROSS_REP, "地区月度销售", 6));
		salesFields(CROSS_REP);
		crossRep(CROSS_REP);
		crField(CROSS_REP, "region", 1, 1, "地区", "region", 2);
		crField(CROSS_REP, "mon", 2, 2, "月份", "mon", 2);
		crField(CROSS_REP, "amt", 3, 3, "金额", "amt", 2);
		// Each row's total sums its amount cells, so East gives 10 + 20 = 30.
		crField(CROSS_REP, "rowTotal", 4, 5, "合计", "crColSum('amt')", 2);
		// The total row puts a literal label under region and sums each month column and the
		// row-total column down the rows.
		crSum(CROSS_REP, new String[][] {{"region", "'总计'"}, {"amt", "crRowSum()"}, {"rowTotal", "crRowSum()"}});

		db().insert(report(TWO_VALUE_REP, "地区月度金额与笔数", 6));
		salesFields(TWO_VALUE_REP);
		crossRep(TWO_VALUE_REP);
		crField(TWO_VALUE_REP, "region", 1, 1, "地区", "region", 2);
		crField(TWO_VALUE_REP, "mon", 2, 2, "月份", "mon", 2);
		crField(TWO_VALUE_REP, "amt", 3, 3, "金额", "amt", 2);
		// cnt has no data column and counts each cell's own rows, giving 1 where a region has a
		// sale in that month and null where it has none.
		crField(TWO_VALUE_REP, "cnt", 4, 3, "笔数", "count('amt')", 2);
		crField(TWO_VALUE_REP, "amtTotal", 5, 5, "金额合计", "crColSum('amt')", 1);
		// cntTotal sums a row's counts (East 2, North 1, West 3), and the total row takes their
		// maximum, 3, rather than their sum.
		crField(TWO_VALUE_REP, "cntTotal", 6, 5, "笔数合计", "crColSum('cnt')", 2);
		crSum(TWO_VALUE_REP, new String[][] {{"region", "'总计'"}, {"amt", "crRowSum()"}, {"cnt", "crRowSum()"},
				{"amtTotal", "crRowSum()"}, {"cntTotal", "crRowMax()"}});

		// Amounts come from the row expressions; counts from a column expression, with a body cell
		// for the east line; the sub-line total from srGradeSum; the manual column has no expression
		// of its own and so starts from the row's.
		db().insert(report(SUMMARY_REP, "地区销售汇总", 10));
		// SUMMARY_REP reads the same sales query as the cross reports.
		salesFields(SUMMARY_REP);
		ST_SUMMARYREP sr = (ST_SUMMARYREP) zeroed(new ST_SUMMARYREP());
		sr.SUBSYS = SUBSYS;
		sr.REPID = new Integer(SUMMARY_REP);
		// DEFDATAUNIT 1 is the unit getDataUnit returns when no srdataunit condition is chosen.
		sr.DEFDATAUNIT = new Integer(1);
		sr.ISEDIT = new Integer(1);
		sr.ISAUTOCACHE = new Integer(0);
		sr.ISEDITACTRL = new Integer(0);
		// Makes the row head span two columns, rendered as colSpan="2">项目.
		sr.ROWHDCOLSPAN = new Integer(2);
		sr.ROWHDEXP = "'项目'";
		sr.FRACTION = null;
		db().insert(sr);
		// all is the grade 1 line with 54, and the three regions are its grade 2 lines.
		srRow("all", 1, "全部", 1, "sum('amt')");
		srRow("east", 2, "东部", 2, regionSum("East"));
		srRow("west", 3, "西部", 2, regionSum("West"));
		srRow("north", 4, "北部", 2, regionSum("North"));
		srColumn("no", 1, "序号", 1, 1, null);
		srColumn("item", 2, "项目", 2, 12, null);
		srColumn("amt", 3, "金额", 4, 5, null);
		// A column expression that applies to every line not covered by a body cell, so all.cnt
		// counts all six rows.
		srColumn("cnt", 4, "笔数", 4, 1, "count('amt')");
		// An empty first argument sums the lines one grade below: 54 for all, and null for the
		// regions, which have no lower lines.
		srColumn("sub", 5, "下级合计", 4, 5, "srGradeSum('', 'amt')");
		srColumn("adj", 6, "调整", 3, 5, null);
		// The body cell outranks the column expression for east's count, so east.cnt is 2.
		ST_SRBODYCELL cell = new ST_SRBODYCELL();
		cell.SUBSYS = SUBSYS;
		cell.REPID = new Integer(SUMMARY_REP);
		cell.SRROWID = "east";
		cell.SRCOLID = "cnt";
		cell.VALEXP = "count('amt', \"repField('region')=='East'\")";
		db().insert(cell);
		// Text between [% and %] is evaluated; the right cell renders as 总额54.0.
		srHdFt(1, "单位：元", null, "总额[%=srCell('all','amt')%]");
		srHdFt(2, null, "制表：[%=srCreator()%]", null);

		// Every amount at least 5 (North's 4 fails), checked row by row, and the grand total checked
		// once; a second check that every row passes, with the default file name.
		check("amt", "金额校验", "check.txt");
		// Fails only for North's 4, giving "North区03月金额4.0低于5".
		checkItem("amt", 1, 1, "repField('amt') >= 5", null,
				"[%=repField('region')%]区[%=repField('mon')%]月金额[%=repField('amt')%]低于5");
		// Passes, because 10 + 20 + 4 + 5 + 7 + 8 = 54.
		checkItem("amt", 2, 2, "sum('amt') == 54", "合计[%=sum('amt')%]无误", "合计[%=sum('amt')%]有误");
		check("positive", "金额为正", null);
		checkItem("positive", 1, 1, "repField('amt') > 0", null, "[%=repField('region')%]金额非正");
		check("broken", "校验式有误", null);
		// Gives a number rather than a boolean, so writing this check raises 不是合法的布尔值.
		checkItem("broken", 1, 2, "sum('amt')", null, "不会出现");
	}

	@AfterClass
	public static void clean() throws Exception {
		// ST_SRCACHE is included in case a cache test aborted; the row-group tables are cleared by
		// their own test.
		String[] tables = {"ST_REPORT", "ST_REPFIELD", "ST_CROSSREP", "ST_CRFIELD", "ST_CRSUM", "ST_CRSUMFIELD",
				"ST_SUMMARYREP", "ST_SRROW", "ST_SRCOLUMN", "ST_SRBODYCELL", "ST_SRHDFT", "ST_SRCACHE", "ST_REPCHECK",
				"ST_REPCHECKITEM"};
		for (int i = 0; i < tables.length; i++) {
			sql("DELETE FROM " + tables[i] + " WHERE SUBSYS=?", new Object[] {SUBSYS});
		}
		sql("DELETE FROM ST_SUBSYS WHERE SUBSYS=?", new Object[] {SUBSYS});
		// IF EXISTS lets seed call this before the table has ever been created.
		db().executeUpdate("DROP TABLE IF EXISTS DEMO_CRSALES", new ArrayList());
	}

	private static RepInfo repInfo(int repID) throws Exception {
		// Builds a new RepInfo from the stored rows on every call, so edits to a returned RepInfo
		// are lost after that test.
		return new ReportInfoBuilder(session).buildRepInfo(SUBSYS, repID);
	}

	/**
	 * The result RepResultLoader builds once the query has run (and the licence check has passed):
	 * the report's own SQL run through DBOpUtil, no conditions, the first page.
	 */
	private static RepResult queried(int repID) throws Exception {
		RepInfo info = repInfo(repID);
		// The result is one List per column, so rows[0] is the region column and its size is the
		// row count.
		List[] rows = data().executeQuery(info.getReport().DATASRC, new ArrayList());
		RepResult result = new RepResult();
		result.setRepInfo(info);
		result.setQueryResult(rows);
		result.setTotalRows(rows[0].size());
		result.setPageNo(1);
		result.setPerRows(100);
		// Empty condition arrays mean no conditions are chosen, so getDataUnit falls back to the
		// report's default.
		result.setReqSelCndIDArr(new String[0]);
		result.setReqCndValueList(new ArrayList());
		result.setSelCndIDArr(new String[0]);
		result.setCndValueList(new ArrayList());
		result.setRepParams(new RepParams());
		result.setDataSrcFlag("");
		return result;
	}

	/**
	 * Evaluates one expression at the position in params against an already built result.
	 */
	private static Object eval(String exp, HttpServletRequest request, RepResult result, RepExpParams params)
			throws Exception {
		return RepExpEvaluator.evalExp(exp, request, result, params, session);
	}

	private static List values(Object[] values) {
		return Arrays.asList(values);
	}

	private static Double d(double v) {
		return new Double(v);
	}

	private static int count(String text, String part) {
		int n = 0;
		// Resumes one character after each hit, so overlapping matches are counted too.
		for (int i = text.indexOf(part); i != -1; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	private static String disposition(WebMocks web) {
		org.mockito.ArgumentCaptor value = org.mockito.ArgumentCaptor.forClass(String.class);
		// verify requires exactly one setHeader call with this name; the captured value is what
		// the check file is offered as.
		Mockito.verify(web.response).setHeader(Mockito.eq("Content-Disposition"), (String) value.capture());
		return (String) value.getValue();
	}

	private static Map buildCellValues(HttpServletRequest request, RepInfo info) throws Exception {
		// buildCellValues is private, so reflection reaches it; an InvocationTargetException is
		// unwrapped so callers see the CharismaException itself.
		Method build = SrCellRstSave.class.getDeclaredMethod("buildCellValues", HttpServletRequest.class, RepInfo.class);
		build.setAccessible(true);
		try {
			return (Map) build.invoke(new SrCellRstSave(), request, info);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	// ---------------------------------------------------------------- the licence check

	@Test
	public void reportRunsAsMainServletCallsThemMeetTheLicenceRefusal() throws Exception {
		int[] reps = {CROSS_REP, SUMMARY_REP};
		// Both the cross and the summary report take the same action path and get the same
		// refusal.
		for (int i = 0; i < reps.length; i++) {
			// The report is named only inside repURL's query string.
			WebMocks web = new WebMocks().param("repURL", "sysmng.report.do?subSys=" + SUBSYS + "&repID=" + reps[i]);
			web.perform("repRst", session);
			String out = web.out.toString();
			// The refusal is wrapped in an error element and contains no repRst result.
			assertTrue(out, out.startsWith("<error>") && out.endsWith("</error>"));
			assertTrue(out, out.indexOf("license") >= 0);
			assertEquals(-1, out.indexOf("<repRst>"));
		}
	}

	@Test
	public void reportCheckAsMainServletCallsItMeetsTheLicenceRefusal() throws Exception {
		WebMocks web = new WebMocks().param("subSys", SUBSYS).param("repID", String.valueOf(SUMMARY_REP))
				.param("toPageNo", "1").param("perRows", "20").param("checkID", "amt");
		web.perform("repRstCheck", session);
		// The check action reports failures as a download named error.txt rather than throwing.
		assertEquals("attachment; filename=error.txt", disposition(web));
		assertTrue(web.out.toString(), web.out.toString().indexOf("license") >= 0);
	}

	@Test
	public void cellSaveAsMainServletCallsItMeetsTheLicenceRefusal() throws Exception {
		WebMocks web = new WebMocks().param("subSys", SUBSYS).param("repID", String.valueOf(SUMMARY_REP))
				.param("sr_east_adj", "35");
		// The save action throws instead of writing an error response.
		try {
			web.perform("srCellRstSave", session);
			fail("no licence ships, so the test-database check must refuse the save");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
		}
		// No cache row may exist after the refused save.
		assertEquals(0, ((Number) db().executeQuery("SELECT COUNT(*) FROM ST_SRCACHE WHERE SUBSYS=?",
				new ArrayList(Collections.singletonList(SUBSYS)))[0].get(0)).intValue());
	}

	// ---------------------------------------------------------------- harmless mistakes

	@Test
	public void mistakesTheActionsCheckGetTheirMessages() throws Exception {
		WebMocks web = new WebMocks();
		web.perform("repRst", session);
		// With no parameters at all the action answers with its missing-repURL message.
		assertEquals("<error>必须提供参数repURL</error>", web.out.toString());

		// subSys is left out, so the check reports the missing parameters in error.txt.
		web = new WebMocks().param("repID", String.valueOf(SUMMARY_REP)).param("checkID", "amt");
		web.perform("repRstCheck", session);
		assertEquals("attachment; filename=error.txt", disposition(web));
		assertTrue(web.out.toString(), web.out.toString().indexOf("进行报表结果校验时，必须提供参数subSys,repID!") >= 0);

		try {
			new WebMocks().param("subSys", SUBSYS).perform("srCellRstSave", session);
			fail("a save without repID is refused");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("保存汇总报表结果时，必须提供参数subSys,repID!") >= 0);
		}
	}

	@Test
	public void mistakesBehindTheCheckGetTheirMessages() throws Exception {
		WebMocks web = new WebMocks();
		try {
			// SUMMARY_REP has no ST_CROSSREP row, so the cross output refuses it.
			new CrossReportOutput(web.request, queried(SUMMARY_REP), session).output();
			fail("a report without a cross definition is no cross report");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("报表crtest.9902中没有交叉报表信息！") >= 0);
		}
		try {
			// crColSum needs a cross result, which a summary result lacks.
			eval("crColSum('amt')", web.request, queried(SUMMARY_REP), new RepExpParams(0, 0));
			fail("cross functions need a cross result");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("当前表达式中不能调用函数crColSum!") >= 0);
		}
		RepResult summary = queried(SUMMARY_REP);
		// Runs the summary first, since srCell reads the computed cells.
		new SummaryReportRunner(web.request, summary, session).run();
		try {
			// A row index of -1 evaluates outside any particular line.
			eval("srCell('south', 'amt')", web.request, summary, new RepExpParams(-1));
			fail("an unknown summary line is an error");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("汇总报表crtest.9902中，没有找到行标识为south的汇总行资源!") >= 0);
		}
		try {
			// No check has the ID "nope".
			new RepCheckWriter(web.request, web.response, summary, session).write("nope");
			fail("an unknown check is an error");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("报表crtest.9902中不存在校验标识为nope的校验资源！") >= 0);
		}
		try {
			new RepCheckWriter(web.request, web.response, summary, session).write("broken");
			fail("a check expression must give true or false");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("不是合法的布尔值") >= 0);
		}
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void crossReportTotalsRowsAndColumns() throws Exception {
		// cells holds the result by output column: region, then January to March, then the row
		// total, with null where a region has no sale in that month.
		WebMocks web = new WebMocks();
		RepResult result = queried(CROSS_REP);
		String html = new CrossReportOutput(web.request, result, session).output();

		List[] cells = result.getCrossRepRst().getResultLists();
		assertEquals(values(new Object[] {"East", "North", "West"}), cells[0]);
		assertEquals(values(new Object[] {d(10), null, d(5)}), cells[1]);
		assertEquals(values(new Object[] {d(20), null, d(7)}), cells[2]);
		assertEquals(values(new Object[] {null, d(4), d(8)}), cells[3]);
		assertEquals(values(new Object[] {d(30), d(4), d(20)}), cells[4]);

		// Each head must come after the one before it.
		String[] heads = {">地区</td>", ">01</td>", ">02</td>", ">03</td>", ">合计</td>"};
		for (int i = 1; i < heads.length; i++) {
			assertTrue(html, html.indexOf(heads[i - 1]) < html.indexOf(heads[i]));
		}
		assertTrue(html, html.indexOf(">月份</td>") >= 0);
		// Body rows are searched only after the last head, 合计.
		String rows = html.substring(html.indexOf(">合计</td>"));
		// East's empty March cell renders as an empty repList cell between 20 and 30.
		String[] east = {">East</td>", ">10</td>", ">20</td>", "class=\"repList\"></td>", ">30</td>"};
		int at = 0;
		for (int i = 0; i < east.length; i++) {
			at = rows.indexOf(east[i], at);
			assertTrue(east[i] + " in " + rows, at >= 0);
		}
		assertTrue(rows, rows.indexOf(">West</td>") > rows.indexOf(">North</td>"));
		// The total row starts at the first repListSum cell; its sums are January 10 + 5 = 15,
		// February 20 + 7 = 27, March 4 + 8 = 12, and 54 in all.
		String total = rows.substring(rows.indexOf("repListSum"));
		assertTrue(total, total.indexOf(">总计</td>") >= 0);
		String[] sums = {">15</td>", ">27</td>", ">12</td>", ">54</td>"};
		at = 0;
		for (int i = 0; i < sums.length; i++) {
			at = total.indexOf(sums[i], at);
			assertTrue(sums[i] + " in " + total, at >= 0);
		}
	}

	@Test
	public void summaryReportCellsComeFromTheirExpressions() throws Exception {
		WebMocks web = new WebMocks();
		RepResult result = queried(SUMMARY_REP);
		String html = new SummaryReportOutput(web.request, result, session).output();

		// Cells are keyed "row.column".
		Map cells = result.getSummaryRepRst().getCellValues();
		assertEquals(d(54), cells.get("all.amt"));
		assertEquals(d(30), cells.get("east.amt"));
		assertEquals(d(20), cells.get("west.amt"));
		assertEquals(d(4), cells.get("north.amt"));
		// String.valueOf compares the counts without fixing their numeric type.
		assertEquals("6", String.valueOf(cells.get("all.cnt")));
		assertEquals("2", String.valueOf(cells.get("east.cnt")));
		assertEquals(d(54), cells.get("all.sub"));
		assertTrue(cells.containsKey("east.sub"));
		assertNull(cells.get("east.sub"));
		// adj has no expression of its own, so it takes east's row expression and gives 30.
		assertEquals(d(30), cells.get("east.adj"));
		assertFalse("number and item columns are not computed", cells.containsKey("all.no") || cells.containsKey("all.item"));

		assertTrue(html, html.indexOf(">单位：元</td>") >= 0);
		assertTrue(html, html.indexOf(">总额54.0</td>") >= 0);
		assertTrue(html, html.indexOf(">制表：admin</td>") >= 0);
		assertTrue(html, html.indexOf("colSpan=\"2\">项目") >= 0);
		String body = html.substring(html.indexOf(">调整</td>"));
		// East's line in order: its SRROWNO, the indented grade 2 label, 30, the body cell's count
		// of 2, an empty sub cell, and the manual column shown as 30.0.
		String[] line = {">2</td>", "&nbsp;&nbsp;&nbsp;&nbsp;东部</td>", ">30</td>", ">2</td>", "class=\"repList\"></td>", ">30.0</td>"};
		int at = 0;
		for (int i = 0; i < line.length; i++) {
			at = body.indexOf(line[i], at);
			assertTrue(line[i] + " in " + body, at >= 0);
		}
		assertTrue(body, body.indexOf(">全部</td>") < body.indexOf("东部</td>"));
		assertTrue(body, body.indexOf(">54</td>") < body.indexOf("东部</td>"));
	}

	@Test
	public void checkReportsTheFailingRowWithItsMessage() throws Exception {
		WebMocks web = new WebMocks();
		RepCheckWriter writer = new RepCheckWriter(web.request, web.response, queried(SUMMARY_REP), session);
		// Writes the head, one line per failing row item, the rate 2 item's pass text and the
		// foot, joined by CRLF.
		writer.write("amt");
		// One failing row is enough for isPassed to be false.
		assertFalse(writer.isPassed());
		assertEquals("校验开始\r\nNorth区03月金额4.0低于5\r\n合计54.0无误\r\n校验结束", web.out.toString());
		assertEquals("attachment; filename=check.txt", disposition(web));
		Mockito.verify(web.response).setContentType("application/octet-stream;charset=UTF-8");
	}

	@Test
	public void savedSummaryCellIsReadBack() throws Exception {
		// Parameter names follow sr_<row id>_<column id>.
		WebMocks web = new WebMocks().param("subSys", SUBSYS).param("repID", String.valueOf(SUMMARY_REP))
				.param("sr_east_adj", "35").param("sr_west_adj", "0").param("sr_all_adj", "54");
		RepInfo info = repInfo(SUMMARY_REP);
		ST_SUMMARYREP sr = info.getSummaryRepInfo().getSummaryRep();
		// Saving needs an editable summary report.
		assertEquals(1, sr.ISEDIT.intValue());
		assertEquals(0, sr.ISEDITACTRL.intValue());

		// What SrCellRstSave does once the test-database check has passed: the cells from the request,
		// then ReportCacheManager.saveCache's writes after its own check.
		Map cells = buildCellValues(web.request, info);
		assertEquals(d(35), cells.get("east.adj"));
		// No conditions are chosen, so this is the default unit 1, which is also the unit getCache
		// is later asked for.
		int dataUnit = SummaryRepLookup.getDataUnit(new String[0], new ArrayList(), sr);
		ST_SRCACHE cache = new ST_SRCACHE();
		cache.SUBSYS = SUBSYS;
		cache.REPID = new Integer(SUMMARY_REP);
		cache.CACHETIME = new Long(System.currentTimeMillis());
		cache.CREATOR = session.getCurUserID();
		cache.CHECKER = session.getCurUserID();
		cache.DATAUNIT = new Integer(dataUnit);
		cache.CNDVALUES = "";
		// The cells are stored as a serialized Map in the CACHEDATA blob.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bytes);
		oos.writeObject(cells);
		oos.close();
		try {
			// Deletes any cache with the same key, inserts the row without its blob, then writes
			// the blob into that row, all in one transaction that rolls back on any failure.
			DBMng dbMng = new DBMng(session);
			try {
				dbMng.beginTran();
				dbMng.connect(null, "rundata");
				SQLObj sqlObj = new SQLObj(cache);
				// These five columns identify one cache entry; DATASRCFLAG stays null here.
				sqlObj.addWhereProps("SUBSYS,REPID,DATAUNIT,CNDVALUES,DATASRCFLAG");
				sqlObj.hideDataProps("CACHEDATA");
				dbMng.delete(sqlObj);
				sqlObj = new SQLObj(cache);
				sqlObj.hideDataProps("CACHEDATA");
				dbMng.insert(sqlObj);
				// Exactly one row, the one just inserted, must receive the blob.
				assertEquals(1, dbMng.updateBlob(sqlObj, "CACHEDATA", bytes.toByteArray()));
				dbMng.commitTran();
			} catch (Exception e) {
				dbMng.rollbackTran();
				throw e;
			} finally {
				dbMng.disConnect();
			}

			// back[0] is the cell map and back[1] holds the cache's details, such as its creator.
			Map[] back = new ReportCacheManager(session).getCache(info.getReport(), "", new String[0], new ArrayList(),
					info.getRepCndList(), dataUnit);
			assertNotNull(back);
			assertEquals(d(35), back[0].get("east.adj"));
			assertTrue(back[0].containsKey("west.adj"));
			// The save stored west's 0 as an empty value.
			assertNull(back[0].get("west.adj"));
			assertEquals("admin", back[1].get("creator"));

			// A report that reads its cache shows the saved cell, and in edit mode offers it for editing
			// again under the name the save reads.
			RepResult result = queried(SUMMARY_REP);
			// Switches on cache reading for this one result, so the output takes east.adj from the
			// cache instead of the row expression.
			result.getRepInfo().getSummaryRepInfo().getSummaryRep().ISAUTOCACHE = new Integer(1);
			WebMocks view = new WebMocks().param("isSrEdit", "1");
			String html = new SummaryReportOutput(view.request, result, session).output();
			assertEquals(d(35), result.getSummaryRepRst().getCellValues().get("east.adj"));
			// Accepts the value as 35 or 35.0.
			assertTrue(html, java.util.regex.Pattern.compile("name=\"sr_east_adj\"[^>]*value=\"35(\\.0)?\"").matcher(html).find());
		} finally {
			// Leaves the cache table empty for the other tests whatever happened above.
			sql("DELETE FROM ST_SRCACHE WHERE SUBSYS=?", new Object[] {SUBSYS});
		}
	}

	// ---------------------------------------------------------------- cross rules

	@Test
	public void crossRowsAndColumnsAreTheSortedDistinctValues() throws Exception {
		RepResult result = queried(CROSS_REP);
		// Only builds the cross result, without rendering it.
		new CrossRepBuilder(session).build(new WebMocks().request, result);
		List[] columns = result.getCrossRepRst().getColValues();
		// One column field gives one list of distinct months, sorted.
		assertEquals(1, columns.length);
		assertEquals(values(new Object[] {"01", "02", "03"}), columns[0]);
		ST_CRFIELD[] fields = result.getCrossRepRst().getCrFields();
		String[] ids = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			ids[i] = fields[i].CRFIELDID;
		}
		// The month column expands into one amount field per month, between region and the row
		// total.
		assertEquals(values(new Object[] {"region", "amt", "amt", "amt", "rowTotal"}), Arrays.asList(ids));
		int[] colValIdxs = result.getCrossRepRst().getColValIdxs();
		// -1 marks fields that stand under no month; the others index into the month list.
		assertEquals("[-1, 0, 1, 2, -1]", Arrays.toString(colValIdxs));
		// The query rows themselves are sorted by region, then month.
		assertEquals(values(new Object[] {"East", "East", "North", "West", "West", "West"}), result.getQueryResult()[0]);
		assertEquals(values(new Object[] {"01", "02", "03", "01", "02", "03"}), result.getQueryResult()[1]);
	}

	@Test
	public void rowTotalsSumTheValueColumnsAndColumnTotalsSumTheRows() throws Exception {
		WebMocks web = new WebMocks();
		RepResult result = queried(CROSS_REP);
		new CrossRepBuilder(session).build(web.request, result);
		// East's row: 10 + 20, the empty March cell skipped; North's only cell.
		assertEquals(d(30), eval("crColSum('amt')", web.request, result, new RepExpParams(0, 4)));
		assertEquals(d(4), eval("crColSum('amt')", web.request, result, new RepExpParams(1, 4)));
		// The average skips East's empty March cell: 30 / 2 = 15.
		assertEquals(d(15), eval("crColAvg('amt')", web.request, result, new RepExpParams(0, 4)));
		assertEquals(new Integer(3), eval("crColCount('amt')", web.request, result, new RepExpParams(2, 4)));
		assertEquals(d(8), eval("crColMax('amt')", web.request, result, new RepExpParams(2, 4)));
		// Down a column: January 10 + 5, March 4 + 8; the row-total column 30 + 4 + 20.
		assertEquals(d(15), eval("crRowSum()", web.request, result, new RepExpParams(-1, 1)));
		assertEquals(d(12), eval("crRowSum()", web.request, result, new RepExpParams(-1, 3)));
		assertEquals(d(54), eval("crRowSum()", web.request, result, new RepExpParams(-1, 4)));
		assertEquals(d(7.5), eval("crRowAvg()", web.request, result, new RepExpParams(-1, 1)));
		assertEquals(new Integer(2), eval("crRowCount()", web.request, result, new RepExpParams(-1, 2)));
		assertEquals(d(30), eval("crRowMax()", web.request, result, new RepExpParams(-1, 4)));
		// Row numbers count from 1, so row index 1 (North) gives 2.
		assertEquals(new Integer(2), eval("crRowNo()", web.request, result, new RepExpParams(1, 4)));
	}

	@Test
	public void cellFunctionsReadTheirLineAndColumn() throws Exception {
		WebMocks web = new WebMocks();
		RepResult result = queried(CROSS_REP);
		new CrossRepBuilder(session).build(web.request, result);
		assertEquals(d(20), eval("crField('amt')", web.request, result, new RepExpParams(0, 2)));
		assertEquals("West", eval("crField('region')", web.request, result, new RepExpParams(2, 3)));
		// The row total does not depend on the column asked from: West's is 5 + 7 + 8 = 20.
		assertEquals(d(20), eval("crField('rowTotal')", web.request, result, new RepExpParams(2, 3)));
		// A cell's column value is the month it stands under; the row total stands after the last.
		assertEquals("02", eval("crField('mon')", web.request, result, new RepExpParams(0, 2)));
		assertEquals("03", eval("crField('mon')", web.request, result, new RepExpParams(0, 4)));
		assertEquals("金额", eval("crFieldLb('amt')", web.request, result, new RepExpParams(0, 1)));
		assertEquals("合计", eval("crFieldLb()", web.request, result, new RepExpParams(0, 4)));
		// Column numbers count from 1, so position 4 gives 5.
		assertEquals(new Integer(5), eval("crColNo()", web.request, result, new RepExpParams(0, 4)));
	}

	@Test
	public void sortFieldsReorderTheRowsAndTotalsCanStandFirst() throws Exception {
		WebMocks web = new WebMocks();
		RepResult result = queried(CROSS_REP);
		// Sorting by row total descending gives 30, 20, 4: East, West, North.
		result.getRepInfo().getCrossRepInfo().getCrossRep().SORTCRFIELDS = "rowTotal desc";
		((ST_CRSUM) result.getRepInfo().getCrossRepInfo().getCrSumList().get(0)).DISPPOS = new Integer(1);
		// DISPPOS 1 moves the total row above the data.
		String html = new CrossReportOutput(web.request, result, session).output();
		List[] cells = result.getCrossRepRst().getResultLists();
		assertEquals(values(new Object[] {"East", "West", "North"}), cells[0]);
		assertEquals(values(new Object[] {d(30), d(20), d(4)}), cells[4]);
		assertEquals(values(new Object[] {null, d(8), d(4)}), cells[3]);
		int sum = html.indexOf("repListSum");
		assertTrue(html, sum > 0 && sum < html.indexOf(">East</td>"));
		assertTrue(html, html.indexOf(">West</td>") < html.indexOf(">North</td>"));
	}

	@Test
	public void valueFieldsWithoutADataColumnAreEvaluatedOverEachCellsRows() throws Exception {
		WebMocks web = new WebMocks();
		RepResult result = queried(TWO_VALUE_REP);
		// Field order: region, amtTotal (SUMDISPPOS 1), then amt and cnt for each month, then
		// cntTotal (SUMDISPPOS 2).
		String html = new CrossReportOutput(web.request, result, session).output();
		ST_CRFIELD[] fields = result.getCrossRepRst().getCrFields();
		List[] cells = result.getCrossRepRst().getResultLists();
		String[] ids = {"region", "amtTotal", "amt", "cnt", "amt", "cnt", "amt", "cnt", "cntTotal"};
		assertEquals(ids.length, fields.length);
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], fields[i].CRFIELDID);
		}
		assertEquals(values(new Object[] {d(30), d(4), d(20)}), cells[1]);
		// January's counts: East 1, North none, West 1.
		assertEquals("[1, null, 1]", cells[3].toString());
		assertEquals("[null, 1, 1]", cells[7].toString());
		// cntTotal per region: East 2, North 1, West 3.
		assertEquals(values(new Object[] {d(2), d(1), d(3)}), cells[8]);
		// Both value heads under each month, the month spanning them.
		assertEquals(3, count(html, "colspan=\"2\">0"));
		assertEquals(3, count(html, ">笔数</td>"));
		String total = html.substring(html.indexOf("repListSum"));
		// In the total row, amtTotal's 54 comes before January's 15, and cntTotal's maximum 3
		// after March's 12.
		assertTrue(total, total.indexOf(">54</td>") < total.indexOf(">15</td>"));
		assertTrue(total, total.indexOf(">3</td>") > total.indexOf(">12</td>"));
	}

	// ---------------------------------------------------------------- summary rules

	@Test
	public void aCellsExpressionIsItsOwnThenItsColumnsThenItsRows() throws Exception {
		RepInfo info = repInfo(SUMMARY_REP);
		// A body cell wins over its column's expression.
		assertEquals("count('amt', \"repField('region')=='East'\")",
				SummaryRepLookup.getCellExp(info.getSummaryRepInfo(), "east", "cnt"));
		// With no body cell, the column's expression applies.
		assertEquals("count('amt')", SummaryRepLookup.getCellExp(info.getSummaryRepInfo(), "west", "cnt"));
		// adj has no expression, so the row's applies.
		assertEquals(regionSum("West"), SummaryRepLookup.getCellExp(info.getSummaryRepInfo(), "west", "adj"));
		// Indexes count from 0 in SRROWNO and SRCOLNO order.
		assertEquals(2, SummaryRepLookup.findRowIndex(info.getSummaryRepInfo(), "west"));
		assertEquals(5, SummaryRepLookup.findColIndex(info.getSummaryRepInfo(), "adj"));
	}

	@Test
	public void summaryFunctionsReadOtherCells() throws Exception {
		WebMocks web = new WebMocks();
		RepResult result = queried(SUMMARY_REP);
		new SummaryReportRunner(web.request, result, session).run();
		RepExpParams params = new RepExpParams(-1);
		assertEquals(d(20), eval("srCell('west', 'amt')", web.request, result, params));
		// 'east-north' spans the lines from east to north: 30 + 20 + 4 = 54, and their average is
		// 18.
		assertEquals(d(54), eval("srRowSum('amt', 'east-north')", web.request, result, params));
		assertEquals(d(18), eval("srRowAvg('amt', 'east-north')", web.request, result, params));
		// Adds east's amount and count: 30 + 2 = 32.
		assertEquals(d(32), eval("srColSum('east', 'amt,cnt')", web.request, result, params));
		assertEquals(d(54), eval("srGradeSum('all', 'amt')", web.request, result, params));
		// Joins item and amount with '/' and the lines with ';'.
		assertEquals("东部/30.0;西部/20.0", eval("srConcat('east-west', 'item-amt', '/', ';')", web.request, result, params));
		assertEquals("admin", eval("srCreator()", web.request, result, params));
	}

	@Test
	public void aDataUnitScalesTheExpressionColumns() throws Exception {
		WebMocks web = new WebMocks();
		RepInfo info = repInfo(SUMMARY_REP);
		ST_SUMMARYREP sr = info.getSummaryRepInfo().getSummaryRep();
		assertEquals(1, SummaryRepLookup.getDataUnit(new String[0], new ArrayList(), sr));
		// A chosen srdataunit condition overrides the default.
		assertEquals(3, SummaryRepLookup.getDataUnit(new String[] {"srdataunit"}, values(new Object[] {"3"}), sr));
		// A default of 0 still gives unit 1.
		sr.DEFDATAUNIT = new Integer(0);
		assertEquals(1, SummaryRepLookup.getDataUnit(new String[0], new ArrayList(), sr));

		// Unit 2 shows tens: the amounts divided by ten; the manual column is not converted.
		RepResult result = queried(SUMMARY_REP);
		// Chooses unit 2 through the same condition ID getDataUnit reads.
		result.setSelCndIDArr(new String[] {"srdataunit"});
		result.setCndValueList(new ArrayList(Collections.singletonList("2")));
		new SummaryReportRunner(web.request, result, session).run();
		Map cells = result.getSummaryRepRst().getCellValues();
		assertEquals(5.4, ((Double) cells.get("all.amt")).doubleValue(), 1e-9);
		assertEquals(d(3), cells.get("east.amt"));
		// North's 4 becomes 0.4, compared with a tolerance because of floating-point division.
		assertEquals(0.4, ((Double) cells.get("north.amt")).doubleValue(), 1e-9);
		// The manual column keeps 30 under unit 2.
		assertEquals(d(30), cells.get("east.adj"));
	}

	@Test
	public void equalCellsOfAMergingColumnShareOneCell() throws Exception {
		WebMocks web = new WebMocks();
		RepResult result = queried(SUMMARY_REP);
		((ST_SRCOLUMN) result.getRepInfo().getSummaryRepInfo().getColList().get(3)).ISVMERGE = new Integer(1);
		String html = new SummaryReportOutput(web.request, result, session).output();
		// West and North both count 6 rows: one cell spans the two lines.
		assertEquals(1, count(html, "rowspan=\"2\""));
		String west = html.substring(html.indexOf("西部</td>"), html.indexOf("北部</td>"));
		assertTrue(west, west.indexOf("rowspan=\"2\" class=\"repList\">6</td>") >= 0);
		String north = html.substring(html.indexOf("北部</td>"));
		// North's line has no count cell of its own.
		assertEquals(north, -1, north.indexOf(">6</td>"));
	}

	// ---------------------------------------------------------------- check rules

	@Test
	public void aCheckEveryRowPassesWritesOnlyItsHeadAndFootUnderTheDefaultName() throws Exception {
		WebMocks web = new WebMocks();
		RepResult result = queried(SUMMARY_REP);
		RepCheckWriter writer = new RepCheckWriter(web.request, web.response, result, session);
		writer.write("positive");
		assertTrue(writer.isPassed());
		assertEquals("校验开始\r\n校验结束", web.out.toString());
		// The default name is REPDESC plus today's date in yyyyMMdd, with its bytes reinterpreted
		// as ISO8859-1 for the header.
		String name = "地区销售汇总" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".txt";
		assertEquals("attachment; filename=" + new String(name.getBytes(), "ISO8859-1"), disposition(web));
	}

	// ---------------------------------------------------------------- save rules

	@Test
	public void savedCellsAreKeyedByLineAndColumnAndTypedByTheColumn() throws Exception {
		// Covers a number, a zero, an empty value, a non-number, a computed column, and the number
		// and item columns.
		WebMocks web = new WebMocks().param("sr_east_adj", "35").param("sr_west_adj", "0").param("sr_north_adj", "")
				.param("sr_all_adj", "abc").param("sr_east_amt", "31").param("sr_east_no", "9").param("sr_east_item", "x");
		Map cells = buildCellValues(web.request, repInfo(SUMMARY_REP));
		// Four lines times the four columns of types 3 and 4; number and item columns are not saved.
		assertEquals(16, cells.size());
		assertFalse(cells.containsKey("east.no") || cells.containsKey("east.item"));
		assertEquals(d(35), cells.get("east.adj"));
		assertEquals(d(31), cells.get("east.amt"));
		// A value that is not a number is kept as the string.
		assertEquals("abc", cells.get("all.adj"));
		assertTrue(cells.containsKey("west.adj"));
		assertNull("a zero is saved as empty", cells.get("west.adj"));
		assertTrue(cells.containsKey("north.adj"));
		assertNull(cells.get("north.adj"));
		// A cell missing from the request is present with null.
		assertNull(cells.get("north.cnt"));
		web = new WebMocks().param("sr_west_cnt", "7");
		// cnt's JTYPE 1 gives an Integer, while amt's and adj's 5 give a Double.
		assertEquals(new Integer(7), buildCellValues(web.request, repInfo(SUMMARY_REP)).get("west.cnt"));
	}

	@Test
	public void nothingCachedReadsBackAsNothing() throws Exception {
		RepInfo info = repInfo(SUMMARY_REP);
		// Unit 5 was never saved, so getCache returns null.
		assertNull(new ReportCacheManager(session).getCache(info.getReport(), "", new String[0], new ArrayList(),
				info.getRepCndList(), 5));
	}

	// ---------------------------------------------------------------- row groups

	/** Regions and months down, grouped by region; added and taken apart by its own test. */
	private static final int GROUP_REP = 9904;

	/**
	 * A group sum line; DISPPOS 1 puts it at the head of its group and 2 at its end, DISPNO orders
	 * lines with the same position, and ISONEIGN 1 leaves the line out for groups of a single row.
	 */
	private static void crGrpSum(int level, String sumID, int dispNo, int dispPos, int oneIgn, String[][] cells)
			throws Exception {
		ST_CRGRPSUM sum = (ST_CRGRPSUM) zeroed(new ST_CRGRPSUM());
		sum.SUBSYS = SUBSYS;
		sum.REPID = new Integer(GROUP_REP);
		sum.GRPLEVEL = new Integer(level);
		sum.SUMID = sumID;
		sum.DISPNO = new Integer(dispNo);
		sum.DISPPOS = new Integer(dispPos);
		sum.ISONEIGN = new Integer(oneIgn);
		db().insert(sum);
		for (int i = 0; i < cells.length; i++) {
			ST_CRGRPSUMFIELD f = (ST_CRGRPSUMFIELD) zeroed(new ST_CRGRPSUMFIELD());
			f.SUBSYS = SUBSYS;
			f.REPID = new Integer(GROUP_REP);
			f.GRPLEVEL = new Integer(level);
			f.SUMID = sumID;
			f.CRFIELDID = cells[i][0];
			f.SUMEXP = cells[i][1];
			db().insert(f);
		}
	}

	/**
	 * A group level over the comma-separated fields, with a template row; the test shows type 1
	 * before a group's rows and type 2 after them.
	 */
	private static void crGrp(int level, String fields, int dtType, String dtCont) throws Exception {
		ST_CRGRP grp = (ST_CRGRP) zeroed(new ST_CRGRP());
		grp.SUBSYS = SUBSYS;
		grp.REPID = new Integer(GROUP_REP);
		grp.GRPLEVEL = new Integer(level);
		grp.GRPCRFIELDS = fields;
		db().insert(grp);
		ST_CRGRPDT dt = new ST_CRGRPDT();
		dt.SUBSYS = SUBSYS;
		dt.REPID = new Integer(GROUP_REP);
		dt.GRPLEVEL = new Integer(level);
		dt.DTTYPE = new Integer(dtType);
		dt.DTCONT = dtCont;
		db().insert(dt);
	}

	private static String groupOutput() throws Exception {
		// Reads definitions afresh, so group rows inserted since the last call take effect.
		return new CrossReportOutput(new WebMocks().request, queried(GROUP_REP), session).output();
	}

	/** The parts in the order given, each after the one before. */
	private static void inOrder(String html, String[] parts) {
		// Starting at -1 lets the first part sit at index 0; each later part is searched for after
		// the previous part's start.
		int at = -1;
		for (int i = 0; i < parts.length; i++) {
			int next = html.indexOf(parts[i], at + 1);
			assertTrue(parts[i] + " after " + (i > 0 ? parts[i - 1] : "start") + " in " + html, next > at);
			at = next;
		}
	}

	@Test
	public void rowGroupsShowTheirDataTablesAndSumsAtTheirBorders() throws Exception {
		// A second sales table that adds city and quarter to the region.
		data().executeUpdate("CREATE TABLE DEMO_CRCITY (REGION VARCHAR(20), CITY VARCHAR(20), QTR VARCHAR(10), AMT DOUBLE)",
				new ArrayList());
		Object[][] sales = {{"East", "E1", "Q1", d(10)}, {"East", "E1", "Q2", d(20)}, {"East", "E2", "Q1", d(30)},
				{"North", "N1", "Q2", d(4)}, {"West", "W1", "Q1", d(5)}, {"West", "W2", "Q2", d(7)}, {"West", "W3", "Q1", d(8)}};
		for (int i = 0; i < sales.length; i++) {
			data().executeUpdate("INSERT INTO DEMO_CRCITY (REGION, CITY, QTR, AMT) VALUES (?, ?, ?, ?)",
					new ArrayList(Arrays.asList(sales[i])));
		}
		ST_REPORT rep = report(GROUP_REP, "地区城市季度销售", 6);
		rep.DATASRC = "select REGION, CITY, QTR, AMT from DEMO_CRCITY";
		db().insert(rep);
		repFields(GROUP_REP, new String[][] {{"region", "REGION", "12"}, {"city", "CITY", "12"}, {"qtr", "QTR", "12"},
				{"amt", "AMT", "5"}});
		crossRep(GROUP_REP);
		crField(GROUP_REP, "region", 1, 1, "地区", "region", 2);
		crField(GROUP_REP, "city", 2, 1, "城市", "city", 2);
		crField(GROUP_REP, "qtr", 3, 2, "季度", "qtr", 2);
		crField(GROUP_REP, "amt", 4, 3, "金额", "amt", 2);
		crField(GROUP_REP, "total", 5, 5, "合计", "crColSum('amt')", 2);
		// Rendered before any group rows exist, to compare with once they are removed.
		String plain = groupOutput();
		try {
			crGrp(1, "region", 1, "<tr><td colspan=\"5\">地区[%=crField('region')%]</td></tr>");
			// East's sum: Q1 10 + 30 = 40, Q2 20, total 60; West's: Q1 5 + 8 = 13, Q2 7, total 20.
			crGrpSum(1, "sum", 1, 2, 0, new String[][] {{"region", "'小计'"}, {"amt", "crRowSum()"}, {"total", "crRowSum()"}});
			// East's average: Q1 (10 + 30) / 2 = 20; West's: Q1 (5 + 8) / 2 = 6.5; North's single
			// row gets none.
			crGrpSum(1, "avg", 2, 1, 1, new String[][] {{"city", "'平均'"}, {"amt", "crRowAvg()"}, {"total", "crRowAvg()"}});
			String html = groupOutput();
			// The average stands first in its group and is left out for North's single row.
			inOrder(html, new String[] {">地区East</td>", ">平均</td>", ">20</td>", ">E1</td>", ">E2</td>", ">小计</td>",
					">40</td>", ">20</td>", ">60</td>", ">地区North</td>", ">N1</td>", ">小计</td>", ">4</td>", ">地区West</td>",
					">平均</td>", ">6.5</td>", ">W1</td>", ">W3</td>", ">小计</td>", ">13</td>", ">7</td>", ">20</td>"});
			assertEquals(html, 2, count(html, ">平均</td>"));

			// An inner level on the city closes with its footer before the region's sum.
			crGrp(2, "region,city", 2, "<tr><td colspan=\"5\">[%=crField('region')%]-[%=crField('city')%]完</td></tr>");
			html = groupOutput();
			inOrder(html, new String[] {">地区East</td>", ">E1</td>", ">East-E1完</td>", ">E2</td>", ">East-E2完</td>",
					">小计</td>", ">地区North</td>", ">North-N1完</td>", ">小计</td>", ">地区West</td>"});
			assertEquals(html, 6, count(html, "完</td>"));
		} finally {
			// clean does not cover these tables, so they are cleared here before the comparison
			// with plain.
			String[] tables = {"ST_CRGRP", "ST_CRGRPDT", "ST_CRGRPSUM", "ST_CRGRPSUMFIELD"};
			for (int i = 0; i < tables.length; i++) {
				sql("DELETE FROM " + tables[i] + " WHERE SUBSYS=?", new Object[] {SUBSYS});
			}
		}
		try {
			// With the group rows gone, the output matches the plain one again.
			assertEquals(plain, groupOutput());
		} finally {
			// GROUP_REP's other definition rows share SUBSYS and are removed by clean.
			data().executeUpdate("DROP TABLE DEMO_CRCITY", new ArrayList());
		}
	}
}
