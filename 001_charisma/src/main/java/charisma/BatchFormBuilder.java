/*
 * Lays out a list of form elements as HTML for entering many records at once, with a header form
 * for the shared elements and a table for the per-row ones. The elements are split by name into
 * public and row elements. The public ones are rendered through EditFormHtml.renderForm and the
 * row ones are ordered by EditFormHtml.orderTags. The table is then built as a caption row plus
 * initRows data rows.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.web.util.JspUtil;
import charisma.web.webui.util.ElemTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 将表单元素按批量录入格式排版输出
 * <p>
 * The public elements (PUBELEMS) are laid out once, like a single-record form. Every other element
 * becomes one column of the batch table: a caption row, then one row per initial entry row, each
 * holding all row elements under their own names, so a submit carries one value per row for each
 * name. The row elements follow the arrangement format; elements it does not name follow in their
 * original order. The new-row script is kept on the batch table as its onnewrow attribute. build()
 * must run before getHtml().
 */
public class BatchFormBuilder {
    private List elemTagList = null;
    private List rowFmtList = null;
    private List publicList = null;
    private String onNewRowEvent = null;
    /**
     * The number of data rows written by build(); zero or a negative value leaves the table with
     * its caption row only.
     */
    private int initRows = 1;
    private String html = null;

    public BatchFormBuilder(List elemTagList, List rowFmtList, List publicList,
                            String onNewRowEvent, int initRows) {
        this.elemTagList = elemTagList;
        this.rowFmtList = rowFmtList;
        this.publicList = publicList;
        this.onNewRowEvent = onNewRowEvent;
        this.initRows = initRows;
    }

    /**
     * Names match case-insensitively. With no public list, every element becomes a table column.
     */
    private boolean isPublic(ElemTag tag) {
        if (publicList == null) {
            return false;
        }
        for (int i = 0, size = publicList.size(); i < size; i++) {
            if (tag.getTagName().equalsIgnoreCase((String) publicList.get(i))) {
                return true;
            }
        }
        return false;
    }

    public void build() throws CharismaException {
        List publicTags = new ArrayList();
        List rowTags = new ArrayList();
        for (int i = 0, size = elemTagList.size(); i < size; i++) {
            ElemTag tag = (ElemTag) elemTagList.get(i);
            if (isPublic(tag)) {
                publicTags.add(tag);
            } else {
                rowTags.add(tag);
            }
        }
        // The split keeps the original order in both lists before row elements are rearranged.
        rowTags = EditFormHtml.orderTags(rowTags, rowFmtList);

        StringBuffer sb = new StringBuffer();
        if (publicTags.size() > 0) {
            sb.append(EditFormHtml.renderForm(publicTags, 0, true));
        }

        sb.append("\n<table class=\"editForm\"");
        if (onNewRowEvent != null && onNewRowEvent.trim().length() > 0) {
            // The attribute is written only when the script is non-blank.
            sb.append(" onnewrow=\"").append(JspUtil.htmlFilter(onNewRowEvent, false)).append("\"");
        }
        sb.append(">");

        // 标题行
        sb.append("\n<tr class=\"editForm\">");
        for (int i = 0, size = rowTags.size(); i < size; i++) {
            ElemTag tag = (ElemTag) rowTags.get(i);
            // Elements of type 4 are gathered as hidden in the data rows, so they get no caption
            // and the caption columns line up with the visible cells.
            if (tag.getTagType() == 4) {
                continue; //跳过隐藏字段
            }
            String dispName = (tag.getDispName() == null ? "" : tag.getDispName());
            sb.append("\n<td class=\"efLb\" nowrap=\"nowrap\">").append(JspUtil.htmlFilter(dispName)).append("</td>");
        }
        sb.append("\n</tr>");

        // 数据行，隐藏字段放在每行的第一个单元格中
        for (int row = 0; row < initRows; row++) {
            sb.append("\n<tr class=\"editForm\">");
            // The hidden markup is rebuilt for every row because each row has to carry its own
            // copy of every row element.
            StringBuffer hidden = new StringBuffer();
            for (int i = 0, size = rowTags.size(); i < size; i++) {
                ElemTag tag = (ElemTag) rowTags.get(i);
                if (tag.getTagType() == 4) {
                    hidden.append(tag.output());
                }
            }
            boolean hiddenDisplayed = false;
            for (int i = 0, size = rowTags.size(); i < size; i++) {
                ElemTag tag = (ElemTag) rowTags.get(i);
                if (tag.getTagType() == 4) {
                    continue;
                }
                sb.append("\n<td class=\"efEdit\" nowrap=\"nowrap\">");
                // Hidden elements go into the first visible cell so they add no column of their
                // own.
                if (!hiddenDisplayed) {
                    sb.append(hidden.toString());
                    hiddenDisplayed = true;
                }
                sb.append(tag.output()).append("</td>");
            }
            // A row with hidden elements only still carries them.
            if (!hiddenDisplayed && hidden.length() > 0) {
                sb.append("\n<td>").append(hidden.toString()).append("</td>");
            }
            sb.append("\n</tr>");
        }
        sb.append("\n</table>");

        // Kept so that getHtml() returns the same markup until build() runs again.
        html = sb.toString();
    }

    /**
     * Null until build() has run.
     */
    public String getHtml() {
        return html;
    }
}
