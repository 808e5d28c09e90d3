/*
 * Checks logon for a user whose PASSWD is NULL. The row is inserted directly. A logon with a
 * 32-character hex password must return the "fail" result, and a logon with an empty password must
 * pass the password check. That second logon still throws, because it ends in the licence refusal,
 * so the session attribute holding the user ID is what shows it succeeded. The row is deleted
 * before the insert and again in finally, so a failed run leaves no user behind.
 */
package com.brataro.zbds;

import static org.junit.Assert.*;

import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.action.syspub.LogonAction;
import charisma.web.mvc.ActionResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** A user whose password was cleared (PASSWD NULL) logs on with the empty password logon.jsp then sends. */
public class ClearedPasswordLogonTest {

	private static final AppSession anonymous = new AppSession("-1");

	@Test
	public void aClearedPasswordIsTheEmptyOne() throws Exception {
		DBOpUtil db = new DBOpUtil(null, "sysmng", anonymous);
		List user = Collections.singletonList("zbnopw");
		db.executeUpdate("DELETE FROM ST_SYSUSER WHERE USERID=?", user);
		db.executeUpdate("INSERT INTO ST_SYSUSER (USERID, PASSWD, USERNAME, REGION, USERSTAT, ISBINDIP) VALUES (?, NULL, ?, ?, ?, ?)",
				Arrays.asList("zbnopw", "zb", "00", 1, 0));
		try {
			WebMocks typed = new WebMocks().param("userID", "zbnopw").param("password", "D495655882F9D46F63A4F23FEACB0C09");
			ActionResult refused = new LogonAction().perform(typed.request, typed.response, anonymous);
			assertEquals("fail", refused.getUrlPathID());

			WebMocks empty = new WebMocks().param("userID", "zbnopw").param("password", "");
			try {
				new LogonAction().perform(empty.request, empty.response, anonymous);
				fail("no licence ships, so logon must end in the licence refusal");
			} catch (CharismaException e) {
				assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
			}
			// The attribute was set before the licence exception, so it proves the empty password
			// was accepted.
			assertEquals("zbnopw", empty.sessionAttributes.get("sysmngCurSysUserID"));
		} finally {
			db.executeUpdate("DELETE FROM ST_SYSUSER WHERE USERID=?", user);
		}
	}
}
