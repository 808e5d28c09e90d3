/*
 * Tests the "resImport" action, which copies the SYS_DYNRPT_* description of a report from the
 * "orig" connection into the summary report tables of the sysmng connection, under SUBSYS kt2006
 * and REPID 7701. seed() clears first, creates the empty summary report through
 * SummaryRepResAdmin, and inserts the source rows for TABZL "ZL1". clean() deletes every row of
 * the key and every source row. The tests call the action with bbzl "ZL" and bbmc "资产", read the
 * written rows back in a fixed order, and compare them as strings. The last test renders the
 * imported report over a small data table to check the computed cell values.
 */
package com.brataro.zbds;

import static org.junit.Assert.*;

import charisma.ReportInfoBuilder;
import charisma.SummaryReportOutput;
import charisma.console.report.summaryrep.model.SummaryRepResAdmin;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.mvc.ActionResult;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The add-on's report import: SYS_DYNRPT_* rows of the "orig" resource into a summary report. */
public class ReportImportTest {

	private static final AppSession admin = new AppSession("admin");
	/**
	 * Every table clean() empties for KEY; ST_REPORT and ST_REPFIELD are filled only by the last
	 * test.
	 */
	private static final String[] SR_TABLES = { "ST_SRROW", "ST_SRCOLUMN", "ST_SRBODYCELL", "ST_SRHDFT", "ST_SUMMARYREP",
			"ST_REPORT", "ST_REPFIELD" };
	/**
	 * Source tables, emptied by TABZL "ZL1" only.
	 */
	private static final String[] ORIG_TABLES = { "SYS_DYNRPT_TABROWS", "SYS_DYNRPT_TABCOLS", "SYS_DYNRPT_TABSQL",
			"SYS_DYNRPT_FORMULA", "SYS_DYNRPT_TABHEADER", "SYS_DYNRPT_TABFOOTER" };

	/** The imported report's SUBSYS and REPID. */
	private static final Object[] KEY = { "kt2006", new Integer(7701) };

	private final DBOpUtil sys = new DBOpUtil(null, "sysmng", admin);
	/**
	 * The source rows are read through "orig" and the summary report is written through "sysmng",
	 * so tests use both connections.
	 */
	private final DBOpUtil orig = new DBOpUtil(null, "orig", admin);

	/** INSERT INTO the table (and its columns) of the given rows, their values as parameters. */
	private static void insert(DBOpUtil db, String into, Object[][] rows) throws CharismaException {
		// One statement for all rows, one "(?,...)" group per row with as many marks as that row
		// has values; two rows of three give "VALUES (?,?,?),(?,?,?)" with six parameters in row
		// order.
		StringBuffer sql = new StringBuffer("INSERT INTO ").append(into).append(" VALUES ");
		List values = new ArrayList();
		for (int r = 0; r < rows.length; r++) {
			sql.append(r == 0 ? "(" : ",(");
			for (int c = 0; c < rows[r].length; c++)
				sql.append(c == 0 ? "?" : ",?");
			sql.append(")");
			values.addAll(Arrays.asList(rows[r]));
		}
		db.executeUpdate(sql.toString(), values);
	}

	@Before
	public void seed() throws Exception {
		// Clearing first removes rows a failed earlier run may have left, since the inserts would
		// otherwise meet existing keys.
		clean();
		// the summary report is made as the designer makes it: with its two fixed columns
		ST_SUMMARYREP rep = new ST_SUMMARYREP();
		rep.SUBSYS = "kt2006";
		rep.REPID = new Integer(7701);
		rep.DEFDATAUNIT = new Integer(1);
		rep.ISEDIT = new Integer(0);
		rep.ISEDITACTRL = new Integer(0);
		rep.ISAUTOCACHE = new Integer(0);
		rep.ROWHDCOLSPAN = new Integer(0);
		rep.ISAUTOBALENCE = new Integer(0);
		new SummaryRepResAdmin(admin).insertSummaryRep(rep);
		// The last value of each row is its HJH; the third row's -1 is the negative case the first
		// test checks.
		insert(orig, "SYS_DYNRPT_TABROWS", new Object[][] { { "ZL1", "资产表", 1, "资产", 1 }, { "ZL1", "资产表", 2, "现金", 2 }, { "ZL1", "资产表", 3, "存款", -1 } });
		// The third column is of type "Z", the one the import leaves out.
		insert(orig, "SYS_DYNRPT_TABCOLS", new Object[][] { { "ZL1", "资产表", 1, "年初数", 2, "N", 9, 100, 80 }, { "ZL1", "资产表", 2, "期末数", 0, "N", 9, 120, 80 },
				{ "ZL1", "资产表", 3, "备注", 0, "Z", 9, 50, 80 } });
		// Both entries are for row 2, source columns 1 and 2. The second has an extra condition,
		// which becomes a subtracted sum.
		insert(orig, "SYS_DYNRPT_TABSQL", new Object[][] { { "ZL1", "资产表", 2, 1, "oc_sz='03' and je>=1", null, "je" },
				{ "ZL1", "资产表", 2, 2, "oc_sz='03'", "oc_jd='1'", "je" } });
		// The header table is named with a column list, since only some of its columns are filled.
		insert(orig, "SYS_DYNRPT_TABHEADER (TABZL, TABNAME, TITLE1, FONTSIZE1, TITLE5, TITLE6, TITLE8)",
				new Object[][] { { "ZL1", "资产表", "资产表", "16pt", "单位:元", "月报", "表一" } });
		insert(orig, "SYS_DYNRPT_TABFOOTER", new Object[][] { { "ZL1", "资产表", "制表人:" } });
	}

	@After
	public void clean() throws Exception {
		for (int i = 0; i < SR_TABLES.length; i++)
			sys.executeUpdate("DELETE FROM " + SR_TABLES[i] + " WHERE SUBSYS=? AND REPID=?", Arrays.asList(KEY));
		for (int i = 0; i < ORIG_TABLES.length; i++)
			orig.executeUpdate("DELETE FROM " + ORIG_TABLES[i] + " WHERE TABZL=?", Arrays.asList("ZL1"));
		// Removes the data table the last test creates, so the CREATE TABLE there succeeds on a
		// rerun.
		sys.executeUpdate("DROP TABLE IF EXISTS DEMO_ZBDS", Collections.EMPTY_LIST);
	}

	/** The query on the imported report, its values the report's SUBSYS and REPID. */
	private List[] query(String sql) throws CharismaException {
		// Each element of the returned array is one selected column's values in row order, so
		// rows[0] below is the SRROWID column.
		return sys.executeQuery(sql, Arrays.asList(KEY));
	}

	@Test
	public void importsRowsColumnsCellsHeadsAndFeet() throws Exception {
		ActionResult result = new WebMocks().param("ktSubSys", "kt2006").param("ktRepID", "7701").param("bbzl", "ZL").param("bbmc", "资产").perform("resImport", admin);
		assertEquals("已成功转入！", result.getActMessage());
		List[] rows = query("SELECT SRROWID, ITEMDESC, ITEMGRADE FROM ST_SRROW WHERE SUBSYS=? AND REPID=? ORDER BY SRROWNO");
		// The three source rows become R1 to R3 in SRROWNO order.
		assertEquals("[R1, R2, R3]", rows[0].toString());
		// a negative HJH indents the item by two spaces a level and becomes grade -1
		assertEquals("[资产, 现金,   存款]", rows[1].toString());
		assertEquals("[1, 2, -1]", rows[2].toString());
		List[] cols = query("SELECT SRCOLID, DISPNAME, ISADDUP, COLWIDTH FROM ST_SRCOLUMN WHERE SUBSYS=? AND REPID=? ORDER BY SRCOLNO");
		// the 'Z' column is left out; widths go from pixels to millimetres
		assertEquals("[no, item, C3, C4]", cols[0].toString());
		assertEquals("[0, 0, 1, 0]", cols[2].toString());
		// Source widths 100 and 120 come out as 5.8mm and 7.0mm.
		assertEquals("[10mm, 30mm, 5.8mm, 7.0mm]", cols[3].toString());
		List[] cells = query("SELECT SRROWID, SRCOLID, VALEXP FROM ST_SRBODYCELL WHERE SUBSYS=? AND REPID=? ORDER BY SRROWID, SRCOLID");
		// Ordered R1.C3, R1.C4, R2.C3, R2.C4, R3.C3, R3.C4. Grade 1 row R1 gets grade sums, R2
		// gets the translated conditions, and grade -1 row R3 gets none. The SQL oc_sz='03' and
		// je>=1 becomes {oc_sz}=='03' && {je}>=1.
		assertEquals("[srGradeSum(), srGradeSum(), sum(\"je\",\"{oc_sz}=='03' && {je}>=1\"), "
				+ "sum(\"je\",\"{oc_sz}=='03'\")-sum(\"je\",\"{oc_jd}=='1'\"), null, null]", cells[2].toString());
		List[] heads = query("SELECT HDFTTYPE, CONT2, CONT3, TDSTYLE2 FROM ST_SRHDFT WHERE SUBSYS=? AND REPID=? ORDER BY HDFTTYPE, DISPNO");
		// Five head and foot rows, one of type 1, three of type 2 and one of type 3.
		assertEquals("[1, 2, 2, 2, 3]", heads[0].toString());
		assertEquals("资产表", heads[1].get(0));
		// FONTSIZE1 becomes a CSS font-size on the title row.
		assertEquals("font-size:16pt", heads[3].get(0));
		assertEquals("[null, 月报, null, 表一, null]", heads[2].toString());
		assertEquals("height:5.3mm", query("SELECT HDTRSTYLE FROM ST_SUMMARYREP WHERE SUBSYS=? AND REPID=?")[0].get(0));
	}

	@Test
	public void aRowFormulaKeepsTheZeroDigitsOfItsRowNumbers() throws Exception {
		// ten rows, so the first can be the tenth less the second
		Object[][] more = new Object[7][];
		// Rows 4 to 10 fill indexes 0 to 6, adding to the three seeded rows.
		for (int r = 4; r <= 10; r++)
			more[r - 4] = new Object[] { "ZL1", "资产表", r, "项目" + r, 1 };
		insert(orig, "SYS_DYNRPT_TABROWS", more);
		insert(orig, "SYS_DYNRPT_FORMULA", new Object[][] { { "ZL1", "资产表", "H1", "10-2" } });
		new WebMocks().param("ktSubSys", "kt2006").param("ktRepID", "7701").param("bbzl", "ZL").param("bbmc", "资产").perform("resImport", admin);
		// "10-2" must give R10 and R2, so the 0 of 10 may not be dropped or read as a separate
		// number.
		assertEquals("srCell(\"R10\")-srCell(\"R2\")", query("SELECT ROWVALEXP FROM ST_SRROW WHERE SUBSYS=? AND REPID=? AND SRROWID='R1'")[0].get(0));
	}

	@Test
	public void nothingIsImportedWithoutSourceRowsOrParameters() throws Exception {
		try {
			// No source rows match "NOPE", so the action must throw.
			new WebMocks().param("ktSubSys", "kt2006").param("ktRepID", "7701").param("bbzl", "NOPE").param("bbmc", "资产").perform("resImport", admin);
			fail("no source rows");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("无数据！") >= 0);
		}
		// The failed import must leave no row behind.
		assertEquals(0L, ((Number) query("SELECT COUNT(*) FROM ST_SRROW WHERE SUBSYS=? AND REPID=?")[0].get(0)).longValue());
		try {
			// Without bbzl and bbmc the action must fail with the parameter error.
			new WebMocks().param("ktSubSys", "kt2006").param("ktRepID", "7701").perform("resImport", admin);
			fail("bbzl and bbmc are required");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("参数错误！"));
		}
	}

	@Test
	public void theImportedReportSumsTheMatchingRowsUnderItsHeadsAndAboveItsFoot() throws Exception {
		new WebMocks().param("ktSubSys", "kt2006").param("ktRepID", "7701").param("bbzl", "ZL").param("bbmc", "资产").perform("resImport", admin);
		// no add-up column, which would read the last period's result
		sys.executeUpdate("UPDATE ST_SRCOLUMN SET ISADDUP=? WHERE SUBSYS=? AND REPID=?", Arrays.asList(0, KEY[0], KEY[1]));
		// the report over a data table of the add-on's subsystem, its result as the query step hands it on
		DBOpUtil data = new DBOpUtil(null, "kt2006", admin);
		// Created through the kt2006 connection, the subsystem the report belongs to.
		data.executeUpdate("CREATE TABLE DEMO_ZBDS (OC_SZ VARCHAR(10), OC_JD VARCHAR(10), JE DOUBLE)", Collections.EMPTY_LIST);
		// Only the first two rows pass oc_sz '03' with je>=1. The fourth row, 0.5, fails je>=1 and
		// the third has oc_sz '21'.
		insert(data, "DEMO_ZBDS", new Object[][] { { "03", "1", 100 }, { "03", "2", 50 }, { "21", "1", 30 }, { "03", "2", 0.5 } });
		// The report's DATASRC selects the three columns of DEMO_ZBDS, and the ST_REPFIELD rows
		// give them the field IDs oc_sz, oc_jd and je that the cell expressions use.
		insert(sys, "ST_REPORT (SUBSYS,REPID,REPDESC,CREATOR,DATASRCTYPE,DATASRC,DISPTYPE,PERROWS,ISAGRNOCND,REPSTATUS,ISACTRL,"
				+ "APPLYTYPE,ISSYSFMENU,ISCOLHD,ISMAXWIDTH,ISMAXLASTCOL,ISEDIT,LSTMODEL,ISREMCND,ISREALTIME,ISAUTOCACHE)", new Object[][] { { KEY[0], KEY[1],
				"资产表", "admin", 1, "select OC_SZ, OC_JD, JE from DEMO_ZBDS", 10, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } });
		insert(sys, "ST_REPFIELD (SUBSYS,REPID,FIELDID,FIELDNO,COLNAME,JTYPE,DICKIND)", new Object[][] { { KEY[0], KEY[1], "oc_sz", 1, "OC_SZ", 12, 0 },
				{ KEY[0], KEY[1], "oc_jd", 2, "OC_JD", 12, 0 }, { KEY[0], KEY[1], "je", 3, "JE", 5, 0 } });
		// Filled by hand with empty condition arrays and lists, so no condition is selected.
		RepResult result = new RepResult();
		result.setRepInfo(new ReportInfoBuilder(admin).buildRepInfo("kt2006", 7701));
		result.setQueryResult(data.executeQuery(result.getRepInfo().getReport().DATASRC, Collections.EMPTY_LIST));
		result.setRepParams(new RepParams());
		result.setReqSelCndIDArr(new String[0]);
		result.setReqCndValueList(new ArrayList());
		result.setSelCndIDArr(new String[0]);
		result.setCndValueList(new ArrayList());
		// The output also stores the computed summary result in result, which is read back below.
		String html = new SummaryReportOutput(new WebMocks().request, result, admin).output();
		// {oc_sz}=='03' && {je}>=1: 100 + 50; then 150.5 less the oc_jd '1' rows' 130
		assertEquals(new Double(150), result.getSummaryRepRst().getCellValues().get("R2.C3"));
		assertEquals(20.5, ((Double) result.getSummaryRepRst().getCellValues().get("R2.C4")).doubleValue(), 1e-9);
		// The title, the sub head, the body row and the foot must appear in that order in the
		// HTML.
		int title = html.indexOf(">资产表</td>"), subHead = html.indexOf(">月报</td>"), body = html.indexOf("现金</td>");
		assertTrue(html, title >= 0 && title < subHead && subHead < body && body < html.indexOf(">制表人:</td>"));
	}
}
