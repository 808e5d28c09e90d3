/*
 * Renders the toolbar of a combined-resource maintenance page as a one-row HTML table of buttons
 * taken from MDBOpInfo.getToolBarFuncList(). output() drops functions by type when m_bIsBackAct is
 * false and by their display condition. buildButton then writes one button for each remaining
 * function, in list order. The flag starts true and must be changed through setBackAct before
 * output() to have an effect.
 */
package charisma.web.dbop.output.mdbop;

import charisma.ExpEvaluator;
import charisma.dbop.tblbean.mdbop.ST_MDBOPFUNC;
import charisma.MDBOpFuncScriptBuilder;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.dbop.data.MDBOpInfo;
import charisma.web.dbop.exp.InitExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 组合资源维护工具栏按钮输出。
 */
public class MDBOpToolBar implements WebUI {

	private int m_iOutput = 1;

	private AppSession m_session = null;
	private HttpServletRequest m_request = null;
	private MDBOpInfo m_info = null;
	private InitExpParams m_params = null;
	private boolean m_bIsBackAct = true;

	public MDBOpToolBar(
		HttpServletRequest request,
		MDBOpInfo info,
		InitExpParams params,
		AppSession session) {
		m_request = request;
		m_info = info;
		m_params = params;
		m_session = session;
	}

	/**
	 * Renders one function as a button whose onclick holds the string returned by
	 * MDBOpFuncScriptBuilder.getScript(), so it runs as script on click.
	 */
	private String buildButton(ST_MDBOPFUNC mdbopfunc) throws CharismaException {
		StringBuffer retStr = new StringBuffer();

		String sLink =
			new MDBOpFuncScriptBuilder(m_request, m_params, mdbopfunc, m_session)
				.getScript();

		// The caption is the filtered DISPNAME, and the script passes through JspUtil.htmlFilter
		// with the false flag before being placed in the double-quoted onclick.
		retStr
			.append("\n")
			.append("<td>")
			.append("<input")
			.append(" type=\"button\"")
			.append(" class=\"efButtons\"")
			.append(" value=\"")
			.append(JspUtil.htmlFilter(mdbopfunc.DISPNAME))
			.append("\"")
			.append(" enterfireclick=\"1\"")
			.append(" onclick=\"")
			.append(JspUtil.htmlFilter(sLink, false))
			.append("\"")
			.append(">")
			.append("</td>");

		return retStr.toString();
	}

	public String output() throws CharismaException {
		List funcs = m_info.getToolBarFuncList();
		StringBuffer retStr = new StringBuffer();

		retStr
			.append("\n")
			.append(
				"<table height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">")
			.append("\n")
			.append("<tr>");

		int rowCellCount = 0;
		int lender = funcs.size();

		for (int i = 0; i < lender; i++) {
			ST_MDBOPFUNC func = (ST_MDBOPFUNC) funcs.get(i);

			// 非返回操作时，排除功能类型为4的功能
			if (!m_bIsBackAct && func.FUNCTYPE.intValue() == 4) {
				continue;
			}

			// A null or blank DISPCND means the function is always shown. Otherwise the evaluated
			// result, turned to text by String.valueOf and trimmed, must satisfy
			// ExpressHelper.isTrue.
			if (func.DISPCND != null && func.DISPCND.trim().length() > 0) {
				Object result =
					ExpEvaluator.evalExpr(
						m_request,
						func.DISPCND,
						m_params,
						m_session);
				if (!ExpressHelper.isTrue(String.valueOf(result).trim())) {
					continue;
				}
			}

			retStr.append(buildButton(func));
			rowCellCount++;
		}

		// When no button is left, a cell holding a non-breaking space is written so the row is not
		// empty.
		if (rowCellCount == 0) {
			retStr.append("<td>").append("&nbsp;").append("</td>");
		}
		retStr.append("\n").append("</tr>").append("\n").append("</table>");

		return retStr.toString();
	}

	public void setBackAct(boolean bIsBackAct) {
		m_bIsBackAct = bIsBackAct;
	}

	public void setOutputType(int iOutput) {
	}

}
