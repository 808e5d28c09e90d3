/*
 * Posts to the designer tree's repResSubTree action with a "type:keys" node value and checks the
 * XML it writes: the field nodes and their workspace links for a report folder, and the refusals
 * for bad values. It also inserts a schedule through the insInsert definition behind BehindLicence
 * and builds that row's update form directly with UpdateFormBuilder. Every test works on the
 * subsystem "designtree", which clean() empties from the report, field and schedule tables before
 * and after each test.
 */
package charisma.console.designer;

import static org.junit.Assert.*;

import charisma.ColPrefixBean;
import charisma.UpdateFormBuilder;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.BehindLicence;
import charisma.test.WebMocks;
import charisma.web.dbop.util.UpdateInfoProvider;
import charisma.web.webui.util.ElemTag;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The report designer's resource tree: a folder's children from sysmng.repResSubTree, as the tree
 * page's script posts for them; the schedules that its schedule folder inserts, and their update form.
 */
public class RepDesignerTreeTest {

	private static final String SUB = "designtree";
	private static final AppSession admin = new AppSession("admin");
	private final DBOpUtil db = new DBOpUtil(null, "sysmng", admin);

	private void sql(String sql, Object... values) throws CharismaException {
		// The varargs are passed as the statement's bind values, in order.
		db.executeUpdate(sql, Arrays.asList(values));
	}

	@Before
	@After
	public void clean() throws Exception {
		// Running before and after each test keeps rows from a failed test from reaching the next
		// one.
		String[] tables = { "ST_REPORT", "ST_REPFIELD", "ST_REPSCHEDULE" };
		for (int i = 0; i < tables.length; i++)
			sql("DELETE FROM " + tables[i] + " WHERE SUBSYS=?", SUB);
	}

	private static String subTree(String nodeValue) throws Exception {
		// maxID 30 is sent as the tree's highest node number; in the test below the first new node
		// comes out as item0_40 and the tree's maxID becomes 41. treeID 0 is the index that
		// appears as webTrees[0] in the script part.
		WebMocks web = new WebMocks().param("nodeValue", nodeValue).param("treeID", "0").param("childLeftSide", "")
				.param("maxID", "30");
		// The action writes its answer to the response, which the mock keeps in out.
		web.perform("repResSubTree", admin);
		return web.out.toString();
	}

	@Test
	public void folderOfAReportsFieldsAnswersItsFieldsLinkedToTheirFormsInTheWorkspace() throws Exception {
		sql("INSERT INTO ST_REPORT (SUBSYS, REPID, REPDESC, DISPTYPE) VALUES (?, ?, ?, ?)", SUB, 5, "树", 1);
		// The fields are inserted with "b" first, so finding "a" before "b" proves the children
		// follow FIELDNO, not insert order.
		sql("INSERT INTO ST_REPFIELD (SUBSYS, REPID, FIELDID, FIELDNO, DISPNAME) VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
				SUB, 5, "b", 2, "乙", SUB, 5, "a", 1, "甲");
		// Type 1 followed by subsystem.repID names the fields folder of report 5.
		String xml = subTree("1:" + SUB + ".5");
		int tree = xml.indexOf("<treetags>"), a = xml.indexOf("a:甲"), b = xml.indexOf("b:乙"), js = xml.indexOf("<jstags>");
		// The tree tags must open the answer and hold both fields in order, with the script tags
		// after them.
		assertTrue(xml, tree == 0 && tree < a && a < b && b < xml.indexOf("</treetags>") && js > b);
		assertTrue(xml, xml.indexOf("/sysmng.initUpdate.do?subSys=console&amp;updateID=updRepField&amp;col_SUBSYS=" + SUB
				+ "&amp;col_REPID=5&amp;col_FIELDID=a\" target=\"workspace\"") > 0);
		// the new nodes are numbered past the tree's last one
		assertTrue(xml, xml.indexOf("id=\"item0_40\"") > 0 && xml.indexOf("webTrees[0].maxID=41;") > js);
	}

	@Test
	public void unknownResourceTypeOrAValueWithoutItsTypeIsRefused() throws Exception {
		// Each value is paired by index with its message: the first has an unsupported type 99,
		// and the second has no "type:" prefix at all.
		String[] values = { "99:" + SUB + ".5", SUB + ".5" };
		String[] messages = { "不支持的报表资源类型：99", "格式为:type:keyValues" };
		for (int i = 0; i < values.length; i++) {
			try {
				subTree(values[i]);
				fail(values[i]);
			} catch (CharismaException e) {
				assertTrue(e.getMessage(), e.getMessage().indexOf(messages[i]) >= 0);
			}
		}
	}

	/** The insert form that the schedule folder's link opens, posted to sysmng.insert.do (behind the licence refusal, see BehindLicence). */
	private static int insertSchedule(String taskID, String start) throws Exception {
		// The task is valid flag 0, period 5 and interval 1; the result is the number of rows
		// inserted.
		return BehindLicence.insert(new WebMocks().param("subSys", "sysmng").param("insertID", "insRepSchedule").param("col_SUBSYS", SUB)
				.param("col_REPID", "5").param("col_TASKID", taskID).param("col_TASKDESC", "每日").param("col_ISVALID", "0")
				.param("col_EXECPERIOD", "5").param("col_PERIODINTERVAL", "1").param("col_STARTDATE", start), admin);
	}

	@Test
	public void scheduleFolderRefusesAStartThatIsNoDate() throws Exception {
		try {
			// A start that cannot be parsed as a date must fail the insert with the conversion
			// message.
			insertSchedule("T1", "明天");
			fail("a start that is no date");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("无法转化成日期") >= 0);
		}
	}

	@Test
	public void scheduleFolderInsertsATaskWhoseUpdateFormShowsTheStartWithItsTime() throws Exception {
		assertEquals(1, insertSchedule("T1", "2030-01-02 08:30:15"));
		WebMocks web = new WebMocks().param("subSys", "sysmng").param("updateID", "updRepSchedule")
				.param("col_SUBSYS", SUB).param("col_REPID", "5").param("col_TASKID", "T1");
		// The form is built from the updRepSchedule definition with the same key columns in the
		// request, as the update page would build it.
		List tags = new UpdateFormBuilder().buildTags(web.request,
				new UpdateInfoProvider(web.request, admin).getUpdateInfo("sysmng", "updRepSchedule"), new ColPrefixBean(), admin);
		String start = null;
		for (Iterator i = tags.iterator(); i.hasNext();) {
			ElemTag tag = (ElemTag) i.next();
			// If no tag is named col_STARTDATE, start stays null and the assertion below fails
			// with a NullPointerException.
			if (tag.getTagName().equals("col_STARTDATE"))
				start = tag.output();
		}
		// the value the form posts back keeps the start's time, and the picker offers the time
		assertTrue(start, start.indexOf("value=\"2030-01-02 08:30:15\"") > 0 && start.indexOf("true)") > 0);
	}
}
