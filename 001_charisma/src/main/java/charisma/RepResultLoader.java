/*
 * Loads report data for a report definition and request conditions, then reshapes it into a
 * RepResult. Every path first runs initContext once to resolve conditions, check them and parse
 * the data source. query then takes either the unpaged sub-report path or the paged path, while
 * initBatchQuery, queryBatch and close drive one shared executor across calls. Each result passes
 * through buildResult, which merges embedded sub-report rows, formats columns by field
 * expressions, notifies a configured listener and may save to the report cache.
 */
package charisma;

import charisma.report.data.RepQueryParams;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.ST_SUBREP;
import charisma.sys.bean.AppSession;
import charisma.sys.common.DateHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.NumberHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.db.paramdata.InitBatchQueryParams;
import charisma.sys.db.rstdata.QueryRstData;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.sys.util.SysAppUtil;
import charisma.web.report.RepListener;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepParams;
import charisma.web.report.data.RepResult;
import charisma.web.report.exp.RepCndExpParams;
import charisma.web.report.exp.RepExpParams;
import charisma.web.report.util.RepInfoProvider;
import charisma.web.report.util.ReportUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <P>
 * 报表结果装载器。
 * <P>
 * 报表结果装载器用于装载由给定报表信息和报表查询参数所对应的报表数据。这些输入包括报表定义、请求参数、用户会话，
 * 当然也包括数据库中的相关数据。
 * 
 * <P>
 * 装载报表结果的方式有两种，一次调用装载方式和批量调用装载方式。通过 query 方法装载是一次性方式。
 * 
 * <P>
 * 批量调用方式是通过三个方法配合使用来装载报表数据。 <br>
 * a、initBatchQuery <= 执行条件解析并初始化批量查询。 <br>
 * b、queryBatch <= 执行查询并封装结果，可多次调用，每次的分页信息通过参数传入。 <br>
 * c、close <= 释放批量查询所占用的资源。
 * 
 */
public class RepResultLoader {

	// 与请求相关的报表信息
	private HttpServletRequest request = null;

	/**
	 * Report definition used for field lists, sub-report lookup and caching flags.
	 */
	private RepInfo repInfo = null;

	/**
	 * Condition IDs and values exactly as the request supplied them; they are copied into every
	 * RepResult alongside the resolved ones.
	 */
	private String[] reqSelCndIDArr = null;

	private List reqCndValueList = null;

	private AppSession session = null;

	// 与查询相关的报表信息
	private String[] selCndIDArr = null;

	/**
	 * Resolved condition values paired with selCndIDArr. initContext fills both from the request
	 * conditions when either is null.
	 */
	private List cndValueList = null;

	/**
	 * Data source obtained by evaluating the report's DATASRC expression in initContext.
	 */
	private String dataSource = null;
	
	/**
	 * Flag derived from the models collected while parsing DATASRC; passed to every executor,
	 * stored in results and used as part of the cache key.
	 */
	private String dataSrcFlag = null;

	// 批量查询相关
	private ReportQueryExecutor batchQuery = null;

	/**
	 * Set only at the end of a successful initContext, so a failed initialisation is retried on
	 * the next query.
	 */
	private boolean initialized = false;
	


	/**
	 * 根据请求条件构造报表结果装载器。
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param repInfo
	 *            RepInfo
	 * @param reqSelCndIDArr
	 *            String[]
	 * @param reqCndValueList
	 *            List
	 * @param session
	 *            AppSession
	 */
	public RepResultLoader(HttpServletRequest request, RepInfo repInfo,
			String[] reqSelCndIDArr, List reqCndValueList, AppSession session) {

		// Resolved conditions stay null here, so initContext will derive them with
		// ReportCndProcessor.
		this.request = request;
		this.repInfo = repInfo;
		this.reqSelCndIDArr = reqSelCndIDArr;
		this.reqCndValueList = reqCndValueList;
		this.session = session;
	}

	/**
	 * 根据请求条件和已解析的条件构造报表结果装载器。
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param repInfo
	 *            RepInfo
	 * @param reqSelCndIDArr
	 *            String[]
	 * @param reqCndValueList
	 *            List
	 * @param selCndIDArr
	 *            String[]
	 * @param cndValueList
	 *            List
	 * @param session
	 *            AppSession
	 */
	public RepResultLoader(HttpServletRequest request, RepInfo repInfo,
			String[] reqSelCndIDArr, List reqCndValueList, String[] selCndIDArr,
			List cndValueList, AppSession session) {
		// With both resolved arrays given, initContext skips condition processing but still runs
		// the server check and data source parsing.
		this.request = request;
		this.repInfo = repInfo;
		this.reqSelCndIDArr = reqSelCndIDArr;
		this.reqCndValueList = reqCndValueList;
		this.selCndIDArr = selCndIDArr;
		this.cndValueList = cndValueList;
		this.session = session;
	}

	/**
	 * 关闭报表数据加载器
	 * 
	 * @throws CharismaException
	 */
	public void close() throws CharismaException {
		// Safe to call repeatedly; afterwards queryBatch throws until initBatchQuery is called
		// again.
		if (batchQuery != null) {
			batchQuery.release();
		}
		batchQuery = null;
	}

	/**
	 * 查询并返回结果。
	 * 
	 * @param batchQuery
	 *            ReportQueryExecutor
	 * @param queryParams
	 *            RepQueryParams
	 * @param repParams
	 *            RepParams
	 * @throws CharismaException
	 * @return RepResult
	 */
	private RepResult queryAndBuild(ReportQueryExecutor batchQuery,
			RepQueryParams queryParams, RepParams repParams)
			throws CharismaException {
		// 从数据库中查询结果
		QueryRstData qryRstData = null;
		// Frame preview never touches the database: it uses per-column empty lists and reports no
		// cache hit.
		boolean cacheHit = false;
		if (repParams.isFramePreview()) {
			qryRstData = emptyQueryData(true);
		} else {
			qryRstData = batchQuery.query(queryParams);
			cacheHit = batchQuery.isFromRstCache();
		}

		// 封装结果
		RepResult result = buildResult(qryRstData, queryParams, repParams,
				cacheHit); // 调用方法完成结果封装
		return result;
	}

	/**
	 * 装载类中批量查询部分时必须先调用的方法。完成参数设置，条件解析等。
	 * 
	 * @param queryParams
	 *            InitBatchQueryParams
	 * @throws CharismaException
	 */
	public void initBatchQuery(InitBatchQueryParams queryParams)
			throws CharismaException {
		// 初始化上下文
		if (!initialized) {
			// Context is resolved once per loader; repeated initBatchQuery calls reuse it and only
			// rebuild the executor with new batch parameters.
			initContext();
		}
		batchQuery = new ReportQueryExecutor(repInfo, dataSource,
				dataSrcFlag, selCndIDArr, cndValueList, session);
		batchQuery.setBatchParams(queryParams);
	}

	/**
	 * 封装查询结果。
	 * 
	 * @param qryRstData
	 *            QueryRstData
	 * @param queryParams
	 *            RepQueryParams
	 * @param repParams
	 *            RepParams
	 * @param cacheHit
	 *            boolean, 结果是否来自缓存
	 * @throws CharismaException
	 * @return RepResult
	 */
	private RepResult buildResult(QueryRstData qryRstData,
			RepQueryParams queryParams, RepParams repParams, boolean cacheHit)
			throws CharismaException {

		// Steps run in a fixed order: embedding reshapes the columns before formatting, the
		// first-expression pass runs before the second, and the listener and cache see the fully
		// formatted result.
		List[] resultArr = qryRstData.getQueryResult();

		// 封装查询结果
		RepResult result = new RepResult();
		result.setRepInfo(repInfo);
		result.setQueryResult(resultArr);
		result.setTotalRows(qryRstData.getTotalRows());
		result.setPageNo(queryParams.getPageNo());
		result.setPerRows(queryParams.getPerRows());
		result.setReqSelCndIDArr(reqSelCndIDArr);
		result.setReqCndValueList(reqCndValueList);
		result.setSelCndIDArr(selCndIDArr);
		result.setCndValueList(cndValueList);
		result.setRepParams(repParams);
		result.setDataSrcFlag(dataSrcFlag);

		// 处理嵌入报表结果, 格式化字段
		boolean embedRep = repInfo.isEmbedRep();
		if (embedRep) {
			List[] allFieldsList = embedRepResults(result);
			result.setQueryResult(allFieldsList);
		}

		// formatFields replaces columns in the result's array, so the SECONDEXP pass evaluates
		// against values already produced by the FIRSTEXP pass.
		formatFields(result, true);
		formatFields(result, false);

		// 通知报表结果监听程序，如果有的话
		notifyListener(result);

		// 缓存查询结果
		boolean cacheRepResult = false;
		ST_REPORT report = repInfo.getReport();
		// The result is cached only when it did not come from the cache, is not a preview, and the
		// run is scheduled or the report has ISAUTOCACHE 1. Scheduled runs store with option 2,
		// others with option 1.
		cacheRepResult = !cacheHit && !repParams.isFramePreview()
				&& (repParams.isSchedule() || report.ISAUTOCACHE.intValue()==1);

		if (cacheRepResult) {
			ReportCache resultCache = new ReportCache(
					session);
			int cacheOption = 1;
			if (repParams.isSchedule()) {
				cacheOption = 2;
			}
			// Without embedding, the cached data gets the result's current columns. With
			// embedding, qryRstData keeps the columns the executor returned, whose count differs
			// from the merged layout.
			if (!embedRep) {
				qryRstData.setQueryResult(result.getQueryResult());
			}
			resultCache.saveReportCache(report,
					dataSrcFlag, selCndIDArr,
					cndValueList, repInfo.getRepCndList(), queryParams,
					qryRstData, cacheOption);
		}

		return result;

	}

	/**
	 * 使用批量查询对象按参数进行查询并封装结果。
	 * 
	 * @param params
	 *            RepParams
	 * @throws CharismaException
	 * @return RepResult
	 */
	public RepResult queryBatch(RepParams params) throws CharismaException {
		// The executor exists only between initBatchQuery and close.
		if (batchQuery == null) {
			throw new CharismaException(1,
					"执行batchQuery前，请先调用initBatchQuery!");

		}
		// 从参数、报表信息中构建查询参数
		int dispType = ReportUtil.getRepDispType(request, repInfo.getReport(),
				params);
		RepQueryParams queryParams = buildQueryParams(params, dispType, true);

		// The cache flag is recomputed on each batch call, because it depends on the per-call
		// parameters and the request.
		boolean enableCache = useCache(params);
		batchQuery.setUseRstCache(enableCache);

		return queryAndBuild(batchQuery, queryParams, params);
	}

	/**
	 * 从参数、报表信息中构建查询参数
	 * 
	 * <P>
	 * 根据 charisma.web.report.data.RepParams 的分页设置构造出查询参数；每页行数受到显示类型对应的最大查询行数控制；
	 * 如果页码或每页行数被设置为 -1 ，则不分页，按最大查询行数返回
	 * 
	 * @throws CharismaException
	 */
	private RepQueryParams buildQueryParams(RepParams repParams, int dispType,
			boolean batch) throws CharismaException {
		// For example, perRows 0 falls back to report.PERROWS, becomes 10 if that is still not
		// positive, and is capped at maxRows for the display type. If pageNo or perRows is -1,
		// paging is off: page 1 with maxRows rows. startRow is 1-based, so page 3 with 20 rows
		// starts at row 41.
		ST_REPORT report = repInfo.getReport();

		int pageNo = repParams.getPageNo(); // 页码

		int perRows = repParams.getPerRows(); // 每页行数

		if (perRows <= 0 && perRows != -1) {
			perRows = report.PERROWS;
		}

		int maxRows = ReportUtil.getMaxQueryPerRows(dispType); // 最大行数

		if (perRows != -1 && pageNo != -1) {
			if (perRows <= 0) {
				perRows = 10;
			} else if (perRows > maxRows) {
				perRows = maxRows;
			}
		} else {
			pageNo = 1;
			perRows = maxRows;
		}

		int startRow = (pageNo - 1) * perRows + 1; // 起始行号

		// 判断试用版用户是否超过了最大分页数
		if (pageNo > 2 && SysAppUtil.getVerType() == '4') {
			throw new CharismaException(3, "试用版只能查询前两页!");
		}

		RepQueryParams p = new RepQueryParams(startRow, perRows, pageNo);

		return p;
	}

	/**
	 * 将嵌入子报表的结果合并到主报表结果中
	 * 
	 * @param mainRepResult
	 *            RepResult
	 * @throws CharismaException
	 * @return List[]
	 */
	private List[] embedRepResults(RepResult mainRepResult)
			throws CharismaException {

		List[] mainResult = mainRepResult.getQueryResult();

		RepInfo mainInfo = mainRepResult.getRepInfo();

		if (!mainInfo.isEmbedRep()) { // 不需要显示嵌入子报表项结果
			return mainResult;
		}
		// The output width is the expanded field array, which also contains the sub-report fields,
		// while mainResult has one column per original field, embed fields included.
		ST_REPFIELD[] mainFields = mainInfo.getRepFieldArr();

		List[] tmpFieldsList = new List[mainFields.length];

		for (int i = 0; i < tmpFieldsList.length; i++) {
			tmpFieldsList[i] = new ArrayList();
		}
		List embedFieldIdxList = new ArrayList();

		List embedExpList = new ArrayList();

		ST_REPFIELD[] mainOrigFields = mainInfo.getOrigRepFieldArr();
		// A field counts as embedded when its FIRSTEXP is an embedRep call; SECONDEXP is checked
		// only when FIRSTEXP is not. The index recorded is the position in the original field
		// list.
		for (int i = 0; i < mainOrigFields.length; i++) {
			String firstExp = mainOrigFields[i].FIRSTEXP;
			if (firstExp != null && firstExp.trim().length() > 0
					&& ExpFuncSplitter.isFuncCall(firstExp, "embedRep")) {
				Integer fIdx = new Integer(i);
				embedFieldIdxList.add(fIdx);

				embedExpList.add(firstExp);
			} else {
				String secExp = mainOrigFields[i].SECONDEXP;
				if (secExp != null && secExp.trim().length() > 0
						&& ExpFuncSplitter.isFuncCall(secExp, "embedRep")) {
					Integer fIdx = new Integer(i);

					embedFieldIdxList.add(fIdx);

					embedExpList.add(secExp);
				}
			}
		}

		if (embedFieldIdxList.size() == 0) { // 没有嵌入报表项
			return mainResult;
		}

		// Main-report fields take the next main column while skipping embed positions; sub-report
		// fields share one all-null column of row length. For example, original fields [A, E, B]
		// with E embedded and expanded fields [A, s1, s2, B] map A to column 0, s1 and s2 to the
		// null column, and B to column 2. The aligned layout is set on the result so condition
		// parsing can read any field of the current row.
		List[] allFields = new List[mainInfo.getRepFieldArr().length];
		List modelSubResult = new ArrayList(mainResult[0].size());
		for (int i = 0; i < mainResult[0].size(); i++) {
			modelSubResult.add(null);
		}

		String mainSubSys = mainInfo.getSubSys();
		int mainRepId = mainInfo.getRepID();
		int embedRepIdx = 0;
		for (int j = 0; j < mainFields.length; j++) { // 循环每个字段
			if (mainFields[j].SUBSYS.equals(mainSubSys)
					&& mainFields[j].REPID.intValue() == mainRepId) {
				// 找到下一个非嵌入字段
				while (embedFieldIdxList.contains(new Integer(embedRepIdx))) {
					embedRepIdx++;
				}
				allFields[j] = mainResult[embedRepIdx++];
				continue;
			}
			allFields[j] = modelSubResult;
		}
		mainRepResult.setQueryResult(allFields);

		int[] embedIdxArr = ListHelper.list2IntArr(embedFieldIdxList);
		String[] embedSubRepArr = new String[embedIdxArr.length];

		String[] embedExpArr = ListHelper.list2StrArr(embedExpList);

		ST_SUBREP[] subRepArr = new ST_SUBREP[embedIdxArr.length];
		String[] joinTypeArr = new String[embedIdxArr.length];
		RepInfo[] subRepInfoArr = new RepInfo[embedIdxArr.length];
		SubRepInfo[] cndBuilderArr = new SubRepInfo[embedIdxArr.length];

		// Each embed expression names a sub-report resource that must exist in the report's
		// sub-report map, otherwise code 7 is thrown. Its condition builder, sub-report RepInfo
		// and join type are prepared once and reused for every row.
		for (int i = 0; i < embedIdxArr.length; i++) {
			embedSubRepArr[i] = EmbedRepHelper.getSubRep(embedExpArr[i]);
			String reportId = embedSubRepArr[i];
			ST_SUBREP subRep = (ST_SUBREP) mainInfo.getSubRepMap().get(
					reportId);

			if (subRep == null) {
				throw new CharismaException(7, "在报表"
						+ mainInfo.getReport().SUBSYS + "."
						+ mainInfo.getReport().REPID + "中没有资源标识为"
						+ reportId + "的子报表!");
			}
			subRepArr[i] = subRep;

			cndBuilderArr[i] = new SubRepInfo(subRep, session);

			RepInfoProvider repInfoProvider = new RepInfoProvider(request,
					session);
			subRepInfoArr[i] = repInfoProvider.getSubRepInfo(mainInfo,
					subRep.SRSUBSYS, subRep.SRREPID.intValue());

			joinTypeArr[i] = EmbedRepHelper.getJoinType(embedExpArr[i]);
		}

		int rows = mainResult[0].size();
		for (int i = 0; i < rows; i++) { // 对每行数据分别进行操作
			// Each main row starts as one single-value list per original column, in the original
			// layout.
			List[] mainRowResult = new List[mainResult.length];
			for (int k = 0; k < mainRowResult.length; k++) {
				mainRowResult[k] = new ArrayList();
				Object v = mainResult[k].get(i);
				mainRowResult[k].add(v);
			}

			boolean needAdd = true;

			int insertOffset = 0;
			for (int j = 0; j < embedIdxArr.length; j++) { // 对每个嵌入处理

				// 根据主报表当前行得到子报表的条件名与条件值
				cndBuilderArr[j].parse(request, mainRepResult, i);
				String[] reqCndNames = cndBuilderArr[j].getCndIds();
				List reqValueList = cndBuilderArr[j].getCndValues();

				RepParams subRepParams = new RepParams();
				// Sub-report type 2 routes the nested query through queryCached, and page -1 turns
				// off paging so all rows up to the display maximum are returned.
				subRepParams.setSubRepType(2);
				subRepParams.setPageNo(-1);
				subRepParams.setFramePreview(mainRepResult.getRepParams()
						.isFramePreview());

				// 得到子报表结果
				RepResult subRepRst = new RepResultLoader(request,
						subRepInfoArr[j], reqCndNames, reqValueList, session)
						.query(subRepParams);

				List[] subResult = subRepRst.getQueryResult();

				// An empty sub-result removes the main row under "innerJoin"; any other join type
				// adds one all-null sub row so the main row is kept once.
				if (subResult[0].size() == 0) { // 子报表项无数据
					String joinType = joinTypeArr[j];

					if (joinType.equals("innerJoin")) {// 跳过当前行
						needAdd = false;
						break;
					}

					for (int k = 0; k < subResult.length; k++) { // 非内连接时补空值
						subResult[k].add(null);
					}
				}

				List[] tmp = mainRowResult;

				// The embed column is replaced by the sub-report's columns, and rows become the
				// cross product of existing rows and sub rows. For example, with insertIdx 1,
				// three current columns and a sub-result of two columns by three rows, there are
				// four columns: 0 from the old column 0, 1-2 from the sub-result, and 3 from the
				// old column 2, for three rows.
				mainRowResult = new List[tmp.length - 1
						+ subResult.length];

				for (int l = 0; l < mainRowResult.length; l++) {
					mainRowResult[l] = new ArrayList();
				}

				int insertIdx = embedIdxArr[j] + insertOffset;

				for (int k = 0; k < subResult[0].size(); k++) { // 处理子结果的每行数据
					for (int t = 0; t < tmp[0].size(); t++) { // 处理主结果数据

						for (int l = 0; l < mainRowResult.length; l++) { // 处理主结果和子结果列数据
							if (l < insertIdx) { // 复制主结果中原来就存在的内容
								mainRowResult[l].add(tmp[l].get(t));
							} else if (l >= insertIdx
									&& l < insertIdx + subResult.length) { // 复制插入的子结果列
								Object v = subResult[l - insertIdx].get(k);
								mainRowResult[l].add(v);
							} else {
								mainRowResult[l].add(tmp[l
										- (subResult.length - 1)].get(t));

							}

						}
					}
				}

				// For example, embeds at original positions 1 and 3 with a first sub-report of
				// three columns give offset 2, so the second embed is inserted at 5.
				insertOffset += (subResult.length - 1); // 累计已插入的额外列数，用于计算下一个嵌入项的插入位置

			}

			if (needAdd) {
				// The merged row width must equal the expanded field count, or appending per
				// column would misalign fields.
				if (tmpFieldsList.length != mainRowResult.length) {
					throw new CharismaException(1,
							"在处理嵌入报表结果时，结果集列数不匹配，可能在计算过程中相关报表信息进行了修改！");
				}
				for (int k = 0; k < tmpFieldsList.length; k++) {
					tmpFieldsList[k].addAll(mainRowResult[k]);

				}
			}
		}

		// Rows are grouped by main row, each followed by its expanded sub rows; inner-join misses
		// are absent.
		return tmpFieldsList;
	}

	/**
	 * 格式化由result参数指定的查询结果
	 * 
	 * @param result
	 *            RepResult
	 * @param isApi
	 *            boolean, true 时使用字段的第一表达式, false 时使用第二表达式
	 */
	private void formatFields(RepResult result, boolean isApi)
			throws CharismaException {

		List[] origResultArr = result.getQueryResult();

		List[] newResultArr = null;

		// The row count comes from column 0; every column is expected to have the same length.
		int rows = origResultArr[0].size();

		RepInfo repInfo = result.getRepInfo();

		ST_REPFIELD[] repFieldArr = repInfo.getRepFieldArr();

		newResultArr = new List[repFieldArr.length];

		RepExpParams expParams = new RepExpParams(-1);

		expParams.setSource(isApi ? 1 : 2);

		int fieldCnt;
		for (fieldCnt = 0; fieldCnt < repFieldArr.length; fieldCnt++) {

			ST_REPFIELD repField = repFieldArr[fieldCnt];

			// 不处理嵌入式字段
			if (repField.FIELDID.indexOf(".") != -1) {
				continue;
			}

			String formatExp = "";
			if (isApi) {
				formatExp = repField.FIRSTEXP;
			} else {
				formatExp = repField.SECONDEXP;
			}

			if (formatExp == null || formatExp.trim().equals("")) {
				continue;
			}

			if (ExpFuncSplitter.isFuncCall(formatExp, "embedRep")) {
				continue;
			}

			// nestedRep fields are formatted only when ISVMERGE is non-zero. The argument between
			// the first "(" and the last ")" is used, with one pair of surrounding quotes removed,
			// so nestedRep("a+b") evaluates a+b.
			if (ExpFuncSplitter.isFuncCall(formatExp, "nestedRep")) { 
				// 嵌套子报表仅在设置了纵向合并时才进行格式化
				if(repFieldArr[fieldCnt].ISVMERGE.intValue()==0) {
					continue;
				}
				formatExp = formatExp.substring(formatExp.indexOf("(") + 1,
						formatExp.lastIndexOf(")")).trim();
				if((formatExp.startsWith("\"") && formatExp.endsWith("\""))
						|| (formatExp.startsWith("'") && formatExp.endsWith("'")) ) {
					formatExp = formatExp.substring(1, formatExp.length() - 1).trim();
				}
			}

			// For htmlTag only the inner argument is evaluated; no quotes are stripped here.
			if (ExpFuncSplitter.isFuncCall(formatExp, "htmlTag")) {
				formatExp = formatExp.substring(
						formatExp.indexOf("(") + 1, formatExp.lastIndexOf(")"));
			}

			int fieldType = repField.JTYPE;

			List fieldResultList = new ArrayList(rows);

			// 对每行单独进行处理
			Object evalData = null;
			for (int i = 0; i < rows; i++) {
				expParams.setCurRow(i);
				// Each row is evaluated with the current row index set on the shared params; a
				// null result stays null without conversion.
				evalData = RepExpEvaluator.evalExp(formatExp,
						request, result, expParams, session);
				Object rst = null;
				if (evalData == null) {
					fieldResultList.add(null);
					continue;
				}
				// 根据字段的类型进行强制转换
				String strEvalData = String.valueOf(evalData);

				try {
					// JTYPE 5, 1 and 2 coerce to Double, Integer and Long. JTYPE 4 only checks
					// that a non-Date value parses as a date and then falls through to default,
					// where Dates and Numbers are formatted with DISPFORMAT and anything else
					// becomes its string.
					switch (fieldType) {
					case 5:
						if (evalData instanceof Double) {
							rst = evalData;
						} else {
							rst = new Double(NumberHelper
									.parseDouble(strEvalData));
						}
						break;
					case 1:
						if (evalData instanceof Integer) {
							rst = evalData;
						} else {
							rst = new Integer(NumberHelper
									.parseInt(strEvalData));
						}
						break;
					case 2:
						if (evalData instanceof Long) {
							rst = evalData;
						} else {
							rst = new Long(NumberHelper.parseLong(strEvalData));
						}
						break;
					case 4:
						// 日期字段仅校验能否转换为日期, 然后继续按显示格式处理
						if (!(evalData instanceof Date)) {
							DateHelper.strToDate(strEvalData);
						}
					default:
						// 日期与数字按显示格式转换为字符串, 其它直接取字符串
						if (evalData instanceof Date) {
							rst = FormatHelper.formatDate(((Date) evalData),
									repField.DISPFORMAT);
						} else if (evalData instanceof Number) {
							rst = FormatHelper.formatNumber(((Number) evalData),
									repField.DISPFORMAT);
						} else {
							rst = strEvalData;
						}
						break;
					}

				} catch (Exception e) {
					// 如果报错， 则直接返回原内容
					rst = evalData;
				}

				fieldResultList.add(rst);
			}

			newResultArr[fieldCnt] = fieldResultList;
		}

		// Only computed columns replace originals; skipped fields keep their data in place.
		for (int i = 0; i < newResultArr.length; i++) {
			if (newResultArr[i] != null) {
				origResultArr[i] = newResultArr[i];
			}
		}
	}

	/**
	 * 构造框架预览时使用的查询数据
	 * 
	 * @param forApi
	 *            boolean, true 时每列为空列表, false 时每列含一个空值
	 * @return QueryRstData
	 */
	private QueryRstData emptyQueryData(boolean forApi) {
		// 封装到结果对象中
		QueryRstData qryRstData = new QueryRstData();

		// Column count follows the original fields. totalRows is 1 even when the columns are empty
		// lists.
		List[] resultArr = new List[repInfo.getOrigRepFieldArr().length];

		for (int i = 0; i < resultArr.length; i++) {

			if (forApi) {
				resultArr[i] = new ArrayList(0);
			} else {
				List result = new ArrayList(1);
				result.add(null);
				resultArr[i] = result;
			}
		}

		qryRstData.setQueryResult(resultArr);
		qryRstData.setStartRow(1);
		qryRstData.setTotalRows(1);

		return qryRstData;
	}

	/**
	 * Order matters: conditions are resolved before the server-side check, and the check runs
	 * before DATASRC is parsed; modelList is filled by parsing and then turned into dataSrcFlag.
	 */
	private void initContext() throws CharismaException {
		// 得到有效的条件名与条件值
		if (selCndIDArr == null || cndValueList == null) {
			ReportCndProcessor condPrc = new ReportCndProcessor(
					request, repInfo, reqSelCndIDArr, reqCndValueList, session);

			condPrc.process();

			selCndIDArr = condPrc.getResultCndIDArr();
			cndValueList = condPrc.getResultCndValueList();
		}
		ST_REPORT report = repInfo.getReport();

		CndServerChecker.checkConditions(request, repInfo,
				selCndIDArr, cndValueList, session);
		RepCndExpParams expParams = new RepCndExpParams(report.SUBSYS,
				report.REPID.intValue(), selCndIDArr, cndValueList, repInfo
						.getRepCndList());

		List modelList = new ArrayList();

		dataSource = RepCndExpEvaluator.parseDataSrc(request, report.DATASRC,
				expParams, modelList, session);
		
		dataSrcFlag = ReportUtil.getRepCacheDsFlag(modelList);
		
		
		initialized = true;
	}

	/**
	 * 一次性查询并返回报表结果
	 * 
	 * @param commParams
	 *            RepParams
	 * @throws CharismaException
	 * @return RepResult
	 */
	public RepResult query(RepParams commParams) throws CharismaException {

		// Null parameters mean defaults. Any sub-report type other than -1 takes the unpaged
		// cached path; -1 takes the paged path.
		if (commParams == null) {
			commParams = new RepParams();
		}

		if (!initialized) {
			initContext();
		}
		
		RepResult result = null;
		if (commParams.getSubRepType() != -1) { // 子报表
			result = queryCached(commParams);
		} else {
			result = queryPaged(commParams);
		}
		return result;
	}

	/**
	 * The listener class is instantiated by reflection for every built result, including nested
	 * sub-report and previous/next results. A class that is not a RepListener causes code 7.
	 */
	private void notifyListener(RepResult rstRep) throws CharismaException {
		RepInfo repInfo = rstRep.getRepInfo();
		String listener = repInfo.getReport().REPLISTENER;
		if (listener != null && listener.trim().length() != 0) {
			Object listenerObj = ReflectHelper.classNewInstance(listener);
			if (!(listenerObj instanceof RepListener)) {
				throw new CharismaException(7,
						"给定的类" + listener + "没有实现接口RepListener!");
			}
			RepListener repListener = (RepListener) listenerObj;
			repListener.endRepResultCreated(repInfo, rstRep);
		}
	}

	/**
	 * 进行子报表查询并返回结果<br>
	 * 
	 * 如果参数中给出了子结果过滤条件, 则对结果进行过滤
	 * 
	 * @param repParams
	 *            RepParams
	 * @throws CharismaException
	 * @return RepResult
	 */
	private RepResult queryCached(RepParams repParams) throws CharismaException {
		// 从参数、报表信息中构建查询参数
		int dispType = ReportUtil.getRepDispType(request, repInfo.getReport(),
				repParams);
		// The executor lives for one query and is released even when the query throws.
		RepQueryParams qryParam = buildQueryParams(repParams, dispType, false);

		QueryRstData qryRstData = null;
		boolean cacheHit = false;
		boolean enableCache = useCache(repParams);
		if (repParams.isFramePreview()) {
			qryRstData = emptyQueryData(false);
		} else {
			ReportQueryExecutor batchQuery = new ReportQueryExecutor(
					repInfo, dataSource, dataSrcFlag, selCndIDArr,
					cndValueList, session);
			batchQuery.setUseRstCache(enableCache);
			try {
				qryRstData = batchQuery.query(qryParam);
				cacheHit = batchQuery.isFromRstCache();
			} finally {
				batchQuery.release();
			}
		}
		
		RepResult result = buildResult(qryRstData, qryParam, repParams, cacheHit);

		// The sub-result filter runs after buildResult, so caching and the listener see unfiltered
		// data.
		String filterCnd = repParams.getSubRstFilterCnd();
		if (filterCnd != null && filterCnd.length() > 0) {
			GroupBorderUtil.filterSubResult(result, filterCnd, session);
		}

		return result;
	}

	/**
	 * 进行分页查询并返回结果
	 * 
	 * @param repParams
	 *            RepParams
	 * @throws CharismaException
	 * @return RepResult
	 */
	private RepResult queryPaged(RepParams repParams) throws CharismaException {
		// 从参数、报表信息中构建查询参数
		int dispType = ReportUtil.getRepDispType(request, repInfo.getReport(),
				repParams);
		// The executor window starts one row before the page and spans two extra rows. For
		// example, page 3 with 20 rows gives startRow 41, offset 39 and limit 22, covering rows 40
		// to 61. On page 1 the offset stays 0.
		RepQueryParams queryParams = buildQueryParams(repParams, dispType,
				false);

		boolean useCache = useCache(repParams);

		// 批量查询范围比当前页前后各多取一条记录
		InitBatchQueryParams batchQueryParams = new InitBatchQueryParams();
		int offset = queryParams.getStartRow() - 1;
		if (offset > 0) {
			offset--;
		}
		batchQueryParams.setOffset(offset);

		int limit = queryParams.getPerRows();

		if (limit > 0) {
			batchQueryParams.setLimit(limit + 2);
		}

		ReportQueryExecutor batchQuery = new ReportQueryExecutor(
				repInfo, dataSource, dataSrcFlag, selCndIDArr, cndValueList,
				session);

		batchQuery.setBatchParams(batchQueryParams);

		batchQuery.setUseRstCache(useCache);
		try {
			QueryRstData qryRstData = null;
			boolean cacheHit = false;
			if (repParams.isFramePreview()) {
				qryRstData = emptyQueryData(false);
			} else {
				qryRstData = batchQuery.query(queryParams);
				cacheHit = batchQuery.isFromRstCache();
			}

			int actualPageNo = queryParams.getPageNo();

			// 页码超出总行数时回退到前一页重新查询
			while (actualPageNo > 1
					&& (actualPageNo - 1) * queryParams.getPerRows() + 1 > qryRstData
							.getTotalRows()) {
				actualPageNo--;
				queryParams.setPageNo(actualPageNo);
				queryParams
						.setStartRow((actualPageNo - 1)
								* queryParams.getPerRows() + 1);
				if (repParams.isFramePreview()) {
					qryRstData = emptyQueryData(false);
				} else {
					qryRstData = batchQuery.query(queryParams);
					cacheHit = batchQuery.isFromRstCache();
				}
			}

			RepResult rstRep = buildResult(qryRstData, queryParams, repParams,
					cacheHit);

			// 这两种显示类型还需要当前页的上一条和下一条记录
			if (dispType == 3
					|| dispType == 4) {
				int startRow = queryParams.getStartRow();
				if (startRow > 1) { // 存在上一条信息
					RepQueryParams preQryParams = new RepQueryParams(
							startRow - 1, 1, queryParams.getPageNo());
					RepResult preRst = queryAndBuild(batchQuery, preQryParams,
							repParams);
					rstRep.setPreQueryResult(preRst.getQueryResult());
				}

				if ((qryRstData.getStartRow() - 1 + qryRstData.getQueryResult()[0]
						.size()) < qryRstData.getTotalRows()) {// 存在下一条信息
					int cursor = qryRstData.getQueryResult()[0].size();
					RepQueryParams sufQryParams = new RepQueryParams(
							startRow + cursor, 1, queryParams.getPageNo());
					RepResult sufRst = queryAndBuild(batchQuery, sufQryParams,
							repParams);
					rstRep.setSufQueryResult(sufRst.getQueryResult());
				}
			}

			return rstRep;
		} finally {
			// Released after the previous/next lookups, which reuse this executor.
			batchQuery.release();
		}
	}

	/**
	 * 判断是否使用缓存；根据报表设置、带入参数、及是否定时调度来判断。
	 * 
	 * @param repParams
	 *            RepParams
	 * @throws CharismaException
	 * @return boolean
	 */
	private boolean useCache(RepParams repParams) throws CharismaException {
		// A scheduled run never reads the cache: it computes the report and stores its result.
		boolean useCache = repInfo.isCacheFirst() && !repParams.isRealData() && !repParams.isSchedule();
		// Even when the report prefers the cache, a request marked for real-time data bypasses it.
		if (useCache && !repParams.isSchedule()) { // 非定时调度的查看
			if (ReportUtil.isRealTimeData(request)) { // 是否标记了获取实时数据
				useCache = false;
			}
		}
		return useCache;
	}

}
