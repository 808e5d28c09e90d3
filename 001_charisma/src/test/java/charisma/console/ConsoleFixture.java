/*
 * Shared base for the console tests. Static helpers run SQL on the sysmng database as admin, and
 * setUpData builds two test tables and a stored procedure. clean runs before and after every test:
 * it wipes subsystem consoletest from every table that has a SUBSYS column and recreates its
 * ST_SUBSYS row. Subclasses record demo report ids in demoReports, and the next clean removes
 * those reports' rows and permissions; tearDownData restores the demo subsystem and the console
 * sub-sequences as they were found.
 */
package charisma.console;

import static org.junit.Assert.*;

import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * The data both console test classes work on: a subsystem of their own (consoletest, on the system
 * database) holding two small data tables, and the calls MainServlet makes. Every row of subsystem
 * consoletest is removed before and after each test; reports made in demo (the one subsystem besides
 * sysmng and console where a new report is not counted against the licence) are removed by id.
 */
public abstract class ConsoleFixture {

	static final String SUB = "consoletest";
	static final String DEMO = "demo";
	/**
	 * One AppSession for user admin is shared by all tests and helpers.
	 */
	static final AppSession admin = new AppSession("admin");

	/** Reports made in demo by the test that runs, removed after it. */
	final List demoReports = new ArrayList();

	/**
	 * Records whether setUpData created the demo subsystem row, so that tearDownData deletes it
	 * only in that case.
	 */
	private static boolean demoSubSysAdded = false;
	/**
	 * The console sub-sequence rows for demo, as SEQID|CURVAL strings captured before any test
	 * runs.
	 */
	private static List demoSeqs = null;

	static DBOpUtil db() {
		// Each call builds a new DBOpUtil on the sysmng resource, with null as its first argument.
		return new DBOpUtil(null, "sysmng", admin);
	}

	static List args(Object[] values) {
		// A copy, so the callee gets a resizable ArrayList rather than the fixed-size list that
		// Arrays.asList returns.
		return new ArrayList(Arrays.asList(values));
	}

	static int sql(String sql, Object[] values) throws CharismaException {
		return db().executeUpdate(sql, args(values));
	}

	static void ddl(String sql) throws CharismaException {
		db().executeUpdate(sql, new ArrayList());
	}

	/** Each row of the query as its columns joined by "|", in the query's order. */
	static List rows(String sql, Object[] values) throws CharismaException {
		// executeQuery returns one List per column, so rows are rebuilt by index, with
		// cols[0].size() as the row count. Example: SEQID, CURVAL over two rows gives two strings
		// such as itemNo|7; no rows gives an empty list.
		List[] cols = db().executeQuery(sql, args(values));
		List out = new ArrayList();
		for (int i = 0; i < cols[0].size(); i++) {
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < cols.length; j++)
				sb.append(j == 0 ? "" : "|").append(cols[j].get(i));
			out.add(sb.toString());
		}
		return out;
	}

	static String one(String sql, Object[] values) throws CharismaException {
		List r = rows(sql, values);
		// Fails with the SQL as the message unless exactly one row came back; several columns
		// arrive joined, e.g. 新订单|2.
		assertEquals(sql, 1, r.size());
		return (String) r.get(0);
	}

	public static void assertRefused(String expected, String actID, WebMocks web, AppSession session) throws Exception {
		// Only the end of the refusal message is compared, so any prefix before the expected text
		// is accepted.
		String msg = web.refusal(actID, session);
		assertTrue(msg, msg.endsWith(expected));
	}

	public static void assertLicenceRefusal(String msg) {
		// Only checks that the word license appears somewhere in the message.
		assertTrue(msg, msg.indexOf("license") >= 0);
	}

	public static WebMocks multi(WebMocks web, String name, String[] values) {
		// A String[] is put straight into params, so the parameter carries several values at once.
		web.params.put(name, values);
		return web;
	}

	/** The tables of the system database that have a column of the given name. */
	static List tablesWith(String column) throws CharismaException {
		// information_schema is limited to the current database; the result is the list of the
		// single selected column.
		List[] r = db().executeQuery("SELECT TABLE_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA=DATABASE() AND COLUMN_NAME=?",
				args(new Object[] { column }));
		return r[0];
	}

	@BeforeClass
	public static void setUpData() throws Exception {
		// Dropping first means a run that stopped before tearDownData does not make the CREATE
		// statements fail.
		ddl("DROP TABLE IF EXISTS TEST_ORDER");
		ddl("DROP TABLE IF EXISTS TEST_REGION");
		ddl("DROP PROCEDURE IF EXISTS TEST_ORDERS_OF");
		ddl("CREATE TABLE TEST_ORDER (ORDERID INT NOT NULL PRIMARY KEY COMMENT '订单号', REGION VARCHAR(20) NOT NULL COMMENT '地区',"
				+ " AMOUNT DECIMAL(10,2), ODATE DATETIME, REMARK VARCHAR(200))");
		ddl("CREATE TABLE TEST_REGION (REGION VARCHAR(20) NOT NULL PRIMARY KEY, RNAME VARCHAR(50) COMMENT '地区名称')");
		// Five orders: two in N, two in S and one in E; amounts are passed as strings to DECIMAL
		// and dates to DATETIME.
		sql("INSERT INTO TEST_ORDER (ORDERID, REGION, AMOUNT, ODATE) VALUES (?,?,?,?),(?,?,?,?),(?,?,?,?),(?,?,?,?),(?,?,?,?)",
				new Object[] { new Integer(1), "N", "100.00", "2024-01-05", new Integer(2), "N", "50.50", "2024-02-10", new Integer(3), "S", "200.00",
						"2024-01-20", new Integer(4), "S", "30.00", "2024-03-01", new Integer(5), "E", "80.00", "2024-02-15" });
		sql("INSERT INTO TEST_REGION VALUES (?,?),(?,?),(?,?)", new Object[] { "N", "North", "S", "South", "E", "East" });
		ddl("CREATE PROCEDURE TEST_ORDERS_OF(IN P_REGION VARCHAR(20)) SELECT ORDERID, AMOUNT FROM TEST_ORDER WHERE REGION=P_REGION ORDER BY ORDERID");
		// INSERT IGNORE leaves an existing demo row alone and reports 0, so demoSubSysAdded is
		// true only when this insert created the row.
		demoSubSysAdded = sql("INSERT IGNORE INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES (?,?,?)", new Object[] { DEMO, "演示", "sysdb" }) == 1;
		// Captured before any test runs, so tearDownData can restore these demo sub-sequence
		// values if tests change them.
		demoSeqs = rows("SELECT SEQID, CURVAL FROM ST_SUBSEQ WHERE SUBSYS=? AND SUBSEQID=?", new Object[] { "console", DEMO });
	}

	@AfterClass
	public static void tearDownData() throws Exception {
		ddl("DROP TABLE IF EXISTS TEST_ORDER");
		ddl("DROP TABLE IF EXISTS TEST_REGION");
		ddl("DROP PROCEDURE IF EXISTS TEST_ORDERS_OF");
		sql("DELETE FROM ST_SUBSYS WHERE SUBSYS=?", new Object[] { SUB });
		if (demoSubSysAdded)
			sql("DELETE FROM ST_SUBSYS WHERE SUBSYS=?", new Object[] { DEMO });
		// the demo sequences go back to where they were
		sql("DELETE FROM ST_SUBSEQ WHERE SUBSYS=? AND SUBSEQID=?", new Object[] { "console", DEMO });
		// Each saved SEQID|CURVAL string is split apart again, and CURVAL is reinserted as a Long.
		for (int i = 0; i < demoSeqs.size(); i++) {
			String[] seq = ((String) demoSeqs.get(i)).split("\\|");
			sql("INSERT INTO ST_SUBSEQ (SUBSYS, SEQID, SUBSEQID, CURVAL) VALUES (?,?,?,?)",
					new Object[] { "console", seq[0], DEMO, new Long(seq[1]) });
		}
	}

	@Before
	@After
	public void clean() throws Exception {
		// Every table with a SUBSYS column is cleared for consoletest, so new tables are covered
		// without listing them.
		List tables = tablesWith("SUBSYS");
		for (int i = 0; i < tables.size(); i++)
			sql("DELETE FROM " + tables.get(i) + " WHERE SUBSYS=?", new Object[] { SUB });
		// Rows tied to consoletest through other columns: its console sub-sequence, the user links
		// of user id consoletest, and categories 90001 to 90009.
		sql("DELETE FROM ST_SUBSEQ WHERE SUBSYS=? AND SUBSEQID=?", new Object[] { "console", SUB });
		sql("DELETE FROM ST_USERSUBSYS WHERE USERID=?", new Object[] { SUB });
		sql("DELETE FROM ST_CATEGORY WHERE CATID BETWEEN ? AND ?", new Object[] { new Integer(90001), new Integer(90009) });
		// The subsystem row that the loop just deleted is inserted again, so every test starts
		// with consoletest present; after the last test, tearDownData removes it.
		sql("INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES (?,?,?)", new Object[] { SUB, "控制台测试", "sysdb" });
		List repTables = tablesWith("REPID");
		for (int n = 0; n < demoReports.size(); n++) {
			Integer id = (Integer) demoReports.get(n);
			// Permission ids are read from ST_REPORT before the loop below deletes the report
			// rows; in the other order they could no longer be found.
			List perms = db().executeQuery("SELECT PERMISSIONID FROM ST_REPORT WHERE SUBSYS=? AND REPID=? AND PERMISSIONID IS NOT NULL",
					args(new Object[] { DEMO, id }))[0];
			for (int i = 0; i < perms.size(); i++)
				sql("DELETE FROM ST_PERMISSION WHERE SUBSYS=? AND PERMISSIONID=?", new Object[] { DEMO, perms.get(i) });
			// Every table with a REPID column loses that report's demo rows.
			for (int i = 0; i < repTables.size(); i++)
				sql("DELETE FROM " + repTables.get(i) + " WHERE SUBSYS=? AND REPID=?", new Object[] { DEMO, id });
		}
		// Cleared so that the run after this test and the run before the next one do not repeat
		// the deletions.
		demoReports.clear();
	}

	/** A report of subsystem consoletest on the given SQL. */
	static void seedReport(int repID, String dataSrc, int status) throws CharismaException {
		// CREATOR is always admin, and the description is 订单 followed by the id, e.g. 订单7.
		sql("INSERT INTO ST_REPORT (SUBSYS, REPID, REPDESC, CREATOR, REPSTATUS, DATASRCTYPE, DATASRC, ISACTRL, DISPTYPE, PERROWS)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?)", new Object[] { SUB, new Integer(repID), "订单" + repID, "admin", new Integer(status), new Integer(1), dataSrc,
						new Integer(0), new Integer(1), new Integer(20) });
	}

	static void seedField(int repID, String fieldID, int no, String colName, String dispName, int jType) throws CharismaException {
		// Every field is on table TEST_ORDER; among the flag columns only ISPRINT is 1.
		sql("INSERT INTO ST_REPFIELD (SUBSYS, REPID, FIELDID, FIELDNO, TBLNAME, COLNAME, DISPNAME, DISPTYPE, JTYPE, DICKIND, ISEDIT,"
				+ " ISTAGVALUE, ISPRINT, ISHIDE, ISHDHMERGE, ISHMERGE, ISVMERGE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { SUB, new Integer(repID), fieldID, new Integer(no), "TEST_ORDER", colName, dispName, new Integer(1), new Integer(jType),
						new Integer(0), new Integer(0), new Integer(0), new Integer(1), new Integer(0), new Integer(0), new Integer(0), new Integer(0) });
	}

	static void seedCnd(int repID, String cndID, int no, String cndName, int cndType, String dispName) throws CharismaException {
		// TAGTYPE, JTYPE and the flags are the same for every condition; only the id, order, name,
		// type and display name vary.
		sql("INSERT INTO ST_REPCND (SUBSYS, REPID, CNDID, CNDNO, CNDNAME, CNDTYPE, DISPNAME, TAGTYPE, JTYPE, DICKIND, ISMUSTSEL,"
				+ " ISNULLABLE, ISHIDE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { SUB, new Integer(repID), cndID, new Integer(no), cndName,
						new Integer(cndType), dispName, new Integer(7), new Integer(3), new Integer(0), new Integer(0), new Integer(1), new Integer(0) });
	}
}
