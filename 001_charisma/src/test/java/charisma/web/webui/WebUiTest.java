/*
 * Renders frame sets, tab bars, trees and forms from definitions stored in the system tables under
 * subsystem uitest, then checks the HTML by the position of expected fragments. Each test seeds
 * rows with insert() and runs an output class, either through request parameters (subSys plus an
 * id) or with an info object built in memory. Comparing indexOf results pins both the presence and
 * the order of each fragment. clean() runs before and after every test over every table in TABLES.
 * failure() checks that an unknown id raises a CharismaException.
 */
package charisma.web.webui;

import static org.junit.Assert.*;

import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.webui.form.output.FormOutput;
import charisma.web.webui.form.output.FormTag;
import charisma.web.webui.frame.data.FrameInfo;
import charisma.web.webui.frame.output.FrameSetOutput;
import charisma.web.webui.tab.data.TabInfo;
import charisma.web.webui.tab.util.TabInfoProvider;
import charisma.web.webui.tab.util.TabJsCssUtil;
import charisma.web.webui.tree.AbstractTreeLinkProvider;
import charisma.web.webui.tree.TreeFolder;
import charisma.web.webui.tree.TreeItem;
import charisma.web.webui.tree.WebSubTree;
import charisma.web.webui.util.TabPage;
import charisma.web.webui.util.TabUI;
import charisma.webui.frame.tblbean.ST_FRAME;
import charisma.webui.frame.tblbean.ST_FRAMESET;
import charisma.webui.tab.tblbean.ST_TABFUNC;
import charisma.webui.tab.tblbean.ST_TABPAGE;
import charisma.webui.tab.tblbean.ST_TABRES;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Frame, tab and form pages rendered from their definitions in the system tables (subsystem uitest). */
public class WebUiTest {

	private static final String SUBSYS = "uitest";
	/**
	 * Every table that insert() writes to in these tests; clean() deletes from each by its SUBSYS
	 * column.
	 */
	private static final String[] TABLES = { "ST_FRAMESET", "ST_FRAME", "ST_TABRES", "ST_TABPAGE", "ST_TABFUNC",
			"ST_TABJSCSS", "ST_FORMRES", "ST_FORMELEM", "ST_FORMDT", "ST_FORMJSEVENT", "ST_FORMFUNC", "ST_FORMTABPAGE" };

	private final AppSession admin = new AppSession("admin");
	private final DBOpUtil db = new DBOpUtil(null, "sysmng", admin);

	/**
	 * Builds one placeholder per value, so three values give "?,?,?". The values, nulls included,
	 * are passed as bind parameters.
	 */
	private void insert(String table, String columns, Object... values) throws Exception {
		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < values.length; i++)
			marks.append(i == 0 ? "?" : ",?");
		db.executeUpdate("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", Arrays.asList(values));
	}

	@Before
	@After
	public void clean() throws Exception {
		for (int i = 0; i < TABLES.length; i++)
			db.executeUpdate("DELETE FROM " + TABLES[i] + " WHERE SUBSYS=?", Collections.singletonList(SUBSYS));
	}

	/**
	 * The AssertionError from fail is not a CharismaException, so it passes the catch and fails
	 * the test. The return after it is only there because Java does not know that fail never
	 * returns.
	 */
	private static String failure(WebUI page) throws Exception {
		try {
			page.output();
			fail("an unknown id must be refused");
			return null;
		} catch (CharismaException e) {
			return e.getMessage();
		}
	}

	@Test
	public void frameSetPageWritesItsFramesAndASplitorAndNamesAnUnknownSet() throws Exception {
		String frameCols = "SUBSYS, FRAMESETID, FRAMEID, DISPNO, TAGID, TAGNAME, FRAMEURL, ISBORDER, ISRESIZE, ISREDUCE, MINSIZE, SCROLLTYPE";
		insert("ST_FRAMESET", "SUBSYS, FRAMESETID, TAGID, DISPTYPE, ROWSCOLS", SUBSYS, 1, "uiFrames", 2, "30%,*");
		// main has the higher DISPNO but is inserted first, so the expected order below shows
		// frames are laid out by DISPNO. Its TAGID is null, and its URL holds an expression that
		// the output evaluates to xy.
		insert("ST_FRAME", frameCols, SUBSYS, 1, "main", 2, null, "mainFrame", "/uitest/main.jsp?p=[%=concatStr('x','y')%]", 0, 1, 0, null, 1);
		insert("ST_FRAME", frameCols, SUBSYS, 1, "menu", 1, "menuFrame", "menuFrame", "/uitest/menu.jsp", 1, 1, 1, 20, 3);

		String html = new FrameSetOutput(new WebMocks().param("subSys", SUBSYS).param("frameSetID", "1").request, admin).output();
		// DISPTYPE 2 writes rows, with a 7 for the splitor put between the two sizes: 30%,*
		// becomes 30%,7,*.
		assertTrue(html, html.startsWith("\n<frameset id=\"uiFrames\" rows=\"30%,7,*\" border=\"0\" frameborder=\"0\">"));
		int menu = html.indexOf("<frame name=\"menuFrame\" id=\"menuFrame\" src=\"/uitest/menu.jsp\" frameborder=\"0\" noresize=\"noresize\" scrolling=\"no\" />");
		// menu may reduce and has MINSIZE 20, which the splitor after it carries as minSize=20.
		int splitor = html.indexOf("src=\"/charisma/syspub/webui/splitor.jsp?frameSetID=uiFrames&frameIndex=1&ctrlOpts=211&minSize=20\"");
		// SCROLLTYPE 1 gives scrolling auto and 3 gives no, as the menu frame shows. Without a
		// TAGID the main frame gets no id attribute.
		int main = html.indexOf("<frame name=\"mainFrame\" src=\"/uitest/main.jsp?p=xy\" frameborder=\"0\" noresize=\"noresize\" scrolling=\"auto\" />");
		assertTrue(html, menu >= 0 && menu < splitor && splitor < main);
		assertTrue(html, html.endsWith("\n</frameset>"));

		// Set 99 has no row, so output throws instead of writing an empty frameset.
		String unknown = failure(new FrameSetOutput(new WebMocks().param("subSys", SUBSYS).param("frameSetID", "99").request, admin));
		assertTrue(unknown, unknown.endsWith("没有找到框架集资源uitest.99!"));
	}

	/**
	 * Builds a frame row in memory for the test that bypasses the tables. Every frame has a border
	 * and may be resized, so only ISREDUCE and MINSIZE vary.
	 */
	private static ST_FRAME frame(String name, int reduce, int minSize) {
		ST_FRAME f = new ST_FRAME();
		f.SUBSYS = SUBSYS;
		f.TAGNAME = name;
		f.FRAMEURL = "/uitest/" + name + ".jsp";
		f.ISBORDER = 1;
		f.ISRESIZE = 1;
		f.ISREDUCE = reduce;
		f.MINSIZE = minSize;
		f.SCROLLTYPE = 1;
		return f;
	}

	@Test
	public void theLastSplitorShrinksTheLastFrameWhenBothItsFramesMay() throws Exception {
		ST_FRAMESET set = new ST_FRAMESET();
		set.TAGID = "cols";
		set.DISPTYPE = 1;
		set.ROWSCOLS = "200,*,300";
		FrameInfo info = new FrameInfo();
		info.setFrameSet(set);
		info.setFrameList(Arrays.asList(frame("left", 0, 0), frame("middle", 1, 10), frame("right", 1, 30)));
		FrameSetOutput page = new FrameSetOutput(new WebMocks().request, admin);
		// Setting the info directly skips the table lookup, so the request needs no subSys or
		// frameSetID.
		page.setFrameInfo(info);

		String html = page.output();
		// DISPTYPE 1 writes cols, with a 7 after every size but the last: 200,*,300 becomes
		// 200,7,*,7,300, which puts the splitors at indexes 1 and 3.
		assertTrue(html, html.indexOf(" cols=\"200,7,*,7,300\"") >= 0);
		// the first splitor shrinks the frame after it (the one before it may not)
		assertTrue(html, html.indexOf("frameIndex=1&ctrlOpts=121&minSize=10\"") >= 0);
		// the last one may shrink either frame and takes the last
		assertTrue(html, html.indexOf("frameIndex=3&ctrlOpts=121&minSize=30\"") >= 0);
	}

	@Test
	public void tabPageShowsItsPagesInOrderWithTheirEventsAndSortsItsFunctions() throws Exception {
		// Two pages per row with the titles on top; TabUI is given both values from this row
		// below.
		insert("ST_TABRES", "SUBSYS, TABID, TABDESC, ROWPAGES, TABPOS", SUBSYS, 1, "用户", 2, TabUI.TABPOS_TOP);
		String pageCols = "SUBSYS, TABID, TABPAGEID, PAGETITLE, DISPNO, JSEVENT";
		insert("ST_TABPAGE", pageCols, SUBSYS, 1, "base", "基本信息", 1, "showBase()");
		insert("ST_TABPAGE", pageCols, SUBSYS, 1, "log", "日志", 3, null);
		// The pages are inserted as base, log, role but numbered 1, 3, 2. The provider returns
		// them by DISPNO as base, role, log, which become indexes 0, 1 and 2 in the ids.
		insert("ST_TABPAGE", pageCols, SUBSYS, 1, "role", "角色", 2, "showRole();");
		String funcCols = "SUBSYS, TABID, FUNCID, DISPNAME, DISPNO, DISPPOS, FUNCTYPE";
		String[] places = { "menu", "top", "bottom", "left", "right" };
		for (int i = 0; i < places.length; i++)
			insert("ST_TABFUNC", funcCols, SUBSYS, 1, places[i], places[i], 1, i + 1, 1);
		insert("ST_TABJSCSS", "SUBSYS, TABID, JSCSSNO, JSCSS", SUBSYS, 1, 2, "<style>.x{}</style>");
		// The script has the lower JSCSSNO though it is inserted second, and its src holds an
		// expression. The combined content checked below therefore shows ordering by number and
		// evaluation of the expression.
		insert("ST_TABJSCSS", "SUBSYS, TABID, JSCSSNO, JSCSS", SUBSYS, 1, 1, "<script src=\"[%=concatStr('a','.js')%]\"></script>");

		WebMocks web = new WebMocks();
		TabInfo info = new TabInfoProvider(web.request, admin).getTabInfo(SUBSYS, 1);
		ST_TABRES res = info.getTabRes();
		TabUI tabs = new TabUI(web.request);
		List pages = new ArrayList();
		for (int i = 0; i < info.getTabPageList().size(); i++) {
			ST_TABPAGE row = (ST_TABPAGE) info.getTabPageList().get(i);
			TabPage page = new TabPage(row.PAGETITLE);
			page.setClickEvent(row.JSEVENT);
			pages.add(page);
		}
		tabs.setTabPageList(pages);
		tabs.setRowPages(res.ROWPAGES.intValue());
		tabs.setTabPos(res.TABPOS.intValue());
		// Index 1 is role, the second page, which is drawn selected (tabTitleSel, isselected 1).
		tabs.setInitPage(1);
		String html = tabs.output();

		String id = tabs.getTagIDPrefix();
		// showBase() gets a semicolon added after it, while showRole(); keeps its own. The null
		// event on log adds nothing after the TabUtil call.
		int base = html.indexOf("<td class=\"tabTitle\" id=\"" + id + "_0\" isselected=\"0\" onclick=\"javascript:TabUtil.clickTabPage('" + id + "_0');showBase();\" nowrap=\"nowrap\">基本信息</td>");
		int role = html.indexOf("<td class=\"tabTitleSel\" id=\"" + id + "_1\" isselected=\"1\" onclick=\"javascript:TabUtil.clickTabPage('" + id + "_1');showRole();\" nowrap=\"nowrap\">角色</td>");
		int log = html.indexOf("<td class=\"tabTitle\" id=\"" + id + "_2\" isselected=\"0\" onclick=\"javascript:TabUtil.clickTabPage('" + id + "_2');\" nowrap=\"nowrap\">日志</td>");
		// two pages a row; the row holding the selected page comes last, next to the content
		assertTrue(html, log >= 0 && log < base && base < role);

		List[] byPlace = { info.getTopMenuFuncList(), info.getTopFuncList(), info.getBottomFuncList(), info.getLeftFuncList(), info.getRighFuncList() };
		for (int i = 0; i < places.length; i++) {
			assertEquals(places[i], 1, byPlace[i].size());
			assertEquals(places[i], ((ST_TABFUNC) byPlace[i].get(0)).FUNCID);
		}
		assertEquals("<script src=\"a.js\"></script><style>.x{}</style>", TabJsCssUtil.getJsCssContent(web.request, info, admin));

		// An unknown tab does not throw, unlike frame sets and forms: it yields an info with no
		// resource and an empty page list.
		TabInfo unknown = new TabInfoProvider(web.request, admin).getTabInfo(SUBSYS, 99);
		assertNull(unknown.getTabRes());
		assertEquals(0, unknown.getTabPageList().size());
	}

	/** Links every tree node to the id the tree gives it. */
	public static class IdLinks extends AbstractTreeLinkProvider {
		/**
		 * linkID is the id the tree gives the anchor, so each link names the node that carries it.
		 * link and title are not used.
		 */
		public String getFolderLink(String link, String title, String linkID) {
			return "javascript:open(" + linkID + ")";
		}

		public String getItemLink(String link, String title, String linkID) {
			return "javascript:open(" + linkID + ")";
		}
	}

	@Test
	public void treeLinksFromTheProviderNameTheAnchorTheyBelongTo() throws Exception {
		TreeFolder folder = new TreeFolder("组", "组", "", "");
		folder.insDoc(new TreeItem("项", "项", "", "", ""));
		// The 3 passed here becomes part of every anchor id, as in folderLink3_0 and itemLink3_1.
		WebSubTree tree = new WebSubTree(new WebMocks().request, true, 3);
		tree.setTreeResList(new ArrayList(Collections.singletonList(folder)));
		tree.setLinkProvider(IdLinks.class.getName());
		String html = tree.output();
		// The folder and the item inside it are numbered in one sequence, 0 then 1.
		assertTrue(html, html.indexOf("<a id=\"folderLink3_0\" class=\"treeFolder\" href=\"javascript:open(folderLink3_0)\"") >= 0);
		assertTrue(html, html.indexOf("<a id=\"itemLink3_1\" href=\"javascript:open(itemLink3_1)\"") >= 0);
	}

	/**
	 * Writes a form resource whose other settings stay fixed. The form test shows what they give:
	 * an empty action from the null FORMACTION, and method post.
	 */
	private void formRes(int formID, String tagName, int isBatch, String pubElems, String arrayFmt) throws Exception {
		insert("ST_FORMRES", "SUBSYS, FORMID, FORMTAGNAME, ISSYSFMENU, FORMMETHOD, FORMTYPE, FORMACTION, ISBATCH, PUBELEMS, ARRAYFMT",
				SUBSYS, formID, tagName, 1, 1, 1, null, isBatch, pubElems, arrayFmt);
	}

	/**
	 * Writes one element with a display length of 20, which appears as size="20", and with MAXLEN
	 * as maxlength. initExps is an expression, so 'tom' gives the value tom and 7 gives 7.
	 */
	private void formElem(int formID, String name, int dispNo, String desc, int jType, int nullable, int tagType, int maxLen, String initExps) throws Exception {
		insert("ST_FORMELEM", "SUBSYS, FORMID, ELEMTAGNAME, DISPNO, ELEMDESC, JTYPE, ISNULLABLE, TAGTYPE, ISDISPONLY, DISPLEN, MAXLEN, MINLEN, INITVALEXPS",
				SUBSYS, formID, name, dispNo, desc, jType, nullable, tagType, 0, 20, maxLen, 0, initExps);
	}

	@Test
	public void formPageWritesItsFieldsWithInitialValuesAndItsButtonsAndNamesAnUnknownForm() throws Exception {
		formRes(1, "userForm", 0, null, null);
		formElem(1, "userName", 1, "用户名", 3, 0, 1, 30, "'tom'");
		formElem(1, "remark", 2, "备注", 3, 1, 8, 200, null);
		// TAGTYPE 4 makes recID a hidden field, so it has no label. TAGTYPE 8 above makes remark a
		// textarea.
		formElem(1, "recID", 3, "编号", 1, 1, 4, 10, "7");
		// The EVENTTYPE 2 handler runs on submit, inside the check of UserForm.submitValid(), as
		// the submit button below shows.
		insert("ST_FORMJSEVENT", "SUBSYS, FORMID, EVENTTYPE, JSFUNC", SUBSYS, 1, 2, "checkUser()");

		WebMocks web = new WebMocks().param("subSys", SUBSYS).param("formID", "1");
		FormOutput form = new FormOutput(web.request, admin);
		String body = form.output();
		// The form tag is written separately from the body, from the resource the output loaded.
		String tag = new FormTag(web.request, form.getFormInfo().getFormRes(), admin).output();
		String buttons = form.createFormToolBar(true).output();

		assertTrue(tag, tag.startsWith("<form name=\"userForm\" method=\"post\" action=\"\""));
		int name = body.indexOf("用户名:</td>");
		int nameInput = body.indexOf("<input type=\"text\" name=\"userName\" class=\"border\" size=\"20\" maxlength=\"30\" value=\"tom\" nullable=\"0\"");
		int remark = body.indexOf("备注:</td>");
		int remarkArea = body.indexOf("<textarea name=\"remark\"");
		assertTrue(body, 0 <= name && name < nameInput && nameInput < remark && remark < remarkArea);
		// userName has ISNULLABLE 0, so its input carries nullable="0" and a required mark follows
		// it.
		assertTrue(body, body.indexOf("<font class=\"noBlankMark\">*</font>") > nameInput);
		assertTrue(body, body.indexOf("<input type=\"hidden\" name=\"recID\" value=\"7\" />") >= 0);
		assertTrue(body, body.indexOf("编号:") < 0);

		// The script object is the tag name userForm with its first letter raised.
		int submit = buttons.indexOf("value=\"提交\" enterfireclick=\"1\" onclick=\"javascript:if(UserForm.submitValid()){checkUser();}\"");
		int reset = buttons.indexOf("value=\"重填\" enterfireclick=\"1\" onclick=\"javascript:UserForm.resetForm();\"");
		int back = buttons.indexOf("value=\"返回\" enterfireclick=\"1\" onclick=\"javascript:UserForm.handleBack();\"");
		assertTrue(buttons, 0 <= submit && submit < reset && reset < back);

		String unknown = failure(new FormOutput(new WebMocks().param("subSys", SUBSYS).param("formID", "99").request, admin));
		assertTrue(unknown, unknown.endsWith("没有找到uitest.99的自定义资源！"));
	}

	@Test
	public void formTemplateFindsAnElementByItsOwnNameBeforeAnotherEndingTheSame() throws Exception {
		formRes(2, "feeForm", 0, null, null);
		formElem(2, "Fee", 1, "费用", 5, 1, 1, 12, null);
		formElem(2, "payFee", 2, "已付费用", 5, 1, 1, 12, null);
		// A DTTYPE 2 row is a template for the form body. payFee also ends in Fee, and the
		// template must still resolve to Fee's own label and input.
		insert("ST_FORMDT", "SUBSYS, FORMID, DTTYPE, DTCONT", SUBSYS, 2, 2, "<b>[%=formElemLb('Fee')%]</b>[%=formElemTag('Fee')%]");

		// This constructor takes the subsystem and form id directly, so the request carries no
		// parameters.
		String body = new FormOutput(new WebMocks().request, SUBSYS, 2, admin).output();
		assertTrue(body, body.indexOf("<b>费用</b><span><input type=\"text\" name=\"Fee\"") >= 0);
	}
}
