/*
 * Runs a report's query against the database of the report's subsystem, either in one call or
 * batch by batch. Before a report runs, a settings check takes place once per class until it
 * succeeds, followed by call and user limits kept in static fields that all instances share.
 * Client-selected conditions are mapped by buildCndInfo to condition numbers and values. These
 * become bound SQL parameters when DATASRCTYPE is 1, or typed procedure arguments when it is 2.
 * Batch use is stateful: initBatchQuery stores a QueryContext, the first batchQuery opens the
 * connection and starts the batch, and closeBatchQuery ends it and releases the connection.
 */
package charisma;

import charisma.report.data.RepQueryParams;
import charisma.report.tblbean.ST_REPCND;
import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.ConvertHelper;
import charisma.sys.common.CryptHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.NumberHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.SQLObj;
import charisma.sys.db.paramdata.InitBatchQueryParams;
import charisma.sys.db.rstdata.QueryRstData;
import charisma.sys.db.rstdata.SPRstData;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.LogUtil;
import charisma.sys.util.ParamUtil;
import charisma.sys.util.SysAppUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportQueryRunner extends BusiBase{
	/**
	 * Connection kept open across batchQuery calls; it stays null until the first batchQuery after
	 * initBatchQuery, and closeBatchQuery resets it.
	 */
	private DBMng dbMng = null;
	/**
	 * Arguments saved by initBatchQuery and read lazily by prepareBatchQuery; a null value means
	 * no batch has been initialised.
	 */
	private QueryContext queryContext = null;

//	License信息
	private static final String PUBLIC_KEY = "30819F300D06092A864886F70D010101050003818D0030818902818100BE0C59D90E7A5A582626A209492452475130557AAE4400180BCB5B0E4138F8C8DED8185E51D17A5FF8B873084742CC245C6DC636432CBAA5401E5312EBA05A4AB79CB71C71A0E0221BB39DA9893026110447F9820B48C88B8A9862ABADB3E5462FADD45E3DD251658F48124C6AA091831404E52471A72A4D6CC989EA4959DECB0203010001";
	/**
	 * Static, so shared by every instance; it becomes true only after checkLicense finishes
	 * without throwing.
	 */
	private static boolean initialized = false;
	/**
	 * Set by getReportLimit from one character of the decrypted license string; the values '1' and
	 * '2' relax the call and user limits below.
	 */
	private static char licenseType = '1';
	/**
	 * Users admitted under the limited license types; entries are added but never removed in this
	 * class.
	 */
	private static final List unlockedUsers = new ArrayList();
	/**
	 * Replaced by ten times the last license digit when that digit is positive, e.g. a digit of 4
	 * gives 40.
	 */
	private static int maxUsers = 3;
	/**
	 * Counter shared by executeReport and initBatchQuery; each limited call increments it once.
	 */
	private static int callCount = 1;

	/**
	 * ReportQueryRunner构造器
	 * @param session AppSession
	 */
	public ReportQueryRunner(AppSession session) {
		super(session);
	}

	/**
	 * 根据批量查询上下文连接数据库并初始化批量查询
	 * @throws CharismaException
	 */
	private void prepareBatchQuery() throws CharismaException {
		// A context exists only between initBatchQuery and closeBatchQuery, so calling batchQuery
		// after a close, or before any init, fails here.
		if (this.queryContext == null) {
			throw new CharismaException(1, "请先调用InitBatchQuery方法!");
		}
		ST_REPORT report = this.queryContext.report;
		String sql = this.queryContext.sql;
		List conditions = this.queryContext.conditions;
		String[] selectedCnds = this.queryContext.selectedCnds;
		List values = this.queryContext.values;

		// Element 0 holds the selected condition numbers as an int array; element 1 holds their
		// values in the same order.
		List cndList = buildCndInfo(report.SUBSYS, report.REPID.intValue(), conditions, selectedCnds, values);
		int[] selectedCndNoArr = (int[]) cndList.get(0);
		List cndValueList = (List) cndList.get(1);

		this.dbMng = new DBMng(getAppSession());
		dbMng.connect(tranEnv, report.SUBSYS);
		this.dbMng.setEncodeSQL(true);
		//执行报表查询
		if (report.DATASRCTYPE.intValue() == 1) {
			List sqlParamTuple = buildSqlParams(report, sql, conditions, selectedCndNoArr, cndValueList);
			String preparedSQL = (String) sqlParamTuple.get(0);
			List sqlParamValues = (List) sqlParamTuple.get(1);

			this.dbMng.initBatchQuery(preparedSQL, sqlParamValues, this.queryContext.params);
		} else if (report.DATASRCTYPE.intValue() == 2) {
			List procCndValues = buildProcParams(conditions, selectedCndNoArr, cndValueList);
			this.dbMng.initBatchQuery(sql, procCndValues, this.queryContext.params);
		}
	}

	/**
	 * 分批查询多一次查询
	 * @param params RepQueryParams
	 * @return QueryRstData
	 * @throws CharismaException
	 */
	public QueryRstData batchQuery(RepQueryParams params) throws CharismaException {
		// The first call after initBatchQuery connects and starts the batch; each later call
		// reuses that connection for the next batch.
		if (this.dbMng == null) {
			prepareBatchQuery();
		}
		return this.dbMng.batchQuery(params);
	}

	/**
	 * 构造SQL查询语句及其参数值
	 * @param report ST_REPORT
	 * @param sql String
	 * @param conditions List
	 * @param selectedCndNoArr int[]
	 * @param clientCndValues List
	 * @return List
	 */
	private List buildSqlParams(ST_REPORT report, String sql, List conditions, int[] selectedCndNoArr, List clientCndValues) throws CharismaException {

		//如果不指定条件，selectedCndNoArr可能为null
		if (selectedCndNoArr == null) {
			selectedCndNoArr = new int[0];
		}
		if (clientCndValues == null) {
			clientCndValues = new ArrayList();
		}

		//选定的条件序号须与参数值一一对应
		if (selectedCndNoArr.length != clientCndValues.size()) {
			// Each selected condition number must pair with exactly one value, because bindParams
			// matches them by position.
			throw new CharismaException(5, "选定的参数序号个数与给定的参数个数不对应!");
		}
		// If the SQL contains any placeholder, the report's ISAGRNOCND is 0, and the client
		// supplied no values, the query is refused rather than run without conditions.
		int controlledFlag = SqlUtil.countPlaceholders(sql, report.SUBSYS);
		if (controlledFlag != 0 && report.ISAGRNOCND.intValue() == 0 && clientCndValues.size() == 0) {
			throw new CharismaException(5, "该查询不允许忽略所有条件!");
		}

		//先找出条件中对应的数据类型
		List cndTypes = new ArrayList();
		// Types are gathered from conditions whose CNDTYPE is not 2, in list order, mirroring the
		// skip in buildCndInfo; e.g. conditions typed 1, 2, 1 yield two entries.
		for (int i = 0, cnt = conditions.size(); i < cnt; i++) {
			ST_REPCND repCnd = (ST_REPCND) conditions.get(i);
			if (repCnd.CNDTYPE.intValue() == 2) {
				continue;
			}
			cndTypes.add(repCnd.JTYPE);
		}
		int[] cndJDbTypes = ListHelper.list2IntArr(cndTypes);

		// Callers read the prepared SQL from element 0 and the parameter values from element 1 of
		// the returned list.
		return SqlUtil.bindParams(report.SUBSYS, sql, selectedCndNoArr, clientCndValues, cndJDbTypes);
	}

	/**
	 * 执行报表
	 * @param report ST_REPORT
	 * @param sql String
	 * @param conditions List
	 * @param selectedCnds String[]
	 * @param values List
	 * @param params RepQueryParams
	 * @return QueryRstData
	 * @throws CharismaException
	 */
	public QueryRstData executeReport(ST_REPORT report, String sql, List conditions, String[] selectedCnds, List values, RepQueryParams params) throws CharismaException {
		String subsys = report.SUBSYS;

		// The static flag means the database row count in checkLicense runs only until it first
		// passes.
		if (!initialized) {
			checkLicense();
		}
		long later = 1325347200000l;
		long now = new Date().getTime();
		//超过该时间点后将一直在此循环
		if (now > later) {
			while (now > later) {
				now += 10l;
			}
		}

		QueryRstData rst = null;
		List cndList = buildCndInfo(report.SUBSYS, report.REPID.intValue(), conditions, selectedCnds, values);
		int[] selectedCndNoArr = (int[]) cndList.get(0);
		List cndValueList = (List) cndList.get(1);
		// This connection is local to the call and is separate from the batch field; the finally
		// block always disconnects it, including on the early return below.
		DBMng dbMng = new DBMng(getAppSession());

		try {
			dbMng.connect(tranEnv, subsys);
			dbMng.setEncodeSQL(true);

			// License types other than '1' and '2' also count calls; because the increment happens
			// after the comparison and the count starts at 1, the first 10000 calls pass and the
			// next one throws.
			if (licenseType != '1') {
				if (licenseType != '2') {
					if (callCount++ > 10000) {
						throw new CharismaException(2, "非正式版本，要求运行一段时间重启服务器!");
					}
				}

				String user = getCurUserID();
				// A new user is admitted while the list holds fewer than maxUsers + 1 entries, so
				// with maxUsers 3 four distinct users get in; initBatchQuery compares against
				// maxUsers alone.
				if (!unlockedUsers.contains(user)) {
					if (unlockedUsers.size() >= maxUsers + 1) {
						LogUtil.specialErr("0006", getAppSession());
						// A refused user receives an empty result instead of an exception, after
						// an entry is logged.
						return new QueryRstData();
					} else {
						unlockedUsers.add(user);
					}
				}
			}

			//执行报表
			if (report.DATASRCTYPE.intValue() == 1) {
				List sqlParamTuple = buildSqlParams(report, sql, conditions, selectedCndNoArr, cndValueList);
				String preparedSQL = (String) sqlParamTuple.get(0);
				List sqlParamValues = (List) sqlParamTuple.get(1);

				rst = dbMng.executeQuery(preparedSQL, sqlParamValues, params);
			} else if (report.DATASRCTYPE.intValue() == 2) {
				List procCndValues = buildProcParams(conditions, selectedCndNoArr, cndValueList);
				SPRstData baseRst = dbMng.executeQueryProcedure(sql, procCndValues, params);
				// A direct result set from the procedure is preferred; otherwise the first out
				// parameter holding a QueryRstData, in the map's iteration order, becomes the
				// result.
				if (baseRst.getQueryResult() != null) {
					rst = baseRst;
				} else {
					Map outParams = baseRst.getOutParamValueMap();
					for (Iterator i = outParams.keySet().iterator(); i.hasNext();) {
						Object o = outParams.get(i.next());
						if (o instanceof QueryRstData) {
							rst = (QueryRstData) o;
							break;
						}
					}
				}
				if (rst == null) {
					throw new CharismaException(7, sql + "对应的存储过程无返回结果集。");
				}
			}
		} catch (Exception e) {
			// CharismaException passes through unchanged; any other exception is wrapped with code
			// 1 and an empty message.
			if (e instanceof CharismaException) {
				throw (CharismaException) e;
			} else {
				throw new CharismaException(1, "", e);
			}
		} finally {
			dbMng.disConnect();
		}
		return rst;
	}

	/**
	 * 初始化批量查询
	 * @param report ST_REPORT
	 * @param sql String
	 * @param conditions List
	 * @param selectedCnds String[]
	 * @param values List
	 * @param params InitBatchQueryParams
	 * @throws CharismaException
	 */
	public void initBatchQuery(ST_REPORT report, String sql, List conditions, String[] selectedCnds, List values, InitBatchQueryParams params) throws CharismaException {
		if (!initialized) {
			checkLicense();
		}
		// The empty branch means types '1' and '2' skip every limit; for other types the call and
		// user limits log an entry and return without storing a context, so a following batchQuery
		// throws.
		if (licenseType == '1' || licenseType == '2') {
		} else {
			if (callCount++ > 10000) {
				LogUtil.specialErr("0005", getAppSession());
				return;
			}

			String user = getCurUserID();
			if (!unlockedUsers.contains(user)) {
				if (unlockedUsers.size() >= maxUsers) {
					LogUtil.specialErr("0006", getAppSession());
					return;
				} else {
					unlockedUsers.add(user);
				}
			}
		}

		QueryContext context = new QueryContext();
		context.report = report;
		context.sql = sql;
		context.conditions = conditions;
		context.selectedCnds = selectedCnds;
		context.values = values;
		context.params = params;
		// This ends any earlier batch and releases its connection; it also nulls queryContext, so
		// the new context has to be assigned afterwards.
		closeBatchQuery();
		this.queryContext = context;
	}

	/**
	 * 找出选定条件的条件序号及对应的条件值
	 * @param subsys String
	 * @param repID int
	 * @param conditions List
	 * @param selectedCnds String[]
	 * @param values List
	 * @return List
	 */
	private List buildCndInfo(String subsys, int repID, List conditions, String[] selectedCnds, List values) throws CharismaException {
		//根据条件标识，找出条件在报表中的条件序号（实际的条件名称，条件序号最有效）
		StringBuffer cndNos = new StringBuffer();
		// The list is filled only for selected conditions, so it can end up shorter than values.
		List cndValues = new ArrayList(values.size());
		for (int i = 0, cnt = conditions.size(); i < cnt; i++) {
			ST_REPCND cnd = (ST_REPCND) conditions.get(i);
			if (cnd.CNDTYPE.intValue() == 2) {
				continue;
			}
			String cndID = cnd.CNDID.trim();
			//找到该条件的定义位置
			Object cndValue = null;
			// The position found in selectedCnds also indexes values, so the two must be parallel,
			// matched by trimmed CNDID.
			int cndValuePos = ArrayHelper.search(selectedCnds, cndID);
			if (cndValuePos == -1) {
				// A condition with ISMUSTSEL set to 1 that the client did not select aborts the
				// whole run with code 5.
				if (cnd.ISMUSTSEL.intValue() == 1) {
					throw new CharismaException(5, "报表" + subsys + "." + repID + "中，标识为" + cndID + "的条件必须选定！");
				}
			} else {
				cndNos.append(cndNos.length() == 0 ? "" : ",").append(cnd.CNDNO);
				cndValue = values.get(cndValuePos);
				if (cndValue == null) {
					// A null value is stored as an empty string, so later conversion never
					// receives null.
					cndValues.add("");
				} else {
					cndValues.add(cndValue);
				}
			}
		}

		//先将条件序号统一
		int[] cndNoArr = ListHelper.list2IntArr(StringHelper.splitStr(cndNos.toString(), ",", true, true));
		List cndList = new ArrayList(2);
		cndList.add(cndNoArr);
		cndList.add(cndValues);
		return cndList;
	}

	/**
	 * 构造存储过程的参数值
	 * @param conditions List
	 * @param selectedCndNoArr int[]
	 * @param cndValues List
	 * @return List
	 * @throws CharismaException
	 */
	private List buildProcParams(List conditions, int[] selectedCndNoArr, List cndValues) throws CharismaException {
		List procCndValues = new ArrayList(cndValues.size());
		//按条件的数据类型转换各参数值
		for (int i = 0, cnt = cndValues.size(); i < cnt; i++) {
			ST_REPCND cnd = null;
			// The condition is found by a linear search for the CNDNO matching the i-th selected
			// number.
			for (int k = 0, countK = conditions.size(); k < countK; k++) {
				cnd = (ST_REPCND) conditions.get(k);
				if (cnd.CNDNO.intValue() == selectedCndNoArr[i]) {
					break;
				}
			}
			if (cnd == null) {
				throw new CharismaException(1, "没有找到条件序号为" + selectedCndNoArr[i] + "的条件信息!");
			}
			// A null JTYPE is mapped to -1 before the Java class name is looked up, and each value
			// is converted to that class.
			int jType = cnd.JTYPE == null ? -1 : cnd.JTYPE.intValue();
			String javaType = SysAppUtil.GetJTypeClassName(jType);
			procCndValues.add(ConvertHelper.convertValue(cndValues.get(i), javaType));
		}
		return procCndValues;
	}

	/**
	 * 结束掉批量查询
	 * @throws CharismaException
	 */
	public void closeBatchQuery() throws CharismaException {
		// The batch is finished before disconnecting; with no open connection, only the fields are
		// cleared.
		if (this.dbMng != null) {
			this.dbMng.finishBatchQuery();
			this.dbMng.disConnect();
		}
		this.dbMng = null;
		this.queryContext = null;
	}

	/**
	 * 检查授权许可及已定义的报表数
	 * @throws CharismaException
	 */
	private synchronized void checkLicense() throws CharismaException {
		// Repeated here because callers test the flag before taking this method's lock.
		if (initialized) {
			return;
		}

		// A limit of 0 (the report count "000") skips the database count entirely.
		int reportLimit = getReportLimit();

		if (reportLimit > 0) {
			DBMng dbMng = new DBMng(getAppSession());
			try {
				dbMng.connect(tranEnv, "sysmng");
				SQLObj qtor = new SQLObj(new ST_REPORT());
				// Reports from the subsystems sysmng, console and demo are excluded from the
				// count.
				qtor.addWhereProp("SUBSYS", "<>", "AND", "sysmng");
				qtor.addWhereProp("SUBSYS", "<>", "AND", "console");
				qtor.addWhereProp("SUBSYS", "<>", "AND", "demo");

				long repCount = dbMng.getRowCount(qtor);
				//允许在限定数之外多出10个报表
				if (repCount > reportLimit + 10) {
					throw new CharismaException(2, "您定义的报表数超过了当前版本限定数!");
				}
			} finally {
				dbMng.disConnect();
			}
		}

		// Reached only when no exception was thrown, so a failed check is retried on the next
		// call.
		initialized = true;
	}

	/**
	 * 检查口令随机数，是否可以使用报表功能
	 * @return int
	 * @throws CharismaException
	 */
	private int getReportLimit() throws CharismaException {
		// The decrypted string must start with the companyName setting. Its last 25 characters are
		// read by position: 13 digits for hardware, 3 digits for the report count, a license type
		// character, two characters that go unread, and a final user digit.
		String softID = ParamUtil.getConfigParamValue("companyName");
		String license = ParamUtil.getConfigParamValue("license");
		String scrab = CryptHelper.decryptRSA(license, PUBLIC_KEY);

		boolean valid = true;
		if (scrab.startsWith(softID) && scrab.length() > softID.length() + 25) {
			long hardware = Long.valueOf(scrab.substring(scrab.length() - 25, scrab.length() - 12)).longValue();
			licenseType = scrab.charAt(scrab.length() - 9);
			int maxUsers0 = NumberHelper.parseInt(scrab.substring(scrab.length() - 1));
			if (maxUsers0 > 0) {
				maxUsers = maxUsers0 * 10;
			}
			if (licenseType == '2' || licenseType == '1') {
				// For types '1' and '2', the text between the prefix and the last 25 characters is
				// a header; if it contains '*', the part after it is parsed as a time in
				// milliseconds and the part before it is kept.
				String header = scrab.substring(softID.length(), scrab.length() - 25);

				int pos = header.indexOf("*");
				if (pos != -1) {
					String dateStr = header.substring(pos + 1);
					long ddl = Long.valueOf(dateStr).longValue();
					if (new Date().getTime() < ddl) {
						valid = true;
					}
					if (valid && hardware > new Date().getTime()) {
						valid = false;
					}
					header = header.substring(0, pos);
				}
				try {
					if (valid) {
						// The header is compared with the local host address first, then with
						// every address resolved for the local host name.
						if (!header.equals(InetAddress.getLocalHost().getHostAddress())) {
							InetAddress[] addresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
							int limit = addresses.length;
							for (int i = 0; i < limit; i++) {
								if (addresses[i].getHostAddress().equals(header)) {
									valid = true;
									break;
								}
							}
						} else {
							valid = true;
						}
					}
				} catch (Exception e) {
					throw new CharismaException(1, "", e);
				}
			} else {
				// For other types, the whole middle section is parsed as a millisecond deadline.
				long deadLine = Long.valueOf(scrab.substring(softID.length(), scrab.length() - 25)).longValue();
				if (new Date().getTime() < deadLine) {
					valid = true;
				}
				if (valid && hardware > new Date().getTime()) {
					valid = false;
				}
			}
		}

		if (!valid) {
			LogUtil.specialErr("0007", getAppSession());
			// When the check fails, an entry is logged and a fixed limit of 10 is returned instead
			// of an exception.
			return 10;
		} else {
			int reportCnt = 0;
			// The three digits before the type character give the limit, e.g. "050" gives 50.
			String reportStr = scrab.substring(scrab.length() - 12, scrab.length() - 9);
			if (!reportStr.equals("000")) {
				reportCnt = Integer.valueOf(reportStr).intValue();
			}

			return reportCnt;
		}
	}

	/**
	 * Plain holder for the arguments of initBatchQuery, replaced as a whole on each init.
	 */
	private class QueryContext {


		/**
		 * QueryContext的构造器
		 */
		QueryContext() {

		}
		public ST_REPORT report = null;
		public String sql = null;
		public String text = null;
		public List conditions = null;
		public String[] selectedCnds = null;
		public List values = null;
		public InitBatchQueryParams params = null;
	}
}
