/*
 * Runs a result check on a report for a given checkID and streams the check output through
 * RepCheckWriter, or returns a downloadable error.txt if anything fails. perform checks that
 * subSys and repID are present, loads the report info and checks the current user's report
 * permission. It then collects the selected conditions and their values from the request, builds
 * single-page paging parameters with buildParams, fetches the result and passes it with the
 * request and response to the writer. Every exception raised along the way, including the
 * validation and permission errors thrown here, is caught in one place, logged, and written back
 * as stack-trace text.
 */
package charisma.web.report.action;

import charisma.RepCheckWriter;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ThrowableHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.LogUtil;
import charisma.sys.util.SecurityProxy;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.datasource.RepResultProvider;
import charisma.web.report.util.RepCndUtil;
import charisma.web.report.util.RepInfoProvider;
import charisma.web.util.RequestUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 进行报表结果校验，出错时以error.txt附件返回错误信息
 *
 */
public class RepRstCheckAction extends AbstractAction {
	/**
	 * 根据请求中的页码和每页行数构建报表参数
	 */
	private RepParams buildParams(HttpServletRequest request)
			throws CharismaException {
		RepParams repParams = new RepParams();
		// toPageNo is parsed directly, so a missing or non-numeric value throws
		// NumberFormatException, which perform's catch turns into the error.txt attachment.
		int pageBeginNo = Integer.parseInt(RequestUtil.getParamValue(request,
				"toPageNo"));
		// Only one page is requested because the end page equals the start page; for example,
		// toPageNo=3 and perRows=20 give page number 3 with 20 rows.
		int pageEndNo = pageBeginNo;
		int pageRows = Integer.valueOf(RequestUtil.getParamValue(request,
				"perRows")).intValue();

		repParams.setPageNo(pageEndNo);
		repParams.setPerRows(pageRows);
		return repParams;
	}

	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		try {
			String subSys = RequestUtil.getParamValue(request, "subSys");
			String repIDStr = RequestUtil.getParamValue(request, "repID");
			if (subSys == null || repIDStr == null) {
				throw new CharismaException(5,
						"进行报表结果校验时，必须提供参数subSys,repID!");
			}

			int repID = Integer.parseInt(repIDStr);
			// check if has permission
			RepInfoProvider repInfoProvider = new RepInfoProvider(request,
					appSession);
			RepInfo repInfo = repInfoProvider.getRepInfo(subSys, repID);

			if (!new SecurityProxy(appSession).hasRepPermission(appSession
					.getCurUserID(), repInfo.getReport())) {
				throw new CharismaException(
						4,
						"您无权对该报表结果进行校验!");
			}

			// 得到条件选取条件
			String[] requestSelectCondition = RepCndUtil
					.getReqSelCndIDArr(request);
			List reqConditionValueList = RepCndUtil.getReqCndValueList(request,
					requestSelectCondition);
			RepParams params = buildParams(request);

			RepResultProvider resultProvider = new RepResultProvider(appSession);
			RepResult repResult = resultProvider.getRepResult(request, repInfo,
					requestSelectCondition, reqConditionValueList, params);
			// checkID is checked only after the result has been fetched, so a request without it
			// still runs the result query before it fails.
			String checkID = RequestUtil.getParamValue(request, "checkID");
			if (checkID == null || checkID.length() == 0) {
				throw new CharismaException(
						5,
						"请求参数中必须提供参数checkID!");
			}
			RepCheckWriter repRstCheckExport = new RepCheckWriter(
					request,response, repResult,appSession);
			repRstCheckExport.write(checkID);
		} catch (Exception e) {
			LogUtil.dealErr(e, appSession);
			PrintWriter writer = null;
			String errMessage = null;
			// A CharismaException supplies its own stack-trace text, and any other exception is
			// formatted by ThrowableHelper.
			if (e instanceof CharismaException) {
				errMessage = ((CharismaException) e).this2MyStackTrace();
			} else {
				errMessage = ThrowableHelper.throwable2StackTrace(e);
			}
			response.setContentType("application/octet-stream;charset=UTF-8");
			response.setHeader("Content-Disposition",
					"attachment; filename=error.txt");
			// An IOException while writing the error body is ignored, so perform still returns
			// normally.
			try {
				writer = response.getWriter();
				writer.print(errMessage);
				writer.close();
			} catch (IOException ioe) {
			}
		}
		// The same empty ActionResult is returned on success and on failure, because the response
		// body has already been written in both cases.
		return new ActionResult();
	}

}
