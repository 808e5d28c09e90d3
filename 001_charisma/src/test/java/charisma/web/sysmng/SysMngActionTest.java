/*
 * Tests drive the sysmng actions through WebMocks, and through ConsoleFixture's refusal helpers,
 * against the live ST_* tables reached by DBOpUtil. setUp clears and then seeds three users, roles
 * and permissions 9901–9902, and workgroup 9901; tearDown clears the same rows again, so each test
 * starts from that fixed state. Most tests first post a form the action must refuse, then a valid
 * form. They then check the returned message and read the affected table back, in a fixed order,
 * through column and its wrappers.
 */
package charisma.web.sysmng;

import static charisma.console.ConsoleFixture.assertLicenceRefusal;
import static charisma.console.ConsoleFixture.assertRefused;
import static charisma.console.ConsoleFixture.multi;
import static org.junit.Assert.*;

import charisma.sys.bean.AppSession;
import charisma.sys.common.CryptHelper;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysuser.model.SysUserManager;
import charisma.test.WebMocks;
import charisma.web.mvc.ActionResult;
import charisma.web.sysmng.sysuser.dbopext.InitUpdPasswd;
import charisma.web.webui.util.ElemTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The system management actions (passwords, workgroup users, roles and grants, quick modules and the
 * console entries), each reached through its sysmng MVC row and called as MainServlet calls it, with
 * the results read back from the ST_* tables.
 */
public class SysMngActionTest {

	/**
	 * Fixed user IDs: clean deletes by exactly these, so rows left by an earlier failed run are
	 * removed before setUp inserts them again.
	 */
	private static final String U1 = "smt_u1";
	private static final String U2 = "smt_u2";
	private static final String U3 = "smt_u3";
	/**
	 * Shared administrator session, used both to build the database helper and for actions that
	 * are checked as the administrator.
	 */
	private static final AppSession admin = new AppSession("admin");

	/**
	 * Rebuilt in every setUp, so no connection state carries over between tests.
	 */
	private DBOpUtil db;

	/** The update form's extension, as the generic update screen calls it. */
	private static class PasswdForm extends InitUpdPasswd {
		/**
		 * Calls buildTagList directly, so the test can inspect the tags the extension builds from
		 * a given list without going through the update screen.
		 */
		List tags(List given) throws CharismaException {
			return buildTagList(given);
		}
	}

	/**
	 * Copied into an ArrayList because Arrays.asList returns a fixed-size list; the values bind to
	 * the ? marks in array order.
	 */
	private static List args(Object[] values) {
		return new ArrayList(Arrays.asList(values));
	}

	private void sql(String sql, Object[] values) throws CharismaException {
		db.executeUpdate(sql, args(values));
	}

	/** The first column of a query, as strings, in the query's order. */
	private List column(String sql, Object[] values) throws CharismaException {
		// executeQuery returns one list per column; rows[0] holds the first column's value for
		// every row, in result order.
		List[] rows = db.executeQuery(sql, args(values));
		List out = new ArrayList();
		// String.valueOf turns numeric IDs such as 9901 into "9901", so results compare equal to
		// lists of string literals.
		for (int i = 0; i < rows[0].size(); i++)
			out.add(String.valueOf(rows[0].get(i)));
		return out;
	}

	private List userRoles(String userID) throws CharismaException {
		// ORDER BY keeps the list order fixed, so it can be compared with an Arrays.asList
		// literal.
		return column("SELECT ROLEID FROM ST_USERROLE WHERE SUBSYS=? AND USERID=? ORDER BY ROLEID", new Object[] { "sysmng", userID });
	}

	private List roleUsers(int roleID) throws CharismaException {
		return column("SELECT USERID FROM ST_USERROLE WHERE SUBSYS=? AND ROLEID=? ORDER BY USERID", new Object[] { "sysmng", new Integer(roleID) });
	}

	/**
	 * Child link rows (user–role, role–permission, workgroup–user, quick modules) are deleted
	 * before the role, permission, workgroup and user rows they refer to.
	 */
	private void clean() throws CharismaException {
		Object[] users = { U1, U2, U3 };
		Object[] ids = { new Integer(9901), new Integer(9902), new Integer(9903) };
		// SUBSYS is the first placeholder in the statements below, so "sysmng" leads and the three
		// IDs follow; 9903 is covered even though setUp seeds only up to 9902.
		Object[] sysmngIds = { "sysmng", ids[0], ids[1], ids[2] };
		sql("DELETE FROM ST_USERROLE WHERE SUBSYS=? AND ROLEID IN (?,?,?)", sysmngIds);
		sql("DELETE FROM ST_ROLEPERMISSION WHERE SUBSYS=? AND ROLEID IN (?,?,?)", sysmngIds);
		sql("DELETE FROM ST_ROLE WHERE SUBSYS=? AND ROLEID IN (?,?,?)", sysmngIds);
		sql("DELETE FROM ST_PERMISSION WHERE SUBSYS=? AND PERMISSIONID IN (?,?,?)", sysmngIds);
		// The workgroup tables are matched on WGID alone, with no subsystem value.
		sql("DELETE FROM ST_WGUSER WHERE WGID IN (?,?,?)", ids);
		sql("DELETE FROM ST_WORKGROUP WHERE WGID IN (?,?,?)", ids);
		sql("DELETE FROM ST_QUICKMOD WHERE USERID IN (?,?,?)", users);
		sql("DELETE FROM ST_SYSUSER WHERE USERID IN (?,?,?)", users);
	}

	@Before
	public void setUp() throws Exception {
		db = new DBOpUtil(null, "sysmng", admin);
		// Clearing before inserting keeps leftovers from an interrupted run from colliding with
		// the seeded keys.
		clean();
		String user = "INSERT INTO ST_SYSUSER (USERID, PASSWD, USERNAME, REGION, GRADE, DEPT, POST, USERTYPE, DISPNO, USERSTAT, ISBINDIP) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
		Integer one = new Integer(1), zero = new Integer(0);
		// Passwords are stored as md5 of the plain text, which is what isValidUser is later
		// checked against; the users differ only in GRADE (1, 3, 2), which the initUserNavSelUser
		// test turns into different URLs.
		sql(user, new Object[] { U1, CryptHelper.md5("old123"), "用户一", "00", new Integer(1), "0001", one, one, new Integer(91), one, zero });
		sql(user, new Object[] { U2, CryptHelper.md5("two123"), "用户二", "00", new Integer(3), "0001", one, one, new Integer(92), one, zero });
		sql(user, new Object[] { U3, CryptHelper.md5("three123"), "用户三", "00", new Integer(2), "0001", one, one, new Integer(93), one, zero });
		// Only roles and permissions 9901 and 9902 exist; 9903 and 9904 appear later only as
		// quick-module MODIDs.
		for (int id = 9901; id <= 9902; id++) {
			sql("INSERT INTO ST_ROLE (SUBSYS, ROLEID, ROLEDESC, ISOUTACCESS) VALUES (?,?,?,?)", new Object[] { "sysmng", new Integer(id), "角色" + id, zero });
			sql("INSERT INTO ST_PERMISSION (SUBSYS, PERMISSIONID, PERMISSIONDESC, PERMISSIONTYPE) VALUES (?,?,?,?)", new Object[] { "sysmng", new Integer(id), "权限" + id, one });
		}
		sql("INSERT INTO ST_WORKGROUP (RGID, WGID, WGNAME, DISPNO) VALUES (?,?,?,?)", new Object[] { "00", new Integer(9901), "工作组", one });
	}

	@After
	public void tearDown() throws Exception {
		clean();
	}

	@Test
	public void initUpdUserPasswdOpensTheUpdateFormForTheSessionUser() throws Exception {
		WebMocks web = new WebMocks().param("col_USERID", U2);
		// The form posts U2, but the redirect below carries U1: the action takes the user from the
		// session.
		ActionResult result = web.perform("initUpdUserPasswd", new AppSession(U1));
		assertTrue(result.isRedirect());
		assertEquals("/sysmng.initUpdate.do?subSys=sysmng&updateID=updUserPasswd&col_USERID=" + U1, result.getUrlPath());

		// the form's extension appends three password inputs named as UpdUserPasswd reads them
		PasswdForm form = new PasswdForm();
		// Set before the tags are built, because the given ElemTag is built with this session too.
		form.formContext = new AppSession(U1);
		List given = new ArrayList(Collections.singletonList(new ElemTag("用户", "col_USERID", U1, 3, false, form.formContext)));
		List tags = form.tags(given);
		// The given list keeps its single element, so buildTagList returns a new list: the given
		// tag first, then the three password inputs.
		assertEquals(1, given.size());
		assertEquals(4, tags.size());
		assertSame(given.get(0), tags.get(0));
		String[] names = { "oldPasswd", "newPasswd", "newPasswd2" };
		for (int i = 0; i < names.length; i++) {
			ElemTag tag = (ElemTag) tags.get(i + 1);
			assertEquals(names[i], tag.getTagName());
			assertEquals(5, tag.getTagType());
		}
	}

	@Test
	public void updUserPasswdChangesOnlyTheSessionUsersPasswordAfterItsChecks() throws Exception {
		AppSession u1 = new AppSession(U1);
		// Each refusal isolates one check: a mismatched second entry with the right old password,
		// a wrong old password, then a new password the action rejects as too simple.
		assertRefused("您两次输入的密码不相同，请重新设定!", "updUserPasswd",
				new WebMocks().param("oldPasswd", "old123").param("newPasswd", "new456").param("newPasswd2", "new457"), u1);
		assertRefused("给定的旧密码与系统中的不匹配,拒绝更新密码!", "updUserPasswd",
				new WebMocks().param("oldPasswd", "wrong").param("newPasswd", "new456").param("newPasswd2", "new456"), u1);
		assertRefused("您输入的密码太简单!", "updUserPasswd",
				new WebMocks().param("oldPasswd", "old123").param("newPasswd", "aaaaaaa").param("newPasswd2", "aaaaaaa"), u1);
		SysUserManager users = new SysUserManager(admin);
		// The old password still validates, so none of the three refused posts changed the stored
		// row.
		assertTrue(users.isValidUser(U1, "old123", "127.0.0.1"));

		// a user ID in the form is not read: only the session user's password changes
		WebMocks web = new WebMocks().param("oldPasswd", "old123").param("newPasswd", "new456").param("newPasswd2", "new456")
				.param("col_USERID", U2);
		assertEquals("已成功地修改了密码!", web.perform("updUserPasswd", u1).getActMessage());
		assertEquals(CryptHelper.md5("new456"), users.getSysUser(U1).PASSWD);
		assertFalse(users.isValidUser(U1, "old123", "127.0.0.1"));
		// U2's password is untouched even though col_USERID named U2.
		assertTrue(users.isValidUser(U2, "two123", "127.0.0.1"));
	}

	@Test
	public void clearUserPasswdEmptiesTheChosenUsersPassword() throws Exception {
		// An empty sysUserID is refused the same way a missing one would be.
		assertRefused("request中必须提供sysUserID参数!", "clearUserPasswd", new WebMocks().param("sysUserID", ""), admin);

		ActionResult result = new WebMocks().param("sysUserID", U2).perform("clearUserPasswd", admin);
		assertEquals("已成功清除了所选用户的密码!", result.getActMessage());
		SysUserManager users = new SysUserManager(admin);
		// The cleared password is stored as null, and isValidUser then accepts an empty password;
		// U1's row is checked to show only the chosen user changed.
		assertNull(users.getSysUser(U2).PASSWD);
		assertTrue(users.isValidUser(U2, "", "127.0.0.1"));
		assertEquals(CryptHelper.md5("old123"), users.getSysUser(U1).PASSWD);
	}

	@Test
	public void insWgUsersAddsTheSelectedUsersToTheWorkgroup() throws Exception {
		// Refused because no col_seluserid values were posted.
		assertRefused("您没有设定要添加的用户！", "insWgUsers", new WebMocks().param("cnd_wgid", "9901"), admin);

		// multi posts several values under one parameter name, as a multi-select would.
		WebMocks web = multi(new WebMocks().param("cnd_wgid", "9901"), "col_seluserid", new String[] { U1, U2 });
		assertEquals("保存成功！", web.perform("insWgUsers", admin).getActMessage());
		assertEquals(Arrays.asList(new String[] { U1, U2 }),
				column("SELECT USERID FROM ST_WGUSER WHERE WGID=? ORDER BY USERID", new Object[] { new Integer(9901) }));
	}

	@Test
	public void initRoleNavSelRoleSendsTheAdministratorToReport31AndOthersToTheLicenceCheck() throws Exception {
		// The administrator is redirected straight to report 31; U1 meets the licence refusal
		// instead.
		ActionResult result = new WebMocks().perform("initRoleNavSelRole", admin);
		assertTrue(result.isRedirect());
		assertEquals("/sysmng.report.do?subSys=sysmng&repID=31", result.getUrlPath());
		// whether another user is a super administrator depends on the licence's version type
		assertLicenceRefusal(new WebMocks().refusal("initRoleNavSelRole", new AppSession(U1)));
	}

	@Test
	public void initUserNavSelUserHidesTheRegionConditionFromUsersBelowGrade2() throws Exception {
		// U1 (GRADE 1) gets report 28 unchanged, while U2 (GRADE 3) gets hideCndIDs=region added.
		ActionResult result = new WebMocks().perform("initUserNavSelUser", new AppSession(U1));
		assertTrue(result.isRedirect());
		assertEquals("/sysmng.report.do?subSys=sysmng&repID=28", result.getUrlPath());
		assertEquals("/sysmng.report.do?subSys=sysmng&repID=28&hideCndIDs=region",
				new WebMocks().perform("initUserNavSelUser", new AppSession(U2)).getUrlPath());
		// A session user with no ST_SYSUSER row is refused, and the message names that user ID.
		assertRefused("没有找到用户标识为smt_none的系统用户！", "initUserNavSelUser", new WebMocks(), new AppSession("smt_none"));
	}

	@Test
	public void roleNavGrantRoleUsersGivesTheRoleToEachSelectedUserOnce() throws Exception {
		// The empty selection is refused first; the second post has a user but an empty cnd_roleid
		// and is refused for the missing key.
		assertRefused("您没有选择要授权的用户！", "roleNavGrantRoleUsers",
				new WebMocks().param("cnd_subsys", "sysmng").param("cnd_roleid", "9901"), admin);
		assertRefused("角色导航授权时,request中必须提供参数cnd_subsys,cnd_roleid!", "roleNavGrantRoleUsers",
				multi(new WebMocks().param("cnd_subsys", "sysmng").param("cnd_roleid", ""), "col_userid", new String[] { U1 }), admin);

		// U1 and U2 already hold the role: the batch meets the duplicate key and is retried without them
		sql("INSERT INTO ST_USERROLE (SUBSYS, ROLEID, USERID) VALUES (?,?,?),(?,?,?)", new Object[] { "sysmng", new Integer(9901), U1, "sysmng", new Integer(9901), U2 });
		// U1 and U2 already hold 9901 and U3 does not; afterwards each appears exactly once and
		// role 9902 has gained no rows.
		WebMocks web = multi(new WebMocks().param("cnd_subsys", "sysmng").param("cnd_roleid", "9901"), "col_userid", new String[] { U1, U2, U3 });
		assertEquals("已成功授权！", web.perform("roleNavGrantRoleUsers", admin).getActMessage());
		assertEquals(Arrays.asList(new String[] { U1, U2, U3 }), roleUsers(9901));
		assertTrue(roleUsers(9902).isEmpty());
	}

	@Test
	public void roleNavRevokeRoleUsersTakesTheRoleFromTheSelectedUsersOnly() throws Exception {
		// Both users are given both roles, so the revoke can be shown to touch only role 9901.
		for (int id = 9901; id <= 9902; id++)
			for (int u = 0; u < 2; u++)
				sql("INSERT INTO ST_USERROLE (SUBSYS, ROLEID, USERID) VALUES (?,?,?)", new Object[] { "sysmng", new Integer(id), u == 0 ? U1 : U2 });
		assertRefused("您没有选择要撤消其角色授权的用户！", "roleNavRevokeRoleUsers",
				new WebMocks().param("cnd_subsys", "sysmng").param("cnd_roleid", "9901"), admin);

		WebMocks web = multi(new WebMocks().param("cnd_subsys", "sysmng").param("cnd_roleid", "9901"), "col_userid", new String[] { U1, U2 });
		assertEquals("已成功了撤消了选择用户的角色！", web.perform("roleNavRevokeRoleUsers", admin).getActMessage());
		assertTrue(roleUsers(9901).isEmpty());
		// The 9902 rows survive, so the delete is limited to the posted role.
		assertEquals(Arrays.asList(new String[] { U1, U2 }), roleUsers(9902));
	}

	@Test
	public void userNavGrantRolesGivesTheUserTheRolesNotYetHeld() throws Exception {
		assertRefused("您没有设定要授予的角色！", "userNavGrantRoles",
				new WebMocks().param("cnd_subsys", "sysmng").param("cnd_userid", U1), admin);

		// U1 already holds 9901; the grant must add only 9902 without a duplicate row.
		sql("INSERT INTO ST_USERROLE (SUBSYS, ROLEID, USERID) VALUES (?,?,?)", new Object[] { "sysmng", new Integer(9901), U1 });
		WebMocks web = multi(new WebMocks().param("cnd_subsys", "sysmng").param("cnd_userid", U1), "col_roleid", new String[] { "9901", "9902" });
		assertEquals("成功授予用户指定的角色！", web.perform("userNavGrantRoles", admin).getActMessage());
		assertEquals(Arrays.asList(new String[] { "9901", "9902" }), userRoles(U1));
		assertTrue(userRoles(U2).isEmpty());
	}

	@Test
	public void userNavRevokeRolesTakesTheSelectedRolesFromTheUser() throws Exception {
		for (int id = 9901; id <= 9902; id++)
			for (int u = 0; u < 2; u++)
				sql("INSERT INTO ST_USERROLE (SUBSYS, ROLEID, USERID) VALUES (?,?,?)", new Object[] { "sysmng", new Integer(id), u == 0 ? U1 : U2 });
		// Role values must have the form subsys.roleid; "sysmng9901" has no dot, is refused, and
		// the next assertion shows nothing was removed.
		assertRefused("request中给定的角色值格式非法！", "userNavRevokeRoles",
				multi(new WebMocks().param("cnd_userid", U1), "col_selrole", new String[] { "sysmng9901" }), admin);
		assertEquals(2, userRoles(U1).size());

		// No cnd_subsys is posted: each value carries its own subsystem before the dot.
		WebMocks web = multi(new WebMocks().param("cnd_userid", U1), "col_selrole", new String[] { "sysmng.9901", "sysmng.9902" });
		assertEquals("成功撤消了指定的角色！", web.perform("userNavRevokeRoles", admin).getActMessage());
		assertTrue(userRoles(U1).isEmpty());
		assertEquals(Arrays.asList(new String[] { "9901", "9902" }), userRoles(U2));
	}

	@Test
	public void insRolePermissionsAddsThePermissionsTheRoleLacks() throws Exception {
		assertRefused("您没有设定要添加的权限！", "insRolePermissions",
				new WebMocks().param("cnd_subsys", "sysmng").param("cnd_roleid", "9901"), admin);

		// 9901 is already linked, so only 9902 may be added; role 9902 must stay without
		// permissions.
		sql("INSERT INTO ST_ROLEPERMISSION (SUBSYS, ROLEID, PERMISSIONID) VALUES (?,?,?)", new Object[] { "sysmng", new Integer(9901), new Integer(9901) });
		WebMocks web = multi(new WebMocks().param("cnd_subsys", "sysmng").param("cnd_roleid", "9901"), "col_permissionid", new String[] { "9901", "9902" });
		assertEquals("保存成功！", web.perform("insRolePermissions", admin).getActMessage());
		assertEquals(Arrays.asList(new String[] { "9901", "9902" }),
				column("SELECT PERMISSIONID FROM ST_ROLEPERMISSION WHERE SUBSYS=? AND ROLEID=? ORDER BY PERMISSIONID", new Object[] { "sysmng", new Integer(9901) }));
		assertTrue(column("SELECT PERMISSIONID FROM ST_ROLEPERMISSION WHERE SUBSYS=? AND ROLEID=?", new Object[] { "sysmng", new Integer(9902) }).isEmpty());
	}

	@Test
	public void initSysParamAdminMeetsTheLicenceCheck() throws Exception {
		// Even the administrator meets the licence refusal here.
		assertLicenceRefusal(new WebMocks().refusal("initSysParamAdmin", admin));
	}

	@Test
	public void initSubSysResAdminMeetsTheLicenceCheck() throws Exception {
		assertLicenceRefusal(new WebMocks().refusal("initSubSysResAdmin", admin));
	}

	@Test
	public void initEJBInfoAdminMeetsTheLicenceCheck() throws Exception {
		assertLicenceRefusal(new WebMocks().refusal("initEJBInfoAdmin", admin));
	}

	@Test
	public void initQuickModAdminOpensReport44ForTheSessionUser() throws Exception {
		ActionResult result = new WebMocks().perform("initQuickModAdmin", new AppSession(U1));
		assertTrue(result.isRedirect());
		// The redirect fixes the user condition to the session user and passes isShowCnd=0.
		assertEquals("/sysmng.report.do?subSys=sysmng&repID=44&isShowCnd=0&selCndID=userid&cnd_userid=" + U1, result.getUrlPath());
	}

	@Test
	public void quickModAdminSavesOnlyTheChangedQuickModules() throws Exception {
		AppSession u1 = new AppSession(U1);
		// With nothing posted, the message comes back as a normal result, not a refusal.
		assertEquals("您没有设置快捷模块!", new WebMocks().perform("quickModAdmin", u1).getActMessage());
		// A value with no dot is refused because it cannot be split into subsystem and module ID.
		assertRefused("给定参数中快捷模块主键形式错，非subSys.modID!", "quickModAdmin",
				multi(new WebMocks(), "newQuickMod", new String[] { "sysmng" }), u1);

		String quick = "INSERT INTO ST_QUICKMOD (USERID, SUBSYS, MODID, DISPNO) VALUES (?,?,?,?)";
		// U1 holds 9901–9903 with DISPNO 1–3; U2's 9903 row checks that only the session user's
		// modules change.
		for (int id = 9901; id <= 9903; id++)
			sql(quick, new Object[] { U1, "sysmng", new Integer(id), new Integer(id - 9900) });
		sql(quick, new Object[] { U2, "sysmng", new Integer(9903), new Integer(1) });
		// Original 9901, 9902, 9903 and new 9902, 9901, 9904: 9903 is removed, 9904 is added with
		// no DISPNO, and 9901 and 9902 keep DISPNO 1 and 2 even though the new order is reversed.
		WebMocks web = multi(multi(new WebMocks(), "origQuickMod", new String[] { "sysmng.9901", "sysmng.9902", "sysmng.9903" }),
				"newQuickMod", new String[] { "sysmng.9902", "sysmng.9901", "sysmng.9904" });
		assertEquals("保存成功!", web.perform("quickModAdmin", u1).getActMessage());
		// COALESCE shows a null DISPNO as '-', so the row added for 9904 reads "9904:-".
		String sel = "SELECT CONCAT(MODID, ':', COALESCE(DISPNO, '-')) FROM ST_QUICKMOD WHERE USERID=? ORDER BY MODID";
		// 9901 and 9902 are in both lists, so their rows are kept as they were, not deleted and inserted again
		assertEquals(Arrays.asList(new String[] { "9901:1", "9902:2", "9904:-" }), column(sel, new Object[] { U1 }));
		assertEquals(Collections.singletonList("9903:1"), column(sel, new Object[] { U2 }));
	}

	@Test
	public void qModAdminSubTreeMeetsTheLicenceCheck() throws Exception {
		WebMocks web = new WebMocks();
		// The refusal message mentions the licence, and the next line checks that nothing was
		// written to the response output.
		String msg = web.refusal("qModAdminSubTree", admin);
		assertTrue(msg, msg.indexOf("license") >= 0);
		assertEquals("", web.out.toString());
	}
}
