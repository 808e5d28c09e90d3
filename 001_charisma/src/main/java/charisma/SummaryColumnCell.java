/*
 * Renders one summary-report table cell as an HTML td string whose body comes from a
 * SummaryRepCell. That SummaryRepCell is created once in the constructor and reconfigured on each
 * output call. Callers set position, spans and extra attribute text through setCell, or just the
 * row span through setRowspan, and may set the output type and clearDetail before calling output.
 * The column list is read once from the report's summary info, and colIndex picks the entry whose
 * TDSTYLE and COLTYPE shape the tag.
 */
package charisma;

import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SummaryColumnCell
        implements WebUI{
    private int outputType = 1;
    private HttpServletRequest request = null;
    private RepResult repResult = null;
    private AppSession session = null;

    private List columns = null;
    private int rowIndex = 0, colIndex = 0, rowspan = 1, colspan = 1;
    private String extra = "";
    private SummaryRepCell colWrite = null;
    private boolean clearDetail = false;

    public SummaryColumnCell(
            HttpServletRequest request,
            RepResult repResult,
            AppSession session) {
        this.request = request;
        this.repResult = repResult;
        this.session = session;
        this.columns = repResult.getRepInfo ().getSummaryRepInfo ().getColList ();
        this.colWrite = new SummaryRepCell (request, repResult, session);

    }

    private String renderCell() throws CharismaException {
        StringBuffer detailRep = new StringBuffer ();
        // The shared SummaryRepCell is updated before each output, and clearDetail is what it
        // receives as its editable flag.
        colWrite.setOutputType (this.outputType);

        colWrite.setRow (rowIndex);
        colWrite.setCol (colIndex);
        colWrite.setEditable (this.clearDetail);
        String colBody = colWrite.output();
        String borderStyle = "";
        //第一列不显示左边框
        if (colIndex == 0) {
            borderStyle = new StringBuffer ().append (borderStyle).append ("border-left-style:none;").toString ();
        }
        if (borderStyle.length () > 0) {
            borderStyle = new StringBuffer ().append (" style=\"").append (borderStyle).append ("\"").toString ();
        }
        String nullStr = "";
        String tdStyle = "";
        ST_SRCOLUMN srcolumn = (ST_SRCOLUMN)columns.get (colIndex);
        // A non-empty TDSTYLE has its expressions replaced using RepExpParams(-1), then goes
        // through JspUtil.handleStyleExp, and the result is appended right after the tag name.
        if (srcolumn.TDSTYLE != null && srcolumn.TDSTYLE.length () > 0) {
            tdStyle = RepExpEvaluator.replaceExps(request, repResult, srcolumn.TDSTYLE, new RepExpParams (-1), session);
            tdStyle = JspUtil.handleStyleExp (tdStyle);
        }
        // Span attributes are written only for values above 1.
        String rowSpanStr = rowspan > 1 ? new StringBuffer (" rowspan=\"").append(rowspan).append("\"").toString() : "";
        String colSpanStr = colspan > 1 ? new StringBuffer (" colspan=\"").append(colspan).append("\"").toString() : "";
        String curExtra = extra;
        // With clearDetail set, the extra attribute text is dropped for COLTYPE 4 columns.
        if (clearDetail
                && ((ST_SRCOLUMN) columns.get (colIndex)).COLTYPE.intValue () == 4) {
            curExtra = "";
        }
        detailRep.append ("\n<td").append (tdStyle).append (borderStyle).append (rowSpanStr).append (colSpanStr);

        //第一行的按钮列固化列宽
        if (rowIndex == 0 && ((ST_SRCOLUMN) columns.get (colIndex)).COLTYPE.intValue() == 2) {
                detailRep.append (" ").append("colfreeze").append("=").append("\"1\"");
            }
        // E.g. row 0, column 0, rowspan 2, colspan 1, no TDSTYLE, empty extra and a COLTYPE other
        // than 2 give a newline and then a td with style border-left-style:none;, rowspan 2 and
        // class repList around the body.
        detailRep.append (" class=\"").append ("repList").append ("\"").append (nullStr).append (curExtra).append (">").append (colBody).append ("</td>");
        return detailRep.toString();
    }


     public void setRowspan (int rowspan) {
         this.rowspan = rowspan;
     }

    /**
     * Row and column indexes are zero-based. colIndex must be a valid index into the column list,
     * or the lookups in renderCell throw.
     */
    public void setCell(int rowIndex, int colIndex, int rowspan, int colspan, String extra) {
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
        this.rowspan = rowspan;
        this.colspan = colspan;
        this.extra = extra;
    }

    public void setClearDetail(boolean clearDetail) {
        this.clearDetail = clearDetail;
    }

    public String output() throws CharismaException {
        return renderCell();
    }

    public void setOutputType (int outputType) {
        this.outputType = outputType;
    }
}
