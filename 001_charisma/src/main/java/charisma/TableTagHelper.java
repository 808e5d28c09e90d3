/*
 * Rewrites a merged table cell so that, once it contains any table, its children are only table
 * tags. Nested tables are lifted up to the cell in document order, and other non-blank children
 * are wrapped into tables or removed.
 */
package charisma;

import charisma.web.html.merger.tags.MgTableTag;
import charisma.web.html.merger.tags.MgTdTag;
import charisma.web.html.tags.Tag;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TableTagHelper {
	private TableTagHelper() {
	}
	
	public static void process(MgTdTag tdTag) {
		fixChildren(tdTag);
	}
	
	// 深度优先收集（含间接嵌套的）Table 标签，不进入 Table 内部
	private static List collectTables(Tag tag) {
		List tables = new ArrayList();
		if (tag instanceof MgTableTag) {
			tables.add(tag);
			return tables;
		}

		// Children of a non-table tag are spliced right after the current position, so the scan is
		// depth-first in document order and never enters a table.
		List styleTags = new LinkedList();
		styleTags.addAll(tag.getChildren());
		for (int i = 0; i < styleTags.size(); i++) {
			Object localObj = styleTags.get(i);
			if (localObj instanceof TextNode) {
				continue;
			}
			Tag child = (Tag)localObj;
			if (child instanceof MgTableTag) {
				tables.add(child);
			}
			else {
				styleTags.addAll(i + 1, child.getChildren());
			}
		}
		return tables;
	}
	
	/**
	 * The first pass lifts tables; the second runs only if a table was found.
	 */
	private static void fixChildren(MgTdTag tdTag) {
		List children = tdTag.getChildren();
		
		// 检查是否有 table 标签
		boolean containsTable = false;
		
		// 查找所有间接嵌套的 Table 标签
		for (int i = 0; i < children.size(); i++) {
			Object localObj = children.get(i);

			if (localObj instanceof TextNode) continue;
			if (localObj instanceof MgTableTag) {
				containsTable = true;
				continue;
			}
			Tag child = (Tag)localObj;
			List tables = collectTables(child);
			if (tables.size() > 0) {
				containsTable = true;
				// The wrapping child, including any non-table content inside it, is replaced by
				// its tables. The index then moves past the inserted tables, so they are not
				// scanned again.
				children.remove(i);
				children.addAll(i, tables);
				i--;
				i += tables.size();
			}
		}
		if (!containsTable) {
			return;
		}
		
		for (int i = 0; i < children.size(); i++) {
			Object localObj = children.get(i);
			
			if (localObj instanceof MgTableTag) continue;
			if ((localObj instanceof TextNode)
					&& ((TextNode)localObj).getText()
							.trim().length() == 0) {
				continue;
			}
			
			// Each remaining non-table child that is not blank text is wrapped. A null result
			// removes the child, and the index steps back so the next child is not skipped.
			MgTableTag table = TagTableWrapper.wrap(tdTag, localObj);
			if (table == null) {
				tdTag.removeChild(i);
				i--;
			}
			else {
				tdTag.setChild(i, table);
			}
		}
	}
}
