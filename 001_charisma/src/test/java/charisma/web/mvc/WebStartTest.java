package charisma.web.mvc;

import static org.junit.Assert.*;

import static org.mockito.Mockito.*;

import charisma.LogonLogListener;
import charisma.ParamSet;
import charisma.mvc.model.MVCResManager;
import charisma.mvc.tblbean.ST_MVCACTION;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ByteHelper;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.ParamUtil;
import charisma.test.WebMocks;
import charisma.web.action.showmsg.ErrLogDetail;
import charisma.web.action.syspub.LogoutAction;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.servlet.http.HttpSessionBindingEvent;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import org.junit.Test;

/** Logon, logoff and the MVC dispatch of a DefaultAction row, called as MainServlet calls them. */
public class WebStartTest {

	private static final AppSession anonymous = new AppSession("-1");

	@Test
	public void logonWithTheRightPasswordSetsTheSessionUserThenMeetsTheLicenceCheck() throws Exception {
		WebMocks web = new WebMocks().param("userID", "admin").param("password", "admin123");
		try {
			web.perform("logon", anonymous);
			fail("no licence ships, so logon must end in the licence refusal");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
		}
		assertEquals("admin", web.sessionAttributes.get("sysmngCurSysUserID"));
	}

	@Test
	public void logonWithAWrongPasswordIsRefused() throws Exception {
		WebMocks web = new WebMocks().param("userID", "admin").param("password", "nope");
		ActionResult result = web.perform("logon", anonymous);
		assertEquals("fail", result.getUrlPathID());
		assertEquals("您输入的密码错误!", result.getActMessage());
		assertNull(web.sessionAttributes.get("sysmngCurSysUserID"));
	}

	@Test
	public void outerLogonOfTheUserAlreadyInTheSessionAnswersOk() throws Exception {
		WebMocks web = new WebMocks().param("isOuterLogon", "1").param("userID", "admin");
		web.sessionAttributes.put("sysmngCurSysUserID", "admin");
		web.perform("logon", anonymous);
		assertEquals("<error></error>", web.out.toString());
	}

	@Test
	public void outerLogonDecryptsThePasswordWithTheConfiguredKeyThenMeetsTheLicenceCheck() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		ParamUtil.containsConfigParam("logonPrivateKey");
		Field field = ParamUtil.class.getDeclaredField("configParams");
		field.setAccessible(true);
		Map params = (Map) field.get(null);
		Object configured = params.put("logonPrivateKey", ByteHelper.byte2Hex(pair.getPrivate().getEncoded()));
		try {
			Cipher cipher = Cipher.getInstance("RSA", new BouncyCastleProvider());
			cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
			String password = ByteHelper.byte2Hex(cipher.doFinal("admin123".getBytes()));
			WebMocks web = new WebMocks().param("isOuterLogon", "1").param("userID", "admin").param("password", password);
			web.perform("logon", anonymous);
			assertTrue(web.out.toString(), web.out.toString().indexOf("license") >= 0);
			assertEquals("admin", web.sessionAttributes.get("sysmngCurSysUserID"));
		} finally {
			params.put("logonPrivateKey", configured);
		}
	}

	@Test
	public void logoffClearsTheSession() throws Exception {
		WebMocks web = new WebMocks();
		web.sessionAttributes.put("sysmngCurSysUserID", "admin");
		assertTrue(new MVCResManager(anonymous).getMVCAction("sysmng", "logout").ACTCLASS.endsWith(LogoutAction.class.getSimpleName()));
		web.perform("logout", anonymous);
		assertTrue(web.sessionAttributes.isEmpty());
	}

	@Test
	public void defaultActionRowIsDispatchedToItsPage() throws Exception {
		DBOpUtil db = new DBOpUtil(null, "sysmng", anonymous);
		String[] tables = { "ST_MVCACTION", "ST_MVCOPCTRL", "ST_MVCMODEL", "ST_MVCRST", "ST_MVCURL" };
		for (int i = 0; i < tables.length; i++)
			db.executeUpdate("DELETE FROM " + tables[i] + " WHERE SUBSYS=? AND ACTID=?", Arrays.asList("sysmng", "hello"));
		Integer zero = new Integer(0), one = new Integer(1);
		db.executeUpdate("INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES (?,?,?,?,?,?,?,?)",
				Arrays.asList("sysmng", "hello", zero, "charisma.web.mvc.DefaultAction", zero, zero, zero, "/charisma/main.jsp"));
		db.executeUpdate("INSERT INTO ST_MVCOPCTRL (SUBSYS, ACTID, CTRLID, CTRLNO) VALUES (?,?,?,?)", Arrays.asList("sysmng", "hello", "c1", one));
		db.executeUpdate("INSERT INTO ST_MVCMODEL (SUBSYS, ACTID, CTRLID, EXECNO, SCRIPTTYPE, SCRIPTCONT, PARAMEXPS, RSTATTR) VALUES (?,?,?,?,?,?,?,?)",
				Arrays.asList("sysmng", "hello", "c1", one, new Integer(2), "SELECT USERNAME FROM ST_SYSUSER WHERE USERID=?", "'admin'", "users"));
		db.executeUpdate("INSERT INTO ST_MVCRST (SUBSYS, ACTID, CTRLID, EXECNO, RETURNCND, URLPATHID, RETURNMSG) VALUES (?,?,?,?,NULL,?,?)",
				Arrays.asList("sysmng", "hello", "c1", one, "done", "hi"));
		db.executeUpdate("INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES (?,?,?,?,?)",
				Arrays.asList("sysmng", "hello", "done", zero, "/charisma/syspub/showMsg.jsp"));

		WebMocks web = new WebMocks();
		ST_MVCACTION row = new MVCResManager(anonymous).getMVCAction("sysmng", "hello");
		ActionResult result = new DefaultAction(row.SUBSYS, row.ACTID).perform(web.request, web.response, anonymous);
		assertEquals("hi", result.getActMessage());
		assertEquals("系统管理员", ((List[]) web.attributes.get("users"))[0].get(0));

		Method resolve = MainServlet.class.getDeclaredMethod("resolveUrlPath", ST_MVCACTION.class, ActionResult.class, AppSession.class);
		resolve.setAccessible(true);
		List page = (List) resolve.invoke(new MainServlet(), row, result, anonymous);
		assertEquals("/charisma/syspub/showMsg.jsp", page.get(0));
		assertEquals(Boolean.FALSE, page.get(1));
	}

	private static long errLogCount(DBOpUtil db) throws Exception {
		return ((Number) db.executeQuery("SELECT COUNT(*) FROM ST_ERRLOG", Collections.EMPTY_LIST)[0].get(0)).longValue();
	}

	@Test
	public void logoffWritesNoErrorLogRow() throws Exception {
		DBOpUtil db = new DBOpUtil(null, "sysmng", anonymous);
		long before = errLogCount(db);
		WebMocks web = new WebMocks();
		new LogonLogListener(new ParamSet("127.0.0.1", "localhost", "admin"))
			.valueUnbound(new HttpSessionBindingEvent(web.session, "logonLogListenter"));
		assertEquals(before, errLogCount(db));
	}

	@Test
	public void actionsThatEndInAMessageShowItOnTheMessagePage() throws Exception {
		DBOpUtil db = new DBOpUtil(null, "sysmng", anonymous);
		db.executeUpdate("INSERT INTO ST_ERRLOG (LOGID, ERRTYPE, ERRINFO, DETAIL) VALUES (?,?,?,?)", Arrays.asList(new Integer(-17), "1", "info", "the detail"));
		WebMocks web = new WebMocks().param("logID", "-17");
		ActionResult result = new ErrLogDetail().perform(web.request, web.response, anonymous);
		db.executeUpdate("DELETE FROM ST_ERRLOG WHERE LOGID=?", Arrays.asList(new Integer(-17)));
		assertTrue(result.getActMessage(), result.getActMessage().indexOf("the detail") >= 0);

		Method resolve = MainServlet.class.getDeclaredMethod("resolveUrlPath", ST_MVCACTION.class, ActionResult.class, AppSession.class);
		resolve.setAccessible(true);
		String[] actIDs = { "errLogDetail", "userNavGrantRoles", "mDBOp", "repScheduleRun", "repairRep", "resImport" };
		for (int i = 0; i < actIDs.length; i++) {
			ST_MVCACTION row = new MVCResManager(anonymous).getMVCAction("sysmng", actIDs[i]);
			assertEquals(actIDs[i], "/charisma/syspub/showMsg.jsp", ((List) resolve.invoke(new MainServlet(), row, result, anonymous)).get(0));
		}
	}
}
