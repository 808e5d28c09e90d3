/*
 * Produces the HTML td element for one data cell of a cross report. The constructor caches the
 * result lists and field definitions and builds one renderer that serves every cell. setCell, plus
 * the wrap, edit and output-type setters, load the per-cell state. output then pushes that state
 * into the renderer, takes its inner content and wraps it with style, width, span, class, nowrap
 * and extra attributes. One instance can render many cells if setCell is called before each
 * output.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * <p>Title:交叉报表数据单元格</p>
 *
 * <p>Description:一个TD</p>
 */
public class CrossRepDataCell implements WebUI {

    private int outputType = 1;
    private AppSession session = null;
    private HttpServletRequest request = null;
    private RepResult result = null;
    //是否自动换行
    private boolean wrap = true;
    private ST_CRFIELD[] crFields = null;
    private List[] crossData = null;

    private int row = 0;
    private int col = 0;
    private int rowSpan = 1;
    private int colSpan = 1;
    private int level = 1;
    private String extraAttrs = "";

    /**
     * Shared across all cells this object renders; buildCell overwrites its settings each time, so
     * earlier state never carries over.
     */
    private CrossRepCellRenderer cellContent = null;

    //是否隐藏编辑栏
    private boolean hideEdit = false;

    public CrossRepDataCell(HttpServletRequest request, RepResult result,
                            AppSession session) {
        this.request = request;
        this.result = result;
        this.session = session;
        crossData = this.result.getCrossRepRst().getResultLists();
        crFields = this.result.getCrossRepRst().getCrFields();

        cellContent = new CrossRepCellRenderer(this.request,
                this.result, this.session);
    }

    private String buildCell() throws CharismaException {
        StringBuffer sb = new StringBuffer();
        // The renderer reads these values during output, so they must be set first. The wrap flag
        // goes through setEnabled and hideEdit through setEditMode.
        cellContent.setOutputType(this.outputType);
        cellContent.setEnabled(this.wrap);
        cellContent.setRowIndex(this.row);
        cellContent.setColIndex(this.col);
        cellContent.setEditMode(this.hideEdit);
        cellContent.setRowSpan(this.rowSpan);
        cellContent.setColSpan(this.colSpan);

        String content = cellContent.output();

        //style
        String style = "";
        // Only the first column drops its left border; a style attribute is emitted only when some
        // style was collected.
        if (col == 0) {
            style += "border-left-style:none;";
        }
        if (style.length() > 0) {
            style = " style=\"" + style + "\"";

        }

        //表格宽度：最后一列可设置为最大宽度
        String width = "";
        // col is compared with the number of result lists, not the number of fields. For example,
        // with 6 lists, column 5 gets width 100% when ISMAXLASTCOL is 1.
        if (col == (crossData.length - 1) &&
            result.getRepInfo().getReport().ISMAXLASTCOL.intValue() == 1) {
            width = " width=\"100%\"";
        }

        //处理交叉域中定义的样式描述

        String datatdStyle = "";
        ST_CRFIELD crField = this.crFields[col];
        // The field's data style may hold expressions, evaluated for this row and column before
        // style handling. The result is concatenated right after "<td" with no separator added
        // here.
        if (crField.DATATDSTYLE != null &&
            crField.DATATDSTYLE.length() > 0) {
            datatdStyle = RepExpEvaluator.replaceExps(
                    request, result, crField.DATATDSTYLE,
                    new RepExpParams(row, col), this.session);
            datatdStyle = JspUtil.handleStyleExp(datatdStyle);
        }

        // Spans of 1 or less emit no attribute.
        String rowSpanStr = rowSpan > 1 ? (" rowspan=\"" + rowSpan + "\"") :
                            "";
        String colSpanStr = colSpan > 1 ? (
                " colspan=\"" + colSpan + "\"") : "";
        //隐藏编辑栏时,可编辑的列不输出附加属性
        String extraAttrs_ = this.extraAttrs;
        // With the edit column hidden, editable fields lose the extra attributes for this cell
        // only; the stored extraAttrs stays for later cells.
        if (this.hideEdit &&
            crField.ISEDIT.intValue() == 1) {
            extraAttrs_ = "";
        }
        sb.append("\n<td" + datatdStyle + style + rowSpanStr + colSpanStr)
                .append(" class=\"" + "repList" + "\"")
                .append((wrap ? "" : " nowrap=\"nowrap\"") + width).append(
                        extraAttrs_ + ">").append(content).append(
                        "</td>");

        return sb.toString();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Sets all per-cell state at once; the values persist until the next call.
     */
    public void setCell(int row, int col, int rowSpan, int colSpan,
                        int level, String extraAttrs) {
        this.row = row;
        this.col = col;
        this.rowSpan = rowSpan;
        this.colSpan = colSpan;
        this.level = level;
        this.extraAttrs = extraAttrs;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setHideEdit(boolean hideEdit) {
        this.hideEdit = hideEdit;
    }

    public String output() throws CharismaException {

        return buildCell();
    }

    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }
}
