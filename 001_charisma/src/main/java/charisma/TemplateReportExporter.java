/*
 * Writes a report export to the HTTP response by filling a text template. init() looks up the
 * template named by the request's exportTplID in repInfo, runs the report query and works out the
 * attachment name. It then writes the template with its expressions replaced, once per result.
 * setRepInfo and setRepParams must be called before init(). setText and setEnabled optionally give
 * the file name and whether results after the first are written.
 */
package charisma;

import charisma.report.tblbean.ST_REPEXPORTTPL;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.util.RequestUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 负责处理用户的报表下载请求。
 *
 */
public class TemplateReportExporter implements RepHandler {
	/**
	 * 导出到客户端的文件名。
	 */
	private String fileName = null;
	/**
	 * 请求HTTP
	 */
	private HttpServletRequest request = null;
	/**
	 * 标准HTTP响应对象。
	 */
	private HttpServletResponse response = null;
	/**
	 * 系统会话。
	 */
	private AppSession session = null;
	/**
	 * 报表信息。
	 */
	private RepInfo repInfo = null;
	/**
	 * 客户端输入的查询条件参数。
	 */
	private RepParams repParams = null;
	/**
	 * 是否把所有数据都导出。
	 */
	private boolean exportAll = false;

	/**
	 * 构造方法。
	 *
	 * @param request 标准HTTP请求。
	 * @param response 标准HTTP响应。
	 * @param session 系统会话。
	 */
	public TemplateReportExporter(HttpServletRequest request,
			HttpServletResponse response, AppSession session) {
		this.request = request;
		this.response = response;
		this.session = session;
	}

	/**
	 * 执行报表导出处理，该方法为父类方法的实现。
	 *
	 * @throws CharismaException
	 */
	public void init() throws CharismaException {
		//（1）根据参数exportTplID，找到指定的模板，取得其内容。
		ST_REPEXPORTTPL st_repexporttpl = findExportTpl();
		// TPLCONT is the whole body written for each result. Its expressions are evaluated again
		// for every result in the loop below.
		String exportContent = st_repexporttpl.TPLCONT;

		//（2）设置response对象的ContentType属性。
		response.setContentType("application/octet-stream;charset=UTF-8");

		//（4）执行报表数据查询，并循环遍历结果集，替换输出。
		RepResult result = null;

		// The query runs before the file name is worked out, because a template-defined file name
		// is evaluated against this result.
		result = ExportResultFetcher.fetch(request,
				repInfo, repParams, session);

		// The report is read on every call, even though it is only needed for the REPDESC
		// fallback, so repInfo must be set.
		ST_REPORT report = repInfo.getReport();
		//(3) 根据fileName参数，计算出要输出的文件名称，并把输出文件名称设为response的属性。
		String outputFile = fileName;

		// A null or blank file name falls back to the template's FILENAME expression if one is
		// set, otherwise to REPDESC, then the date as yyyyMMdd, then ".txt".
		if (outputFile == null || outputFile.trim().length() == 0) {
			//如果导出模板有定义文件名，则按照模板定义计算，否则使用报表名称+当前日期
			if (st_repexporttpl.FILENAME != null && st_repexporttpl.FILENAME.length() > 0) {
				// The file name is evaluated against the first fetched result, with the same
				// RepExpParams(0) that the body uses.
				outputFile = RepExpEvaluator.replaceExps(request, result, st_repexporttpl.FILENAME, new RepExpParams(0), session);
			} else {
				// String.valueOf turns a null REPDESC into "null" instead of failing. For example,
				// REPDESC "Sales" gives "Sales", then eight date digits, then ".txt".
				outputFile = new StringBuffer(String.valueOf(report.REPDESC))
					.append(FormatHelper.formatDate(DateUtil.getCurDate(),
							"yyyyMMdd")).append(".txt").toString();
			}
		}

		//将出现在附件名中的:号去掉,防止不同操作系统中出现异常。
		outputFile = outputFile.replace(':', '_');

		// The header is set before the writer is obtained, so it is in place before any body
		// output is written.
		response.setHeader("Content-Disposition", new StringBuffer(
				"attachment; filename=").append(CharsetConverter.recode(outputFile)).toString());

		PrintWriter out = null;

		try {
			out = response.getWriter();
			//开始循环，处理结果中的数据显示

			while (result != null) {
				// Each pass appends another filled copy of the template. With exportAll set, the
				// file is the template repeated once per fetched result.
				out.print(RepExpEvaluator.replaceExps(request, result, exportContent, new RepExpParams(0), session));

				// When exportAll is false only the first result is written, so the export holds
				// just the current page.
				if (!exportAll) {
					break;
				}

				// The loop ends when this call returns null.
				result = ExportResultFetcher.fetchNext(request, result, session);
			}

			//关于这个参数exportAll，可以这样理解，如果是true，按道理就要把所有的数据都导出，但如果
			//是false，那么就只是把当前页数据给导出了。
		} catch (IOException ex) {
			// Only getWriter can raise IOException here, because PrintWriter.print does not throw
			// it.
			throw new CharismaException(6, "", ex);
		}

		//关闭输出流。
		try {
			// Errors while closing are ignored, since the content has already been written.
			if (out != null) {
				out.close();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 设置报表信息。
	 *
	 * @param repInfo
	 */
	public void setRepInfo(RepInfo repInfo) {
		this.repInfo = repInfo;
	}

	/**
	 * 设置报表参数信息。
	 *
	 * @param repParams
	 */
	public void setRepParams(RepParams repParams) {
		this.repParams = repParams;
	}

	/**
	 * 设置导出文件的名称。
	 *
	 * @param fileName
	 */
	public void setText(String fileName) {
		// A null or blank value makes init() derive the name from the template or from the report.
		this.fileName = fileName;
	}

	/**
	 * 设置是否将所有数据均导出，还是只导出当前页的数据到文本。
	 *
	 * @param exportAll
	 */
	public void setEnabled(boolean exportAll) {
		this.exportAll = exportAll;
	}

	/**
	 * 根据用户的选择，找到指定的导出模板。
	 *
	 * @return 导出模板。
	 * @throws CharismaException 如果没有客户端输入参数，或者找不到指定的模板，将抛出异常。
	 */
	private ST_REPEXPORTTPL findExportTpl() throws CharismaException {
		// repInfo must be set before init() is called. An empty or absent exportTplID and an ID
		// with no entry in the template map both raise the exception.
		String exportTplID = RequestUtil.getParamValue(request, "exportTplID");

		if (exportTplID == null || exportTplID.length() == 0) {
			throw new CharismaException(7,
				"导出类型为用户定义模板导出时，必须提供参数exportTplID!");
		}

		// The map is keyed by the ID string exactly as it arrives in the request.
		ST_REPEXPORTTPL exportTpl = (ST_REPEXPORTTPL) repInfo
			.getRepExportTplMap().get(exportTplID);

		if (exportTpl == null) {
			throw new CharismaException(7,
				"报表" + repInfo.getSubSys() + "." + repInfo.getRepID()
				+ "中没有标识为" + exportTplID + "的导出模板！");
		}

		return exportTpl;
	}
}
