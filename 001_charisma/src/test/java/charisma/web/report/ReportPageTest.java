/*
 * Drives three report-page actions through WebMocks under the console subsystem. initInsert finds
 * the insert resource a report is mapped to, repChart answers a bad chart number with an error
 * GIF, and download answers an empty result with its message. Rows for one fixed report id are
 * written with exec and removed by clean before and after each test, so runs do not see each
 * other's mappings.
 */
package charisma.web.report;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The actions behind the report page's insert button, chart image and downloads, called as
 * MainServlet calls them.
 */
public class ReportPageTest {

	private static final String SUB = "console";
	private static final int REPID = 990126;
	private static final AppSession session = new AppSession("admin");

	private static int exec(String sql, Object... values) throws CharismaException {
		// Opens a new DBOpUtil on sysmng for every statement, binds the varargs in order and
		// returns the update count.
		return new DBOpUtil(null, "sysmng", session).executeUpdate(sql, Arrays.asList(values));
	}

	@Before
	@After
	public void clean() throws Exception {
		exec("DELETE FROM ST_DBOPRESMAP WHERE SUBSYS=? AND REPID=?", SUB, REPID);
		exec("DELETE FROM ST_INSRES WHERE SUBSYS=? AND INSERTID=?", SUB, "repPageIns");
		exec("DELETE FROM ST_UPLOADRES WHERE SUBSYS=? AND UPLOADID=?", SUB, "repPageTpl");
	}

	@Test
	public void insertOfAReportOpensTheInsertFormOfItsMappedResource() throws Exception {
		exec("INSERT INTO ST_INSRES (SUBSYS, INSERTID, INSTYPE, RESOBJ, ISSYSFMENU, ISACTRL) VALUES (?,?,?,?,?,?)",
				SUB, "repPageIns", 1, "ST_REPPRT", 0, 0);
		// DBOPTYPE 3 maps the report to the insert resource repPageIns; initInsert follows this
		// mapping from the subSys and repID parameters.
		exec("INSERT INTO ST_DBOPRESMAP (SUBSYS, REPID, DBOPTYPE, RESID) VALUES (?,?,?,?)", SUB, REPID, 3, "repPageIns");
		WebMocks web = new WebMocks().param("subSys", SUB).param("repID", String.valueOf(REPID));
		assertEquals("insert", web.perform("initInsert", session).getUrlPathID());
		// insert.jsp reads insertID as a request parameter
		assertEquals("repPageIns", web.attributes.get("reqp_insertID"));

		// a report without an insert resource
		exec("DELETE FROM ST_DBOPRESMAP WHERE SUBSYS=? AND REPID=?", SUB, REPID);
		// With the mapping gone initInsert has no insertID and throws the missing-parameter
		// message instead of returning a path.
		try {
			new WebMocks().param("subSys", SUB).param("repID", String.valueOf(REPID)).perform("initInsert", session);
			fail("no insert resource");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("必须提供参数subSys,insertID!"));
		}
	}

	@Test
	public void badChartNumberGivesTheErrorImage() throws Exception {
		// console.1 has no chart: its query meets the licence refusal, drawn as a GIF of the default size
		WebMocks web = new WebMocks().param("subSys", SUB).param("repID", "1").param("chartNo", "5");
		// binaryOut is taken before perform so the bytes the action writes during it land in out.
		ByteArrayOutputStream out = web.binaryOut();
		web.perform("repChart", session);
		verify(web.response).setContentType("image/gif");
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(600, image.getWidth());
	}

	@Test
	public void emptyDownloadAnswersItsMessageWithoutTheFileHeaders() throws Exception {
		exec("INSERT INTO ST_UPLOADRES (SUBSYS, UPLOADID, TBLNAME, COLNAME, COLTYPE, ISUPDACTRL, ISREADACTRL) VALUES (?,?,?,?,?,?,?)",
				SUB, "repPageTpl", "ST_REPEXPORTTPL", "TPLCONT", 2, 0, 0);
		// keyPairs lists key columns as NAME:value separated by semicolons, with strings quoted;
		// TPLID 'none' matches no template row, so there is nothing to send and the action throws
		// with noneMsg.
		WebMocks web = new WebMocks().param("subSys", SUB).param("uploadID", "repPageTpl")
				.param("keyPairs", "SUBSYS:'" + SUB + "';REPID:" + REPID + ";TPLID:'none'").param("noneMsg", "没有模板");
		ByteArrayOutputStream out = web.binaryOut();
		try {
			web.perform("download", session);
			fail("nothing to download");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("没有模板"));
		}
		// The response is reset and no byte is written, so no file headers precede the message.
		verify(web.response).reset();
		assertEquals(0, out.size());
	}
}
