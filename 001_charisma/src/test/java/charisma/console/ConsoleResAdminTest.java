/*
 * Posts to the frame-set, tab, user-form and master-detail admin actions the fields each page
 * would send, then checks the stored rows, display order, permissions and cascading deletes. post
 * starts every request with its op and subSys, and makes getAttributeNames follow whatever
 * attributes are set on the mock. Index-aligned multi-valued parameters stand for the detail rows
 * of a form. assertBackTo checks that a successful post redirects back to its admin page for the
 * subsystem.
 */
package charisma.console;

import static org.junit.Assert.*;

import charisma.test.WebMocks;
import charisma.web.mvc.ActionResult;
import charisma.web.webui.tab.data.TabInfo;
import charisma.web.webui.tab.util.TabInfoProvider;
import charisma.webui.tab.tblbean.ST_TABPAGE;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.mockito.Mockito;

/**
 * The console's resource pages' actions (frame sets, user forms, tab resources, master-detail
 * definitions), reached through their sysmng MVC rows and called as MainServlet calls them with
 * what the pages post, on subsystem consoletest; the rows are read back from the tables.
 */
public class ConsoleResAdminTest extends ConsoleFixture {

	/** What a page posts: the operation and the page's subsystem; the rows are read by their parameter names. */
	private static WebMocks post(String op) throws Exception {
		WebMocks web = new WebMocks().param("op", op).param("subSys", SUB);
		// The answer builds a new enumeration on each call from the attributes as they are then,
		// so attributes an action sets during the call are listed too.
		Mockito.when(web.request.getAttributeNames()).thenAnswer(i -> new Vector(web.attributes.keySet()).elements());
		return web;
	}

	private static Object[] key(Object id) {
		return new Object[] { SUB, id };
	}

	private static void assertBackTo(String page, ActionResult result) {
		// Success means a redirect back to the admin page, with the subsystem carried in the
		// query.
		assertTrue(result.getUrlPath(), result.getUrlPath().endsWith(page + "?subSys=" + SUB));
		assertTrue(result.isRedirect());
	}

	@Test
	public void frameSetWithItsFramesIsAddedUnderADrawnIdAndDeleted() throws Exception {
		// FRAMESETID is left empty, so the ID is drawn; the test reads it back by ROWSCOLS below.
		WebMocks web = post("insert").param("frameSet_SUBSYS", SUB).param("frameSet_FRAMESETID", "").param("frameSet_DISPTYPE", "1")
				.param("frameSet_ROWSCOLS", "200,*");
		// The three arrays are aligned by index: frame i takes the i-th ID, tag name and URL.
		multi(web, "frame_FRAMEID", new String[] { "left", "right" });
		multi(web, "frame_TAGNAME", new String[] { "leftFrame", "" });
		multi(web, "frame_FRAMEURL", new String[] { "/a.jsp", "/b.jsp" });
		// a frame without its name: the model refuses it and nothing is written
		assertRefused("框架名称必须由字母、数字及下划线组成！", "frameResAdmin", web, admin);
		assertEquals(0, rows("SELECT * FROM ST_FRAMESET WHERE SUBSYS=?", new Object[] { SUB }).size());

		// Replacing the tag-name array gives both frames a name; the other arrays are kept.
		multi(web, "frame_TAGNAME", new String[] { "leftFrame", "rightFrame" });
		ActionResult result = web.perform("frameResAdmin", admin);
		assertBackTo("/charisma/console/webui/frame/frameResAdmin.jsp", result);
		// indexOf > 0 only checks that a 3 appears in the message, somewhere after its first
		// character.
		assertTrue(result.getActMessage(), result.getActMessage().indexOf("3") > 0);
		String id = one("SELECT FRAMESETID FROM ST_FRAMESET WHERE SUBSYS=? AND ROWSCOLS=?", key("200,*"));
		// DISPNO follows the posted order, starting at 1.
		assertEquals(Arrays.asList(new String[] { "1|left|leftFrame", "2|right|rightFrame" }),
				rows("SELECT DISPNO, FRAMEID, TAGNAME FROM ST_FRAME WHERE SUBSYS=? AND FRAMESETID=? ORDER BY DISPNO", key(id)));

		// Deleting the frame set by its ID also removes its frames.
		post("delete").param("frameSetID", id).perform("frameResAdmin", admin);
		assertEquals(0, rows("SELECT * FROM ST_FRAME WHERE SUBSYS=?", new Object[] { SUB }).size());
		assertEquals(0, rows("SELECT * FROM ST_FRAMESET WHERE SUBSYS=?", new Object[] { SUB }).size());
	}

	@Test
	public void tabWithItsPagesIsAddedChangedWithItsPermissionAndDeleted() throws Exception {
		// ISACTRL 1 puts the tab under access control, and that is where the permission read at
		// the end of this block comes from.
		WebMocks web = post("insert").param("tab_SUBSYS", SUB).param("tab_TABID", "7").param("tab_TABDESC", "标签").param("tab_ISACTRL", "1");
		multi(web, "tabPage_TABPAGEID", new String[] { "p1", "p2" });
		multi(web, "tabPage_PAGETITLE", new String[] { "一", "二" });
		multi(web, "tabPage_PAGEURL", new String[] { "charisma/syspub/webui/blank.jsp", "logon.jsp" });
		assertBackTo("/charisma/console/webui/tab/tabResAdmin.jsp", web.perform("tabResAdmin", admin));
		assertEquals(Arrays.asList(new String[] { "p1|1", "p2|2" }),
				rows("SELECT TABPAGEID, DISPNO FROM ST_TABPAGE WHERE SUBSYS=? AND TABID=? ORDER BY DISPNO", key(new Integer(7))));
		// the tab page loads the resource with its pages in their order
		TabInfo info = new TabInfoProvider(web.request, admin).getTabInfo(SUB, 7);
		assertEquals("标签", info.getTabRes().TABDESC);
		List pages = info.getTabPageList();
		assertEquals(2, pages.size());
		assertEquals("一|charisma/syspub/webui/blank.jsp", ((ST_TABPAGE) pages.get(0)).PAGETITLE + "|" + ((ST_TABPAGE) pages.get(0)).PAGEURL);
		assertEquals("二|logon.jsp", ((ST_TABPAGE) pages.get(1)).PAGETITLE + "|" + ((ST_TABPAGE) pages.get(1)).PAGEURL);
		String perm = one("SELECT PERMISSIONID FROM ST_TABRES WHERE SUBSYS=? AND TABID=?", key(new Integer(7)));

		// the change writes the posted columns on the row of the original key, the permission follows the description
		post("update").param("orig_SUBSYS", SUB).param("orig_TABID", "7").param("tab_TABDESC", "标签二")
				.param("tab_ISACTRL", "1").perform("tabResAdmin", admin);
		assertEquals("标签二", one("SELECT TABDESC FROM ST_TABRES WHERE SUBSYS=? AND TABID=?", key(new Integer(7))));
		// The permission's description follows the tab's new description.
		assertEquals("标签二", one("SELECT PERMISSIONDESC FROM ST_PERMISSION WHERE SUBSYS=? AND PERMISSIONID=?", key(perm)));

		// Deleting by tabID takes the pages and the permission with it, leaving the subsystem with
		// no permissions.
		post("delete").param("tabID", "7").perform("tabResAdmin", admin);
		assertEquals(0, rows("SELECT * FROM ST_TABPAGE WHERE SUBSYS=?", new Object[] { SUB }).size());
		assertEquals(0, rows("SELECT * FROM ST_PERMISSION WHERE SUBSYS=?", new Object[] { SUB }).size());
	}

	@Test
	public void userFormWithItsElementsIsAddedExtendedChangedAndDeleted() throws Exception {
		// FORMID is given here, not drawn; the two elements are aligned by index with their JTYPE
		// values.
		WebMocks web = post("insert").param("form_SUBSYS", SUB).param("form_FORMID", "3").param("form_FORMTAGNAME", "f3")
				.param("form_FORMDESC", "表单").param("form_ISACTRL", "0").param("form_ISSYSFMENU", "1");
		multi(web, "formElem_ELEMTAGNAME", new String[] { "name", "age" });
		multi(web, "formElem_JTYPE", new String[] { "3", "1" });
		assertBackTo("/charisma/console/webui/form/formResAdmin.jsp", web.perform("formResAdmin", admin));

		// insertElems adds to an existing form: mail is numbered 3, after the two elements already
		// there.
		web = post("insertElems").param("formElem_SUBSYS", SUB).param("formElem_FORMID", "3").param("formElem_ELEMTAGNAME", "mail");
		web.perform("formResAdmin", admin);
		assertEquals(Arrays.asList(new String[] { "name|1", "age|2", "mail|3" }),
				rows("SELECT ELEMTAGNAME, DISPNO FROM ST_FORMELEM WHERE SUBSYS=? AND FORMID=? ORDER BY DISPNO", key(new Integer(3))));

		// Only FORMDESC is posted; FORMTAGNAME keeps f3.
		post("update").param("orig_SUBSYS", SUB).param("orig_FORMID", "3").param("form_FORMDESC", "表单二").perform("formResAdmin", admin);
		assertEquals("表单二|f3", one("SELECT FORMDESC, FORMTAGNAME FROM ST_FORMRES WHERE SUBSYS=? AND FORMID=?", key(new Integer(3))));

		// a detail: written as its text, changed with its other columns
		post("insertDT").param("formDT_SUBSYS", SUB).param("formDT_FORMID", "3").param("formDT_DTTYPE", "1")
				.param("formDT_DTCONT", "<b>头</b>").perform("formResAdmin", admin);
		// updateDT is posted with the same key and replaces the content.
		post("updateDT").param("formDT_SUBSYS", SUB).param("formDT_FORMID", "3").param("formDT_DTTYPE", "1")
				.param("formDT_DTCONT", "<b>头二</b>").param("formDT_REMARK", "").perform("formResAdmin", admin);
		assertEquals("<b>头二</b>", one("SELECT DTCONT FROM ST_FORMDT WHERE SUBSYS=? AND FORMID=?", key(new Integer(3))));

		// Deleting the form removes its elements and details.
		post("delete").param("formID", "3").perform("formResAdmin", admin);
		assertEquals(0, rows("SELECT * FROM ST_FORMELEM WHERE SUBSYS=?", new Object[] { SUB }).size());
		assertEquals(0, rows("SELECT * FROM ST_FORMDT WHERE SUBSYS=?", new Object[] { SUB }).size());
	}

	@Test
	public void masterDetailDefinitionWithItsSubResourcesIsAddedChangedAndDeleted() throws Exception {
		// An empty MDBOPID is refused; the same request is then posted again with the ID filled
		// in.
		WebMocks web = post("insert").param("mDBOp_SUBSYS", SUB).param("mDBOp_MDBOPID", "").param("mDBOp_ISACTRL", "0");
		multi(web, "mDBOpSub_SUBRESID", new String[] { "head", "lines" });
		multi(web, "mDBOpSub_DBOPTYPE", new String[] { "1", "1" });
		assertRefused("组合维护标识必须由字母、数字及下划线组成！", "mDBOpResAdmin", web, admin);

		web.param("mDBOp_MDBOPID", "order");
		assertBackTo("/charisma/console/dbop/mDBOpResAdmin.jsp", web.perform("mDBOpResAdmin", admin));
		// EXECNO follows the posted order of the sub-resources.
		assertEquals(Arrays.asList(new String[] { "1|head", "2|lines" }),
				rows("SELECT EXECNO, SUBRESID FROM ST_MDBOPSUBRES WHERE SUBSYS=? AND MDBOPID=? ORDER BY EXECNO", key("order")));

		// switched to access control: the definition becomes a permission of its own
		post("update").param("orig_SUBSYS", SUB).param("orig_MDBOPID", "order").param("mDBOp_SUBSYS", SUB)
				.param("mDBOp_MDBOPID", "order").param("mDBOp_RESDESC", "订单").param("mDBOp_ISACTRL", "1").perform("mDBOpResAdmin", admin);
		String perm = one("SELECT PERMISSIONID FROM ST_MDBOPRES WHERE SUBSYS=? AND MDBOPID=?", key("order"));
		assertEquals("订单|8", one("SELECT PERMISSIONDESC, PERMISSIONTYPE FROM ST_PERMISSION WHERE SUBSYS=? AND PERMISSIONID=?", key(perm)));

		// The delete removes the sub-resources and the permission.
		post("delete").param("mDBOpID", "order").perform("mDBOpResAdmin", admin);
		assertEquals(0, rows("SELECT * FROM ST_MDBOPSUBRES WHERE SUBSYS=?", new Object[] { SUB }).size());
		assertEquals(0, rows("SELECT * FROM ST_PERMISSION WHERE SUBSYS=?", new Object[] { SUB }).size());
	}
}
