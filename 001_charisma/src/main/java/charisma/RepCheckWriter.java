/*
 * Runs the check items of one named check resource against an already loaded report result and
 * sends the collected messages to the client as a downloadable text file. write finds the check,
 * expands its header expression, evaluates each matching item either once or per row, appends the
 * footer, then sets the attachment headers and prints the text. passed starts true and is cleared
 * by any failing item, so isPassed means something only after write.
 */
package charisma;

import charisma.report.tblbean.ST_REPCHECK;
import charisma.report.tblbean.ST_REPCHECKITEM;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.DateUtil;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RepCheckWriter {
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	private AppSession session = null;

	private RepInfo repInfo = null;
	private RepResult result = null;
	// 校验的结果 true - 检验通过；false - 校验未通过
	private boolean passed = true;

	public RepCheckWriter(HttpServletRequest request,
			HttpServletResponse response, RepResult result,
			AppSession session) {
		this.request = request;
		this.response = response;
		this.session = session;
		this.result = result;
		this.repInfo = result.getRepInfo();
	}

	public boolean isPassed() {
		return passed;
	}

	/**
	 * With CHECKRATE 2 the item is evaluated once with row -1. Otherwise it runs once per row:
	 * getQueryResult() holds one list per column, so the size of column 0 is the row count.
	 * Non-empty messages from each row are joined with CRLF, and empty ones are dropped.
	 */
	private String checkItem(ST_REPCHECKITEM checkItem)
			throws CharismaException {
		// 校验频率为 2 时整体校验一次，否则逐行校验
		boolean isRowCheck = (checkItem.CHECKRATE.intValue() != 2);
		if (!isRowCheck) {
			return checkItem(checkItem, -1);
		}

		StringBuffer errs = new StringBuffer();
		int colSize = result.getQueryResult()[0].size();
		for (int i = 0; i < colSize; i++) {
			String info = checkItem(checkItem, i);
			if (info.length() > 0) {
				if (errs.length() > 0) {
					errs.append("\r\n");
				}
				errs.append(info);
			}
		}
		return errs.toString();
	}

	/**
	 * A true CHECKEXP returns the expanded PASSINFO, or "" when PASSINFO is null or empty. A false
	 * one clears passed, and passed is never set back to true, then returns the expanded ERRINFO
	 * for the same row.
	 */
	private String checkItem(ST_REPCHECKITEM checkItem, int row)
			throws CharismaException {
		RepExpParams params = new RepExpParams(row);
		Object obj = RepExpEvaluator.evalExpSafe(checkItem.CHECKEXP,
				request, result, params, session);
		if (ExpressHelper.isTrue(String.valueOf(obj))) {
			if (checkItem.PASSINFO == null || checkItem.PASSINFO.length() <= 0) {
				return "";
			}
			return RepExpEvaluator.replaceExps(
					request, result, checkItem.PASSINFO, params, session);
		}		
		passed = false;
		return RepExpEvaluator.replaceExps(
				request, result, checkItem.ERRINFO, params, session);
	}
	
	/**
	 * Throws from findCheck before anything is written if checkID is unknown. Items are taken from
	 * the report's item list in list order, keeping only those whose CHECKID matches.
	 */
	public void write(String checkID) throws CharismaException {
		ST_REPCHECK check = findCheck(checkID);

		StringBuffer content = new StringBuffer();
		if (check.RSTHD != null) {
			content.append(RepExpEvaluator.replaceExps(
					request, result, check.RSTHD, new RepExpParams(-1), session));
		}
		List repChkItems = repInfo.getRepCheckItemList();
		for (int i = 0, size = repChkItems.size(); i < size; i++) {
			ST_REPCHECKITEM checkItem = (ST_REPCHECKITEM)repChkItems.get(i);
			if (!checkItem.CHECKID.equals(checkID)) {
				continue;
			}
			
			String errInfo = checkItem(checkItem);
			if (errInfo.length() > 0) {
				if (content.length() > 0) {
					content.append("\r\n");
				}
				content.append(errInfo);
			}
		}
		if (check.RSTFT != null) {
			// The footer is preceded by CRLF even when nothing was written before it, so the file
			// then starts with a blank line.
			content.append("\r\n");
			
			content.append(RepExpEvaluator.replaceExps(
					request, result, check.RSTFT, new RepExpParams(-1), session));
		}
		
		response.setContentType("application/octet-stream;charset=UTF-8");
		
		String fileName;

		ST_REPORT rep = repInfo.getReport();
		
		// A non-blank RSTFILE is evaluated as an expression to give the name. Otherwise the name
		// is REPDESC, then the current date as yyyyMMdd, then ".txt".
		if (check.RSTFILE != null
				&& check.RSTFILE.trim().length() != 0) {
			fileName = RepExpEvaluator.replaceExps(
					request, result, check.RSTFILE, new RepExpParams(-1), session);					
		}
		else {
			fileName = 
				new StringBuffer(String.valueOf(rep.REPDESC))
						.append(FormatHelper.formatDate(
								DateUtil.getCurDate(), "yyyyMMdd"))
						.append(".txt").toString();
		}
		// The name is recoded before it goes into the Content-Disposition header.
		fileName = CharsetConverter.recode(fileName);		
		response.setHeader(
				"Content-Disposition",
				new StringBuffer(
						"attachment; filename=")
						.append(fileName).toString());		
		
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.print(content.toString());
		} catch (IOException e) {
			// Write failures are wrapped in a CharismaException with code 6 and an empty message.
			throw new CharismaException(
					6, "", e);
		}
		finally {
			// Errors from closing the writer are ignored so they cannot hide an earlier exception.
			try {
				if (out != null) out.close();
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * Returns the first check in the report's list whose CHECKID equals checkID. It throws code 7
	 * naming the report and the ID when none matches.
	 */
	private ST_REPCHECK findCheck(String checkID) throws CharismaException {
		List checks = repInfo.getRepCheckList();
		for (int i = 0, size = checks.size(); i < size; i++) {
			ST_REPCHECK check = (ST_REPCHECK)checks.get(i);
			if (check.CHECKID.equals(checkID)) {
				return check;
			}
		}
		throw new CharismaException(7,
				new StringBuffer("报表")
				.append(repInfo.getSubSys())
				.append(".")
				.append(repInfo.getRepID())
				.append("中不存在校验标识为")
				.append(checkID).append("的校验资源！").toString());
	}
}
