/*
 * Wraps a single rendered result in a new table with one row and one cell. The table, row and cell
 * each get the source tag's CSS map, so the wrapper is styled the same way.
 */
package charisma;

import charisma.web.html.merger.tags.MgTableTag;
import charisma.web.html.merger.tags.MgTdTag;
import charisma.web.html.merger.tags.MgTrTag;
import charisma.web.html.tags.AbstractTag;
import charisma.web.html.tags.Tag;

/**
 * 表格包装工具类。
 *
 */
public class TagTableWrapper {

    /**
     * Private constructor; the class is used only through its static method.
     */
    private TagTableWrapper() {
    }

    public static MgTableTag wrap(Tag tag, Object result) {
        //新构造一个用于包装的Table
        MgTableTag retTable = new MgTableTag();
        retTable.setCssMap(tag.getCssMap());

        //新构造一行
        MgTrTag mgTr = new MgTrTag();
        mgTr.setCssMap(tag.getCssMap());

        //新构造单元格
        AbstractTag mgTd = new MgTdTag();
        mgTd.setCssMap(tag.getCssMap());

        //建立关系
        if (result instanceof TextNode) {
            mgTd.appendChild( (TextNode) result);
        }
        else {
            mgTd.appendChild( (Tag) result);
        }

        mgTr.appendChild(mgTd);
        retTable.appendChild(mgTr);
        return retTable;
    }
}
