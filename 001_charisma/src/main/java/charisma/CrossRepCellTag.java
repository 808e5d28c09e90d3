/*
 * Renders the HTML for one cell of a cross report through output, which calls renderValue. An
 * editable field gives an input plus hidden original-value tags. Otherwise the cell gives optional
 * hidden tags and the display text, wrapped in a link when LINKURL is set. Display text comes
 * either from DISPEXP, evaluated with a per-request guard that stops a cell's expression from
 * re-entering the same cell, or from CrossRepCell's value, dictionary-mapped or formatted. The
 * span, editable and output-type setters must be called before output, because rendering reads
 * them.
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

import javax.servlet.http.HttpServletRequest;

public class CrossRepCellTag implements WebUI {

	/**
	 * Passed only to the input tag built for editable cells.
	 */
	private int outputType = 1;

	private AppSession session = null;

	private HttpServletRequest request = null;

	private RepResult result = null;

	private ST_CRFIELD crField = null;

	/**
	 * A negative column or row index makes the cell render as a non-breaking space.
	 */
	private int crColIndex = 0;

	private int rowIndex = 0;

	/**
	 * Start of the cross-field range used by buildMergedPositions, and the field index given to
	 * display-expression parameters.
	 */
	private int startFieldIndex = 0;

	private boolean editable = false;

	/**
	 * Number of cross columns, starting at crColIndex, that get hidden original-value tags; 1 or
	 * less covers only this column.
	 */
	private int tagSpan = 1;

	/**
	 * Width, counted in cross-field positions from startFieldIndex, of the range whose value
	 * positions are collected.
	 */
	private int colSpan = 1;

	private RepInfo repInfo = null;

	/**
	 * One value list per cross column, indexed by row; link placeholders are filled from it.
	 */
	private List[] crossValueLists = null;

	/**
	 * Number of value fields in one cross group; buildMergedPositions steps over a group by this
	 * count.
	 */
	private int crValFieldCount = 0;

	private boolean visible = true;

	public CrossRepCellTag(HttpServletRequest request, RepResult result,
			ST_CRFIELD crField, int crColIndex, int rowIndex,
			int startFieldIndex, AppSession session) {
		this.request = request;
		this.result = result;
		this.crColIndex = crColIndex;
		this.rowIndex = rowIndex;
		this.startFieldIndex = startFieldIndex;
		this.session = session;

		this.repInfo = result.getRepInfo();
		this.crossValueLists = result.getCrossRepRst().getColValues();
		this.crField = crField;
		this.crValFieldCount = repInfo.getCrossRepInfo().getCrValFieldList()
				.size();
	}

	private String renderValue() throws CharismaException {
		if (crColIndex < 0 || rowIndex < 0) {
			return "&nbsp;";
		}
		StringBuffer tagBuff = new StringBuffer();

		// Editing needs both the editable flag and ISEDIT set to 1. An edited cell outputs only
		// the input and hidden tags, never the display text.
		boolean editSingle = editable && crField.ISEDIT.intValue() == 1;
		if (crField.ISTAGVALUE.intValue() == 1 || editSingle) {
			tagBuff.append(renderCell(editSingle));
		}
		if (!editSingle) {
			String dispValue = this.renderDisplay();
			String linkURL = crField.LINKURL;
			if (linkURL != null && linkURL.trim().length() > 0) {
				tagBuff.append(renderLink(dispValue));
			} else {
				tagBuff.append(dispValue);
			}
		}
		return tagBuff.toString();
	}

	/**
	 * 用于合拼单元格. 1或小于1都可以
	 * @param crColSpan
	 */
	public void setTagSpan(int crColSpan) {
		this.tagSpan = crColSpan;
	}

	/**
	 * The hidden tag is named "orig_" plus the table name, "_", and the column name after its last
	 * dot. For example, table T with column X.AMT gives orig_T_AMT. CRFIELDID is used when there
	 * is no report field or no table name.
	 */
	private String renderOrigTag(ST_CRFIELD crField, Object value,
			int fieldIndex, String mergedPositions) throws CharismaException {
		StringBuffer tagBuff = new StringBuffer();
		ElemTag tag = null;
		String tagName = null;

		if (fieldIndex != -1) {
			String tblName = repInfo.getTblNameArr()[fieldIndex];
			if (tblName != null) {
				String colName = repInfo.getRepFieldArr()[fieldIndex].COLNAME;
				tagName = new StringBuffer(tblName).append("_").append(
						colName.substring(colName.lastIndexOf(".") + 1))
						.toString();
			}
		}
		if (tagName == null) {
			tagName = crField.CRFIELDID;
		}
		tag = new ElemTag(this.session);
		tag.setTagName(new StringBuffer("orig_").append(tagName).toString());

		tag.setInitValue(value);
		tag.setTagType(4);
		tag.setMergedPositions(mergedPositions);
		tagBuff.append(tag.output());
		return tagBuff.toString();
	}

	/**
	 * Evaluates expressions in the URL first. It then replaces each "|*|" in turn with this row's
	 * value of the next PARAMCRFIELDS column, stopping when no placeholder remains. For example,
	 * "a?x=|*|&y=|*|" with fields F1,F2 gets F1 then F2. An empty value is returned as is, and the
	 * target defaults to _self.
	 */
	private String renderLink(String value) throws CharismaException {
		if (value == null || value.length() == 0) {
			return value;
		}
		String linkURL = this.crField.LINKURL;
		if (linkURL == null || linkURL.length() == 0) {
			return value;
		}
		List colFields = null;
		if (crField.PARAMCRFIELDS == null
				|| crField.PARAMCRFIELDS.trim().length() == 0) {
			colFields = new ArrayList();
		} else {
			colFields = StringHelper.splitStr(crField.PARAMCRFIELDS, ",", true,
					true);
		}

		RepExpParams repExpParams = new RepExpParams(-1, -1);
		linkURL = RepExpEvaluator.replaceExps(this.request, this.result, linkURL,
				repExpParams, session);
		String placeHolder = "|*|";
		int phLen = placeHolder.length();
		int count = colFields.size();
		for (int i = 0; i < count; i++) {
			String crColField = (String) colFields.get(i);
			int holderPos = linkURL.indexOf(placeHolder);
			if (holderPos == -1) {
				break;
			}
			int crFieldIndex = CrossRepUtil.findColIndex(this.repInfo,
					crColField, true);
			String colVal = ObjectHelper.obj2String(this.crossValueLists[crFieldIndex]
					.get(this.rowIndex));
			linkURL = new StringBuffer(linkURL.substring(0, holderPos)).append(
					colVal).append(
					linkURL.substring(holderPos + phLen, linkURL.length()))
					.toString();
		}
		String newURL = JspUtil.handleURL(linkURL);
		String targetWindow = this.crField.LINKTARGET;
		if (targetWindow == null || targetWindow.trim().length() == 0) {
			targetWindow = "_self";
		}
		targetWindow = targetWindow.trim();
		String queryInfo = this.crField.QUERYINFO;
		if (queryInfo == null) {
			queryInfo = "";
		}

		StringBuffer tagBuff = new StringBuffer();
		boolean htmlEncode = false;
		// The URL is wrapped by getHandleLinkURL with the Report.handleLink handler, then filtered
		// with the encode flag false before it goes into the anchor.
		newURL = JspUtil.getHandleLinkURL(newURL, targetWindow, queryInfo,
				"Report.handleLink");
		newURL = JspUtil.htmlFilter(newURL, htmlEncode);
		tagBuff.append("<a href=\"").append(newURL).append("\">").append(value)
				.append("</a>");
		return tagBuff.toString();
	}

	/**
	 * Editing requires DATAEXP to map to a report field, otherwise code 7 is thrown. The value is
	 * read unformatted with getValue(false) and shared by the input and every hidden tag.
	 */
	private String renderCell(boolean editSingle) throws CharismaException {
		StringBuffer tagBuff = new StringBuffer();

		int fieldIndex = ReportUtil.getFieldIndex(crField.DATAEXP, repInfo,
				false);
		if (editSingle && fieldIndex == -1) {
			ST_REPORT rep = this.repInfo.getReport();
			throw new CharismaException(7, "报表"
					+ rep.SUBSYS + "." + rep.REPID + "中交叉列" + crField.CRFIELDID
					+ "没有对应的报表数据列，不允放编辑!");
		}

		//	取出标签的值
		CrossRepCell crField2Value = new CrossRepCell(
				result, crColIndex, rowIndex, session);
		crField2Value.setCrField(crField);
		Object value = crField2Value.getValue(false);

		String mergedPositions = buildMergedPositions();

		//生成输入框
		if (editSingle) {
			ReportFieldUI inputTag = new ReportFieldUI(
					request, repInfo, fieldIndex, value, session);
			inputTag.setOutputType(outputType);
			inputTag.setMergedPositions(mergedPositions);
			if (crField.DISPLEN != null) {
				inputTag.setDispLen(crField.DISPLEN.intValue());
			}
			tagBuff.append(inputTag.output());
		}

		//生成隐含域存放原始值
		tagBuff.append(renderOrigTag(crField, value, fieldIndex, mergedPositions));

		//合拼的交叉列，也作为隐含域存放初始值
		List crColFieldList = this.repInfo.getCrossRepInfo().getCrColFieldList();
		// Covers the columns after this one within tagSpan, bounded by the list size; for example,
		// crColIndex 2 with tagSpan 3 visits 3 and 4. Columns with ISTAGVALUE 0 are skipped. Each
		// other column gets a hidden tag under its own name that carries this cell's value.
		for (int j = crColIndex + 1; j < crColIndex + tagSpan
				&& j < crColFieldList.size(); j++) {
			ST_CRFIELD mergedCrField = (ST_CRFIELD) crColFieldList.get(j);
			if (mergedCrField.ISTAGVALUE.intValue() == 0) {
				continue;
			}
			fieldIndex = ReportUtil.getFieldIndex(mergedCrField.DATAEXP,
					repInfo, false);
			tagBuff.append(renderOrigTag(mergedCrField, value, fieldIndex, mergedPositions));
		}

		return tagBuff.toString();
	}

	private String renderDisplay() throws CharismaException {
		String ret = "";
		//如果配置了显示表达式，则用显示表达式计算结果
		if (crField.DISPEXP != null && crField.DISPEXP.trim().length() > 0) {
			//检查是否处理自己的
			String crColTagValidateKey = "crColTagValidateKey";
			// The key subsys.repid.column.row identifies this cell within the request's guard
			// list.
			String thisColKey = new StringBuffer().append(
					repInfo.getSubSys()).append(".").append(
					repInfo.getRepID()).append(".").append(
					this.crColIndex).append(".").append(this.rowIndex)
					.toString();
			List crColTagValidateList = (List) this.request
					.getAttribute(crColTagValidateKey);
			if (crColTagValidateList == null) {
				crColTagValidateList = new LinkedList();
				this.request.setAttribute(crColTagValidateKey,
						crColTagValidateList);
			}
			// Finding the key means this same cell is already being evaluated further up the call
			// stack, so the expression recursed into it.
			if (crColTagValidateList.contains(thisColKey)) {
				throw new CharismaException(7,
						"报表" + this.crField.SUBSYS + "." + this.crField.REPID
								+ "中，交叉列" + this.crField.CRFIELDID
								+ "的显示表达式中，不能再直接或间接调用"
								+ "crColFieldTag" + "(\""
								+ this.crField.CRFIELDID + "\")函数，及"
								+ "crFieldTag" + "(\""
								+ this.crField.CRFIELDID + "\")函数!");
			}
			RepExpParams repExpParams = new RepExpParams(-1, this.startFieldIndex);
			String dispExp = this.crField.DISPEXP;
			// A htmlTag(...) wrapper is reduced to the text between the first "(" and the last
			// ")".
			if (ExpFuncSplitter.isFuncExp(dispExp, "htmlTag")) {
				dispExp = dispExp.substring(dispExp.indexOf("(") + 1, dispExp
						.lastIndexOf(")"));
			}
			Object dispValue = null;

			// The key is added before evaluation and removed at its recorded index in finally, so
			// an exception still unwinds it. This relies on nested evaluations removing their
			// later entries first. The attribute is dropped once the list is empty.
			int checkPos = 0;
			try {
				crColTagValidateList.add(thisColKey);
				checkPos = crColTagValidateList.size() - 1;
				dispValue = RepExpEvaluator.evalExp(dispExp,
						this.request, this.result, repExpParams, session);
			} finally {
				crColTagValidateList.remove(checkPos);
				if (crColTagValidateList.size() == 0) {
					this.request.removeAttribute(crColTagValidateKey);
				}
			}

			if (dispValue != null) {
				ret = FormatHelper.formatObj(dispValue);
			}
		}
		//否则用默认方式输出
		else {
			CrossRepCell crField2Value = new CrossRepCell(
					result, crColIndex, rowIndex, session);
			crField2Value.setCrField(crField);
			Object value = crField2Value.getValue(true);

			// Values mapped through a dictionary are only HTML-filtered; all others go through
			// CrossRepValueFormat.
			if (crField2Value.hasDicApplied()) {
				ret = JspUtil.htmlFilter(value.toString());
			} else {
				ret = CrossRepValueFormat.formatValue(crField, value);
			}
		}
		return ret;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	//计算合拼范围内的交叉值列位置
	private String buildMergedPositions() {
		StringBuffer posBuff = new StringBuffer();

		ST_CRFIELD[] crossFields = this.result.getCrossRepRst().getCrFields();
		boolean[][] isShowArr = this.result.getCrossRepRst().getMergedFlags();

		int crValIndex = 0;
		for (int i = 0; i < isShowArr.length; i++) {
			int count = crossFields.length;
			for (int j = 0; j < count; j++) {
				if (crossFields[j].CRFIELDTYPE.intValue() != 3
						|| !(isShowArr[i][j])) {
					continue;
				}
				if (j >= this.startFieldIndex
						&& j < (this.startFieldIndex + this.colSpan)) {
					posBuff.append(posBuff.length() > 0 ? "," : "").append(
							crValIndex);
				}
				crValIndex++;
				j += (this.crValFieldCount - 1);
			}

		}

		return posBuff.toString();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String output() throws CharismaException {
		return renderValue();
	}

	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}

}
