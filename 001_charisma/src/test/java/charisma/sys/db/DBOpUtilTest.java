package charisma.sys.db;

import static org.junit.Assert.*;

import charisma.sys.bean.AppSession;
import charisma.sysmng.sysres.tblbean.ST_SYSPARAM;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/** DBOpUtil and DBMng on the system database (the sysmng subsystem), in transactions. */
public class DBOpUtilTest {

	private static ST_SYSPARAM param(String name, String value) {
		ST_SYSPARAM p = new ST_SYSPARAM();
		p.SUBSYS = "dbtest";
		p.PARAMNAME = name;
		p.PARAMVALUE = value;
		p.ISCACHE = new Integer(0);
		return p;
	}

	private static DBOpUtil plain() {
		return new DBOpUtil(null, "sysmng", new AppSession("admin"));
	}

	@After
	public void clean() throws Exception {
		plain().executeUpdate("DELETE FROM ST_SYSPARAM WHERE SUBSYS=?", java.util.Collections.singletonList("dbtest"));
	}

	@Test
	public void insertSelectUpdateDeleteInACommittedTransaction() throws Exception {
		DBMng db = new DBMng(new AppSession("admin"));
		try {
			db.beginTran();
			db.connect(null, "sysmng");
			DBOpUtil op = new DBOpUtil(db, "sysmng", new AppSession("admin"));
			assertEquals(1, op.insert(param("a", "1")));
			assertEquals(1, op.insert(param("b", "2")));
			ST_SYSPARAM upd = param("a", "10");
			assertEquals(1, op.update(upd, "PARAMVALUE", "SUBSYS,PARAMNAME"));
			assertEquals(1, op.deleteOne(param("b", null)));
			db.commitTran();
		} finally {
			db.disConnect();
		}
		ST_SYSPARAM cnd = new ST_SYSPARAM();
		cnd.SUBSYS = "dbtest";
		List rows = plain().select(cnd);
		assertEquals(1, rows.size());
		ST_SYSPARAM a = (ST_SYSPARAM) rows.get(0);
		assertEquals("a", a.PARAMNAME);
		assertEquals("10", a.PARAMVALUE);
		assertEquals(1L, plain().getRowCount(cnd));
	}

	@Test
	public void rolledBackTransactionLeavesNoRows() throws Exception {
		DBMng db = new DBMng(new AppSession("admin"));
		try {
			db.beginTran();
			db.connect(null, "sysmng");
			DBOpUtil op = new DBOpUtil(db, "sysmng", new AppSession("admin"));
			op.insert(param("c", "3"));
			assertNotNull(op.selectOne(param("c", null)));
			db.rollbackTran();
		} finally {
			db.disConnect();
		}
		assertNull(plain().selectOne(param("c", null)));
	}

	@Test
	public void updateWithoutConditionIsRefused() throws Exception {
		plain().insert(param("d", "4"));
		try {
			plain().update(param("d", "5"), "PARAMVALUE", "");
			fail("an update with no condition must be refused");
		} catch (charisma.sys.exception.CharismaException e) {
			assertEquals("4", ((ST_SYSPARAM) plain().selectOne(param("d", null))).PARAMVALUE);
		}
	}
}
