/*
 * Renders the footer of a report query result as HTML table rows. output delegates to buildFooter.
 * buildFooter emits a row holding the RepHeadFoot output when the report has footer definitions.
 * It then emits a row with the export-template footer content after expression replacement. Either
 * part is skipped when absent, so the result can be an empty string.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.output.RepHeadFoot;
import charisma.web.webui.WebUI;

import javax.servlet.http.HttpServletRequest;

/**
 * 该类为UI提供查询结果报表尾的支持类。
 *
 */
public class RepFootWebUI implements WebUI {
	/**
	 * 报表尾输出模式。
	 */
	private int outputType = 1;
	/**
	 * 当前HTTP请求。
	 */
	private HttpServletRequest request = null;
	/**
	 * 保存报表查询结果的对象。
	 */
	private RepResult result = null;
	/**
	 * 当前请求的系统会话。
	 */
	private AppSession session = null;
	/**
	 * 报表输出中是否需要特殊处理空格，如将多个连续的空格转换成一个对应的特殊符号来编码。
	 */
	private boolean supportWhiteSpace = true;

	/**
	 * 构造方法。
	 *
	 * @param request 访问HTTP请求。
	 * @param result 报表结果对象。
	 * @param session 系统会话。
	 */
	public RepFootWebUI(HttpServletRequest request,
			RepResult result, AppSession session) {
		this.request = request;
		this.result = result;
		this.session = session;
	}

	/**
	 * 构造报表尾信息，包括报表尾定义和导出模板的表尾内容。
	 *
	 * @return 报表尾结果。
	 * @throws CharismaException
	 */
	private String buildFooter() throws CharismaException {
		RepInfo repInfo = result.getRepInfo();
		StringBuffer ret = new StringBuffer();

		// A null or empty footer list produces no row at all rather than an empty one.
		if (repInfo.getRepFootList() != null
				&& repInfo.getRepFootList().size() > 0) {
			RepHeadFoot headFooter = new RepHeadFoot(request, result,
					session);

			// Output type and whitespace handling are copied into the renderer only here, so the
			// setters must be called before output.
			headFooter.setOutputType(outputType);
			headFooter.setSupportWhiteSpace(supportWhiteSpace);
			//设置表尾定义
			headFooter.setDispPos(2);

			ret.append("\n<tr>\n<td>");
			ret.append(headFooter.output());
			ret.append("\n</td>\n</tr>");
		}

		// Checked independently of the block above, so the footer may hold two rows, one or none.
		if (repInfo.getDFtDTCont() != null) {
			ret.append("\n<tr>\n<td>");
			ret.append("\n");
			// Expressions in the template footer are evaluated against the request, result and
			// session before being embedded.
			ret.append(RepExpEvaluator.replaceExps(request, result,
					repInfo.getDFtDTCont(), new RepExpParams(-1), session));
			ret.append("\n</td>\n</tr>");
		}

		return ret.toString();
	}

	/**
	 * 设置报表输出中是否需要特殊处理空格，如将多个连续的空格转换成一个对应的特殊符号来编码。
	 *
	 * @param supportWhiteSpace 是否需要特殊处理空格。
	 */
	public void setSupportWhiteSpace(boolean supportWhiteSpace) {
		this.supportWhiteSpace = supportWhiteSpace;
	}

	/**
	 * 输出报表尾。
	 *
	 * @return 报表尾UI。
	 * @throws CharismaException
	 */
	public String output() throws CharismaException {
		return buildFooter();
	}

	/**
	 * 设置输出类型。
	 *
	 * @param outputType 输出类型。
	 */
	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}
}
