/*
 * Computes previous-period cell values for a summary report and stores them in the result's
 * SummaryRepResult. calculate skips work if those values already exist. Otherwise it gets shifted
 * condition values from buildPeriodList and evaluates the data source with them. It then reads
 * cached data through ReportCacheManager. buildPeriodList walks the configured period conditions
 * from last to first, passing adjustPeriodValue the already shifted values of later conditions. A
 * null anywhere means there is no previous period, and calculate then stores an empty map.
 */
package charisma;

import charisma.report.tblbean.ST_REPCND;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.DateHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepCndExpParams;
import charisma.web.report.util.ReportUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 计算汇总报表的上期查询结果。
 *
 */
public class SummaryPeriodResolver {
	/**
	 * 执行查询的请求。
	 */
	private HttpServletRequest request = null;
	/**
	 * 报表查询结果。
	 */
	private RepResult result = null;
	/**
	 * 系统会话。
	 */
	private AppSession session = null;
	/**
	 * 报表信息。
	 */
	private RepInfo repInfo = null;
	/**
	 * 汇总报表信息。
	 */
	private SummaryRepData summaryInfo = null;
	/**
	 * 构造方法。
	 *
	 * @param request 要报表窗口请求。
	 * @param result 当前的查询结果。
	 * @param session
	 */
	public SummaryPeriodResolver(HttpServletRequest request,
			RepResult result, AppSession session) {
		this.request = request;
		this.result = result;
		this.session = session;
		// Taken at construction, so the result must already carry its RepInfo and summary report
		// info.
		this.repInfo = result.getRepInfo();
		this.summaryInfo = repInfo.getSummaryRepInfo();
	}

	/**
	 * 设置上期查询结果。
	 * 本方法会在result中设置上期汇总结果。
	 *
	 * @throws CharismaException
	 */
	public void calculate() throws CharismaException {
		SummaryRepResult summaryRstPar = result.getSummaryRepRst();

		//如果已经有数据，表示早已经设置，不需要重新生成。
		if (summaryRstPar.getPrevCellValues() != null) {
			// Once previous values are set, even to an empty map, later calls return at once.
			return;
		}

		//（1）把周期条件调整为上期的值，生成上期查询条件值列表。
		String[] allCndIDs = result.getSelCndIDArr();
		List cndVALs = result.getCndValueList();
		List periodList = buildPeriodList(allCndIDs, cndVALs);

		// Null means the current period has no predecessor, for example a first day of the year.
		// The empty map records this so the guard above stops recomputation.
		if (periodList == null) {
			summaryRstPar.setPrevCellValues(new HashMap());

			return;
		}

		ST_REPORT primaryRep = repInfo.getReport();

		RepCndExpParams cndExpParam = new RepCndExpParams(primaryRep.SUBSYS,
				primaryRep.REPID.intValue(), allCndIDs, periodList,
				repInfo.getRepCndList());

		// The data source expression is evaluated with the previous-period condition values, not
		// the current ones.
		String dataSrc = ReportUtil.getRepCacheDsFlag(RepCndExpEvaluator.evalExpList(request,
					primaryRep.DATASRC, cndExpParam, session));

		//按本期条件值确定汇总类型。
		int summaryRepType = SummaryRepLookup.getDataUnit(allCndIDs, cndVALs,
				summaryInfo.getSummaryRep());

		//生成调用对象。
		ReportCacheManager periodBuilder = new ReportCacheManager(session);

		Map[] periodRowColData = periodBuilder.getCache(primaryRep, dataSrc, allCndIDs,
				periodList, repInfo.getRepCndList(), summaryRepType);

		// With no cached data, previous values become an empty map and a message is appended to
		// the request.
		if (periodRowColData == null) {
			summaryRstPar.setPrevCellValues(new HashMap());
			ReportUtil.appendRepMessage(request, "当前汇总报表无上期数据(或周期类型/条件设定错)，上期数据默认取0!");
		} else {
			// Only the first map of the cache result is used as the previous cell values.
			summaryRstPar.setPrevCellValues(periodRowColData[0]);
		}
	}

	/**
	 * 将传入的本期周期条件值调整为上期的值。
	 *
	 * @param cndVAL 本期条件值。
	 * @param cndID 周期条件标识。
	 * @param summaryRepType 汇总报表周期类型。
	 * @param periodRowByValues 已经得到的后续周期条件的上期值。
	 * @param idx 后一个周期条件在periodRowByValues中的位置。
	 * @return 上期条件值，返回null表示不产生上期。
	 * @throws CharismaException
	 */
	private Object adjustPeriodValue(Object cndVAL, String cndID,
			int summaryRepType, Object[] periodRowByValues, int idx)
		throws CharismaException {
		ST_REPCND periodCnd = findPeriodCnd(cndID);
		Date date = null;
		int year;
		int day;

		//JTYPE为4表示日期类型。
		if (periodCnd.JTYPE == 4 ||
				cndVAL instanceof Date) {
			// A value is handled as a date if either the condition type or the runtime value says
			// so; a non-Date value is parsed from its string form.
			if (cndVAL instanceof Date) {
				date = (Date) cndVAL;
			} else {
				date = DateHelper.strToDate(String.valueOf(cndVAL));
			}

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			// The starting year is kept so any shift into the prior year can be refused.
			year = cal.get(Calendar.YEAR);
			day = 0;

			switch (summaryRepType) {
				//日上期，取前一天。
			case 1:

				cal.add(Calendar.DAY_OF_YEAR, -1);

				// Example: 2024-01-01 moves to 2023-12-31, the year changes, so there is no
				// previous day. Otherwise a yyyy-MM-dd string is returned, not a Date.
				if (year != cal.get(Calendar.YEAR)) {
					return null;
				}

				return FormatHelper.formatDate(cal.getTime(), "yyyy-MM-dd");

				//周上期，前移七天。
			case 2:

				cal.add(Calendar.DAY_OF_YEAR, -7);

				break;

				//旬上期。
			case 3:
				day = cal.get(Calendar.DATE);

				// Day 22 onward goes to the 20th. Day 1 goes to the 21st of the previous month.
				// Other days go back ten, so the 15th becomes the 5th.
				if (day > 21) {
					//下旬取本月20日。
					cal.set(Calendar.DATE, 20);
				} else if (day == 1) {
					//月初取上月21日。
					cal.add(Calendar.MONTH, -1);
					cal.set(Calendar.DATE, 21);
				} else {
					//其它日期前移10天。
					cal.add(Calendar.DAY_OF_YEAR, -10);
				}

				break;

				//半月上期。
			case 4:
				day = cal.get(Calendar.DATE);

				// Day 17 onward goes to the 15th, day 1 to the 16th of the previous month, and
				// other days back fifteen, so the 16th becomes the 1st.
				if (day > 16) {
					//下半月取本月15日。
					cal.set(Calendar.DATE, 15);
				} else if (day == 1) {
					//月初取上月16日。
					cal.add(Calendar.MONTH, -1);
					cal.set(Calendar.DATE, 16);
				} else {
					//其它日期前移15天。
					cal.add(Calendar.DAY_OF_YEAR, -15);
				}

				break;

				//月上期。
			case 5:

				//会遇到2月天数不同的问题。
				day = cal.get(Calendar.DATE);

				// Example: 31 March goes to 1 March and then back one day to the end of February,
				// avoiding month arithmetic on short months. 15 March simply becomes 15 February.
				// The result is a yyyy-MM string.
				if (day >= 28) {
					//28日及以后取上月最后一天。
					cal.set(Calendar.DATE, 1);
					cal.add(Calendar.DAY_OF_YEAR, -1);
				} else {
					cal.add(Calendar.MONTH, -1);
				}

				if (year != cal.get(Calendar.YEAR)) {
					return null;
				}

				return FormatHelper.formatDate(cal.getTime(), "yyyy-MM");

				//季上期。
			case 6:

				//会遇到2月天数不同的问题。
				day = cal.get(Calendar.DATE);

				// Two months back, then day 1, then one day back lands on the last day three
				// months earlier: 30 June becomes 31 March.
				if (day >= 28) {
					//28日及以后取三个月前那个月的最后一天。
					cal.add(Calendar.MONTH, -2);
					cal.set(Calendar.DATE, 1);
					cal.add(Calendar.DAY_OF_YEAR, -1);
				} else {
					cal.add(Calendar.MONTH, -3);
				}

				break;

				//半年上期。
			case 7:

				//会遇到2月天数不同的问题。
				day = cal.get(Calendar.DATE);

				// Example: 31 December goes to 31 July, then 1 July, then 30 June.
				if (day >= 28) {
					//28日及以后取六个月前那个月的最后一天。
					cal.add(Calendar.MONTH, -5);
					cal.set(Calendar.DATE, 1);
					cal.add(Calendar.DAY_OF_YEAR, -1);
				} else {
					cal.add(Calendar.MONTH, -6);
				}

				break;

			// These two types never have a previous period.
			case 8:
			case 9:

				//不产生上期。
				return null;

			default:
				throw new CharismaException(7,
					"不支持的报表周期类型"
					+ summaryRepType);
			}

			//跨年时不产生上期。
			if (year != cal.get(Calendar.YEAR)) {
				// Reached by the week, ten-day, half-month, quarter and half-year cases, which
				// return a Date. Example: a week back from 3 January crosses the year and gives
				// null.
				return null;
			}

			return cal.getTime();
		} //处理数字类型（JTYPE为5、1、2）的周期调整。
		else if (periodCnd.JTYPE == 5 ||
				periodCnd.JTYPE == 1 ||
				periodCnd.JTYPE == 2) {
			int value = 0;

			if (cndVAL instanceof Number) {
				value = ((Number) cndVAL).intValue();
			} else {
				// A non-numeric string makes parseInt throw NumberFormatException.
				value = Integer.parseInt(String.valueOf(cndVAL));
			}

			//idx等于数组长度时，表示当前条件为最后一个周期条件。
			boolean isCurRowIdx = false;
			boolean isZeroRow = false;
			// Callers pass one past the current position, so only the last period condition has
			// idx equal to the array length.
			isCurRowIdx = (idx == periodRowByValues.length);

			switch (summaryRepType) {
			case 1:
			case 2:
			case 5:
			case 6:
			case 7:
				if (isCurRowIdx) {
					value--;
				}

				// Only the last condition is stepped back, and earlier ones keep their value. Any
				// value that is 0 here yields null, e.g. period 1 stepped back to 0.
				if (value == 0) {
					// 返回null表示不产生上期了。
					return null;
				}

				return new Integer(value);
			case 3:
			case 4:

				// The last condition may reach 0 here without ending the chain. The condition just
				// before it is then stepped back too: values (3, 1) become (2, 0), while (3, 0)
				// gives null.
				if (isCurRowIdx) {
					value--;
				} else if ((idx == (periodRowByValues.length - 1)) &&
						(periodRowByValues[idx] instanceof Number)) {
					//如果后一个周期条件的上期值为0，则本条件减一。
					if (((Number)periodRowByValues[idx]).intValue() == 0) {
						value--;
					}

					// 返回null表示不产生上期了。
					if (value == 0) {
						return null;
					}
				}

				return new Integer(value);

			case 8:
				return null;
			case 9:
				return null;
			default:
				throw new CharismaException(7,
					"不支持的报表周期类型"
					+ summaryRepType);
			}
		} else {
			throw new CharismaException(7,
				"报表" + repInfo.getSubSys() + "."
				+ repInfo.getRepID() + "中，条件" + cndID
				+ "对应的数据类型非日期或数字，不能作为周期条件!");
		}
	}

	/**
	 * 根据周期条件标识，找到配置的周期条件定义。
	 *
	 * @param cndID 条件标识。
	 * @return 查询条件定义。
	 * @throws CharismaException 如果给定的条件标识在配置的查询条件中找不到，就抛出此异常。
	 */
	private ST_REPCND findPeriodCnd(String cndID) throws CharismaException {
		List orgCnds = repInfo.getRepCndList();
		int len = orgCnds.size();
		ST_REPCND cndPro = null;

		for (int i = 0; i < len; i++) {
			cndPro = (ST_REPCND) orgCnds.get(i);

			// Matching is case-insensitive and the first configured match wins.
			if (cndPro.CNDID.equalsIgnoreCase(cndID)) {
				return cndPro;
			}
		}

		throw new CharismaException(5,
			"报表" + repInfo.getSubSys() + "."
			+ repInfo.getRepID() + "中，汇总报表周期条件标识设定有误，没有找到标识为"
			+ cndID + "的报表条件!");
	}

	/**
	 * 创建周期查询列表。
	 *
	 * @param allCndIDs 本期查询条件标识集合。
	 * @param cndVALs 本期查询条件值集合。
	 * @return 周期查询列表。
	 * @throws CharismaException
	 */
	private List buildPeriodList(String[] allCndIDs, List cndVALs)
		throws CharismaException {
		ST_SUMMARYREP summaryRep = summaryInfo.getSummaryRep();

		String periodIDs = summaryRep.PERIODCNDIDS;

		// A blank period condition list is a configuration error, not a case without a previous
		// period.
		if (periodIDs == null || periodIDs.trim().length() == 0) {
			throw new CharismaException(7,
				"汇总报表" + summaryRep.SUBSYS + "." +
				summaryRep.REPID + "中，没有指定周期条件标识集，不能取到上期报表结果!");
		}

		List cndIDs = StringHelper.splitStr(periodIDs, ",", true, true);

		//主要是要保留本期没有被设置的条件。
		List curAllCNDVALs = new ArrayList(cndVALs.size());
		// A copy is used so that non-period conditions keep their current values and only period
		// positions change.
		int len1 = cndVALs.size();

		for (int i = 0; i < len1; i++) {
			Object cndVal = cndVALs.get(i);
			curAllCNDVALs.add(cndVal);
		}

		// Filled from the end, so each adjustment sees the shifted values of all later period
		// conditions.
		Object[] periodRowByValues = new Object[cndIDs.size()];
		int len2 = cndIDs.size() - 1;

		//从后向前找。
		for (int i = len2; i >= 0; i--) {
			String cndID = (String) cndIDs.get(i);
			//找到本期对应的标识的条件值
			int pos = ArrayHelper.search(allCndIDs, cndID);

			// Every period condition must be among the selected conditions of the current query.
			if (pos == -1) {
				throw new CharismaException(4,
					"当前查询没有选择标识为" + cndID
					+ "的条件，该条件为周期条件，必须选择!");
			}

			Object value = cndVALs.get(pos);

			//把已经确定的后续周期条件的上期值传进去。
			Object newValue = adjustPeriodValue(value, cndID,
					summaryRep.PERIODTYPE.intValue(), periodRowByValues, i + 1);

			if (newValue == null) { // 如果取得的周期值为null,说明该期不产生上期，返回Null.
				return null;
			}

			periodRowByValues[i] = newValue;

			// Written at the same position as in allCndIDs, so IDs and values stay aligned.
			curAllCNDVALs.set(pos, newValue);
		}

		ReportCndProcessor periodRowBuilder = new ReportCndProcessor(request,
				repInfo, allCndIDs, curAllCNDVALs, session);

		// The shifted values pass through normal condition processing, and its output list becomes
		// the previous-period condition values.
		periodRowBuilder.process();

		return periodRowBuilder.getResultCndValueList();
	}
}
