/*
 * Walks a table tree top-down. Each cell goes to TableTagHelper.process first. Only then are the
 * tables among its children prepared, so the recursion sees the cell's children as they are after
 * processing.
 */
package charisma;

import charisma.web.html.merger.tags.MgTableTag;
import charisma.web.html.merger.tags.MgTdTag;
import charisma.web.html.merger.tags.MgTrTag;

import java.util.List;

/**
 * Readies a table tree for layout: in every cell, tables nested at any depth are lifted to be
 * direct children of the cell and the cell's other content is wrapped into tables of its own
 * (see TableTagHelper). The nested tables are then prepared the same way.
 */
public class TableTagPreparer {

	private TableTagPreparer() {
	}

	public static void prepare(MgTableTag table) {
		List rows = table.getTrList();
		int rowCount = rows.size();
		for (int i = 0; i < rowCount; i++) {
			List cells = ((MgTrTag) rows.get(i)).getChildren();
			int cellCount = cells.size();
			for (int j = 0; j < cellCount; j++) {
				MgTdTag td = (MgTdTag) cells.get(j);
				TableTagHelper.process(td);
				List children = td.getChildren();
				// The children list is read after process() and its size is re-read on each pass,
				// so tables that processing moved into the cell are reached too.
				for (int k = 0; k < children.size(); k++) {
					Object child = children.get(k);
					if (child instanceof MgTableTag) {
						prepare((MgTableTag) child);
					}
				}
			}
		}
	}
}
