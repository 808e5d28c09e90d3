/*
 * Renders report head, sub-head and foot rows as HTML table rows. output calls buildRows, which
 * walks the list given to setRows and emits one tr per entry: buildStyle supplies the row style,
 * and buildCell supplies the left, centre and right cells. Every expression is evaluated with
 * RepExpParams(-1), so no data row is addressed. setRows must be called before output, or nothing
 * is produced.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表表头表尾行的输出：每行一个tr，左、中、右三个单元格。
 * 行由LinkOpInfo给出：类型为表头表尾类型，文本1至7依次为行样式、
 * 内容1、样式1、内容2、样式2、内容3、样式3。
 */
public class RepHeadFootRows implements WebUI {
	private int outputType = 1;
	private HttpServletRequest request = null;
	private RepResult result = null;
	private AppSession session = null;
	/** 表头表尾行 */
	private List rows = null;

	/** 三个单元格的对齐方式 */
	private static final String[] ALIGNS = {"left", "center", "right"};

	public RepHeadFootRows(HttpServletRequest request, RepResult result,
			AppSession session) {
		this.request = request;
		this.result = result;
		this.session = session;
	}

	/**
	 * 设置表头表尾行（LinkOpInfo的集合）
	 * @param rows List
	 */
	public void setRows(List rows) {
		this.rows = rows;
	}

	/**
	 * 计算样式表达式
	 */
	private String buildStyle(String style) throws CharismaException {
		// An empty or null style yields an empty string, so the tag gets no extra text. Otherwise
		// the handled expression is appended directly after the tag name.
		if (style == null || style.length() == 0) {
			return "";
		}
		return JspUtil.handleStyleExp(RepExpEvaluator.replaceExps(request,
				result, style, new RepExpParams(-1), session));
	}

	/**
	 * 输出一个单元格
	 */
	private String buildCell(String cont, String style, int pos, String cssClass)
			throws CharismaException {
		String content = "";
		if (cont != null && cont.length() > 0) {
			content = RepExpEvaluator.replaceExps(request, result, cont,
					new RepExpParams(-1), session);
		}
		// Content that evaluates to nothing but whitespace becomes a non-breaking space, so a cell
		// is never emitted empty.
		if (content.trim().length() == 0) {
			content = "&nbsp;";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("\n<td").append(buildStyle(style)).append(" class=\"")
				.append(cssClass).append("\" align=\"").append(ALIGNS[pos])
				.append("\">").append(content).append("</td>");
		return sb.toString();
	}

	private String buildRows() throws CharismaException {
		StringBuffer sb = new StringBuffer();
		if (rows == null) {
			return "";
		}
		for (int i = 0, n = rows.size(); i < n; i++) {
			LinkOpInfo row = (LinkOpInfo) rows.get(i);
			String cssClass = null;
			// 1 表头，2 副表头，3 表尾
			if (row.getType() == 1) {
				cssClass = "repHead";
			}
			else if (row.getType() == 2) {
				cssClass = "repSubHead";
			}
			else {
				cssClass = "repFoot";
			}
			sb.append("\n<tr").append(buildStyle(row.getText1())).append(">");
			sb.append(buildCell(row.getText2(), row.getText3(), 0, cssClass));
			sb.append(buildCell(row.getText4(), row.getText5(), 1, cssClass));
			sb.append(buildCell(row.getText6(), row.getText7(), 2, cssClass));
			sb.append("\n</tr>");
		}
		return sb.toString();
	}

	public String output() throws CharismaException {
		return buildRows();
	}

	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}
}
