/*
 * Builds request parameter maps with WebMocks, performs the actions the console pages call, and
 * checks both the action's result and the rows left in the system tables. Each test relies on
 * ConsoleFixture.clean running before and after it. dropConnections also removes connection rows
 * and an extra subsystem that lie outside consoletest's SUBSYS rows. Helpers take column lists as
 * flat arrays: name and value pairs for forms, and name, old value, new value triples for changes.
 */
package charisma.console;

import static org.junit.Assert.*;

import charisma.report.tblbean.ST_REPUNITFUNC;
import charisma.sys.common.CryptHelper;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.DBResManager;
import charisma.test.BehindLicence;
import charisma.test.WebMocks;
import charisma.web.dbop.data.InsertInfo;
import charisma.web.dbop.data.UpdateInfo;
import charisma.web.dbop.util.InsertInfoProvider;
import charisma.web.dbop.util.UpdateInfoProvider;
import charisma.web.report.util.RepInfoProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The console's database connections, sequences and the insert and update definitions' own
 * operations. Adds and changes go through sysmng.insert.do and sysmng.update.do on their definitions
 * in dbop.sql, which name the models' methods (behind the licence refusal that the actions meet, see
 * BehindLicence); deletes through the actions of the list rows.
 */
public class ConsoleDefinitionOpsTest extends ConsoleFixture {

	/** A console definition's form: the definition's id, then each column as col_NAME. */
	private static WebMocks form(String idKey, String id, String[] cols) throws Exception {
		// subSys is always console here, while the edited row's own SUBSYS, when it has one, is
		// sent as col_SUBSYS.
		WebMocks web = new WebMocks().param("subSys", "console").param(idKey, id);
		// cols is read in pairs, so an odd length throws ArrayIndexOutOfBoundsException; e.g.
		// {DBTYPE, 4} adds col_DBTYPE=4.
		for (int i = 0; i < cols.length; i += 2)
			web.param("col_" + cols[i], cols[i + 1]);
		return web;
	}

	private static int insert(String insertID, String[] cols) throws Exception {
		return BehindLicence.insert(form("insertID", insertID, cols), admin);
	}

	/** The key's columns as they are (orig_ and col_), each change as column, value as it was (orig_), value sent (col_). */
	private static int update(String updateID, String[] key, String[] changes) throws Exception {
		WebMocks web = form("updateID", updateID, key);
		for (int i = 0; i < key.length; i += 2)
			web.param("orig_" + key[i], key[i + 1]);
		// Read as triples: {RESDESC, 订单, 新订单} yields orig_RESDESC=订单 and col_RESDESC=新订单.
		for (int i = 0; i < changes.length; i += 3)
			web.param("orig_" + changes[i], changes[i + 1]).param("col_" + changes[i], changes[i + 2]);
		return BehindLicence.update(web, admin);
	}

	/** Runs the action of a list row's function, its |*| filled with the row's values. */
	private static String followRow(int repID, String funcID, String[] values) throws Exception {
		// The row functions come from console report repID's definition and are matched by FUNCID.
		List funcs = new RepInfoProvider(new WebMocks().request, admin).getRepInfo("console", repID).getRepUnitFuncList();
		for (int i = 0; i < funcs.size(); i++) {
			ST_REPUNITFUNC func = (ST_REPUNITFUNC) funcs.get(i);
			if (!func.FUNCID.equals(funcID))
				continue;
			String url = func.FUNCURL;
			for (int v = 0; v < values.length; v++)
				url = url.replaceFirst("\\|\\*\\|", values[v]);
			// Splitting on both & and = gives name, value, name, value; e.g.
			// x.do?subSys=consoletest&seqID=orderNo gives four items and two parameters.
			String[] query = url.substring(url.indexOf('?') + 1).split("[&=]");
			WebMocks web = new WebMocks();
			for (int q = 0; q < query.length; q += 2)
				web.param(query[q], query[q + 1]);
			// The action id is the text between a fixed seven-character prefix and .do; for a URL
			// such as sysmng.delSeq.do?x=1 it is delSeq.
			return web.perform(url.substring(7, url.indexOf(".do")), admin).getActMessage();
		}
		// fail throws AssertionError, so the return after it is never reached.
		fail("no row function " + funcID + " on console." + repID);
		return null;
	}

	@After
	public void dropConnections() throws Exception {
		// Connection rows are keyed by DBRESID, not SUBSYS, so clean does not reach them; the LIKE
		// on consoletest% removes consoletest_orderdb. The consoletest_orders subsystem row also
		// falls outside clean's SUBSYS=consoletest filter.
		sql("DELETE FROM ST_DBRES WHERE DBRESID LIKE ?", new Object[] { SUB + "%" });
		sql("DELETE FROM ST_SUBSYS WHERE SUBSYS=?", new Object[] { "consoletest_orders" });
	}

	@Test
	public void connectionIsStoredWithItsPasswordEncryptedAndReadThroughASubsystem() throws Exception {
		// Column and value pairs for the dbRes form; index 1 is the DBRESID, reused below with a
		// blank in it to test the id rule.
		String[] conn = { "DBRESID", "consoletest_orderdb", "DBRESDESC", "订单库", "DBTYPE", "4", "CONNTYPE", "1", "DRIVER", "org.mariadb.jdbc.Driver",
				"DBURL", "jdbc:mariadb://localhost:3306/orders", "DBUSER", "rep", "PASSWD", "s3cret" };
		assertEquals(1, insert("dbRes", conn));
		conn[1] = "consoletest orderdb";
		try {
			insert("dbRes", conn);
			fail("an ID with a blank");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("数据库连接参数资源标识只能由字母、数字及下划线组成！"));
		}
		String stored = one("SELECT PASSWD FROM ST_DBRES WHERE DBRESID=?", new Object[] { "consoletest_orderdb" });
		// The stored password must differ from the one sent, yet CryptHelper.decrypt must give it
		// back, which shows the insert encrypted it.
		assertFalse(stored.equals("s3cret"));
		assertEquals("s3cret", CryptHelper.decrypt(stored));

		// PASSWD's old value is the stored encrypted text and its new value is a plain n3w; the
		// check below expects getDBRes to return n3w, not encrypted text.
		assertEquals(1, update("dbRes", new String[] { "DBRESID", "consoletest_orderdb" }, new String[] { "DBURL", "jdbc:mariadb://localhost:3306/orders",
				"jdbc:mariadb://localhost:3306/orders2", "PASSWD", stored, "n3w" }));
		// A subsystem that points at the connection is inserted directly, because getDBRes is
		// looked up by subsystem rather than by connection id.
		sql("INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES (?,?,?)", new Object[] { "consoletest_orders", "订单", "consoletest_orderdb" });
		// DBURL, PASSWD and DBTYPE are joined with | so one assertion covers all three; each part
		// calls getDBRes anew.
		assertEquals("jdbc:mariadb://localhost:3306/orders2|n3w|4", new DBResManager(admin).getDBRes("consoletest_orders").DBURL + "|"
				+ new DBResManager(admin).getDBRes("consoletest_orders").PASSWD + "|" + new DBResManager(admin).getDBRes("consoletest_orders").DBTYPE);
	}

	@Test
	public void sequenceRowDeletesTheSequenceWithItsSubSequences() throws Exception {
		sql("INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, CURVAL, STEPLEN) VALUES (?,?,?,?),(?,?,?,?)",
				new Object[] { SUB, "orderNo", 5, 1, SUB, "itemNo", 7, 1 });
		sql("INSERT INTO ST_SUBSEQ (SUBSYS, SEQID, SUBSEQID, CURVAL) VALUES (?,?,?,?),(?,?,?,?),(?,?,?,?)",
				new Object[] { SUB, "orderNo", "N", 3, SUB, "orderNo", "S", 4, SUB, "itemNo", "N", 1 });
		// The row function's two placeholders take the subsystem and the SEQID; the message counts
		// one row, although both orderNo sub-sequences are removed too.
		assertEquals("序列consoletest.orderNo：1条记录已删除！", followRow(201, "deleteSequence", new String[] { SUB, "orderNo" }));
		// UNION ALL of sequences (SEQID, CURVAL) and sub-sequences (SEQID, SUBSEQID) shows that
		// only itemNo's two rows survive.
		assertEquals("[itemNo|7, itemNo|N]", rows("SELECT SEQID, CURVAL FROM ST_SEQUENCE WHERE SUBSYS=? UNION ALL"
				+ " SELECT SEQID, SUBSEQID FROM ST_SUBSEQ WHERE SUBSYS=?", new Object[] { SUB, SUB }).toString());
	}

	/** How many rows subsystem consoletest has in the data tables, tab pages, functions of the kind's definitions and in the permissions. */
	private static String parts(String kind) throws Exception {
		// Table names are built from kind, so INS checks ST_INSDT, ST_INSTABPAGE, ST_INSFUNC and
		// ST_PERMISSION; the counts read back as strings, listed like [1, 1, 1, 1].
		String[] tables = { "ST_" + kind + "DT", "ST_" + kind + "TABPAGE", "ST_" + kind + "FUNC", "ST_PERMISSION" };
		List counts = new ArrayList();
		for (int i = 0; i < tables.length; i++)
			counts.add(one("SELECT COUNT(*) FROM " + tables[i] + " WHERE SUBSYS=?", new Object[] { SUB }));
		return counts.toString();
	}

	@Test
	public void insertDefinitionGetsItsPermissionDataTableAndTabPageThenGoesWithThem() throws Exception {
		sql("INSERT INTO ST_INSRES (SUBSYS, INSERTID, INSTYPE, RESDESC, RESOBJ, ISACTRL, ISSYSFMENU) VALUES (?,?,?,?,?,?,?)",
				new Object[] { SUB, "insOrder", 1, "订单", "TEST_ORDER", 0, 1 });
		sql("INSERT INTO ST_INSFUNC (SUBSYS, INSERTID, FUNCID, DISPNAME, DISPPOS, FUNCTYPE) VALUES (?,?,?,?,?,?)",
				new Object[] { SUB, "insOrder", "help", "帮助", 1, 1 });
		try {
			// Here SUBSYS alone is the key, and INSERTID is sent as a change to a value with a
			// blank, which the update refuses with the id rule's message.
			update("updInsRes", new String[] { "SUBSYS", SUB }, new String[] { "INSERTID", "insOrder", "ins order" });
			fail("an ID with a blank");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("只能由字母、数字及下划线组成！"));
		}
		String[] key = { "SUBSYS", SUB, "INSERTID", "insOrder" };
		// ISACTRL goes from 0 to 1, and the query below then expects a permission row linked
		// through PERMISSIONID; RESDESC changes in the same update.
		assertEquals(1, update("updInsRes", key, new String[] { "ISACTRL", "0", "1", "RESDESC", "订单", "新订单" }));
		// The permission's description follows the new RESDESC, and its type is 2 for an insert
		// definition, against 3 for the update definition below.
		assertEquals("新订单|2", one("SELECT p.PERMISSIONDESC, p.PERMISSIONTYPE FROM ST_INSRES r, ST_PERMISSION p WHERE r.SUBSYS=p.SUBSYS"
				+ " AND r.PERMISSIONID=p.PERMISSIONID AND r.SUBSYS=? AND r.INSERTID=?", new Object[] { SUB, "insOrder" }));

		// The data table and tab page are added and then changed, so the form checks below read
		// the changed values, not the inserted ones.
		insert("insResDT", new String[] { "SUBSYS", SUB, "INSERTID", "insOrder", "DTTYPE", "1", "DTCONT", "<b>订单录入</b>" });
		insert("insResTabPage", new String[] { "SUBSYS", SUB, "INSERTID", "insOrder", "PAGENO", "1", "PAGETITLE", "基本", "ARRAYFMT", "ORDERID,REGION" });
		update("insResDT", new String[] { "SUBSYS", SUB, "INSERTID", "insOrder", "DTTYPE", "1" }, new String[] { "DTCONT", "<b>订单录入</b>", "<b>订单</b>" });
		update("insResTabPage", new String[] { "SUBSYS", SUB, "INSERTID", "insOrder", "PAGENO", "1" }, new String[] { "PAGETITLE", "基本", "概要" });
		new WebMocks().param("subSys", SUB).param("selTbls", "TEST_ORDER").perform("colInfoSelTbl", admin);
		InsertInfo form = new InsertInfoProvider(new WebMocks().request, admin).getInsertInfo(SUB, "insOrder");
		assertEquals("<b>订单</b>", form.getHdDTCont());
		assertEquals("概要", ((charisma.dbop.tblbean.insert.ST_INSTABPAGE) form.getInsTabPageList().get(0)).PAGETITLE);

		// Before the delete, each of the four tables holds exactly one consoletest row: the data
		// table, the tab page, the help function and the permission created when ISACTRL became 1.
		assertEquals("[1, 1, 1, 1]", parts("INS"));
		// The delete goes through console report 16's row function deleteInsRes; afterwards all
		// four counts are zero, so the dependent rows go with the definition.
		assertEquals("新增资源consoletest.insOrder：1条记录已删除！", followRow(16, "deleteInsRes", new String[] { SUB, "insOrder" }));
		assertEquals("[0, 0, 0, 0]", parts("INS"));
		// The definition row itself is gone as well, which parts does not check.
		assertEquals(0, rows("SELECT INSERTID FROM ST_INSRES WHERE SUBSYS=?", new Object[] { SUB }).size());
	}

	@Test
	public void updateDefinitionGetsItsPermissionDataTableAndTabPageThenGoesWithThem() throws Exception {
		sql("INSERT INTO ST_UPDRES (SUBSYS, UPDATEID, UPDTYPE, RESDESC, RESOBJ, ISACTRL, ISCHKRST, ISSYSFMENU) VALUES (?,?,?,?,?,?,?,?)",
				new Object[] { SUB, "updOrder", 1, "订单", "TEST_ORDER", 0, 1, 1 });
		sql("INSERT INTO ST_UPDFUNC (SUBSYS, UPDATEID, FUNCID, DISPNAME, DISPPOS, FUNCTYPE) VALUES (?,?,?,?,?,?)",
				new Object[] { SUB, "updOrder", "help", "帮助", 1, 1 });
		// ISACTRL from 0 to 1 is the only change, so the permission keeps the description 订单 and
		// gets type 3.
		assertEquals(1, update("updUpdRes", new String[] { "SUBSYS", SUB, "UPDATEID", "updOrder" }, new String[] { "ISACTRL", "0", "1" }));
		assertEquals("订单|3", one("SELECT p.PERMISSIONDESC, p.PERMISSIONTYPE FROM ST_UPDRES r, ST_PERMISSION p WHERE r.SUBSYS=p.SUBSYS"
				+ " AND r.PERMISSIONID=p.PERMISSIONID AND r.SUBSYS=? AND r.UPDATEID=?", new Object[] { SUB, "updOrder" }));

		insert("updResDT", new String[] { "SUBSYS", SUB, "UPDATEID", "updOrder", "DTTYPE", "3", "DTCONT", "<i>核对后保存</i>" });
		insert("updResTabPage", new String[] { "SUBSYS", SUB, "UPDATEID", "updOrder", "PAGENO", "1", "PAGETITLE", "金额", "ARRAYFMT", "AMOUNT" });
		update("updResDT", new String[] { "SUBSYS", SUB, "UPDATEID", "updOrder", "DTTYPE", "3" }, new String[] { "DTCONT", "<i>核对后保存</i>", "<i>保存</i>" });
		// ARRAYFMT goes from AMOUNT to AMOUNT,ODATE, which is checked below on the first tab page.
		update("updResTabPage", new String[] { "SUBSYS", SUB, "UPDATEID", "updOrder", "PAGENO", "1" }, new String[] { "ARRAYFMT", "AMOUNT", "AMOUNT,ODATE" });
		new WebMocks().param("subSys", SUB).param("selTbls", "TEST_ORDER").perform("colInfoSelTbl", admin);
		UpdateInfo form = new UpdateInfoProvider(new WebMocks().request, admin).getUpdateInfo(SUB, "updOrder");
		assertEquals("<i>保存</i>", form.getFtDTCont());
		assertEquals("AMOUNT,ODATE", ((charisma.dbop.tblbean.update.ST_UPDTABPAGE) form.getUpdTabPageList().get(0)).ARRAYFMT);

		assertEquals("[1, 1, 1, 1]", parts("UPD"));
		// The update definitions' list is console report 15, and its row function is deleteUpdRes.
		assertEquals("更新资源consoletest.updOrder：1条记录已删除！", followRow(15, "deleteUpdRes", new String[] { SUB, "updOrder" }));
		assertEquals("[0, 0, 0, 0]", parts("UPD"));
	}
}
