/*
 * Tests the module navigation tree over categories 8101 to 8103 and modules of subsystem
 * "navtest". The tests insert these rows, and clean() removes them before and after each test.
 * ModNavSubTreeAction and ModNavTree read the licence first and none is present, so each test
 * first expects that exception. It then builds CatModSubTreeRender or CatModTreeRender directly,
 * set up as those callers set it, and checks the HTML and JavaScript it outputs. Module links come
 * from the provider class named in PROVIDER, and link() builds the href each module anchor is
 * expected to carry.
 */
package com.brataro.zbds;

import static org.junit.Assert.*;

import charisma.CatModSubTreeRender;
import charisma.CategoryFolderBuilder;
import charisma.CategoryModuleBusi;
import charisma.ModuleTreeItemBuilder;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.sysmng.catmod.tblbean.ST_CATEGORY;
import charisma.sysmng.catmod.tblbean.ST_MODULE;
import charisma.web.sys.modnav.action.ModNavSubTreeAction;
import charisma.web.sys.modnav.webui.ModNavTree;
import charisma.web.sys.webui.modtree.CatModTreeRender;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The module navigation sub tree, its links made by the add-on's link provider. */
public class NavTreeTest {

	/** named by its class, as the tree page passes it in the linkProvider parameter */
	private static final String PROVIDER = "com.brataro.zbds.web.tree.LinkProviderImpl";

	private final AppSession admin = new AppSession("admin");
	/**
	 * Opened with the admin session, which is also the user whose tree is rendered.
	 */
	private final DBOpUtil db = new DBOpUtil(null, "sysmng", admin);

	private void insert(String table, String columns, Object... values) throws Exception {
		// One "?" per value, so the values must match the column list one to one; three values
		// give "?,?,?".
		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < values.length; i++)
			marks.append(i == 0 ? "?" : ",?");
		db.executeUpdate("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", Arrays.asList(values));
	}

	/**
	 * Running both before and after means rows left by an aborted run cannot change the next test.
	 * Category 8100, the parent of 8101, is never inserted, so it needs no delete.
	 */
	@Before
	@After
	public void clean() throws Exception {
		db.executeUpdate("DELETE FROM ST_CATEGORY WHERE CATID BETWEEN ? AND ?", Arrays.asList(8101, 8103));
		db.executeUpdate("DELETE FROM ST_MODULE WHERE SUBSYS=?", Arrays.asList("navtest"));
	}

	private static String link(String title, String id) {
		// Quotes inside the javascript: URL are written as &quot; and the first showPage argument
		// is empty; title and id are the module title and the anchor's own id.
		return " href=\"javascript:showPage(&quot;&quot;,&quot;" + title + "&quot;,&quot;" + id + "&quot;)\" target=\"_self\"";
	}

	@Test
	public void subTreeOfAFolderListsItsModulesAndSubFoldersLinkedThroughTheProvider() throws Exception {
		String catCols = "CATID, SUPERCAT, CATTITLE, DISPNO, ISTOPMENU";
		insert("ST_CATEGORY", catCols, 8101, 8100, "导航测试", 1, 0);
		insert("ST_CATEGORY", catCols, 8103, 8101, "子组乙", 2, 0);
		// 8102 is inserted after 8103 but has the lower DISPNO, so the expected order 子组甲 then 子组乙
		// shows siblings are sorted by DISPNO, not by insert order.
		insert("ST_CATEGORY", catCols, 8102, 8101, "子组甲", 1, 0);
		String modCols = "SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISHIDE, ISOUTACCESS";
		// a module URL goes through the licence check, so these have none: the provider makes their links
		insert("ST_MODULE", modCols, "navtest", 2, 8101, "模块二", 2, "", "workspace", 0, 0);
		// Likewise module 1 follows module 2 in insert order but must be rendered first.
		insert("ST_MODULE", modCols, "navtest", 1, 8101, "模块一", 1, "", "workspace", 0, 0);
		insert("ST_MODULE", modCols, "navtest", 3, 8102, "模块三", 1, "", "workspace", 0, 0);
		insert("ST_MODULE", modCols, "navtest", 4, 8103, "模块四", 1, "", "workspace", 0, 0);

		// Node IDs continue after maxID 10 in tree 5, so the nodes get 11 模块一, 12 模块二, 13 子组甲, 14
		// 模块三, 15 子组乙 and 16 模块四, which are the IDs the expected tags use.
		WebMocks web = new WebMocks().param("nodeValue", "8101").param("treeID", "5").param("childLeftSide", "")
				.param("maxID", "10").param("linkProvider", PROVIDER);
		try {
			// The action is expected to throw before writing anything, so the sub tree is then
			// checked through the renderer.
			new ModNavSubTreeAction().perform(web.request, web.response, admin);
			fail("the user's modules are read with the licence check, and no licence ships");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
		}

		// behind that check: the same sub tree, set up as ModNavSubTree sets it, over all modules
		CatModSubTreeRender render = new CatModSubTreeRender(web.request, true, new CategoryFolderBuilder(admin),
				new ModuleTreeItemBuilder(admin), admin.getCurUserID(), admin);
		render.setUseTextLink(true);
		render.setFilterTopMenu(false);
		render.setFilterBlankFld(true);
		render.setLinkProvider(PROVIDER);
		String tags = render.output();

		// folders have no link of their own, and the add-on's provider leaves folder links as they are
		String[] nodes = { "<a id=\"itemLink5_11\"" + link("模块一", "itemLink5_11"), "&nbsp;模块一</a>",
				"<a id=\"itemLink5_12\"" + link("模块二", "itemLink5_12"), "&nbsp;模块二</a>",
				"<span class=\"treeFolder\" onclick=\"javascript:clickOnFolder(5,13);\">&nbsp;子组甲</span>",
				"<span id=\"layer5_13\"", "<a id=\"itemLink5_14\"" + link("模块三", "itemLink5_14"), "&nbsp;模块三</a>",
				"<span class=\"treeFolder\" onclick=\"javascript:clickOnFolder(5,15);\">&nbsp;子组乙</span>",
				"<a id=\"itemLink5_16\"" + link("模块四", "itemLink5_16"), "&nbsp;模块四</a>" };
		// at carries on from the previous match, so each fragment must appear after the one before
		// it; this checks order as well as presence.
		int at = 0;
		for (int i = 0; i < nodes.length; i++) {
			at = tags.indexOf(nodes[i], at);
			assertTrue(nodes[i] + " in order in\n" + tags, at >= 0);
		}
		String js = render.getInitJsTags();
		// Folder 13 must be registered for the client script with its category ID '8102'.
		assertTrue(js, js.indexOf("webTrees[5].indexOfEntries[13]=new TreeFolder(5,13,") >= 0 && js.indexOf("'8102',false,true);") >= 0);
		// The script must end by setting maxID to 16, the last ID handed out.
		assertTrue(js, js.endsWith("\nwebTrees[5].maxID=16;"));

		// No nodeValue, so the action has no folder to expand.
		WebMocks noNode = new WebMocks().param("treeID", "5").param("linkProvider", PROVIDER);
		try {
			new ModNavSubTreeAction().perform(noNode.request, noNode.response, admin);
			fail("a sub tree needs its folder");
		} catch (CharismaException e) {
			// The message is checked by its end only.
			assertTrue(e.getMessage(), e.getMessage().endsWith("处理模块子树时，未提供nodeValue关键字！"));
		}
	}

	@Test
	public void treeFromAFolderShowsItsContentWhenCategoriesPassTheModuleLimit() throws Exception {
		String catCols = "CATID, SUPERCAT, CATTITLE, DISPNO, ISTOPMENU";
		insert("ST_CATEGORY", catCols, 8101, 8100, "导航测试", 1, 0);
		insert("ST_CATEGORY", catCols, 8102, 8101, "子组甲", 1, 0);
		String modCols = "SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISHIDE, ISOUTACCESS";
		insert("ST_MODULE", modCols, "navtest", 1, 8101, "模块一", 1, "", "workspace", 0, 0);
		insert("ST_MODULE", modCols, "navtest", 3, 8102, "模块三", 1, "", "workspace", 0, 0);

		// set up as ModNavTree sets a tree that starts at a folder, over all modules, with a limit
		// below the number of category groups
		CatModTreeRender render = new CatModTreeRender(new WebMocks().request, true, new CategoryFolderBuilder(admin),
				new ModuleTreeItemBuilder(admin), admin.getCurUserID(), admin);
		render.setUseTextLink(true);
		// The tree starts at folder 8101 instead of at the root.
		render.setStartCatID(8101);
		render.setLinkProvider(PROVIDER);
		// One module group allowed while two category groups exist, so the limit is passed.
		render.setShowMaxMods(1);
		String tags = render.output();

		// the start folder keeps its modules and sub folders; only the sub folders are left for later
		assertTrue(tags, tags.indexOf("&nbsp;模块一</a>") >= 0);
		assertTrue(tags, tags.indexOf("子组甲") >= 0);
		// 模块三 sits in 子组甲, whose content is not rendered now.
		assertTrue(tags, tags.indexOf("模块三") < 0);
	}

	@Test
	public void mainTreeStartsAtTheSeededRootAboveTheEntryPointModules() throws Exception {
		CategoryModuleBusi busi = new CategoryModuleBusi(admin);
		Map cats = busi.getSuperCatMap();
		// Categories are grouped by super category ID, and the single category under -1 is the
		// root.
		ST_CATEGORY root = (ST_CATEGORY) ((List) cats.get(new Integer(-1))).get(0);
		assertEquals("功能导航", root.CATTITLE);
		// Looked up by the root's own CATID, so the root must have exactly three child categories.
		assertEquals(3, ((List) cats.get(root.CATID)).size());
		Map mods = busi.getModuleGroups();
		// Module groups are looked up by the keys 1 and 2; the first module of each is checked by
		// its MODURL.
		ST_MODULE first = (ST_MODULE) ((List) mods.get(new Integer(1))).get(0);
		assertEquals("sysmng.initUserNavSelUser.do", first.MODURL);
		assertEquals("sysmng.report.do?subSys=console&repID=1", ((ST_MODULE) ((List) mods.get(new Integer(2))).get(0)).MODURL);

		// The same provider is set, but output() must fail on the licence before any tree is made.
		ModNavTree tree = new ModNavTree(new WebMocks().request, admin);
		tree.setLinkProvider(PROVIDER);
		try {
			tree.output();
			fail("the tree reads the licence first, and no licence ships");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("license") >= 0);
		}
	}
}
