/*
 * Renders one data cell of a cross report as HTML. init caches the cross-report result lists,
 * merge flags and cross fields from a RepResult; the caller then sets the cell position, spans and
 * edit mode through the setters and calls output. output checks the position and emits any of
 * three things: an edit tag built with ReportFieldUI plus "orig_" tags built with ElemTag, the
 * formatted display text optionally wrapped in a link, or tags and text together when ISTAGVALUE
 * is set outside edit mode. A list stored as a request attribute is shared by every
 * display-expression evaluation in the same request.
 */
package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ObjectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;
import charisma.web.webui.util.ElemTag;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * 交叉报表单元格渲染类，负责交叉报表普通单元格数据的输出显示和编辑相关Jsp标签生成
 */

public class CrossRepCellRenderer implements WebUI {
	// 输出类型
	private int outputType = 1;

	// 会话信息
	private AppSession session = null;

	/**
	 * Used both to evaluate report expressions and to hold the crTagValidateKey list that
	 * getCellText shares across renderers in the same request.
	 */
	private HttpServletRequest request = null;

	private RepInfo repInfo = null;

	private RepResult repResult = null;

	// 需要输出的交叉列数据行索引
	private int rowIndex = 0;

	// 需要输出的交叉列数据对应的列索引（即表示第几个交叉列字段）
	private int colIndex = 0;

	// 输出的数据是否可用
	private boolean enabled = true;

	// 是否在编辑模式下
	private boolean editMode = false;

	// 合并行数
	private int rowSpan = 1;

	// 合并列数
	private int colSpan = 1;

	/**
	 * Number of value fields in each cross group; countMergedRows divides its flag count by it to
	 * turn flagged columns into rows.
	 */
	private int valFieldCount = 0;

	// 交叉报表数据
	private List[] resultLists = null;

	// 交叉报表合并标志
	private boolean[][] mergedFlags = null;

	// 交叉报表交叉字段
	private ST_CRFIELD[] crfields = null;

	/**
	 * init runs here and reads the cross result at once, so repResult must already hold the built
	 * cross-report data.
	 */
	public CrossRepCellRenderer(HttpServletRequest request, RepResult repResult,
			int rowIndex, int colIndex, AppSession session) {
		this.request = request;
		this.repResult = repResult;
		this.rowIndex = rowIndex;
		this.colIndex = colIndex;
		this.session = session;
		init();
	}

	/**
	 * rowIndex and colIndex stay at 0, so setRowIndex and setColIndex must be called before output
	 * for any other cell.
	 */
	public CrossRepCellRenderer(HttpServletRequest request,
			RepResult repResult, AppSession session) {
		this.request = request;
		this.repResult = repResult;
		this.session = session;
		init();
	}

	/**
	 * Every later method reads only these cached fields, never repResult again.
	 */
	private void init() {
		this.repInfo = this.repResult.getRepInfo();
		this.resultLists = this.repResult.getCrossRepRst().getResultLists();
		this.mergedFlags = this.repResult.getCrossRepRst().getMergedFlags();
		this.crfields = this.repResult.getCrossRepRst().getCrFields();
		this.valFieldCount = this.repInfo.getCrossRepInfo().getCrValFieldList()
				.size();
	}

	/**
	 * For a type-1 column, counts the true merge flags of every type-3 column from col onward over
	 * the rows rowIndex to rowIndex+rowSpan-1, then divides by the value fields per group.
	 */
	private int countMergedRows(int col) {
		// Columns of any other type merge exactly as many rows as the current rowSpan.
		if (this.crfields[col].CRFIELDTYPE.intValue() != 1)
			return this.rowSpan;
		int count = 0;
		for (int j = col, length = this.crfields.length; j < length; j++) {
			if (this.crfields[j].CRFIELDTYPE.intValue() == 3) {
				for (int i = this.rowIndex; i < this.rowIndex + this.rowSpan; i++) {
					if (this.mergedFlags[i][j])
						count++;
				}
			}
		}

		// Integer division, e.g. rowSpan 2 with two value fields in two groups all flagged gives 8
		// flags, 8/2 = 4; a partly flagged group truncates down.
		return count / this.valFieldCount;
	}

	/**
	 * With a non-blank DISPEXP the expression is evaluated; otherwise the stored cell value is
	 * read through CrossRepCellValue and formatted by dictionary or by CrossRepValueFormat.
	 */
	private String getCellText(ST_CRFIELD crfield) throws CharismaException {
		String text = "";
		if ((crfield.DISPEXP != null) && (crfield.DISPEXP.trim().length() > 0)) {
			String rqAttrName = "crTagValidateKey";
			// The key identifies both the report and the cell, e.g. subsystem S, report R, row 3,
			// column 5 gives "S.R.3.5".
			String crKey = this.repInfo.getSubSys() + "." + this.repInfo.getRepID()
					+ "." + this.rowIndex + "." + this.colIndex;
			List keys = (List) ((ServletRequest) this.request)
					.getAttribute(rqAttrName);
			if (keys == null) {
				keys = new LinkedList();
				((ServletRequest) this.request).setAttribute(rqAttrName, keys);
			}
			// A key already in the list means this cell's display expression has re-entered the
			// same cell, so evaluation stops with an exception instead of recursing.
			if (keys.contains(crKey)) {
				throw new CharismaException(7,
						"报表" + crfield.SUBSYS + "." + crfield.REPID
								+ "中，交叉列" + crfield.CRFIELDID
								+ "的显示表达式中，不能再直接或间接调用" + "crFieldTag" + "(\""
								+ crfield.CRFIELDID + "\")函数!");
			}

			RepExpParams rp = new RepExpParams(this.rowIndex, this.colIndex);

			String expStr = crfield.DISPEXP;
			// For an htmlTag(...) expression, only the text between the first "(" and the last ")"
			// is evaluated, and its result is later left unfiltered.
			boolean isHtml = ExpFuncSplitter.isFuncExp(expStr, "htmlTag");
			if (isHtml) {
				expStr = expStr.substring(expStr.indexOf("(") + 1,
						expStr.lastIndexOf(")"));
			}

			Object objValue = null;
			int addIndex = 0;
			// The key is pushed before evaluation and removed in finally even when evaluation
			// throws, so the guard never keeps stale keys; removal by index relies on nested
			// evaluations popping in reverse order.
			try {
				keys.add(crKey);
				addIndex = keys.size() - 1;

				objValue = RepExpEvaluator.evalExp(expStr,
						this.request, this.repResult, rp, this.session);
			} finally {
				keys.remove(addIndex);
				// The attribute is dropped once the outermost evaluation finishes, leaving the
				// request as it was.
				if (keys.size() == 0)
					((ServletRequest) this.request).removeAttribute(rqAttrName);
			}
			// A null result shows as empty text rather than the string "null".
			if (objValue == null) {
				text = "";
			} else {
				text = FormatHelper.formatObj(objValue);
				if (!isHtml)
					text = JspUtil.htmlFilter(text);
			}
		} else {
			CrossRepCellValue crValue = new CrossRepCellValue(this.repResult,
					this.rowIndex, this.colIndex, this.session);
			Object objValue = crValue.getValue(true);

			// Values translated by a dictionary are only filtered for HTML; all other values go
			// through the field's own format.
			if (crValue.hasDicApplied())
				text = JspUtil.htmlFilter(objValue.toString());
			else {
				text = CrossRepValueFormat.formatValue(crfield, objValue);
			}
		}
		return text;
	}

	/**
	 * 把单元格的显示值用a标签包装成超链接
	 */
	private String wrapLink(ST_CRFIELD crfield, String text)
			throws CharismaException {
		// Empty text or no LINKURL leaves the text without a link.
		if ((text == null) || (text.length() == 0))
			return text;
		String url = crfield.LINKURL;
		if ((url == null) || (url.length() == 0))
			return text;
		List nameList = null;
		if ((crfield.PARAMCRFIELDS == null)
				|| (crfield.PARAMCRFIELDS.trim().length() == 0)) {
			nameList = new ArrayList();
		} else {
			nameList = StringHelper.splitStr(crfield.PARAMCRFIELDS, ",", true,
					true);
		}

		RepExpParams rParams = new RepExpParams(this.rowIndex, this.colIndex);

		// Expressions in the URL are replaced first; the "|*|" placeholders left afterwards are
		// filled in order from PARAMCRFIELDS.
		String targetUrl = RepExpEvaluator.replaceExps(this.request,
				this.repResult, url, rParams, this.session);
		String ptn = "|*|";
		int len = ptn.length();

		// Each name fills the next "|*|" with that field's value in the current cell's row, e.g.
		// "x.jsp?a=|*|&b=|*|" with "F1,F2" becomes a=value of F1, b=value of F2; extra names stop
		// at the first missing placeholder.
		for (int i = 0, size = nameList.size(); i < size; i++) {
			String nextParam = (String) nameList.get(i);

			int pos = targetUrl.indexOf(ptn);
			if (pos == -1)
				break;
			String val = ObjectHelper.obj2String(new CrossRepCellValue(
					this.repResult, this.rowIndex, this.colIndex, this.session)
					.getValue(nextParam, false));
			targetUrl = targetUrl.substring(0, pos) + val
					+ targetUrl.substring(pos + len, targetUrl.length());
		}

		targetUrl = JspUtil.handleURL(targetUrl);

		String tagTarget = crfield.LINKTARGET;
		// A blank LINKTARGET opens the link in the same frame.
		if ((tagTarget == null) || (tagTarget.trim().length() == 0))
			tagTarget = "_self";
		tagTarget = tagTarget.trim();

		String queryInfo = crfield.QUERYINFO;
		if (queryInfo == null) {
			queryInfo = "";
		}
		StringBuffer buffer = new StringBuffer();

		String tmpTarget = JspUtil.getHandleLinkURL(targetUrl, tagTarget,
				queryInfo, "Report.handleLink");
		// The href is filtered here, after the handler URL is built, so the link text is inserted
		// as it came from getCellText.
		tmpTarget = JspUtil.htmlFilter(tmpTarget, false);
		buffer.append("<a href=\"" + tmpTarget + "\">").append(text)
				.append("</a>");

		return buffer.toString();
	}

	/**
	 * 生成需要编辑的交叉列以及其所合并列中可编辑单元格的Html代码,交叉列会附加orig合并标签
	 * 
	 * @param withTag
	 *            true:表示需要生成编辑标签本身代码，false:表示只生成orig标签
	 */
	private String getEditHtml(ST_CRFIELD crfield, boolean withTag)
			throws CharismaException {
		StringBuffer buffer = new StringBuffer();

		// The third argument false makes this call return -1 for an unmatched DATAEXP, which is
		// turned into an error because an edit tag needs a report data column.
		int fldIndex = ReportUtil.getFieldIndex(crfield.DATAEXP, this.repInfo,
				false);
		if (fldIndex == -1) {
			ST_REPORT report = this.repInfo.getReport();
			throw new CharismaException(7,
					"报表" + report.SUBSYS + "." + report.REPID + "中交叉列"
							+ crfield.CRFIELDID + "没有对应的报表数据列，不允放编辑!");
		}

		CrossRepCellValue crvalue = new CrossRepCellValue(this.repResult,
				this.rowIndex, this.colIndex, this.session);
		Object objValue = crvalue.getValue(false);

		// Only cells flagged as holding a real value get tags; for any other cell the result is an
		// empty string.
		if (this.mergedFlags[this.rowIndex][this.colIndex]) {
			// Type-1 fields and fields with ISVMERGE set carry the merged row count into their
			// tags.
			boolean needMerge = ((crfield.CRFIELDTYPE.intValue() == 1) || (crfield.ISVMERGE
					.intValue() == 1));
			int mergedNum = countMergedRows(this.colIndex);
			if (withTag) {
				ReportFieldUI editTag = new ReportFieldUI(this.request,
						this.repInfo, fldIndex, objValue, this.session);
				editTag.setOutputType(this.outputType);

				if (needMerge)
					editTag.setMergedNum(mergedNum);

				if (crfield.DISPLEN != null)
					editTag.setDispLen(crfield.DISPLEN.intValue());

				buffer.append(editTag.output());
			}

			String tagName = null;
			if (fldIndex != -1) {
				String tblName = this.repInfo.getTblNameArr()[fldIndex];
				if ((tblName != null) && (tblName.length() > 0)) {
					String fldName = this.repInfo.getRepFieldArr()[fldIndex].COLNAME;
					// The tag name is the table name plus the part of COLNAME after the last ".",
					// e.g. table ORDERS and column T.AMT give "orig_ORDERS_AMT"; without a table
					// name CRFIELDID is used.
					fldName = fldName.substring(fldName.lastIndexOf(".") + 1);
					tagName = tblName + "_" + fldName;
				}
			}
			if (tagName == null)
				tagName = crfield.CRFIELDID;
			ElemTag tagOrig = new ElemTag(this.session);
			tagOrig.setTagName("orig_" + tagName);
			tagOrig.setInitValue(objValue);
			tagOrig.setTagType(4);
			if (needMerge)
				tagOrig.setMergedNum(mergedNum);
			buffer.append(tagOrig.output());

			// Each further column covered by colSpan that has ISTAGVALUE set gets its own orig
			// tag, all carrying this cell's objValue.
			for (int j = 1; j < this.colSpan; j++) {
				if (this.crfields[this.colIndex + j].ISTAGVALUE.intValue() != 0) {
					buffer
							.append(getOrigTag(objValue, this.colIndex + j));
				}

			}

		}

		return buffer.toString();
	}

	/**
	 * 生成编辑的交叉列被合并列所需原始标签
	 */
	private String getOrigTag(Object objValue, int cfIndex)
			throws CharismaException {
		StringBuffer buffer = new StringBuffer();

		ST_CRFIELD crf = this.crfields[cfIndex];
		// Unlike getEditHtml, an unmatched DATAEXP here only switches the tag name to CRFIELDID.
		int fldIndex = ReportUtil.getFieldIndex(crf.DATAEXP, this.repInfo,
				false);

		String tagName = null;
		if (fldIndex != -1) {
			String tblName = this.repInfo.getTblNameArr()[fldIndex];
			if ((tblName != null) && (tblName.length() > 0)) {
				String fldName = this.repInfo.getRepFieldArr()[fldIndex].COLNAME;
				fldName = fldName.substring(fldName.lastIndexOf(".") + 1);
				tagName = tblName + "_" + fldName;
			}
		}
		if (tagName == null)
			tagName = crf.CRFIELDID;
		// The merged count is computed for the covered column cfIndex, not for the cell's own
		// column.
		int mergedNum = countMergedRows(cfIndex);

		ElemTag tagOrig = new ElemTag(this.session);
		tagOrig.setTagName("orig_" + tagName);
		tagOrig.setInitValue(objValue);
		tagOrig.setTagType(4);
		boolean needMerge = ((crf.CRFIELDTYPE.intValue() == 1) || (crf.ISVMERGE
				.intValue() == 1));
		if (needMerge)
			tagOrig.setMergedNum(mergedNum);
		buffer.append(tagOrig.output());

		return buffer.toString();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	private String getCellHtml() throws CharismaException {
		// Positions outside the result lists render as a non-breaking space; resultLists must
		// contain at least one list for the row bound.
		if ((this.rowIndex < 0) || (this.rowIndex >= this.resultLists[0].size())
				|| (this.colIndex < 0)
				|| (this.colIndex > this.resultLists.length - 1))
			return "&nbsp;";
		StringBuffer buffer = new StringBuffer();
		ST_CRFIELD crfield = this.crfields[this.colIndex];

		// In edit mode with an editable field the edit tag replaces the text; otherwise ISTAGVALUE
		// 1 adds only orig tags in front of the displayed text.
		boolean isNeedTag = ((this.editMode) && (crfield.ISEDIT
				.intValue() == 1));
		if (isNeedTag || (crfield.ISTAGVALUE.intValue() == 1)) {
			buffer.append(getEditHtml(crfield, isNeedTag));
		}
		if (!isNeedTag) {
			String str = getCellText(crfield);
			if ((crfield.LINKURL != null) && (crfield.LINKURL.length() > 0))
				str = wrapLink(crfield, str);
			buffer.append(str);
		}
		return buffer.toString();
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	/**
	 * The span also sets how many rows countMergedRows inspects.
	 */
	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	/**
	 * Builds the HTML on every call from the current field values.
	 */
	public String output() throws CharismaException {
		return getCellHtml();
	}

	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}
}
