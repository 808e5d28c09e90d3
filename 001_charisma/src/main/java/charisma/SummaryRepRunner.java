/*
 * Fills the cell values of a summary report into the RepResult's summary result. execute must
 * start with loadRepContext, which sets the shared repInfo, summaryInfo and dataSrcFlag fields
 * that the other private methods read. When the cache may be used and queryMaps finds stored
 * values, those are returned as they are. Otherwise each cell's expression is evaluated row by row
 * and column by column, flagged columns get previous-period values added, and the map may be
 * cached in unit 1. It is then converted in place to the target data unit and rounded, and cached
 * again under that unit.
 */
package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.NumberHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.ReportUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 处理汇总报表单元格的公式，填充数据。
 */
public class SummaryRepRunner {
	private HttpServletRequest request = null;
	private RepResult result = null;
	private AppSession session = null;

	/**
	 * These three fields are null until loadRepContext runs.
	 */
	private RepInfo repInfo = null;
	private SummaryRepData summaryInfo = null;
	private String dataSrcFlag = null;

	public SummaryRepRunner(HttpServletRequest request, RepResult result,
			AppSession session) {
		this.request = request;
		this.result = result;
		this.session = session;
	}

	/**
	 * 执行汇总报表的处理。
	 * 
	 * @throws CharismaException
	 */
	public void execute() throws CharismaException {
		this.loadRepContext();

		SummaryRepResult summaryRepRst = this.result.getSummaryRepRst();

		Map rstMap = null;
		// 取已经存在的数据
		int cacheTag = SummaryRepLookup.getDataUnit(this.result
				.getSelCndIDArr(), this.result
				.getCndValueList(), this.summaryInfo.getSummaryRep());

		// 首先判断后台定义的报表是否允许缓存数据
		boolean bCacheFirst = this.summaryInfo.getSummaryRep().ISAUTOCACHE
				.intValue() == 1;
		// The cache is tried if the report definition has ISAUTOCACHE = 1 or the report info asks
		// for cache-first. maps[0] holds the cell values and maps[1] the info map, and a null
		// result means fresh data must be computed.
		if (bCacheFirst || this.repInfo.isCacheFirst()) {
			Map[] maps = this.queryMaps(cacheTag);
			if (maps != null) {
				summaryRepRst.setCellValues(maps[0]);
				summaryRepRst.setInfoMap(maps[1]);

				return;
			}
		}

		// Cells already in the existing map are kept and skipped by the loop below.
		rstMap = summaryRepRst.getCellValues();
		if (rstMap == null) {
			rstMap = new HashMap();
			summaryRepRst.setCellValues(rstMap);
		}

		Map signMap = new HashMap();
		signMap.put("creator", this.session.getCurUserID());
		// Both the creator and the checker are recorded as the current user.
		signMap.put("checker", this.session.getCurUserID());
		summaryRepRst.setInfoMap(signMap);

		// 以下是重新生成数据的逻辑
		List dbRowList = this.summaryInfo.getRowList();
		List dbColList = this.summaryInfo.getColList();

		// 初始化
		RepExpParams repExpParams = new RepExpParams();

		// 逐行、逐列处理汇总报表单元格的公式
		int rowCnt = dbRowList.size();
		for (int i = 0; i < rowCnt; i++) { // 循环行
			ST_SRROW rowObj = (ST_SRROW) dbRowList.get(i);

			int colCnt = dbColList.size();
			for (int j = 0; j < colCnt; j++) { // 循环列
				// 依次执行每个汇总表单元格的公式表达式
				ST_SRCOLUMN colObj = (ST_SRCOLUMN) dbColList.get(j);
				int colTag = colObj.COLTYPE;
				if (colTag == 1
						|| colTag == 2) { // 这两类列不执行
					continue;
				}

				// 已经执行过的单元格不执行
				String itemKey = "" + rowObj.SRROWID + "." + colObj.SRCOLID;
				if (rstMap.containsKey(itemKey)) {
					continue;
				}

				// 获取求值表达式
				String exp = SummaryRepLookup.getCellExp(this.summaryInfo,
						rowObj.SRROWID, colObj.SRCOLID);
				if (exp == null || exp.length() == 0) {
					// 没有表达式时存入空值
					rstMap.put(itemKey, null);

					continue;
				}

				// 设置参数
				repExpParams.setSrCurRow(i);
				repExpParams.setSrCurCol(j);

				// 开始计算表达式的值
				Object rstVal = null;
				try {
					rstVal = RepExpEvaluator.evalExpSafe(exp, this.request,
							this.result, repExpParams, this.session);
				} catch (CharismaException exp2) {
					String msgText = "处理汇总报表单元格" + rowObj.SRROWID + ":"
							+ rowObj.ITEMDESC + "/" + colObj.SRCOLID + ":"
							+ colObj.DISPNAME + "的表达式时出错：";

					// The row and column IDs and names are prepended to the error, and the
					// exception is rethrown, which stops the whole run.
					exp2.appendErrInfo(msgText, false);

					throw exp2;
				}

				// 加入结果表
				if (rstVal instanceof Number) { // 如果是数字
					double dVal = ((Number) rstVal).doubleValue();
					// A zero result is stored as null, the same as a cell with no expression. For
					// example, 0.0 becomes null, and accumulateSums later treats it as 0.
					if (dVal == 0) { // 计算结果为0时存入空值
						rstVal = null;
					}
				}
				rstMap.put(itemKey, rstVal);
			} // 循环列结束
		} // 循环行结束

		// 单独对有累加标识的列求和
		this.accumulateSums(rstMap);

		// 如果允许缓存数据，將临时数据存入数据库
		boolean bCache = bCacheFirst || this.result.getRepParams().isSchedule();
		// autoBalance changes rstMap in place, so the unconverted values are cached under unit 1
		// first. A second copy is saved under cacheTag only when that unit differs.
		if (bCache) {
			this.cacheResults(rstMap, 1);
		}

		// 自动平衡数据
		this.autoBalance(rstMap, cacheTag);

		// 将汇总报表数据存入数据库
		if (bCache && cacheTag != 1) {
			this.cacheResults(rstMap, cacheTag);
		}
	}

	/**
	 * Returns cached {cells, info} maps, or null when the caller should compute live data.
	 * bControlEdit is true when the report is not editable, edit control is off, or the run is
	 * scheduled. Otherwise it requires the user to hold the EDITPID permission.
	 */
	private Map[] queryMaps(int dataUnit) throws CharismaException {
		ST_SUMMARYREP repObj = this.summaryInfo.getSummaryRep();

		// 分析编辑控制权限
		boolean bControlEdit = false; // 编辑控制权限
		RepParams repParams = this.result.getRepParams();
		if (repObj.ISEDIT.intValue() == 0
				|| repObj.ISEDITACTRL.intValue() == 0
				|| repParams.isSchedule()) {
			bControlEdit = true;
		} else { // 非任务处理时，要确定当前用户有无编辑控制权限，
			if (repObj.EDITPID == null) {
				throw new CharismaException(7,
						"汇总报表" + repObj.SUBSYS + "." + repObj.REPID
								+ "中，编辑权限不允许不空！");
			}

			SecurityProxy proxy = new SecurityProxy(this.session);
			if (proxy.hasPermission(this.session.getCurUserID(),
					repObj.SUBSYS, repObj.EDITPID)) {
				bControlEdit = true;
			}
		}

		// 判断是否需要实时查数据
		boolean bRealTimeData = false; // 实时调取数据标志
		if (repParams.isRealData() || ReportUtil.isRealTimeData(this.request)) {
			bRealTimeData = true;
		}

		// Real-time data is computed only when the report is not editable or the user controls
		// editing. Other users fall through to the cache and get a notice.
		if (bRealTimeData) {
			// 如果不需要控制编辑权限，直接返回null，调用方会生成实时数据
			if (repObj.ISEDIT.intValue() == 0 || bControlEdit) {
				return null;
			}
		}

		// 读取数据
		ReportCacheManager cacheMng = new ReportCacheManager(this.session);
		ST_REPORT repInfo = this.repInfo.getReport();
		String[] selCndIDArr = this.result.getSelCndIDArr();
		List cndValueList = this.result.getCndValueList();
		List repCndList = this.repInfo.getRepCndList();
		Map[] maps = cacheMng.getCache(repInfo, this.dataSrcFlag,
				selCndIDArr, cndValueList, repCndList, dataUnit);

		// 如果有按元缓存数据，调转为相关数量单位显示
		if (maps == null && dataUnit != 1) {
			maps = cacheMng.getCache(repInfo, this.dataSrcFlag,
					selCndIDArr, cndValueList, repCndList,
					1);
			if (maps != null) {
				this.autoBalance(maps[0], dataUnit);
			}
		}

		// 提示此缓存数据
		if (maps != null) {
			if (bRealTimeData) {
				ReportUtil.appendRepMessage(this.request, "汇总报表" + repInfo.REPDESC
						+ "已生成数据，您无权更改数据，因此也无法查询实时数据！");
			}
		}

		// 没有缓存结果且当前用户没有编辑权限时抛出异常
		if (maps == null && !bControlEdit) {
			throw new CharismaException(2,
					"该汇总报表，还没有生成对应条件的结果，您暂时不能查看");
		}

		return maps;
	}

	/**
	 * Only columns with COLTYPE 4 and ISADDUP 1 are handled. For each cell, the previous-period
	 * value is added to this run's value, but only when a previous value exists. For example,
	 * current 5 and previous 120 give 125.0, and current null with previous 120 gives 120.0.
	 * Values that cannot be parsed leave the cell unchanged.
	 */
	private void accumulateSums(Map sumMap) throws CharismaException {
		Map srRepMap = null; // 该表只在需要时才载入

		List dbRowList = this.summaryInfo.getRowList();
		List dbColList = this.summaryInfo.getColList();

		// 单独对有累加标识的列求和
		for (int j = 0, jCnt = dbColList.size(); j < jCnt; j++) {
			ST_SRCOLUMN colObj = (ST_SRCOLUMN) dbColList.get(j);
			if (!(colObj.COLTYPE.intValue() == 4 && colObj.ISADDUP
					.intValue() == 1)) {
				continue;
			}

			ST_SRROW rowObj;
			for (int i = 0, iCnt = dbRowList.size(); i < iCnt; i++) { // 累加
				rowObj = (ST_SRROW) dbRowList.get(i);
				String itemKey = "" + rowObj.SRROWID + "." + colObj.SRCOLID;
				Object rstVal = sumMap.get(itemKey);
				double dVal;
				// Cells whose key was never set are skipped.
				if (!(rstVal != null || sumMap.containsKey(itemKey))) { // 没有初始化值
					continue;
				}

				// The previous-period data is loaded at most once, and only when a flagged cell
				// needs it.
				if (srRepMap == null) {
					srRepMap = this.loadSummaryMap();
				}

				// 与已载入的汇总数据累加
				Object srRstVal = srRepMap.get(itemKey);
				if (srRstVal != null) {
					// 计算rstVal本次的运算结果
					dVal = 0;
					if (rstVal instanceof Number) {
						Number numObj = (Number) rstVal;
						dVal = numObj.doubleValue();
					} else if (rstVal == null) {
						dVal = 0;
					} else {
						try {
							dVal = NumberHelper.parseDouble(rstVal.toString());
						} catch (Exception exp) {
							continue;
						}
					}

					// 累加到srRstVal上
					if (srRstVal instanceof Number) {
						Number numObj = (Number) srRstVal;
						dVal += numObj.doubleValue();
					} else if (srRstVal == null) {
						;
					} else {
						try {
							dVal += NumberHelper.parseDouble(srRstVal
									.toString());
						} catch (Exception exp) {
							continue;
						}
					}

					// 重新存入
					sumMap.put(itemKey, new Double(dVal));
				}
			} // 循环累加到行
		} // 循环累加到列
	}

	private void cacheResults(Map rstMap, int dataUnit)
			throws CharismaException {
		// 如果数据是从测试库取出，给出提示
		if (SysAppUtil.isTestDB(this.repInfo.getSubSys(), this.session)) {
			ReportUtil.appendRepMessage(this.request, "当前业务库是测试库，不能缓存数据！");
		}

		// 写入缓存记录
		ReportCacheManager cacheMng = new ReportCacheManager(this.session);
		ST_REPORT repInfo = this.repInfo.getReport();
		String[] selCndIDArr = this.result.getSelCndIDArr();
		List cndValueList = this.result.getCndValueList();
		List repCndList = this.repInfo.getRepCndList();
		cacheMng.saveCache(repInfo, this.dataSrcFlag, selCndIDArr,
				cndValueList, repCndList, dataUnit, rstMap);
	}

	/**
	 * Converts numeric cells of COLTYPE 4 columns to a data unit, in place. A column's DATAUNIT
	 * overrides dataUnit unless it is 0, and a column's FRACTION overrides the report's. Rounding
	 * happens only when checkEnablePara is true and a fraction is known. The result is recast to
	 * the column's JTYPE number class.
	 */
	private void applyDataUnit(Map rstMap, int dataUnit, boolean checkEnablePara)
			throws CharismaException {
		List dbRowList = this.summaryInfo.getRowList();
		List dbColList = this.summaryInfo.getColList();
		Integer repFraction = this.summaryInfo.getSummaryRep().FRACTION;

		// 逐列处理数字列
		for (int i = 0, iCnt = dbColList.size(); i < iCnt; i++) {
			ST_SRCOLUMN colObj = (ST_SRCOLUMN) dbColList.get(i);
			if (colObj.COLTYPE.intValue() != 4) {
				continue;
			}

			int jType = colObj.JTYPE;
			if (!SysAppUtil.isNumber(jType)) { // 计算结果必须是数字类型的值
				continue;
			}

			// 决定当前列的数据单位和小数位数
			int curDataUnit = dataUnit;
			if (colObj.DATAUNIT.intValue() != 0) {
				curDataUnit = colObj.DATAUNIT.intValue();
			}

			// When checkEnablePara is true no column is skipped here. When it is false, only
			// columns whose unit is not 1 are converted.
			if (!(checkEnablePara || curDataUnit != 1)) {
				continue;
			}

			Integer fraction = repFraction;
			if (colObj.FRACTION != null) {
				fraction = colObj.FRACTION;
			}

			// 逐行转换本列的值
			for (int j = 0, jCnt2 = dbRowList.size(); j < jCnt2; j++) {
				ST_SRROW rowObj = (ST_SRROW) dbRowList.get(j);
				String itemKey = "" + rowObj.SRROWID + "." + colObj.SRCOLID;
				Object rstVal = rstMap.get(itemKey);
				if (rstVal != null) {
					double dVal = 0;
					if (rstVal instanceof Number) {
						dVal = ((Number) rstVal).doubleValue();
					} else {
						try {
							dVal = NumberHelper.parseDouble("" + rstVal);
						} catch (Exception exp) {
							// A cell that cannot be parsed as a number is left as it is.
							continue;
						}
					}

					// 进行数量单位转换
					dVal = ReportUtil.getDataUnitValue(dVal, curDataUnit);

					// 执行四舍五入。依赖checkEnablePara和小数位数。
					if (checkEnablePara && fraction != null) {
						dVal = NumberHelper.round(dVal, fraction.intValue());
					}

					// 转换成与定义列类型相同的数字类型的数据
					rstVal = SysAppUtil.toJTypeNumber(dVal, jType);

					// 将改后的金额后值放入rstMap，重用原itemKey
					rstMap.put(itemKey, rstVal);
				}
			}
		}
	}

	/**
	 * This must run before any other private method, since they all read the fields set here.
	 */
	private void loadRepContext() throws CharismaException {
		this.repInfo = this.result.getRepInfo();
		this.summaryInfo = this.repInfo.getSummaryRepInfo();
		this.dataSrcFlag = this.result.getDataSrcFlag();
	}

	private void autoBalance(Map rstMap, int dataUnit) throws CharismaException {
		// 是否要实现金额平衡
		boolean bBalane = (this.summaryInfo.getSummaryRep().ISAUTOBALENCE.intValue() == 1);

		// The conversion and rounding to dataUnit are done by applyDataUnit with checkEnablePara
		// set to true.
		this.applyDataUnit(rstMap, dataUnit, true);
	}

	/**
	 * The result's previous-period values are used if they are present. Otherwise
	 * SummaryPeriodResolver.calculate runs and the values are read from the result again.
	 */
	private Map loadSummaryMap() throws CharismaException {
		Map srRepMap = this.result.getSummaryRepRst().getPrevCellValues();
		if (srRepMap == null) {
			SummaryPeriodResolver grabber = new SummaryPeriodResolver(this.request,
					this.result, this.session);
			grabber.calculate();
			srRepMap = this.result.getSummaryRepRst().getPrevCellValues();
		}

		return srRepMap;
	}

}
