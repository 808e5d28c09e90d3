/*
 * Builds the update form for a module row from a faked request and checks its tags. tags() sets
 * the subsystem, update ID and key columns, loads the update definition through
 * UpdateInfoProvider, and hands it with an empty ColPrefixBean to UpdateFormBuilder. The test
 * reads back the key and category tags, and expects an exception when the key selects no row.
 */
package charisma.web.dbop;

import static org.junit.Assert.*;

import charisma.ColPrefixBean;
import charisma.UpdateFormBuilder;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.dbop.util.UpdateInfoProvider;
import charisma.web.webui.util.ElemTag;

import java.util.List;

import org.junit.Test;

/**
 * The update form of a shipped update definition (updModule, the module admin tree's
 * sysmng.initUpdate.do link), built as update.jsp builds it for the row the link's key selects.
 */
public class UpdateFormTest {

	private static final AppSession session = new AppSession("admin");

	/**
	 * col_SUBSYS and col_MODID carry the key of the row to edit. A modID that matches no row makes
	 * buildTags throw CharismaException, which the second half of the test relies on.
	 */
	private static List tags(String modID) throws Exception {
		WebMocks web = new WebMocks().param("subSys", "console").param("updateID", "updModule")
				.param("col_SUBSYS", "console").param("col_MODID", modID);
		ColPrefixBean source = new ColPrefixBean();
		return new UpdateFormBuilder().buildTags(web.request,
				new UpdateInfoProvider(web.request, session).getUpdateInfo("console", "updModule"), source, session);
	}

	@Test
	public void moduleFormHoldsTheKeyedRowsValuesAsOriginalAndNewAndRefusesAnUnknownKey() throws Exception {
		StringBuffer sb = new StringBuffer();
		for (Object o : tags("1")) {
			ElemTag tag = (ElemTag) o;
			// Only the module and category tags are collected. The test labels tag type 4 as
			// hidden, so the orig_ copies show as hidden and the col_ copies as editable.
			if (tag.getTagName().endsWith("_MODID") || tag.getTagName().endsWith("_CATID"))
				sb.append(tag.getTagName()).append('=').append(tag.getInitValue()).append(tag.getTagType() == 4 ? "(hidden)" : "").append(' ');
		}
		// Each orig_ tag comes before the col_ tags, and both carry the stored values MODID 1 and
		// CATID 2. The trailing space comes from the space appended after every tag.
		assertEquals("orig_MODID=1(hidden) orig_CATID=2(hidden) col_MODID=1 col_CATID=2 ", sb.toString());
		try {
			tags("9999");
			fail("a key that selects no row has no form");
		} catch (CharismaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("没有找到要更新的记录") >= 0);
		}
	}
}
