/*
 * Renders one td cell of a detail report. The caller sets position, borders, spans, prefix and
 * wrap through the setters; output then builds the attribute list and delegates the cell body to a
 * ReportCellRenderer created once in the constructor. The report's field array and RepInfo are
 * read at construction and reused for every cell.
 */
package charisma;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import javax.servlet.http.HttpServletRequest;

/**
 * 明细报表单元格输出类
 */
public class ReportCellWebUI implements WebUI {

	private int outputType = 1;

	private HttpServletRequest request = null;

	private RepResult repResult = null;

	private boolean isHeader = false;

	private AppSession session = null;

	/**
	 * Stays -1 until setCellParams is called. renderCell pushes the current row and column into
	 * the renderer on each call, so one instance can render many cells.
	 */
	private int rowIndex = -1;

	private int colIndex = 0;

	private boolean noTopBorder = false;

	private boolean leftAlign = false;

	private boolean lastColumn = false;

	private int rowSpan = 1;

	private int colSpan = 1;

	private int mode = 1;

	private String prefix = null;

	private String extraAttrs = null;

	private boolean wrap = true;

	private RepInfo repInfo = null;

	private ST_REPFIELD[] repFields = null;

	private ReportCellRenderer cellFormat = null;

	public ReportCellWebUI(HttpServletRequest req, RepResult result,
			boolean isheader, AppSession sess) {
		request = req;
		repResult = result;
		isHeader = isheader;
		session = sess;
		repInfo = repResult.getRepInfo();
		repFields = repInfo.getRepFieldArr();
		cellFormat = new ReportCellRenderer(req, repResult, rowIndex,
				colIndex, isheader, sess);
	}

	public void setOutputType(int type_a) {
		outputType = type_a;
	}

	/**
	 * row是当前行索引，
	 * 
	 * col是当前列索引，从0开始
	 */
	public void setCellParams(int row, int col, boolean noTopBorder,
			boolean leftAlign, boolean lastCol, int rowSpan, int colSpan,
			int mmode, String extAttr) {
		rowIndex = row;
		colIndex = col;
		this.noTopBorder = noTopBorder;
		this.leftAlign = leftAlign;
		lastColumn = lastCol;
		this.rowSpan = rowSpan;
		this.colSpan = colSpan;
		this.mode = mmode;
		extraAttrs = extAttr;
	}

	public void setPrefix(String prefix_a) {
		prefix = prefix_a;
	}

	public void setWrap(boolean wrap_a) {
		wrap = wrap_a;
	}

	/**
	 * colIndex must be a valid index into the report's field array, because the field's ISPRINT
	 * and LTDSTYLE are read from it.
	 */
	private String renderCell() throws CharismaException {
		StringBuffer buf = new StringBuffer();
		//单元格格式
		cellFormat.setRow(rowIndex);
		cellFormat.setColIndex(colIndex);
		cellFormat.setOutputType(outputType);
		cellFormat.setSpan(mode);
		//单元格内容
		String content = cellFormat.output();
		
		String classStyle = "repList";
		if (leftAlign) {
			classStyle = "repListLeft";
		}
		ST_REPFIELD repField = repFields[colIndex];
		
		//如果不在打印,不打印边框
		if (repField.ISPRINT.intValue() == 0) {
			classStyle = "repListNoPrt";
		}
		
		String tdStyle = "";
		if (noTopBorder) {
			tdStyle = "border-top-style:none;";
		}
		if (tdStyle.length() > 0) {
			tdStyle = new StringBuffer(128).append(" style=\"").append(
					tdStyle).append("\"").toString();
		}
	   //风格
		String styleExp = "";
		if (repField.LTDSTYLE != null && repField.LTDSTYLE.length() > 0) {
			String value = RepExpEvaluator.replaceExps(
					request, repResult, repField.LTDSTYLE,
					new RepExpParams(rowIndex), session);
			styleExp = JspUtil.handleStyleExp(value);
		}
		// A row span of 1 or less emits no rowspan attribute.
		String rowstr = "";
		if (rowSpan > 1) {
			rowstr = new StringBuffer().append(" rowspan=\"").append(rowSpan)
			.append("\"").toString();
		}
		// Example: leftAlign, noTopBorder and rowSpan 2 with wrap off give <td
		// style="border-top-style:none;" rowspan="2" class="repListLeft" nowrap="nowrap". Any
		// LTDSTYLE output is placed right after <td.
		buf
		.append(new StringBuffer().append("\n<td").append(styleExp).append(
				tdStyle).append(rowstr).
				append(" class=\"").append(classStyle).append("\"").toString());
				
		buf.append(wrap ? "" : " nowrap=\"nowrap\"");

		//最后列
		if (lastColumn && repInfo.getReport().ISMAXLASTCOL.intValue() == 1) {
			buf.append(" width=\"100%\"");
		}
		//附加属性
		buf.append(new StringBuffer().append(extraAttrs).append(">").toString());
		//前缀
		if (prefix != null) {
			buf.append(prefix);
		}
		buf.append(new StringBuffer().append(content).append("</td>").toString());
		return buf.toString();
	}

	/**
	 * 输出HTML
	 */
	public String output() throws CharismaException {
		return renderCell();
	}
}
