/*
 * Produces a summary report's HTML by delegating to SummaryRepHeadFoot; the summary settings are
 * read from the report info at construction.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepResult;
import charisma.web.webui.WebUI;

import javax.servlet.http.HttpServletRequest;

/**
 * 汇总报表WebUI处理
 * */
public class SummaryRepWebUI implements WebUI {

	private int outputType = 1;

	private HttpServletRequest request = null;

	private RepResult repResult = null;

	private AppSession session = null;

	private SummaryRepData summaryInfo = null; // 汇总属性

	public SummaryRepWebUI(HttpServletRequest req, RepResult result,
			AppSession sess) {
		request = req;
		repResult = result;
		session = sess;
		summaryInfo = repResult.getRepInfo().getSummaryRepInfo();
	}

	/**
	 * The argument is ignored, so outputType stays 1 for every render.
	 */
	public void setOutputType(int type_a) {
		// 输出类型不可更改
	}

	/**
	 * A new SummaryRepHeadFoot is built on each call and given display position 2 and the fixed
	 * output type; its HTML fills the only cell.
	 */
	private String renderContent() throws CharismaException {
		// The foot lines are always rendered through SummaryRepHeadFoot and wrapped in one tr/td pair.
		// The caller must supply the enclosing table.
		SummaryRepHeadFoot hesUI = new SummaryRepHeadFoot(
				request, repResult, session);
		hesUI.setOutputType(outputType);
		hesUI.setDispPos(2);
		StringBuffer buf = new StringBuffer();
		buf.append("\n<tr>\n<td>");
		buf.append("\n").append(hesUI.output());
		buf.append("\n</td>\n</tr>");
		return buf.toString();
	}

	/**
	 * 输出HTML
	 */
	public String output() throws CharismaException {
		return renderContent();
	}
}
