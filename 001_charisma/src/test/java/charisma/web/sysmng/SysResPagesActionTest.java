/*
 * Drives the sysmng actions for system parameters and subsystems through mocked page posts, then
 * checks the rows they leave in ST_SYSPARAM, ST_SUBSYS and ST_USERSUBSYS. Each test builds a post
 * with post(), adds fields with param and runs an action as admin. col() then reads one column
 * back through a fresh DBOpUtil. clean() runs around every test and removes all rows of the three
 * test subsystems, so no test sees rows from another test or from an aborted run.
 */
package charisma.web.sysmng;

import static org.junit.Assert.*;

import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.mvc.ActionResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

/** The parameter and subsystem pages' writes through their sysmng actions. */
public class SysResPagesActionTest {

	/**
	 * Every subsystem id the tests write. clean() deletes only by these, so a test that writes
	 * another id leaves its rows behind.
	 */
	private static final String[] SUBS = { "srpa", "srpb", "srpt" };
	private static final AppSession admin = new AppSession("admin");

	private static List args(Object[] values) {
		return new ArrayList(Arrays.asList(values));
	}

	/** A page's post: its parameters, read by their names. */
	private static WebMocks post(String op) throws Exception {
		WebMocks web = new WebMocks().param("op", op);
		// thenAnswer builds a new Enumeration on each call, from the attribute keys present at
		// that moment. A single returned Enumeration would be empty after its first full read.
		Mockito.when(web.request.getAttributeNames()).thenAnswer(i -> new Vector(web.attributes.keySet()).elements());
		return web;
	}

	private static List col(String sql, Object[] values) throws CharismaException {
		// executeQuery returns one list per selected column and [0] is the first, so callers
		// select a single column.
		return new DBOpUtil(null, "sysmng", admin).executeQuery(sql, args(values))[0];
	}

	@Before
	@After
	public void clean() throws Exception {
		DBOpUtil db = new DBOpUtil(null, "sysmng", admin);
		String[] tables = { "ST_SYSPARAM", "ST_USERSUBSYS", "ST_SUBSYS" };
		for (int t = 0; t < tables.length; t++)
			for (int i = 0; i < SUBS.length; i++)
				db.executeUpdate("DELETE FROM " + tables[t] + " WHERE SUBSYS=?", args(new Object[] { SUBS[i] }));
	}

	@Test
	public void parameterIsAddedAndABadNameRefused() throws Exception {
		ActionResult result = post(null).param("entry", "console").param("col_SUBSYS", "srpt").param("col_PARAMNAME", "p_one")
				.param("col_PARAMVALUE", "1").param("col_ISCACHE", "0").perform("sysParamAdmin", admin);
		assertEquals("console", result.getUrlPathID());
		assertEquals(Arrays.asList(new Object[] { "1" }), col("SELECT PARAMVALUE FROM ST_SYSPARAM WHERE SUBSYS=? AND PARAMNAME=?", new Object[] { "srpt", "p_one" }));
		try {
			post(null).param("col_SUBSYS", "srpt").param("col_PARAMNAME", "p two").perform("sysParamAdmin", admin);
			fail("a name with a blank is refused");
		} catch (CharismaException e) {
			// The refused insert left only p_one, the row from the first post.
			assertEquals(1, col("SELECT PARAMNAME FROM ST_SYSPARAM WHERE SUBSYS=?", new Object[] { "srpt" }).size());
		}
	}

	@Test
	public void subsystemsAreAddedAndOneDeleted() throws Exception {
		for (int i = 0; i < 2; i++) {
			ActionResult result = post("insert").param("col_SUBSYS", SUBS[i]).param("col_SYSDESC", "子系统" + i)
					.perform("subSysResAdmin", admin);
			assertEquals("sysmng", result.getUrlPathID());
		}
		// Grants srpa to admin, and srpb to a user named srpa, so the delete below must match on
		// the SUBSYS column alone.
		new DBOpUtil(null, "sysmng", admin).executeUpdate("INSERT INTO ST_USERSUBSYS (USERID, SUBSYS) VALUES (?, ?), (?, ?)",
				args(new Object[] { "admin", "srpa", "srpa", "srpb" }));
		assertEquals("子系统资源：1条记录已删除！", post("delete").param("subSys", "srpa").perform("subSysResAdmin", admin).getActMessage());
		assertEquals(Arrays.asList(new Object[] { "srpb" }), col("SELECT SUBSYS FROM ST_SUBSYS WHERE SUBSYS IN (?,?)", new Object[] { "srpa", "srpb" }));
		assertEquals(0, col("SELECT SUBSYS FROM ST_USERSUBSYS WHERE SUBSYS=?", new Object[] { "srpa" }).size());
		// a user who happens to bear the subsystem's name keeps his own grants
		assertEquals(Arrays.asList(new Object[] { "srpb" }), col("SELECT SUBSYS FROM ST_USERSUBSYS WHERE USERID=?", new Object[] { "srpa" }));
	}
}
