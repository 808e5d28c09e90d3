package charisma.web.sysmng;

import static org.junit.Assert.*;

import charisma.llIIIIIIlIIlIIII;
import charisma.console.web.sysres.catmod.webui.ModAdminTree;
import charisma.mvc.model.MVCResManager;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.mvc.AbstractAction;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The trees of the module-administration and quick-module pages: both read the modules behind the
 * licence check; their folders load from the sub-tree actions they name.
 */
public class SysMngTreePagesTest {

	private final AppSession admin = new AppSession("admin");
	private final DBOpUtil db = new DBOpUtil(null, "sysmng", admin);

	@Before
	@After
	public void clean() throws Exception {
		db.executeUpdate("DELETE FROM ST_CATEGORY WHERE CATID BETWEEN ? AND ?", Arrays.asList(181, 183));
	}

	private static void assertLicenceRefusal(CharismaException e) {
		assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
	}

	@Test
	public void moduleAdministrationFoldersLoadFromModAdminSubTree() throws Exception {
		try {
			new ModAdminTree(new WebMocks().request, admin).output();
			fail("the module links and the sub-tree URL are made behind the licence check");
		} catch (CharismaException e) {
			assertLicenceRefusal(e);
		}

		String cols = "CATID, SUPERCAT, CATTITLE, DISPNO, ISTOPMENU";
		db.executeUpdate("INSERT INTO ST_CATEGORY (" + cols + ") VALUES (?,?,?,?,?)", Arrays.asList(181, 180, "模块组甲", 1, 0));
		db.executeUpdate("INSERT INTO ST_CATEGORY (" + cols + ") VALUES (?,?,?,?,?)", Arrays.asList(182, 181, "模块组乙", 1, 0));
		WebMocks web = new WebMocks().param("nodeValue", "181").param("treeID", "0").param("childLeftSide", "")
				.param("maxID", "5");
		String actClass = new MVCResManager(admin).getMVCAction("sysmng", "modAdminSubTree").ACTCLASS;
		((AbstractAction) Class.forName(actClass).newInstance()).perform(web.request, web.response, admin);
		String out = web.out.toString();
		assertTrue(out, out.startsWith("<treetags>") && out.indexOf("</treetags><jstags>") > 0);
		assertTrue(out, out.indexOf("href=\"/sysmng.initUpdate.do?subSys=console&amp;updateID=updCategory&amp;col_CATID=182\" target=\"content\"") > 0);
		assertTrue(out, out.indexOf("模块组乙") > 0);
	}

	@Test
	public void quickModuleTreeReadsTheUsersModulesBehindTheLicence() throws Exception {
		try {
			new llIIIIIIlIIlIIII(new WebMocks().request, admin).output();
			fail("the user's modules are read behind the licence check");
		} catch (CharismaException e) {
			assertLicenceRefusal(e);
		}
	}
}
