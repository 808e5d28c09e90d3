/*
 * Posts to the delete, upload, simple-flow, MVC and dictionary admin actions the fields their
 * forms send, then checks the stored rows, permissions, refusals and cascading deletes. The two
 * form overloads build each request: op, subSys and the row's own SUBSYS under a prefix (col
 * unless given), then name/value pairs. getAttributeNames is stubbed to list nothing. flow and
 * group put the multi-valued detail rows on top of form for the flow and dictionary pages.
 */
package charisma.console;

import static org.junit.Assert.*;

import charisma.test.WebMocks;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The console's resource pages' actions (deleteResAdmin, uploadResAdmin, simpleFlowAdmin,
 * mvcResAdmin, dicResAdmin), each reached through its sysmng MVC row and called as MainServlet
 * calls it with the fields its page posts, on rows of subsystem consoletest, read back from the tables.
 */
public class ConsoleSysResPagesTest extends ConsoleFixture {

	/**
	 * Bind parameters shared by the read-backs that filter on the test subsystem only.
	 */
	private static final Object[] SUBSYS = { SUB };

	/** A request of the page's form: op, subSys and col_SUBSYS, then name/value pairs. */
	private static WebMocks form(String op, String[] pairs) throws Exception {
		return form(op, "col", pairs);
	}

	/** A request of the page's form: op, subSys and the row's SUBSYS (label_SUBSYS), then name/value pairs. */
	private static WebMocks form(String op, String label, String[] pairs) throws Exception {
		WebMocks web = new WebMocks().param("op", op).param("subSys", SUB).param(label + "_SUBSYS", SUB);
		// The actions here are given no request attributes to walk.
		org.mockito.Mockito.when(web.request.getAttributeNames()).thenReturn(Collections.emptyEnumeration());
		// pairs alternate name and value, so its length must be even.
		for (int i = 0; i < pairs.length; i += 2)
			web.param(pairs[i], pairs[i + 1]);
		return web;
	}

	@Test
	public void deleteDefinitionsAreAddedChangedAndDeletedWithTheirPermission() throws Exception {
		// An empty DELETEID is refused before any row is written.
		assertRefused("删除资源中的删除标识DELETEID只能由字母、数字及下划线组成！", "deleteResAdmin",
				form("insert", new String[] { "col_DELETEID", "", "col_ISACTRL", "0" }), admin);
		form("insert", new String[] { "col_DELETEID", "delOrder", "col_RESDESC", "删除订单", "col_ISACTRL", "1" }).perform("deleteResAdmin", admin);
		form("insert", new String[] { "col_DELETEID", "delItem", "col_RESDESC", "删除明细", "col_ISACTRL", "0" }).perform("deleteResAdmin", admin);
		form("update", new String[] { "orig_SUBSYS", SUB, "orig_DELETEID", "delOrder", "col_DELETEID", "delOrder",
				"col_RESDESC", "删除订单及明细", "col_ISACTRL", "1" }).perform("deleteResAdmin", admin);
		// The LEFT JOIN keeps delItem, which has no permission, with a null description;
		// delOrder's permission description follows the updated RESDESC.
		assertEquals(Arrays.asList(new String[] { "delItem|删除明细|null", "delOrder|删除订单及明细|删除订单及明细" }),
				rows("SELECT DELETEID, RESDESC, PERMISSIONDESC FROM ST_DELRES d LEFT JOIN ST_PERMISSION p ON p.SUBSYS=d.SUBSYS AND p.PERMISSIONID=d.PERMISSIONID"
						+ " WHERE d.SUBSYS=? ORDER BY DELETEID", SUBSYS));
		form("delete", new String[] { "deleteID", "delOrder" }).perform("deleteResAdmin", admin);
		assertEquals(Collections.singletonList("delItem"), rows("SELECT DELETEID FROM ST_DELRES WHERE SUBSYS=?", SUBSYS));
		// No permission is left, which shows that delItem never had one and delOrder's went with
		// it.
		assertEquals(0, rows("SELECT PERMISSIONID FROM ST_PERMISSION WHERE SUBSYS=?", SUBSYS).size());
	}

	@Test
	public void uploadResourcesAreAddedChangedAndDeleted() throws Exception {
		form("insert", new String[] { "col_UPLOADID", "photo", "col_UPLOADDESC", "照片", "col_ISUPDACTRL", "0", "col_ISREADACTRL", "0" }).perform("uploadResAdmin", admin);
		form("insert", new String[] { "col_UPLOADID", "cv", "col_UPLOADDESC", "简历", "col_ISUPDACTRL", "0", "col_ISREADACTRL", "0" }).perform("uploadResAdmin", admin);
		// reading turned on gets its permission, under the new description
		form("update", new String[] { "orig_SUBSYS", SUB, "orig_UPLOADID", "photo", "col_UPLOADID", "photo",
				"col_UPLOADDESC", "证件照", "col_ISUPDACTRL", "0", "col_ISREADACTRL", "1" }).perform("uploadResAdmin", admin);
		assertEquals("证件照|7", one("SELECT PERMISSIONDESC, PERMISSIONTYPE FROM ST_UPLOADRES u JOIN ST_PERMISSION p ON p.SUBSYS=u.SUBSYS AND p.PERMISSIONID=u.READPID"
				+ " WHERE u.SUBSYS=? AND UPLOADID=?", new Object[] { SUB, "photo" }));
		form("delete", new String[] { "uploadID", "photo" }).perform("uploadResAdmin", admin);
		assertEquals(Collections.singletonList("cv|简历"), rows("SELECT UPLOADID, UPLOADDESC FROM ST_UPLOADRES WHERE SUBSYS=?", SUBSYS));
		assertEquals(0, rows("SELECT PERMISSIONID FROM ST_PERMISSION WHERE SUBSYS=?", SUBSYS).size());
	}

	private static WebMocks flow(String sfID, String desc, String[] nodeIDs) throws Exception {
		// The flow prefix makes the row's subsystem flow_SUBSYS, and the node IDs become one
		// multi-valued parameter.
		return multi(form("insert", "flow", new String[] { "flow_SFID", sfID, "flow_SFDESC", desc }), "nodes_NODEID", nodeIDs);
	}

	@Test
	public void flowsAreAddedWithTheirNodesAndDeleted() throws Exception {
		flow("7", "请假", new String[] { "apply", "check", "sign" }).perform("simpleFlowAdmin", admin);
		flow("8", "报销", new String[] { "apply" }).perform("simpleFlowAdmin", admin);
		// NODENO follows the posted order within each flow, starting again at 1 for flow 8.
		assertEquals(Arrays.asList(new String[] { "7|请假|apply|1", "7|请假|check|2", "7|请假|sign|3", "8|报销|apply|1" }),
				rows("SELECT f.SFID, SFDESC, NODEID, NODENO FROM ST_SIMPLEFLOW f JOIN ST_SFNODE n ON n.SUBSYS=f.SUBSYS AND n.SFID=f.SFID WHERE f.SUBSYS=? ORDER BY f.SFID, NODENO", SUBSYS));
		// a node without its id is refused and nothing of its flow is stored
		try {
			// The empty second node makes the action throw, and the check that follows shows that
			// flow 9 is not stored either.
			flow("9", "缺节点", new String[] { "apply", "" }).perform("simpleFlowAdmin", admin);
			fail("a node without its id should have been refused");
		} catch (charisma.sys.exception.CharismaException e) {
			assertEquals(0, rows("SELECT SFID FROM ST_SIMPLEFLOW WHERE SUBSYS=? AND SFID=?", new Object[] { SUB, new Integer(9) }).size());
		}
		// Deleting flow 7 removes its three nodes and leaves flow 8 as it was.
		form("delete", new String[] { "sfID", "7" }).perform("simpleFlowAdmin", admin);
		assertEquals(Collections.singletonList("8|apply"), rows("SELECT SFID, NODEID FROM ST_SFNODE WHERE SUBSYS=?", SUBSYS));
		assertEquals(Collections.singletonList("8"), rows("SELECT SFID FROM ST_SIMPLEFLOW WHERE SUBSYS=?", SUBSYS));
	}

	@Test
	public void mvcActionsAreAddedChangedAndDeletedWithTheirControls() throws Exception {
		form("insert", new String[] { "col_ACTID", "saveOrder", "col_ACTDESC", "保存订单", "col_ISCACHE", "0", "col_ISACTRL", "0" }).perform("mvcResAdmin", admin);
		form("update", new String[] { "orig_SUBSYS", SUB, "orig_ACTID", "saveOrder", "col_ACTDESC", "保存订单及明细",
				"col_URLPATH", "/ok.jsp", "col_ISACTRL", "0" }).perform("mvcResAdmin", admin);
		assertEquals("保存订单及明细|/ok.jsp", one("SELECT ACTDESC, URLPATH FROM ST_MVCACTION WHERE SUBSYS=?", SUBSYS));
		// Two controls are written straight to the table, so the single-control delete can be
		// checked.
		sql("INSERT INTO ST_MVCOPCTRL (SUBSYS, ACTID, CTRLID, CTRLNO) VALUES (?,?,?,?),(?,?,?,?)",
				new Object[] { SUB, "saveOrder", "c1", new Integer(1), SUB, "saveOrder", "c2", new Integer(2) });
		// deleteCtrl removes only the named control, c1.
		form("deleteCtrl", new String[] { "actID", "saveOrder", "ctrlID", "c1" }).perform("mvcResAdmin", admin);
		assertEquals(Collections.singletonList("c2"), rows("SELECT CTRLID FROM ST_MVCOPCTRL WHERE SUBSYS=?", SUBSYS));
		form("delete", new String[] { "actID", "saveOrder" }).perform("mvcResAdmin", admin);
		// UNION ALL counts the actions and controls together, so a leftover from either table
		// fails the check.
		assertEquals(0, rows("SELECT ACTID FROM ST_MVCACTION WHERE SUBSYS=? UNION ALL SELECT CTRLID FROM ST_MVCOPCTRL WHERE SUBSYS=?", new Object[] { SUB, SUB }).size());
	}

	private static WebMocks group(String desc, String[] dicIDs) throws Exception {
		// An empty DICGRPID lets the groups be numbered 1 and 2, as the read-back shows; each
		// dictionary's description is its own ID.
		WebMocks web = form("insert", "dicgrp", new String[] { "dicType", "num", "dicgrp_DICGRPID", "", "dicgrp_GRPDESC", desc });
		return multi(multi(web, "dic_DICID", dicIDs), "dic_DICDESC", dicIDs);
	}

	@Test
	public void dictionaryGroupsAreAddedWithTheirDictionariesAndDeleted() throws Exception {
		group("性别", new String[] { "1", "2" }).perform("dicResAdmin", admin);
		group("颜色", new String[] { "1" }).perform("dicResAdmin", admin);
		// The num type has no update, and the refusal names type and op as num.update.
		assertRefused("字典资源不支持操作num.update！", "dicResAdmin", form("update", new String[] { "dicType", "num" }), admin);
		assertEquals(Arrays.asList(new String[] { "1|性别|1", "1|性别|2", "2|颜色|1" }),
				rows("SELECT g.DICGRPID, GRPDESC, DICID FROM ST_DICGRP g JOIN ST_DIC d ON d.SUBSYS=g.SUBSYS AND d.DICGRPID=g.DICGRPID WHERE g.SUBSYS=? ORDER BY g.DICGRPID, DICID", SUBSYS));
		// Deleting group 1 removes its two dictionaries and leaves group 2's.
		form("delete", new String[] { "dicType", "num", "id", "1" }).perform("dicResAdmin", admin);
		assertEquals(Collections.singletonList("2|1"), rows("SELECT DICGRPID, DICID FROM ST_DIC WHERE SUBSYS=?", SUBSYS));
		// The dyna type stores a row keyed by DICSUBKIND, and it is deleted through the same id
		// parameter.
		form("insert", new String[] { "dicType", "dyna", "col_DICSUBKIND", "5", "col_SUBKINDDESC", "部门" }).perform("dicResAdmin", admin);
		form("delete", new String[] { "dicType", "dyna", "id", "5" }).perform("dicResAdmin", admin);
		assertEquals(0, rows("SELECT DICSUBKIND FROM ST_DYNADICRES WHERE SUBSYS=?", SUBSYS).size());
	}
}
