/*
 * Runs a report export. It builds a ReportExportDispatcher for the request, applies exportType
 * when present, and starts the selected exporter with init(). On any failure the error is logged,
 * and its stack trace is returned as an error.txt attachment in place of the export. An empty
 * ActionResult is returned in both cases.
 */
package charisma.web.report.action;

import charisma.ReportExportDispatcher;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ThrowableHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.LogUtil;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.report.WebRepKeys;
import charisma.web.util.RequestUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RepExportAction extends AbstractAction {

	public ActionResult perform(HttpServletRequest req, HttpServletResponse resp
			, AppSession wpVO) throws CharismaException {
		try{
			ReportExportDispatcher expOper = new ReportExportDispatcher(req, resp, wpVO);
			String expType = RequestUtil.getParamValue(req, WebRepKeys.REP_EXPORT_TYPE_KEY);
			if(expType != null){
				expOper.setExportType(Integer.parseInt(expType));
			}
			//执行导出
			expOper.getExporter().init();
		}catch(Exception e){
			LogUtil.dealErr(e, wpVO);
			String msg = null;
			// CharismaException supplies its own trace text; every other exception is converted
			// through ThrowableHelper.
			if(e instanceof CharismaException){
				msg = ((CharismaException)e).this2MyStackTrace();
			}else{
				msg = ThrowableHelper.throwable2StackTrace(e);
			}
			//返回错误信息
			resp.setContentType("application/octet-stream;charset=UTF-8");
			resp.setHeader("Content-Disposition", "attachment; filename="+"error.txt");
			PrintWriter pw = null;
			try{
				pw = resp.getWriter();
				pw.print(msg);
				pw.close();
			}catch(IOException exp){
			}
		}
		return new ActionResult();
	}

}
