/*
 * Checks two hooks of the add-on in the platform: the user check at logon and the curHslx()
 * expression function of subsystem kt2006. The logon test inserts a user with a plain stored
 * password. A wrong password returns "fail" and sets no session user. The right one sets the
 * session user before the licence refusal ends the logon. The user row is deleted before the
 * insert and again in finally.
 */
package com.brataro.zbds;

import static org.junit.Assert.*;

import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.sys.exp.SysExpUtil;
import charisma.test.WebMocks;
import charisma.web.action.syspub.LogonAction;
import charisma.web.mvc.ActionResult;

import java.util.Arrays;

import org.junit.Test;

/** The add-on joined to the platform: its user check at logon and its expression function. */
public class ZbdsAddOnTest {

	private static final AppSession anonymous = new AppSession("-1");

	@Test
	public void logonGoesThroughTheAddOnsUserCheck() throws Exception {
		DBOpUtil db = new DBOpUtil(null, "sysmng", anonymous);
		db.executeUpdate("DELETE FROM ST_SYSUSER WHERE USERID=?", Arrays.asList("zbuser"));
		// the add-on compares the stored password as it is
		db.executeUpdate("INSERT INTO ST_SYSUSER (USERID, PASSWD, USERNAME, REGION, USERSTAT, ISBINDIP) VALUES (?, ?, ?, ?, ?, ?)",
				Arrays.asList("zbuser", "pw2006", "zb", "00", 1, 0));
		try {
			WebMocks wrong = new WebMocks().param("userID", "zbuser").param("password", "pw");
			ActionResult refused = new LogonAction().perform(wrong.request, wrong.response, anonymous);
			assertEquals("fail", refused.getUrlPathID());
			assertNull(wrong.sessionAttributes.get("sysmngCurSysUserID"));

			WebMocks right = new WebMocks().param("userID", "zbuser").param("password", "pw2006");
			try {
				new LogonAction().perform(right.request, right.response, anonymous);
				fail("no licence ships, so logon must end in the licence refusal");
			} catch (CharismaException e) {
				assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
			}
			// Set before the licence exception, so the right password was accepted.
			assertEquals("zbuser", right.sessionAttributes.get("sysmngCurSysUserID"));
		} finally {
			db.executeUpdate("DELETE FROM ST_SYSUSER WHERE USERID=?", Arrays.asList("zbuser"));
		}
	}

	@Test
	public void curHslxIsAnExpressionFunctionOfItsSubsystem() throws Exception {
		// concatStr joins 'hslx=' with the value curHslx() gives in kt2006, expected here to be 1.
		assertEquals("hslx=1", SysExpUtil.dealExpression("concatStr('hslx=', curHslx())", "kt2006", anonymous));
	}
}
