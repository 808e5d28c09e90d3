/*
 * Drives summary and cross report parts of report 7 in the subsystem "scdt" through the insert and
 * update definitions, behind BehindLicence. It then deletes them through summaryRepResAdmin and
 * crossRepMaintain and checks the tables after each step. The helpers share one shape: form() puts
 * the console definition id and the report's key first, insert and update post it, and delete
 * posts an op with its key values and returns the action's message. clean() empties every table
 * the tests touch, before and after each test, so each test starts from no parts.
 */
package charisma.console.designer;

import static org.junit.Assert.*;

import charisma.console.report.summaryrep.model.SummaryRepResAdmin;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.BehindLicence;
import charisma.test.WebMocks;
import charisma.web.util.WebKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The report designer's summary and cross reports: their parts added and changed through
 * sysmng.insert.do and sysmng.update.do on the definitions that name the models' methods (behind the
 * licence refusal that the actions meet, see BehindLicence), deleted through
 * sysmng.summaryRepResAdmin.do and sysmng.crossRepMaintain.do.
 */
public class SummaryCrossDesignerTest {

	private static final String SUB = "scdt";
	private static final AppSession admin = new AppSession("admin");
	private final DBOpUtil db = new DBOpUtil(null, "sysmng", admin);

	@Before
	@After
	public void clean() throws Exception {
		// The list covers both the summary and the cross tables, plus ST_PERMISSION, which the
		// summary's edit flags fill.
		String[] tables = { "ST_REPORT", "ST_SUMMARYREP", "ST_SRCOLUMN", "ST_SRROW", "ST_SRBODYCELL", "ST_SRGRIDHD", "ST_SRGRIDHDCOL", "ST_SRHDFT",
				"ST_PERMISSION", "ST_CROSSREP", "ST_REPFIELD", "ST_CRFIELD", "ST_CRSUM", "ST_CRSUMFIELD", "ST_CRGRP", "ST_CRGRPSUM", "ST_CRGRPSUMFIELD", "ST_CRGRPDT" };
		for (int i = 0; i < tables.length; i++)
			db.executeUpdate("DELETE FROM " + tables[i] + " WHERE SUBSYS=?", Arrays.asList(SUB));
	}

	/** The first column of the query's rows: its values are the subsystem, then these. */
	private String rows(String sql, Object... values) throws CharismaException {
		List all = new ArrayList(Arrays.asList(values));
		// The subsystem goes first, so every query's first placeholder must be SUBSYS.
		all.add(0, SUB);
		return db.executeQuery(sql, all)[0].toString();
	}

	private int count(String... tables) throws CharismaException {
		int n = 0;
		for (int i = 0; i < tables.length; i++)
			n += Integer.parseInt(rows("SELECT COUNT(*) FROM " + tables[i] + " WHERE SUBSYS=?").replaceAll("\\D", ""));
		return n;
	}

	/** A form of the definition, its columns as col_NAME (a second value for a second row). */
	private static WebMocks form(String idKey, String id, String... cols) throws Exception {
		WebMocks web = new WebMocks().param("subSys", "console").param(idKey, id).param("col_SUBSYS", SUB).param("col_REPID", "7");
		for (int i = 0; i < cols.length; i += 2)
			web.params.put("col_" + cols[i], cols[i + 1].split(";", -1));
		return web;
	}

	private static int insert(String insertID, String... cols) throws Exception {
		return BehindLicence.insert(form("insertID", insertID, cols), admin);
	}

	/** The row as it was (orig_) and as it is sent (col_). */
	private static int update(String updateID, String[] orig, String... cols) throws Exception {
		// The orig_ values identify the row as stored, and the col_ values from form() are what it
		// becomes.
		WebMocks web = form("updateID", updateID, cols).param("orig_SUBSYS", SUB).param("orig_REPID", "7");
		for (int i = 0; i < orig.length; i += 2)
			web.param("orig_" + orig[i], orig[i + 1]);
		return BehindLicence.update(web, admin);
	}

	private static String delete(String actID, String... params) throws Exception {
		// The delete actions take the subsystem and report as subSys and repID, not as col_
		// values.
		WebMocks web = new WebMocks().param("subSys", SUB).param("repID", "7");
		for (int i = 0; i < params.length; i += 2)
			web.param(params[i], params[i + 1]);
		return web.perform(actID, admin).getActMessage();
	}

	@Test
	public void summaryReportCreatedWithItsColumnsChangedToEditControlGivenHeadsAndDeleted() throws Exception {
		db.executeUpdate("INSERT INTO ST_REPORT (SUBSYS, REPID, REPDESC, DISPTYPE, PERROWS) VALUES (?, ?, ?, ?, ?)",
				Arrays.asList(SUB, new Integer(7), "汇总", new Integer(10), new Integer(20)));
		// Inserting the summary report also adds its default columns "no" and "item" and sets the
		// report's PERROWS to -1.
		insert("insSummaryRep", "ISEDIT", "0", "ISEDITACTRL", "0", "ISAUTOCACHE", "1");
		assertEquals("[no, item]", rows("SELECT SRCOLID FROM ST_SRCOLUMN WHERE SUBSYS=? ORDER BY SRCOLNO"));
		assertEquals("[-1]", rows("SELECT PERROWS FROM ST_REPORT WHERE SUBSYS=?"));
		// Switching both edit flags to 1 must create an edit permission, linked from the summary
		// row by EDITPID.
		update("updSummaryRep", new String[] { "ISEDIT", "0", "ISEDITACTRL", "0", "ISAUTOCACHE", "1" }, "ISEDIT", "1", "ISEDITACTRL", "1", "ISAUTOCACHE", "1");
		assertEquals("[汇总结果修改]", rows("SELECT p.PERMISSIONDESC FROM ST_PERMISSION p, ST_SUMMARYREP s WHERE p.SUBSYS=s.SUBSYS AND p.PERMISSIONID=s.EDITPID AND s.SUBSYS=?"));

		// A grid head row gets one column for each summary column, each with its default heading.
		insert("insSrGridHd", "ROWNO", "1");
		assertEquals("[1|no|序号, 1|item|项目]", rows("SELECT CONCAT(HDROWID, '|', SRCOLID, '|', HDEXP) FROM ST_SRGRIDHDCOL WHERE SUBSYS=? ORDER BY SRCOLID DESC"));
		// Two header rows come from one post, numbered 1 and 2 in the order sent.
		insert("insSrHdFts", "HDFTTYPE", "1;1", "CONT1", "单位;日期");
		assertEquals("[1|1|单位, 1|2|日期]", rows("SELECT CONCAT(HDFTTYPE, '|', DISPNO, '|', CONT1) FROM ST_SRHDFT WHERE SUBSYS=? ORDER BY DISPNO"));

		// Deleting the column "item" also removes its grid head column, leaving only "no".
		assertEquals("汇总报表资源：1条记录已删除！", delete("summaryRepResAdmin", "op", "deleteColumn", "srColID", "item"));
		assertEquals("[no]", rows("SELECT SRCOLID FROM ST_SRGRIDHDCOL WHERE SUBSYS=?"));
		delete("summaryRepResAdmin", "op", "deleteGridHd", "hdRowID", "1");
		// Deleting the head row removes both the head and its remaining columns.
		assertEquals(0, count("ST_SRGRIDHDCOL", "ST_SRGRIDHD"));
		// rows come from the report import, which hands them to the model
		ST_SRROW row = new ST_SRROW();
		row.SUBSYS = SUB;
		row.REPID = new Integer(7);
		row.SRROWID = "cash";
		// The row is added through the model directly because no insert definition for rows is
		// used here.
		new SummaryRepResAdmin(admin).insertSrRows(new ArrayList(Arrays.asList(row)));
		assertEquals("汇总报表资源：1条记录已删除！", delete("summaryRepResAdmin", "op", "deleteRow", "srRowID", "cash"));
		assertEquals(0, count("ST_SRROW"));
		// Deleting the summary report removes its columns, headers and the permission that the
		// edit flags created.
		delete("summaryRepResAdmin", "op", "delete");
		assertEquals(0, count("ST_SUMMARYREP", "ST_SRCOLUMN", "ST_SRHDFT", "ST_PERMISSION"));
	}

	@Test
	public void crossReportGivenItsPartsOneByOneTheGroupTableChangedAndEachDeleted() throws Exception {
		// Two fields are added, "area" to group by and "amount" as the data field that the sums
		// take.
		insert("insCrField", "CRFIELDID", "area", "CRFIELDTYPE", "1", "CRFIELDNO", "1", "JTYPE", "3");
		insert("insCrField", "CRFIELDID", "amount", "CRFIELDTYPE", "3", "CRFIELDNO", "2", "JTYPE", "5");
		// Adding group level 1 also gives it the default sum "sum", which the check below finds at
		// DISPNO 1.
		insert("insCrGrp", "GRPLEVEL", "1", "GRPCRFIELDS", "area");
		insert("insCrGrpDT", "GRPLEVEL", "1", "DTTYPE", "1", "DTCONT", "<tr><td>地区</td></tr>");
		insert("insCrGrpSum", "GRPLEVEL", "1", "SUMID", "avg", "SUMDESC", "平均");
		insert("insCrSum", "SUMID", "total", "SUMDESC", "合计");
		// the group's default sum comes first, the new ones after the highest, each with its data field
		assertEquals("[sum|1|amount, avg|2|amount]", rows("SELECT CONCAT(s.SUMID, '|', s.DISPNO, '|', f.CRFIELDID) FROM ST_CRGRPSUM s, ST_CRGRPSUMFIELD f"
				+ " WHERE s.SUBSYS=f.SUBSYS AND s.REPID=f.REPID AND s.SUMID=f.SUMID AND s.SUBSYS=? AND f.CRFIELDID=? ORDER BY s.DISPNO", "amount"));
		assertEquals("[total|1]", rows("SELECT CONCAT(SUMID, '|', DISPNO) FROM ST_CRSUM WHERE SUBSYS=?"));

		// only the table's content changes: written on its own, the plain columns left as they are
		update("updCrGrpDT", new String[] { "GRPLEVEL", "1", "DTTYPE", "1", "DTCONT", "<tr><td>地区</td></tr>" }, "GRPLEVEL", "1", "DTTYPE", "1", "DTCONT", "<tr><td>区域</td></tr>");
		assertEquals("[<tr><td>区域</td></tr>]", rows("SELECT DTCONT FROM ST_CRGRPDT WHERE SUBSYS=?"));

		// One group sum, the report-wide sum and the data field "amount" are removed in turn; the
		// group and its default sum remain.
		delete("crossRepMaintain", "op", "deleteGrpSum", "grpLevel", "1", "sumID", "avg");
		delete("crossRepMaintain", "op", "deleteSum", "sumID", "total");
		delete("crossRepMaintain", "op", "deleteField", "crFieldID", "amount");
		assertEquals("[sum]", rows("SELECT SUMID FROM ST_CRGRPSUM WHERE SUBSYS=?"));
		assertEquals(0, count("ST_CRSUM", "ST_CRSUMFIELD"));
		// the report's definition that the session holds is dropped, so its page shows the change
		WebMocks web = new WebMocks().param("subSys", SUB).param("repID", "7").param("op", "deleteGrp").param("grpLevel", "1");
		// Any value under the key does; the check is only that deleting the group removes it.
		web.sessionAttributes.put(WebKeys.REP_INFO_KEY, "the report as last opened");
		assertEquals("交叉报表资源：1条记录已删除！", web.perform("crossRepMaintain", admin).getActMessage());
		assertNull(web.sessionAttributes.get(WebKeys.REP_INFO_KEY));
		// Deleting the group removes its sums, sum fields and table but keeps the field it grouped
		// on.
		assertEquals("[area]", rows("SELECT CRFIELDID FROM ST_CRFIELD WHERE SUBSYS=?"));
		assertEquals(0, count("ST_CRGRP", "ST_CRGRPSUM", "ST_CRGRPSUMFIELD", "ST_CRGRPDT"));
	}
}
