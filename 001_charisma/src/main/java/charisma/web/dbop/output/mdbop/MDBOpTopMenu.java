/*
 * Produces the top-menu cells of a combined-resource maintenance page as bare table cells, with no
 * surrounding table or row. output() may first add a maintenance cell that links to report 126,
 * filtered by this resource's subsystem and MDBOPID. It then appends one clickable cell for each
 * function from MDBOpInfo.getTopMenuFuncList() that passes the type and display-condition filters.
 * buildCell takes each cell's onclick script from MDBOpFuncScriptBuilder and follows every cell
 * with a 10-pixel spacer. When nothing qualifies, the returned text holds no markup.
 */
package charisma.web.dbop.output.mdbop;

import charisma.ExpEvaluator;
import charisma.dbop.tblbean.mdbop.ST_MDBOPFUNC;
import charisma.dbop.tblbean.mdbop.ST_MDBOPRES;
import charisma.MDBOpFuncScriptBuilder;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;
import charisma.web.dbop.data.MDBOpInfo;
import charisma.web.dbop.exp.InitExpParams;
import charisma.web.util.JspUtil;
import charisma.web.webui.WebUI;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 资源维护前台菜单输出实现。
 */
public class MDBOpTopMenu implements WebUI {

	private int m_iOutput = 1;

	private AppSession m_session = null;
	private HttpServletRequest m_request = null;
	private MDBOpInfo m_info = null;
	private InitExpParams m_params = null;
	private boolean m_bIsBackAct = true;

	/**
	 * Report number placed as repID in the maintenance link.
	 */
	private static final int REPORT_ID = 126;

	public MDBOpTopMenu(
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
	 * Nests the filtered DISPNAME in a one-cell table inside a clickable topTool cell, then adds a
	 * spacer cell, so each function yields two cells.
	 */
	private String buildCell(ST_MDBOPFUNC mdbopfunc) throws CharismaException {
		StringBuffer retStr = new StringBuffer();
		String sLink =
			new MDBOpFuncScriptBuilder(m_request, m_params, mdbopfunc, m_session)
				.getScript();

		retStr
			.append("\n")
			.append("<td class=\"topTool\" onclick=\"")
			.append(JspUtil.htmlFilter(sLink, false))
			.append("\">")

			.append("\n")
			.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">")

			.append("\n")
			.append("<tr>")

			.append("\n")
			.append("<td class=\"topToolText\">&nbsp;<span>")
			.append(JspUtil.htmlFilter(mdbopfunc.DISPNAME))
			.append("</span>")
			.append("</td>")

			.append("\n")
			.append("</tr>")
			.append("\n")
			.append("</table>")
			.append("\n")
			.append("</td>");

		retStr.append("\n").append("<td width=\"10\"></td>");

		return retStr.toString();
	}

	public String output() throws CharismaException {
		StringBuffer retStr = new StringBuffer();
		SecurityProxy securityProxy = new SecurityProxy(m_session);
		ST_MDBOPRES mdbopres = m_info.getMDBOpRes();

		// if it is develop mode, then output the design tool of dbop
		if (SysAppUtil.hasDevelope()
			&& securityProxy.hasPermission(
				m_session.getCurUserID(),
				"console",
				380)) {
			// Besides development mode and the console permission, the maintenance cell needs
			// factory development mode or a subsystem other than "console"; getSubSys() is
			// evaluated only when isFactoryDev() is false.
			if (SysAppUtil.isFactoryDev()
				|| !m_info.getSubSys().equals("console")) {
				String sContextRoot = JspUtil.getContextRoot();
				StringBuffer sTempBuf = new StringBuffer();
				// With SUBSYS "S1" and MDBOPID "M1", the URL is the context root followed by
				// /sysmng.report.do?subSys=console&repID=126&selCndID=subsys&cnd_subsys=S1&selCndID=mdbopid&cnd_mdbopid=M1&isShowCnd=0.
				sTempBuf
					.append(JspUtil.getContextRoot())
					.append("/sysmng.report.do?subSys=")
					.append("console")
					.append(
						new StringBuffer("&repID=").append(REPORT_ID).toString())
					.append("&selCndID=subsys&cnd_subsys=")
					.append(mdbopres.SUBSYS)
					.append("&selCndID=mdbopid&cnd_mdbopid=")
					.append(mdbopres.MDBOPID)
					.append("&isShowCnd=0");
				String sLink = sTempBuf.toString();
				sTempBuf = new StringBuffer();
				// The filtered URL becomes the first argument of MDBOp.handleLink, with '_self' as
				// the target and an empty quoted third argument, and the script goes into onclick
				// as is.
				sTempBuf
					.append("javascript:MDBOp.handleLink(")
					.append("'")
					.append(JspUtil.htmlFilter(sLink, false))
					.append("',")
					.append("'_self',")
					.append("'");
				sTempBuf.append("');");
				sLink = sTempBuf.toString();

				retStr
					.append("\n")
					.append("<td class=\"topTool\" onclick=\"")
					.append(sLink)
					.append("\">")
					.append("\n")
					.append(
						"<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">")
					.append("\n")
					.append("<tr>")
					.append("\n")
					.append("<td>")
					.append("<img src=\"")
					.append(sContextRoot)
					.append("/charisma/images/dbop/admin.gif\"")
					.append(" width=\"16\" height=\"15\" border=\"0\">")
					.append("</td>")
					.append("\n")
					.append("<td class=\"topToolText\">&nbsp;<span>")
					.append("组合资源维护")
					.append("</span>")
					.append("</td>")
					.append("\n")
					.append("</tr>")
					.append("\n")
					.append("</table>")
					.append("\n")
					.append("</td>");
				retStr.append("\n").append("<td width=\"10\"></td>");
			}
		}

		List funcs = m_info.getTopMenuFuncList();
		int lender = funcs.size();

		// Functions keep list order. FUNCTYPE is read only when m_bIsBackAct is false. A non-blank
		// DISPCND must evaluate, after String.valueOf and trim, to text that ExpressHelper.isTrue
		// accepts.
		for (int i = 0; i < lender; i++) {
			ST_MDBOPFUNC mdbopfunc = (ST_MDBOPFUNC) funcs.get(i);

			// 非返回操作时，排除功能类型为4的功能
			if (!m_bIsBackAct && mdbopfunc.FUNCTYPE.intValue() == 4) {
				continue;
			}
			if (mdbopfunc.DISPCND != null
				&& mdbopfunc.DISPCND.trim().length() > 0) {
				Object result =
					ExpEvaluator.evalExpr(
						m_request,
						mdbopfunc.DISPCND,
						m_params,
						m_session);
				if (!ExpressHelper.isTrue(String.valueOf(result).trim())) {
					continue;
				}
			}
			retStr.append(buildCell(mdbopfunc));
		}
		return retStr.toString();
	}

	public void setBackAct(boolean bIsBackAct) {
		m_bIsBackAct = bIsBackAct;
	}

	public void setOutputType(int iOutput) {
		m_iOutput = iOutput;
	}

}
