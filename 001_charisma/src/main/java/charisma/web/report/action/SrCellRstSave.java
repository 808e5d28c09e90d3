/*
 * Saves the cell values a user has edited in a summary report into the report result cache.
 * perform rejects the request, in this order, for a test database, a report with no summary info,
 * a summary that cannot be edited, a user without edit or report permission, and a real-time
 * query. It then collects the cell values with buildCellValues, resolves the selected conditions
 * through ReportCndProcessor, evaluates the report's data-source expressions to a cache flag and
 * derives a data unit. All of these go to ReportCacheManager.saveCache, and any error propagates
 * to the caller as an exception.
 */
package charisma.web.report.action;

import charisma.RepCndExpEvaluator;
import charisma.ReportCacheManager;
import charisma.ReportCndProcessor;
import charisma.SummaryRepData;
import charisma.SummaryRepLookup;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.DateHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;
import charisma.web.report.data.RepInfo;
import charisma.web.report.exp.RepCndExpParams;
import charisma.web.report.util.RepCndUtil;
import charisma.web.report.util.RepInfoProvider;
import charisma.web.report.util.ReportUtil;
import charisma.web.util.RequestUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存汇总报表结果
 *
 */
public class SrCellRstSave extends AbstractAction {
	/**
	 * 构建结果map
	 */
	private Map buildCellValues(HttpServletRequest request, RepInfo repInfo)
	throws CharismaException {
		// The map is keyed by "rowID.colID" for each row crossed with each saved column; for
		// example, row 3 and column 7 are read from the request parameter sr_3_7 and stored under
		// the key "3.7".
		Map retMap=new HashMap();
		SummaryRepData srReportInfo = repInfo
		.getSummaryRepInfo();
		List srRowList = srReportInfo.getRowList();
		List srColumnList = srReportInfo.getColList();
		for (int i = 0, rowCount = srRowList.size(); i < rowCount; i++) {
			ST_SRROW srRow = (ST_SRROW) srRowList.get(i);
			for (int j = 0, colCount = srColumnList.size(); j < colCount; j++) {
				ST_SRCOLUMN srColumn = (ST_SRCOLUMN) srColumnList.get(j);
				int colTypeInt=srColumn.COLTYPE;
				// 列类型1和2的列不保存
				if(colTypeInt==1 || colTypeInt==2){
					// Skipped columns get no key at all, which is different from the null entry
					// stored for an empty parameter.
					continue;
				}
				// 按照规则生成参数名称：sr_行ID_列ID
				String paramName = new StringBuffer("sr_").append(srRow.SRROWID).append("_")
						.append(srColumn.SRCOLID).toString();
				String orgValue = RequestUtil.getParamValue(request, paramName);

				// A missing or empty parameter still produces an entry, with a null value.
				if (orgValue == null || orgValue.length() == 0) {
					retMap.put(new StringBuffer().append(srRow.SRROWID).append(".").append(srColumn.SRCOLID).toString(),null);
					continue;
				}

				Object value = null;
				int curJType = srColumn.JTYPE;
				try {
					// JTYPE selects the conversion: 1 gives Integer, 2 gives Long, 5 gives Double,
					// and 4 gives a date through DateHelper.strToDate; any other type keeps the
					// string.
					switch (curJType) {
					case 1:
						value = Integer.valueOf(orgValue);
						break;
					case 2:
						value = Long.valueOf(orgValue);
						break;
					case 5:
						value = Double.valueOf(orgValue);
						break;
					case 4:
						value = DateHelper.strToDate(orgValue);
						break;
					default:
						value = orgValue;
					break;
					}
				} catch (Exception e) {
					// 转换失败时保留原始字符串
					value = orgValue;
				}
				// Zero of any numeric type counts, so "0", "0.00" and "-0" all store null, the
				// same as an empty cell. Non-zero numbers keep their parsed type.
				if(value instanceof Number){
					//假如为数字的时候，0值转化为null
					if(((Number)value).doubleValue()==0){
						value=null;
					}
				}
				retMap.put(new StringBuffer().append(srRow.SRROWID).append(".").append(srColumn.SRCOLID).toString(),value);
			}
		}
		return retMap;
	}



	public ActionResult perform(HttpServletRequest request,
			HttpServletResponse response, AppSession appSession)
			throws CharismaException {
		String subSys = RequestUtil.getParamValue(request, "subSys");
		String repIDStr = RequestUtil.getParamValue(request, "repID");
		if (subSys == null || repIDStr == null) {
			throw new CharismaException(5,
					"保存汇总报表结果时，必须提供参数subSys,repID!");
		}
    	// The test-database check runs before repID is parsed and uses only subSys.
    	if(SysAppUtil.isTestDB(subSys, appSession)){
    		throw new CharismaException(4,
			"当前业务库采用的是测试库，不能保存数据！");
    	}
		// A non-numeric repID throws NumberFormatException out of perform.
		int repID = Integer.parseInt(repIDStr);
		RepInfoProvider repInfoProvider = new RepInfoProvider(request,
				appSession);
		RepInfo repInfo = repInfoProvider.getRepInfo(subSys, repID);
		SummaryRepData srRepInfo = repInfo.getSummaryRepInfo();
		ST_SUMMARYREP srRTSelf=srRepInfo.getSummaryRep();
		if(srRTSelf==null){
			throw new CharismaException(2,"报表"+subSys+"."+repID+"中不存在汇总报表信息!");
		}
		if(srRTSelf.ISEDIT.intValue()==0){
			//如果表中不允许编辑，则不能进行编辑。
			throw new CharismaException(2,"报表"+subSys+"."+repID+"的汇总报表结果不允许编辑!");
		}
		SecurityProxy security=new SecurityProxy(appSession);
		// A dedicated edit permission is checked only when ISEDITACTRL is 1 and EDITPID is set.
		// Otherwise the report's own access permission is checked, and only when the report's
		// ISACTRL is 1, so a report without access control lets any user save.
		if(srRTSelf.ISEDITACTRL.intValue()==1 && srRTSelf.EDITPID!=null){
			if(!security.hasPermission(appSession.getCurUserID(), subSys, srRTSelf.EDITPID)){
				throw new CharismaException(4,"您不能编辑该汇总报表结果!");
			}
		}else{
			//默认采用该表的访问权限
			if(repInfo.getReport().ISACTRL.intValue()==1 && !security.hasRepPermission(appSession
							.getCurUserID(), repInfo.getReport())){
				throw new CharismaException(4,"您不能编辑该汇总报表结果!");
			}
		}
		if(ReportUtil.isRealTimeData(request)){
			throw new CharismaException(4,
				"当前您选择的是查询实时数据，不能更改报表结果！");
		}

		// 构建要存入数据库的值
		Map cellValues = buildCellValues(request, repInfo);
		String[] requestSelectCondition = RepCndUtil.getReqSelCndIDArr(request);
		List reqConditionValueList = RepCndUtil.getReqCndValueList(request, requestSelectCondition);
		//准备报表上下文以及数据源条件.
		ReportCndProcessor repCtx=new ReportCndProcessor(request,repInfo,requestSelectCondition,reqConditionValueList,appSession);
		// The result condition IDs and values are read from repCtx only after process() has run.
		// These processed conditions, not the raw request ones, go to the data-source evaluation,
		// the data-unit lookup and the cache save.
		repCtx.process();
		String[] selRstCnd=repCtx.getResultCndIDArr();
		List dsParamList=repCtx.getResultCndValueList();
		ST_REPORT report=repInfo.getReport();
		RepCndExpParams repParams = new RepCndExpParams(subSys,
				repID, selRstCnd,dsParamList,repInfo.getRepCndList());
		// The data-source expressions in report.DATASRC are evaluated with the processed
		// conditions, and ReportUtil reduces the resulting list to the flag passed to saveCache.
		List dataSourceID = RepCndExpEvaluator.evalExpList(
				request, report.DATASRC,repParams, appSession);
		String dateCacheDsFlag=ReportUtil.getRepCacheDsFlag(dataSourceID);
		// SummaryRepLookup derives the data unit from the processed conditions and the summary
		// definition, and it is passed to saveCache together with the cell map.
		int granulePerUnit=SummaryRepLookup.getDataUnit(selRstCnd, dsParamList,
				srRTSelf);
		ReportCacheManager srCellRstMngObj=new ReportCacheManager(appSession);
		//保存汇总报表运行结果
		srCellRstMngObj.saveCache(report, dateCacheDsFlag,selRstCnd,
				dsParamList,repInfo.getRepCndList(),granulePerUnit,cellValues);
		// Success is reported only through the action message, because any failure in saveCache
		// propagates as an exception.
		ActionResult ar = new ActionResult();
		ar.setActMessage("保存成功!");
		return ar;
	}
}
