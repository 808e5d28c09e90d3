/*
 * Builds the renderer for a report result, choosing its class from the display type that
 * ReportUtil resolves from the request, the report definition and the result's params. The
 * resolved type is written back into the result's RepParams before any check or construction. The
 * second overload first loads the definition through RepInfoProvider and runs the query through
 * RepResultProvider, then delegates to the first. Every renderer is set to output type 1 and gets
 * the result's total rows, page number and rows per page copied onto it before being returned.
 */
package charisma.web.report;

import charisma.ChartReportOutput;
import charisma.ContainerReportOutput;
import charisma.CrossReportOutput;
import charisma.DetailRepOutput;
import charisma.ReportHtmlOutput;
import charisma.ReportListOutput;
import charisma.ReportTreeOutput;
import charisma.SummaryReportOutput;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.datasource.RepResultProvider;
import charisma.web.report.util.RepInfoProvider;
import charisma.web.report.util.ReportUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ReportOutputFactory {
	
	private AppSession session = null;
	
	public ReportOutputFactory(AppSession session){
		this.session = session;
	}
	
	public ReportOutput createReportOutput(HttpServletRequest request, RepResult rep) throws CharismaException {
		try{
			//报表输出WebUI
			AbstractReportOutput report = null;
			
			RepInfo repInfo = rep.getRepInfo();
			ST_REPORT reportBean = repInfo.getReport();
			int dispType = ReportUtil.getRepDispType(request, reportBean, rep.getRepParams());
			rep.getRepParams().setDispType(dispType);
			
			//判断报表查询结果数据列是否和报表定义的数据列结果一致
			if(rep.getQueryResult().length != repInfo.getRepFieldArr().length){
				throw new CharismaException(7
						, "报表"+reportBean.SUBSYS+"."+reportBean.REPID+"的基本信息错误：SQL语句中的查询列与报表数据列信息中数据列的数目不对应。");
			}

			//判断分组报表是否设置了分组信息
			if(dispType == 3 || dispType == 4){
				// Display types 3 and 4 require group definitions; a null or empty group list
				// fails with code 7, so neither reaches its renderer without groups.
				List repGrpList = repInfo.getRepGrpList();
				if(repGrpList == null || repGrpList.size() == 0){
					throw new CharismaException(7,
							"报表"+reportBean.SUBSYS+"."+reportBean.REPID+"中没有提供分组信息！");
				}
			}

			//根据显示方式创建报表输出界面
			if(dispType == 5){
				// Dispatch by display type: 5 chart, 2 and 4 HTML, 7 detail, 6 cross, 8 container,
				// 9 tree, 10 summary; every other value, including 3, falls to ReportListOutput,
				// which like ReportHtmlOutput also receives dispType.
				report = new ChartReportOutput(request, rep, session);
			}else if(dispType == 2 || dispType == 4){
				report = new ReportHtmlOutput(request, rep, dispType, session);
			}else if(dispType == 7){
				report = new DetailRepOutput(request, rep, session);
			}else if(dispType == 6){
				report = new CrossReportOutput(request, rep, session);
			}else if(dispType == 8){
				report = new ContainerReportOutput(request, rep, session);
			}else if(dispType == 9){
				report = new ReportTreeOutput(request, rep, session);
			}else if(dispType == 10){
				report = new SummaryReportOutput(request, rep, session);
			}else{
				report = new ReportListOutput(request, rep, dispType, session);
			}
			
			//设置输出类型为输出页面
			report.setOutputType(1);
			//设置记录分页的相关属性
			report.setTotalRows(rep.getTotalRows());
			report.setPageNo(rep.getPageNo());
			report.setPerRows(rep.getPerRows());

			return report;
		}catch(Exception e){
			// CharismaExceptions, including the code 7 checks above, pass through unchanged; any
			// other exception is wrapped with code 1 and an empty message.
			if(e instanceof CharismaException){
				throw (CharismaException)e;
			}else{
				throw new CharismaException(1, "", e);
			}
		}
	}
	
	public ReportOutput createReportOutput(HttpServletRequest request, String subSys
			, int repID, String[] selCndIDs, List cndValues, RepParams repParams) throws CharismaException{
		RepInfo repInfo = new RepInfoProvider(request, session).getRepInfo(subSys, repID);
		return createReportOutput(request, new RepResultProvider(session)
				.getRepResult(request, repInfo, selCndIDs, cndValues, repParams));
	}
}
