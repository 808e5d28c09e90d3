/*
 * Tests add system users, roles, workgroups, regions and departments through BehindLicence's
 * insert and update wrappers on named sysmng definitions, delete them through sysmng actions, and
 * read the results back from the ST_* tables. clean runs before and after every test and removes
 * exactly the test's rows, matched by the "smo" prefix or by IDs from 9200 up. The error-log test
 * checks the row that LogUtil.dealErr writes.
 */
package charisma.web.sysmng;

import static org.junit.Assert.*;

import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.LogUtil;
import charisma.sysmng.sysuser.model.SysUserManager;
import charisma.test.BehindLicence;
import charisma.test.WebMocks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * System management's users, roles, work groups, regions and departments: added (users also
 * changed) through sysmng.insert.do and sysmng.update.do on the sysmng definitions that name their
 * models' methods (behind the licence refusal that the actions meet, see BehindLicence), and deleted
 * through the sysmng actions by id; the row that a logged error writes.
 */
public class SysMngOrgAdminTest {

	private static final AppSession admin = new AppSession("admin");
	/**
	 * FROM is the lower bound that clean deletes from; ROLE is the role ID the tests link users
	 * and permissions to.
	 */
	private static final Integer FROM = new Integer(9200), ROLE = new Integer(9201);
	/** Each statement with its values: the test's rows are named smo..., their numbers start at 9200. */
	private static final Object[][] CLEAN = { { "DELETE FROM ST_SYSUSER WHERE USERID LIKE ?", "smo%" },
			{ "DELETE FROM ST_USERROLE WHERE USERID LIKE ?", "smo%" }, { "DELETE FROM ST_ROLE WHERE ROLEID >= ?", FROM },
			{ "DELETE FROM ST_ROLEPERMISSION WHERE ROLEID >= ?", FROM }, { "DELETE FROM ST_WGUSER WHERE WGID >= ?", FROM },
			{ "DELETE FROM ST_WORKGROUP WHERE WGID >= ?", FROM },
			{ "DELETE FROM ST_DEPT WHERE RGID IN (SELECT RGID FROM ST_REGION WHERE RGNAME LIKE ?) OR DEPTNAME LIKE ?", "smo%", "smo%" },
			{ "DELETE FROM ST_REGION WHERE RGNAME LIKE ?", "smo%" }, { "DELETE FROM ST_ERRLOG WHERE ERRINFO LIKE ?", "smo%" } };

	/**
	 * A new helper per call, bound to the administrator session and the sysmng subsystem.
	 */
	private static DBOpUtil db() {
		return new DBOpUtil(null, "sysmng", admin);
	}

	/** The first column of the query's rows (several columns are joined in the SQL). */
	private static List rows(String sql, Object[] values) throws CharismaException {
		// Only the first column is returned, which is why the queries below use CONCAT to pack
		// several fields into it.
		return db().executeQuery(sql, new ArrayList(Arrays.asList(values)))[0];
	}

	private static WebMocks form(String[] nameValues) throws Exception {
		WebMocks web = new WebMocks();
		// Entries alternate name and value, so the array must have an even length.
		for (int i = 0; i < nameValues.length; i += 2)
			web.param(nameValues[i], nameValues[i + 1]);
		return web;
	}

	/** sysmng.insert.do on the definition insertID and the posted col_ values. */
	private static int insert(String insertID, String[] cols) throws Exception {
		// Returns the number of rows the insert reports, which the tests expect to be 1.
		return BehindLicence.insert(form(cols).param("subSys", "sysmng").param("insertID", insertID), admin);
	}

	private static String perform(String actID, String[] params) throws Exception {
		return form(params).perform(actID, admin).getActMessage();
	}

	/**
	 * Runs both before and after each test, so leftovers from an aborted run are cleared too.
	 */
	@Before
	@After
	public void clean() throws Exception {
		// Each statement's values are the array entries after the SQL; departments are deleted
		// before regions because one delete finds departments through their region's name.
		for (int i = 0; i < CLEAN.length; i++)
			db().executeUpdate((String) CLEAN[i][0], Arrays.asList(CLEAN[i]).subList(1, CLEAN[i].length));
	}

	@Test
	public void usersAreAddedChangedAndDeletedWithTheirRoles() throws Exception {
		try {
			// An ID containing a blank is refused with a CharismaException before any row is
			// written.
			insert("insSysUser", new String[] { "col_USERID", "smo bad", "col_PASSWD", "pw2026", "col_REGION", "00" });
			fail("an ID with a blank must be refused");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("系统用户标识只能由字母、中文、数字及下划线组成") >= 0);
		}
		String[] user = { "col_USERID", "smo_u1", "col_PASSWD", "pw2026", "col_USERNAME", "甲", "col_REGION", "00", "col_DEPT", "0001",
				"col_GRADE", "3", "col_USERSTAT", "1", "col_ISBINDIP", "0" };
		// The password is posted as plain text, and the stored row then validates it through
		// isValidUser.
		assertEquals(1, insert("insSysUser", user));
		assertTrue(new SysUserManager(admin).isValidUser("smo_u1", "pw2026", "127.0.0.1"));

		// orig_ fields hold the row's current values and col_ fields the new ones; only USERNAME
		// differs.
		String[] change = { "orig_USERID", "smo_u1", "col_USERID", "smo_u1", "orig_USERNAME", "甲", "col_USERNAME", "乙", "orig_REGION", "00",
				"col_REGION", "00" };
		assertEquals(1, BehindLicence.update(form(change).param("subSys", "sysmng").param("updateID", "updSysUser"), admin));
		assertEquals("[乙]", rows("SELECT USERNAME FROM ST_SYSUSER WHERE USERID=?", new Object[] { "smo_u1" }).toString());

		db().executeUpdate("INSERT INTO ST_USERROLE (USERID, SUBSYS, ROLEID) VALUES (?, ?, ?)", Arrays.asList("smo_u1", "sysmng", ROLE));
		// The user's role link is removed along with the user, as the UNION query over both tables
		// confirms.
		assertEquals("系统用户：1条记录已删除！", perform("sysUserAdmin", new String[] { "userID", "smo_u1" }));
		assertEquals(0, rows("SELECT USERID FROM ST_SYSUSER WHERE USERID=? UNION ALL SELECT USERID FROM ST_USERROLE WHERE USERID=?",
				new Object[] { "smo_u1", "smo_u1" }).size());
		// Deleting the user "admin" is refused.
		assertTrue(form(new String[] { "userID", "admin" }).refusal("sysUserAdmin", admin).endsWith("超级用户信息不能删除！"));
	}

	@Test
	public void aRoleIsAPlainRowAndIsDeletedWithItsLinks() throws Exception {
		assertEquals(1, insert("insRole", new String[] { "col_SUBSYS", "sysmng", "col_ROLEID", "9201", "col_ROLEDESC", "审核员", "col_ISOUTACCESS", "0", "col_REMARK", "" }));
		db().executeUpdate("INSERT INTO ST_USERROLE (USERID, SUBSYS, ROLEID) VALUES (?, ?, ?)", Arrays.asList("admin", "sysmng", ROLE));
		db().executeUpdate("INSERT INTO ST_ROLEPERMISSION (SUBSYS, ROLEID, PERMISSIONID) VALUES (?, ?, ?)", Arrays.asList("sysmng", ROLE, new Integer(1)));
		// The role's user and permission links are deleted with it, leaving none of the three
		// tables with ROLE.
		assertEquals("角色：1条记录已删除！", perform("roleAdmin", new String[] { "subSys", "sysmng", "roleID", "9201" }));
		assertEquals(0, rows("SELECT ROLEID FROM ST_ROLE WHERE ROLEID=? UNION ALL SELECT ROLEID FROM ST_USERROLE WHERE ROLEID=?"
				+ " UNION ALL SELECT ROLEID FROM ST_ROLEPERMISSION WHERE ROLEID=?", new Object[] { ROLE, ROLE, ROLE }).size());
	}

	@Test
	public void workGroupsAreNumberedInTheirRegionAndDeletedWithTheirMembers() throws Exception {
		assertEquals(1, insert("insWorkGroup", new String[] { "col_RGID", "00", "col_WGID", "9201", "col_WGNAME", "一组" }));
		assertEquals(1, insert("insWorkGroup", new String[] { "col_RGID", "00", "col_WGID", "9202", "col_WGNAME", "二组" }));
		List groups = rows("SELECT CONCAT(WGID, '|', DISPNO) FROM ST_WORKGROUP WHERE WGID >= ? ORDER BY WGID", new Object[] { FROM });
		// substring(5) skips the "9201|" prefix; for example "9201|7" gives 7, and 9202 must then
		// have DISPNO 8.
		int first = Integer.parseInt(((String) groups.get(0)).substring(5));
		assertEquals("[9201|" + first + ", 9202|" + (first + 1) + "]", groups.toString());
		db().executeUpdate("INSERT INTO ST_WGUSER (WGID, USERID) VALUES (?, ?)", Arrays.asList(new Integer(9201), "admin"));
		assertEquals("工作组：1条记录已删除！", perform("workGroupAdmin", new String[] { "wgID", "9201" }));
		// Only 9202 remains, and the admin membership row of 9201 went with its group.
		assertEquals("[9202]", rows("SELECT WGID FROM ST_WORKGROUP WHERE WGID >= ? UNION ALL SELECT WGID FROM ST_WGUSER WHERE WGID >= ?",
				new Object[] { FROM, FROM }).toString());
	}

	@Test
	public void regionsAndDepartmentsGetTheModelsIdsAndAreDeleted() throws Exception {
		// A trailing * asks the model for the ID: "00*" becomes "00" followed by two digits.
		assertEquals(1, insert("insRegion", new String[] { "col_RGID", "00*", "col_RGNAME", "smo东区" }));
		String rgID = (String) rows("SELECT RGID FROM ST_REGION WHERE RGNAME=?", new Object[] { "smo东区" }).get(0);
		assertTrue(rgID, rgID.matches("00\\d\\d"));
		// "*" alone yields a department ID; deptID + "*" then yields a child ID of deptID plus two
		// digits.
		assertEquals(1, insert("insDept", new String[] { "col_RGID", rgID, "col_DEPTID", "*", "col_DEPTNAME", "smo财务" }));
		String deptID = (String) rows("SELECT DEPTID FROM ST_DEPT WHERE DEPTNAME=?", new Object[] { "smo财务" }).get(0);
		assertEquals(1, insert("insDept", new String[] { "col_RGID", rgID, "col_DEPTID", deptID + "*", "col_DEPTNAME", "smo出纳" }));
		List depts = rows("SELECT CONCAT(DEPTID, '|', DEPTNAME) FROM ST_DEPT WHERE RGID=? ORDER BY DEPTID", new Object[] { rgID });
		// After two insDept calls the region holds three department rows, and the child sorts
		// last.
		assertEquals(3, depts.size());
		assertTrue(depts.toString(), ((String) depts.get(2)).matches(deptID + "\\d\\d\\|smo出纳"));

		// Two rows are reported deleted for deptID, which has the child added above; the region
		// delete then leaves no department rows for rgID.
		assertEquals("区域部门：2条记录已删除！", perform("organizationAdmin", new String[] { "op", "deleteDept", "deptID", deptID }));
		assertEquals("区域部门：1条记录已删除！", perform("organizationAdmin", new String[] { "op", "deleteRegion", "rgID", rgID }));
		assertEquals(0, rows("SELECT RGID FROM ST_DEPT WHERE RGID=? UNION ALL SELECT RGID FROM ST_REGION WHERE RGID=?", new Object[] { rgID, rgID }).size());
	}

	@Test
	public void aLoggedErrorIsARowOfItsTypeAndStack() throws Exception {
		// ERRTYPE holds the exception's class name, and DETAIL begins with the exception's
		// toString.
		LogUtil.dealErr(new IllegalArgumentException("smo second"), admin);
		String row = (String) rows("SELECT CONCAT(ERRTYPE, '|', DETAIL) FROM ST_ERRLOG WHERE ERRINFO=?", new Object[] { "smo second" }).get(0);
		assertTrue(row, row.startsWith("java.lang.IllegalArgumentException|java.lang.IllegalArgumentException: smo second"));
	}
}
