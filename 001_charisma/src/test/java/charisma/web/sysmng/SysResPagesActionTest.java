package charisma.web.sysmng;

import static org.junit.Assert.*;

import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.mvc.ActionResult;
import charisma.web.webui.tab.data.TabInfo;
import charisma.web.webui.tab.util.TabInfoProvider;
import charisma.webui.tab.tblbean.ST_TABPAGE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * The parameter and subsystem pages' writes through their sysmng actions, and a tab resource that
 * the tab console page stores, as the tab page loads it.
 */
public class SysResPagesActionTest {

	private static final String[] SUBS = { "h34a", "h34b", "h34t" };
	private static final AppSession admin = new AppSession("admin");

	private static List args(Object[] values) {
		return new ArrayList(Arrays.asList(values));
	}

	/** A page's post: its parameters, read by their names. */
	private static WebMocks post(String op) throws Exception {
		WebMocks web = new WebMocks().param("op", op);
		Mockito.when(web.request.getAttributeNames()).thenAnswer(i -> new Vector(web.attributes.keySet()).elements());
		return web;
	}

	private static List col(String sql, Object[] values) throws CharismaException {
		return new DBOpUtil(null, "sysmng", admin).executeQuery(sql, args(values))[0];
	}

	@Before
	@After
	public void clean() throws Exception {
		DBOpUtil db = new DBOpUtil(null, "sysmng", admin);
		String[] tables = { "ST_SYSPARAM", "ST_USERSUBSYS", "ST_TABPAGE", "ST_TABRES", "ST_SUBSYS" };
		for (int t = 0; t < tables.length; t++)
			for (int i = 0; i < SUBS.length; i++)
				db.executeUpdate("DELETE FROM " + tables[t] + " WHERE SUBSYS=?", args(new Object[] { SUBS[i] }));
	}

	@Test
	public void parameterIsAddedAndABadNameRefused() throws Exception {
		ActionResult result = post(null).param("entry", "console").param("col_SUBSYS", "h34t").param("col_PARAMNAME", "p_one")
				.param("col_PARAMVALUE", "1").param("col_ISCACHE", "0").perform("sysParamAdmin", admin);
		assertEquals("console", result.getUrlPathID());
		assertEquals(Arrays.asList(new Object[] { "1" }), col("SELECT PARAMVALUE FROM ST_SYSPARAM WHERE SUBSYS=? AND PARAMNAME=?", new Object[] { "h34t", "p_one" }));
		try {
			post(null).param("col_SUBSYS", "h34t").param("col_PARAMNAME", "p two").perform("sysParamAdmin", admin);
			fail("a name with a blank is refused");
		} catch (CharismaException e) {
			assertEquals(1, col("SELECT PARAMNAME FROM ST_SYSPARAM WHERE SUBSYS=?", new Object[] { "h34t" }).size());
		}
	}

	@Test
	public void subsystemsAreAddedAndOneDeleted() throws Exception {
		for (int i = 0; i < 2; i++) {
			ActionResult result = post("insert").param("col_SUBSYS", SUBS[i]).param("col_SYSDESC", "子系统" + i)
					.perform("subSysResAdmin", admin);
			assertEquals("sysmng", result.getUrlPathID());
		}
		new DBOpUtil(null, "sysmng", admin).executeUpdate("INSERT INTO ST_USERSUBSYS (USERID, SUBSYS) VALUES (?, ?)", args(new Object[] { "admin", "h34a" }));
		assertEquals("子系统资源：1条记录已删除！", post("delete").param("subSys", "h34a").perform("subSysResAdmin", admin).getActMessage());
		assertEquals(Arrays.asList(new Object[] { "h34b" }), col("SELECT SUBSYS FROM ST_SUBSYS WHERE SUBSYS IN (?,?)", new Object[] { "h34a", "h34b" }));
		assertEquals(0, col("SELECT SUBSYS FROM ST_USERSUBSYS WHERE SUBSYS=?", new Object[] { "h34a" }).size());
	}

	@Test
	public void tabResourceIsLoadedWithItsPagesInOrder() throws Exception {
		WebMocks web = post("insert").param("tab_SUBSYS", "h34t").param("tab_TABID", "5").param("tab_TABDESC", "两页")
				.param("tab_ISACTRL", "0").param("tab_ISSHOWTITLE", "1");
		web.params.put("tabPage_TABPAGEID", new String[] { "a", "b" });
		web.params.put("tabPage_PAGETITLE", new String[] { "甲", "乙" });
		web.params.put("tabPage_PAGEURL", new String[] { "charisma/syspub/webui/blank.jsp", "logon.jsp" });
		web.perform("tabResAdmin", admin);
		TabInfo info = new TabInfoProvider(web.request, admin).getTabInfo("h34t", 5);
		assertEquals("两页", info.getTabRes().TABDESC);
		List pages = info.getTabPageList();
		assertEquals(2, pages.size());
		assertEquals("甲|charisma/syspub/webui/blank.jsp", ((ST_TABPAGE) pages.get(0)).PAGETITLE + "|" + ((ST_TABPAGE) pages.get(0)).PAGEURL);
		assertEquals("乙|logon.jsp", ((ST_TABPAGE) pages.get(1)).PAGETITLE + "|" + ((ST_TABPAGE) pages.get(1)).PAGEURL);
	}
}
