/*
 * Builds insert forms the way insert.jsp does, from a definition and a map of link values, and
 * checks what the forms hold. sendAsShown posts every field back with only its initial value, so a
 * numeric flag the form leaves blank would arrive as an empty string. The tests cover two cases: a
 * summary report saved that way must get all its flags, and the new-user form must render its
 * password as a password input. clean() empties three tables of the subsystem "partforms" around
 * each test.
 */
package charisma.console.designer;

import static org.junit.Assert.*;

import charisma.ColPrefixBean;
import charisma.InsertBuilder;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.test.BehindLicence;
import charisma.test.WebMocks;
import charisma.web.dbop.util.InsertInfoProvider;
import charisma.web.webui.util.ElemTag;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Insert forms as insert.jsp shows them: that of a new summary report, sent untouched, gives every
 * flag that the report engine reads as a number a value; the new user's password is typed in a
 * password field.
 */
public class ReportPartFormsTest {

	private static final String SUB = "partforms";
	private static final AppSession admin = new AppSession("admin");
	private final DBOpUtil db = new DBOpUtil(null, "sysmng", admin);

	@Before
	@After
	public void clean() throws Exception {
		String[] tables = { "ST_REPORT", "ST_SUMMARYREP", "ST_SRCOLUMN" };
		for (int i = 0; i < tables.length; i++)
			db.executeUpdate("DELETE FROM " + tables[i] + " WHERE SUBSYS=?", Arrays.asList(SUB));
	}

	/** The fields of the insert form as insert.jsp builds them from the link's col_ values. */
	private static List form(String subSys, String insertID, String... cols) throws Exception {
		WebMocks link = new WebMocks().param("subSys", subSys).param("insertID", insertID);
		Map values = new HashMap();
		// cols are name/value pairs; an odd count makes cols[i + 1] throw.
		for (int i = 0; i < cols.length; i += 2)
			values.put(cols[i], cols[i + 1]);
		ColPrefixBean source = new ColPrefixBean();
		// With an empty prefix the map keys are bare column names such as "REPID", not col_ names.
		source.setPrefix("");
		source.setMap(values);
		return new InsertBuilder().buildTags(link.request, new InsertInfoProvider(link.request, admin).getInsertInfo(subSys, insertID), source, admin);
	}

	/** The console's insert form, sent as it is shown. */
	private static int sendAsShown(String insertID, String... cols) throws Exception {
		List tags = form("console", insertID, cols);
		WebMocks sent = new WebMocks().param("subSys", "console").param("insertID", insertID);
		for (int i = 0; i < tags.size(); i++) {
			ElemTag tag = (ElemTag) tags.get(i);
			// A null initial value is sent as "", as a browser posts an empty field.
			sent.param(tag.getTagName(), tag.getInitValue() == null ? "" : String.valueOf(tag.getInitValue()));
		}
		return BehindLicence.insert(sent, admin);
	}

	private String row(String sql) throws Exception {
		// Only the first element of the result is shown, as its toString, which is why the
		// expected text is bracketed.
		return db.executeQuery(sql, Arrays.asList(SUB))[0].toString();
	}

	@Test
	public void aNewSummaryReportSavedAsTheFormShowsItHasItsFlags() throws Exception {
		// The summary report's parent row, report 8, must exist before the form can be sent.
		db.executeUpdate("INSERT INTO ST_REPORT (SUBSYS, REPID, REPDESC, DISPTYPE, PERROWS) VALUES (?, ?, ?, ?, ?)",
				Arrays.asList(SUB, new Integer(8), "汇总", new Integer(10), new Integer(20)));
		assertEquals(1, sendAsShown("insSummaryRep", "SUBSYS", SUB, "REPID", "8"));
		// All six flags must read 0 although the form sent nothing but its defaults.
		assertEquals("[0|0|0|0|0|0]", row("SELECT CONCAT_WS('|', ISEDIT, ISEDITACTRL, ISAUTOCACHE, ISAUTOBALENCE, DEFDATAUNIT, ROWHDCOLSPAN) FROM ST_SUMMARYREP WHERE SUBSYS=?"));
	}

	@Test
	public void theNewUserFormTakesThePasswordInAPasswordField() throws Exception {
		List tags = form("sysmng", "insSysUser");
		for (int i = 0; i < tags.size(); i++) {
			ElemTag tag = (ElemTag) tags.get(i);
			// The first tag named col_PASSWD decides the test; the test fails only if no such tag
			// exists.
			if (tag.getTagName().equals("col_PASSWD")) {
				String html = tag.output();
				assertTrue(html, html.indexOf("<input type=\"password\" name=\"col_PASSWD\"") >= 0);
				return;
			}
		}
		fail("the form has no password");
	}
}
