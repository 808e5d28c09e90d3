/*
 * Streams a report to the response as one HTML attachment. init sets a UTF-8 text/html content
 * type and a Content-Disposition file name. It fetches the first result page through
 * ExportResultFetcher and writes ReportHtmlBuilder's head markup, then one table row per page
 * body. Only the first page is written unless repeatPages is set. When it is set, further pages
 * come from fetchNext, up to ten rows. The setters must run before init, since init reads their
 * fields.
 */
package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes one report as a downloadable HTML attachment. setRepInfo must be called before init;
 * the file name and the parameters are optional.
 */
public class HtmlReportExporter implements RepHandler {
	private String fileName = null;
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;

	private String contentType = "text/html";
	private AppSession session = null;
	private RepInfo repInfo = null;
	private RepParams repParams = null;
	private boolean repeatPages = false;

	public HtmlReportExporter(HttpServletRequest request, HttpServletResponse response, AppSession session) {
		this.request = request;
		this.response = response;
		this.session = session;
	}

	public void init() throws CharismaException {
		String strContentType = contentType + ";" + "charset" + "=" + "UTF-8";
		response.setContentType(strContentType);

		ST_REPORT stRep = repInfo.getReport();

		// The default name is REPDESC followed by the current date in yyyyMMdd form and ".html".
		if (fileName == null) {
			fileName = stRep.REPDESC + FormatHelper.formatDate(DateUtil
					.getCurDate(), "yyyyMMdd") + ".html";
		}

		// Colons are replaced with underscores whether the name was set or defaulted.
		fileName = fileName.replace(':', '_');

		response.setHeader("Content-Disposition", "attachment; filename=" + CharsetConverter.recode(fileName));

		ReportHtmlBuilder htmlRepUtil = null;
		RepResult repRst = null;

		repRst = ExportResultFetcher.fetch(request, repInfo, repParams, session);

		ReportHtmlBuilder contentBuilder = new ReportHtmlBuilder(request, repInfo, repRst, session, true);
		htmlRepUtil = contentBuilder;

		StringBuffer sb = new StringBuffer();

		sb.append("<html><head>");
		sb.append(htmlRepUtil.getHeadHtml());
		sb.append("</head><body class=\"printRep\" style=\"margin:10\">");
		sb.append("<table id=\"").append("repExport").
				append("\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");

		PrintWriter out = null;

		try {
			out = response.getWriter();
			out.println(sb.toString());

			// The loop stops after the first pass unless repeatPages is set, when fetchNext
			// returns null, or after ten pages.
			for (int pageNo = 0; repRst != null && pageNo < 10; pageNo++) {
				out.println("<tr><td>");
				String html = htmlRepUtil.getBodyHtml();
				out.println(html);
				out.println("</td></tr>");
				if (repeatPages == false) break;
				repRst = ExportResultFetcher.fetchNext(request, repRst, session);
				// The builder renders the page just fetched on the next pass.
				if (repRst != null) htmlRepUtil.setResult(repRst);
			}

			out.print("</table>");

			out.println("</body></html>");

		}catch(IOException ex) {
			// An IOException from getting or using the writer is wrapped with code 6, and the
			// writer is not closed on that path.
			throw new CharismaException(6, "", ex);
		}

		// Errors while closing are only printed to standard error and do not fail the export.
		try{
			out.close();
		}catch(Exception ex) {
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * 设置报表信息
	 * @param repInfo RepInfo
	 */
	public void setRepInfo(RepInfo repInfo) {
		this.repInfo = repInfo;
	}

	/**
	 * 设置报表参数
	 * @param repParams RepParams
	 */
	public void setRepParams(RepParams repParams) {
		this.repParams = repParams;
	}

	/**
	 * 设置导出文件名
	 * @param fileName String
	 */
	public void setText(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 是否导出后续页(最多10页), 默认为false
	 * @param repeatPages boolean
	 */
	public void setEnabled(boolean repeatPages) {
		this.repeatPages = repeatPages;
	}
}
