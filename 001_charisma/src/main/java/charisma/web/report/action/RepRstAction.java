/*
 * Returns a rendered report wrapped in XML. perform reads repURL and passes it to
 * readReportResult. That method parses it with ReportUrl, loads the definition, checks the
 * SQL-extension permission, runs the query and renders through ReportOutputFactory. Success yields
 * <repRst>...</repRst>, while a missing repURL or any exception yields <error>message</error>, the
 * latter also logged. The body is always written as UTF-8 text/xml.
 */
package charisma.web.report.action;

import charisma.RepParamsMapper;
import charisma.ReportUrl;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.LogUtil;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.report.ReportOutput;
import charisma.web.report.ReportOutputFactory;
import charisma.web.report.WebRepKeys;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.datasource.RepResultProvider;
import charisma.web.report.util.RepInfoProvider;
import charisma.web.report.util.RepSecurityHelper;
import charisma.web.util.RequestUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RepRstAction extends AbstractAction {

	/*
	 * 获取报表查询结果
	 */
	private String readReportResult(HttpServletRequest req, String repURL, AppSession wpVO)
			throws CharismaException {
		//获取报表查询的相关条件参数
		ReportUrl paramReader = new ReportUrl(req, repURL, wpVO);
		paramReader.setEvalExpression(false);
		//获取报表基本信息
		paramReader.parse();
		//获取报表系统编号
		String subSys = paramReader.getSubSys();
		//获取报表用户自定义编号
		int repID = paramReader.getRepId();
		//获取报表定义信息
		RepInfo repInfo = new RepInfoProvider(req, wpVO).getRepInfo(subSys, repID);
		
		//根据isPreview和报表的定义信息，判断是否拥有执行报表“SQL扩展函数”的权限
		boolean isPreview = String.valueOf(paramReader.getParam(WebRepKeys.REP_ISPREVIEW_KEY)).equals("1");
		// A missing isPreview becomes the string "null" through String.valueOf and counts as
		// false; only an explicit 1 enables preview.
		boolean hasRight = RepSecurityHelper.validateRepPermission(repInfo.getReport(), isPreview, wpVO);
		//设置参数：允许执行"SQL扩展函数"的权限标记
		if(hasRight){
			// hasRight drives two things: this session flag and, below, framePreview on the query
			// params.
			wpVO.setParam("limitSqlExpFunc", new Boolean(true));
		}
		//获取报表所选查询条件ID及值
		String[] selCndIDArr = paramReader.getCndNames();
		List valueList = paramReader.getCndValues();
		//获取报表查询相关参数（如当前记录页号，每页记录数等，以及其他附属信息）
		RepParams repParams = RepParamsMapper.parseRepParams(paramReader.getParams());
		//强制不可编辑
		repParams.setForceNoEdit(true);
		//是否框架局部预览
		repParams.setFramePreview(hasRight);
		
		RepResult repRst = new RepResultProvider(wpVO).getRepResult(req, repInfo
				, selCndIDArr, valueList, repParams);
		
		ReportOutput repOut = new ReportOutputFactory(wpVO).createReportOutput(req, repRst);
		return repOut.output();
	}
	
	public ActionResult perform(HttpServletRequest req, HttpServletResponse resp
			, AppSession wpVO) throws CharismaException{
		StringBuffer data = new StringBuffer();
		String repURL = RequestUtil.getParamValue(req, "repURL");
		// A null, empty or whitespace-only repURL is answered with an error element without
		// touching the report layer.
		if(repURL == null || repURL.trim().length() == 0){
			data.append("<error>必须提供参数repURL</error>");
		}else{
			String repRst = null;
			try{
				repRst = readReportResult(req, repURL, wpVO);
				data.append("<repRst>").append(repRst).append("</repRst>");
			}catch(Exception e){
				// On failure the body holds only the <error> element with the exception message,
				// and the error is logged.
				data = new StringBuffer();
				data.append("<error>").append(e.getMessage()).append("</error>");
				LogUtil.dealErr(e, wpVO);
			}
		}
		//输出结果
		resp.setContentType("text/xml;charset=UTF-8");
		Writer pw = null;
		try{
			pw = resp.getWriter();
			pw.write(data.toString());
			pw.close();
		}catch(IOException exp){
			// A write failure is only logged; the action still returns its empty ActionResult.
			LogUtil.dealErr("IOException", "数据输出失败！", exp.getMessage(), wpVO);
		}
		return new ActionResult();
	}

}
