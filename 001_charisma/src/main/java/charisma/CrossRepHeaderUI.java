/*
 * Builds the HTML cells for the corner of a cross-report header, where the row-header columns meet
 * the column headers. The constructor caches the cross-report info from the result, and output()
 * delegates to buildHeader. buildHeader works out a rowspan from the column and value fields. It
 * then emits either one merged expression cell through buildExpHeaderCell, when ROWHDEXP is
 * non-blank, or one cell per row field through buildHeaderCells. The setters for topBorderNone,
 * allowWrap and sortable only change the markup if they are called before output().
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CompareHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.CrossRepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 交叉表表头显示。
 * 
 */
public class CrossRepHeaderUI implements WebUI {
	private int outputType = 1;
	// 会话变量
	private AppSession session = null;
	private HttpServletRequest request = null;
	// 结果
	private RepResult result = null;

	// 最上面的边界不显示
	private boolean topBorderNone = true;
	// 交叉表信息
	private CrossRepInfo crossRepInfo = null;

	// 容许自动换行
	private boolean allowWrap = true;
	// 排序
	private boolean sortable = false;

	public CrossRepHeaderUI(HttpServletRequest request, RepResult result,
			AppSession session) {
		this.request = request;
		this.result = result;
		this.session = session;
		// The result must already carry a RepInfo with cross-report data, since it is dereferenced
		// here. Every later build reads this cached reference.
		crossRepInfo = this.result.getRepInfo().getCrossRepInfo();
	}

	/**
	 * 创建表头
	 */
	private String buildHeader() throws CharismaException {
		StringBuffer buf = new StringBuffer();
		ST_CROSSREP repinfo = crossRepInfo.getCrossRep();
		// 交叉项数据
		List crColFieldList = crossRepInfo.getCrColFieldList();

		// 值域中值个数
		List crValFieldList = crossRepInfo.getCrValFieldList();

		// 表头合并的行数
		int rowSpan = crColFieldList.size();
		// 当有多个数据项时，自动增加一行
		rowSpan = rowSpan + ((crValFieldList.size() > 1) ? 1 : 0);
		// Example: two column fields and three value fields give rowSpan 3, so the cells get
		// rowspan="3". One column field with one value field gives rowSpan 1, and no attribute is
		// written.
		String rowSpanAttr = "";
		if (rowSpan > 1)
			rowSpanAttr = new StringBuffer(" rowspan=\"" + rowSpan + "\"")
					.toString();

		// 行列表头交点处
		if (repinfo.ROWHDEXP != null && repinfo.ROWHDEXP.trim().length() > 0) {
			// A non-blank ROWHDEXP replaces the per-field header cells with a single cell that
			// spans all row-field columns.
			buf.append(buildExpHeaderCell(repinfo.ROWHDEXP, rowSpanAttr));
		} else {
			buf.append(buildHeaderCells(rowSpanAttr));
		}
		return buf.toString();
	}

	/**
	 * 列表头单元格
	 * @param rowSpanAttr 行合并串
	 */
	private String buildHeaderCells(String rowSpanAttr)
			throws CharismaException {
		StringBuffer buf = new StringBuffer();

		// 预先计算行头值
		List crRowFieldList = crossRepInfo.getCrRowFieldList();
		Object values[] = new Object[crRowFieldList.size()];

		// 列项
		int headerCells = crRowFieldList.size();
		// Every row field's header text is evaluated before any cell is written, so the merge loop
		// below can compare a field's value with the values of the fields to its right.
		for (int i = 0; i < headerCells; i++) {
			ST_CRFIELD crfieldinfo = (ST_CRFIELD) crRowFieldList.get(i);
			values[i] = RepExpEvaluator.evalExp(crfieldinfo.HEADEXP, request, result,
					new RepExpParams(-1, -1),session);
		}
		headerCells = crRowFieldList.size();
		int index = 0;
		// index advances by colSpan rather than by one, so a merged cell is written once and the
		// fields it covers produce no cells of their own.
		while (index < headerCells) {
			ST_CRFIELD crfieldinfo = (ST_CRFIELD) crRowFieldList.get(index);
			// 列头显示风格
			String style = "";
			// 对表达式进行处理
			String styleExp = crfieldinfo.HEADTDSTYLE;
			if (styleExp != null && styleExp.length() > 0) {
				// Style expressions are evaluated with the current field index, so a style can
				// differ per column.
				styleExp = RepExpEvaluator.replaceExps(request, result, styleExp,
						new RepExpParams(-1, index),session);
				style = JspUtil.handleStyleExp(styleExp);
			}
			// Only the first cell hides its left border, while every cell hides its top border
			// when topBorderNone is set.
			String borderAttr = index == 0 ? "border-left-style:none;" : "";
			if (topBorderNone)
				borderAttr = borderAttr + "border-top-style:none;";
			String styleAttr = new StringBuffer(" style=\"" + borderAttr + "\"")
					.toString();

			// 列合并
			int colSpan = 1;
			// 列头是否需要合并
			if (crfieldinfo.ISHDHMERGE.intValue() == 1) {
				// Merging happens only when this field's ISHDHMERGE is 1, and the run stops at the
				// first differing value. Example: values A, A, B give the first cell colspan 2,
				// and the next cell starts at B.
				for (int j = index + 1; j < headerCells; j++) {
					// 该列合并的前提：值与当前列相等
					if (CompareHelper.isEquals(values[index], values[j]))
						colSpan++;
					else
						break;
				}
			}
			String colSpanAttr = "";
			if (colSpan > 1)
				colSpanAttr = new StringBuffer(" colspan=\"" + colSpan + "\"")
						.toString();

			String sortAttr = "";
			// Sort attributes are written only for cells that are not merged, and the sort type
			// comes from the field's type in the report info.
			if (sortable && colSpan == 1) {
				String sortType = CrossRepValueFormat.fieldType(this.result.getRepInfo(),
						crfieldinfo);
				sortAttr = new StringBuffer("  style=\"cursor:pointer\" sorttype=\""
						+ sortType + "\"").toString();
			}
			buf.append("\n<td").append(style).append(styleAttr).append(
					" class=\"").append("repListHd")
					.append("\"").append(rowSpanAttr).append(colSpanAttr)
					.append(sortAttr).append(allowWrap ? "" : " nowrap=\"nowrap\"").append(">");
			// 显示数据值
			buf.append(FormatHelper.formatObj(values[index]));
			buf.append("</td>");

			// 跳过已合并的列
			index += colSpan;
		}
		return buf.toString();
	}

	/**
	 * 交叉交点单元格（表达式）
	 * @param header 表达式
	 * @param rowSpanAttr 行合并串
	 */
	private String buildExpHeaderCell(String header, String rowSpanAttr)
			throws CharismaException {
		StringBuffer buf = new StringBuffer();

		List crRowFieldList = crossRepInfo.getCrRowFieldList();
		// Requires at least one row field, because the cell's style is taken from the first one.
		ST_CRFIELD crfieldinfo = (ST_CRFIELD) crRowFieldList.get(0);
		// 列头显示风格
		String style = "";
		// 对表达式进行处理
		String styleExp = crfieldinfo.HEADTDSTYLE;
		if (styleExp != null && styleExp.length() > 0) {
			styleExp = RepExpEvaluator.replaceExps(request, result, styleExp,
					new RepExpParams(-1, -1),session);
			style = JspUtil.handleStyleExp(styleExp);
		}
		// 列数
		int colNum = crRowFieldList.size();
		String colSpanAttr = "";
		// The cell spans every row-field column. For example, three row fields give colspan="3".
		if (colNum > 1)
			colSpanAttr = new StringBuffer(" colspan=\"" + colNum + "\"")
					.toString();

		// 边界
		String borderAttr = "";
		// Unlike the per-field cells, topBorderNone here hides all borders; otherwise only the
		// left border is hidden.
		if (!topBorderNone)
			borderAttr = " style=\"border-left-style:none;\"";
		else
			borderAttr = " style=\"border-style:none;\"";
		// The cell text is computed with evalExpSafe, whereas the per-field cells use evalExp.
		buf.append("\n<td").append(style).append(borderAttr).append(" class=\"")
				.append("repListHd").append("\"").append(
						rowSpanAttr).append(colSpanAttr).append(allowWrap ? "" : " nowrap=\"nowrap\"").append(
						">");
		// 显示数据值
		buf.append(FormatHelper.formatObj(RepExpEvaluator.evalExpSafe(header, request,
				result, new RepExpParams(-1, -1),session)));
		buf.append("</td>");
		return buf.toString();
	}

	/**
	 * 最上面的边界不显示
	 * @param topBorderNone
	 */
	public void setTopBorderNone(boolean topBorderNone) {
		this.topBorderNone = topBorderNone;
	}
	/**
	 * 容许自动换行
	 * @param allowWrap
	 */
	public void setAllowWrap(boolean allowWrap) {
		this.allowWrap = allowWrap;
	}
	/**
	 * 是否排序
	 * @param sortable
	 */
	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}
	/**
	 * 输出
	 * @return String
	 */
	public String output() throws CharismaException {
		return buildHeader();
	}

	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}
}
