/*
 * Calls three public sysmng actions through WebMocks.perform with an admin AppSession and checks
 * what each produces: the server-time XML written to the response, the DETAIL text of an error-log
 * row the test inserts itself, and the report URL that the dictionary pop-up redirects to.
 */
package charisma.web.action;

import static org.junit.Assert.*;

import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.mvc.ActionResult;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The public actions: server time, error log detail and the pop-up dictionary, through their MVC rows. */
public class PublicActionTest {

	/**
	 * One session serves all tests; it is only passed on to the actions and to DBOpUtil.
	 */
	private static final AppSession admin = new AppSession("admin");

	@Test
	public void serverTimeIsAnsweredInMilliseconds() throws Exception {
		WebMocks web = new WebMocks();
		long before = System.currentTimeMillis();
		web.perform("curSvrTime", admin);
		String xml = web.out.toString();
		assertTrue(xml, xml.startsWith("<curtime>") && xml.endsWith("</curtime>"));
		// Strips the 9-character "<curtime>" and the 10-character "</curtime>"; e.g.
		// "<curtime>12345</curtime>" leaves "12345".
		long time = Long.parseLong(xml.substring(9, xml.length() - 10));
		// Allows a minute of difference either way from the time read just before the action ran.
		assertTrue(xml, Math.abs(time - before) < 60000);
	}

	@Test
	public void errorLogDetailIsTheStoredText() throws Exception {
		DBOpUtil db = new DBOpUtil(null, "sysmng", admin);
		// Clears a row left by an earlier aborted run, so the insert starts from no row with this
		// LOGID.
		db.executeUpdate("DELETE FROM ST_ERRLOG WHERE LOGID=?", Collections.singletonList(new Long(990001)));
		db.executeUpdate("INSERT INTO ST_ERRLOG (LOGID, USERID, ERRTYPE, ERRINFO, DETAIL) VALUES (?,?,?,?,?)",
				Arrays.asList(new Object[] { new Long(990001), "admin", "1", "boom", "stack line 1\nstack line 2" }));
		try {
			// getActMessage carries the stored DETAIL text, line break included.
			assertEquals("stack line 1\nstack line 2", new WebMocks().param("logID", "990001").perform("errLogDetail", admin).getActMessage());
			try {
				new WebMocks().perform("errLogDetail", admin);
				fail("logID is required");
			} catch (CharismaException e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith("request中必须提供参数logID!"));
			}
		} finally {
			// Runs even when an assertion fails, so the test row never outlives the test.
			db.executeUpdate("DELETE FROM ST_ERRLOG WHERE LOGID=?", Collections.singletonList(new Long(990001)));
		}
	}

	@Test
	public void popSetDicSendsToTheDictionaryReportOfItsKind() throws Exception {
		ActionResult byGroup = new WebMocks().param("subSys", "a").param("dicKind", "1")
				.param("dicSubKind", "0").param("dicGrpID", "7").param("valDicCol", "2").perform("popSetDic", admin);
		assertTrue(byGroup.isRedirect());
		// The subSys parameter "a" becomes the cnd_subsys condition while the URL's own subSys
		// stays sysmng; kind 1 with group 7 adds the dicgrpid condition and opens report 59.
		assertEquals("/sysmng.report.do?subSys=sysmng&repID=59&isShowCnd=0&selCndID=subsys&cnd_subsys=a&selCndID=dicgrpid&cnd_dicgrpid=7", byGroup.getUrlPath());
		ActionResult bySubKind = new WebMocks().param("subSys", "a").param("dicKind", "3").param("dicSubKind", "5").perform("popSetDic", admin);
		// Kind 3 filters by dicsubkind instead, here 5, and opens report 53.
		assertTrue(bySubKind.getUrlPath(), bySubKind.getUrlPath().endsWith("repID=53&isShowCnd=0&selCndID=subsys&cnd_subsys=a&selCndID=dicsubkind&cnd_dicsubkind=5"));
		try {
			// Kind 2 without dicGrpID is refused, and the message ends with the name of the
			// missing parameter.
			new WebMocks().param("subSys", "a").param("dicKind", "2").param("dicSubKind", "0").perform("popSetDic", admin);
			fail("kind 2 needs a group");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("request中必须提供参数dicGrpID!"));
		}
	}
}
