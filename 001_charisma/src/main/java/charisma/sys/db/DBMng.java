/*
 * Runs all database work for one subsystem through a single JDBC connection. connect resolves the
 * subsystem's ST_DBRES through a static cache, then takes a connection from a DataSource cached
 * per DBRESID, or borrows the connection that a parent DBMng's transaction already holds for that
 * database. Every statement method checks for a connection and goes through prepare or prepareCall
 * and bind. Strings are recoded with WRITEENC and READENC on the way in and out, rows are read by
 * readValue, successful updates are logged by logSQL, SQLExceptions are wrapped by sqlErr, and
 * statements are closed in finally. The batch-query fields cache one window of rows from queryPage
 * so that later pages inside it are served without running the query again.
 */
package charisma.sys.db;

import charisma.DataSourceUtil;
import charisma.SqlUtil;
import charisma.TransactionManager;
import charisma.sys.bean.AppSession;
import charisma.sys.common.StringHelper;
import charisma.sys.db.paramdata.InitBatchQueryParams;
import charisma.sys.db.paramdata.QueryParams;
import charisma.sys.db.rstdata.QueryRstData;
import charisma.sys.db.rstdata.SPRstData;
import charisma.sys.db.rstdata.SQLRstData;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.LogUtil;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.sysres.model.DBResManager;
import charisma.sysmng.sysres.tblbean.ST_DBRES;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * <p>数据库连接及事务管理</p>
 * <p>用法：new DBMng(appSession) -&gt; [beginTran()] -&gt; connect(tranEnv,subSys) -&gt; 操作 -&gt;
 * [commitTran()/rollbackTran()] -&gt; disConnect()(finally中)。</p>
 * <p>子系统的数据库连接参数(ST_DBRES)由DBResManager.getDBRes取得：sysmng来自配置文件，
 * 其它子系统来自系统库中的ST_SUBSYS/ST_DBRES。连接参数按子系统缓存，连接取自按DBRESID
 * 缓存的数据源(CONNTYPE=1为DataSourceUtil建立的连接池，CONNTYPE=2为JNDI中的DataSource)。</p>
 * <p>事务：connect时给定的tranEnv处于事务中时，本对象加入该事务(同一数据库共用一个连接，
 * 其它数据库的连接登记到TransactionManager中)，此时本对象的beginTran/commitTran/rollbackTran
 * 不起作用，由开始事务的对象提交或回滚；否则beginTran后本对象开始自己的事务。</p>
 * <p>查询结果List[]中每一数据列构成一个List，List中每一项为一行的值。</p>
 */
public class DBMng {
	//子系统 -> ST_DBRES
	private static final Map dbResMap = new HashMap();
	//DBRESID -> DataSource
	private static final Map dataSourceMap = new HashMap();
	//TransactionManager中的事务表不是线程安全的，对它的调用均在此锁内进行
	private static final Object tranLock = new Object();

	/**
	 * Passed to DBResManager when parameters are loaded and to the SQL log; may be null.
	 */
	private AppSession appSession = null;
	private String subSys = null;
	private ST_DBRES dbRes = null;
	/**
	 * Null until connect and again after disConnect; checkConn uses this to refuse statements.
	 */
	private Connection conn = null;
	//连接由本对象打开，disConnect时关闭
	private boolean ownConn = false;
	//已调用beginTran
	private boolean tranReq = false;
	//处于事务中
	private boolean inTran = false;
	//事务由本对象开始
	private boolean ownTran = false;
	//事务标识
	private Long xid = null;

	/**
	 * When true, logSQL returns at once, so successful updates leave no log entry.
	 */
	private boolean noDealSQLLog = false;
	/**
	 * Applied in prepare and prepareCall to the SQL text itself, separately from the string
	 * parameters, which bind always recodes.
	 */
	private boolean encodeSQL = false;
	/**
	 * When true, each statement's raw SQL and parameter list are printed to standard output before
	 * it is prepared.
	 */
	private boolean debug = false;

	//批量查询
	private String batchSql = null;
	/**
	 * batchSql, batchParams and batchData are set together by initBatchQuery and cleared together
	 * by finishBatchQuery; a null batchSql means no batch is open.
	 */
	private List batchParams = null;
	private QueryRstData batchData = null;

	/**
	 * With no session, parameter loading uses the no-argument DBResManager and logSQL logs under a
	 * new AppSession.
	 */
	public DBMng() {
	}

	public DBMng(AppSession appSession) {
		this.appSession = appSession;
	}

	//-------------------------------------------------------------------------
	// 连接及事务
	//-------------------------------------------------------------------------

	/**
	 * <p>连接子系统的数据库.</p>
	 * @param tranEnv DBMng 上层事务环境，可以为null
	 * @param subSys String 子系统标识
	 */
	public void connect(DBMng tranEnv, String subSys) throws CharismaException {
		if (subSys == null)
			throw new CharismaException(5, "连接数据库时必须给定子系统标识!");
		// Looked up before any field changes, so a failed lookup leaves the object as it was.
		ST_DBRES res = getDBRes(subSys, appSession);
		this.subSys = subSys;
		this.dbRes = res;
		try {
			// Only a parent that is in a transaction right now is joined; a connected parent
			// without one is ignored and this object opens its own connection.
			if (tranEnv != null && tranEnv.isInTran()) {
				// 加入上层事务：同一数据库使用事务中已有的连接
				Long parentXid = tranEnv.getXid();
				Connection c;
				synchronized (tranLock) {
					// Keyed by the parent's xid and DBRESID, so every DBMng that joins the same
					// transaction on the same database shares one Connection.
					c = TransactionManager.getConnection(parentXid, res.DBRESID);
				}
				if (c == null) {
					// The first joiner for this database opens the connection, turns auto-commit
					// off and registers it under the parent's xid, so later joiners find it.
					c = openConnection(res);
					try {
						c.setAutoCommit(false);
						synchronized (tranLock) {
							TransactionManager.addConnection(parentXid, res.DBRESID, c);
						}
					} catch (SQLException e) {
						// A connection that could not be registered is closed here so it does not
						// leak; closeQuietly rolls back first, because auto-commit may already be
						// off.
						closeQuietly(c);
						throw e;
					} catch (CharismaException e) {
						closeQuietly(c);
						throw e;
					}
				}
				this.conn = c;
				// ownConn false keeps disConnect from closing the shared connection, and ownTran
				// false makes commitTran and rollbackTran return at once.
				this.ownConn = false;
				this.inTran = true;
				this.ownTran = false;
				this.xid = parentXid;
			} else {
				this.conn = openConnection(res);
				this.ownConn = true;
				// A beginTran called before connect takes effect here, once a connection exists.
				if (tranReq) startTran();
			}
		} catch (SQLException e) {
			throw sqlErr(e, null);
		}
	}

	/**
	 * <p>断开连接.</p>
	 * <p>本对象开始的事务尚未提交时回滚；加入上层事务的连接由上层事务提交或回滚时关闭。</p>
	 */
	public void disConnect() {
		// Clearing the batch first means any later batchQuery needs a new initBatchQuery.
		finishBatchQuery();
		// An own transaction still open is rolled back; a rollback error is only printed, so the
		// connection still gets closed.
		if (ownTran) {
			try {
				rollbackTran();
			} catch (CharismaException e) {
				e.printStackTrace(System.err);
			}
		}
		// A joined connection stays open for the transaction that owns it.
		if (conn != null && ownConn) closeQuietly(conn);
		conn = null;
		ownConn = false;
		inTran = false;
		ownTran = false;
		xid = null;
		// Every flag is reset, so the same object can connect again.
		tranReq = false;
	}

	/**
	 * <p>开始事务，可在connect之前或之后调用.</p>
	 */
	public void beginTran() throws CharismaException {
		// The request is recorded even without a connection; connect reads it.
		tranReq = true;
		// Nothing more happens when a transaction is already running, owned or joined, so a
		// repeated call does no harm.
		if (conn != null && !inTran) {
			try {
				startTran();
			} catch (SQLException e) {
				throw sqlErr(e, null);
			}
		}
	}

	/**
	 * <p>提交本对象开始的事务.</p>
	 */
	public void commitTran() throws CharismaException {
		// Cleared before the ownership test, so on a joined object this only cancels a pending
		// beginTran.
		tranReq = false;
		if (!ownTran) return;
		try {
			conn.commit();
		} catch (SQLException e) {
			// 事务状态保留，由调用者rollbackTran
			throw sqlErr(e, null);
		}
		// xid is saved because endTran clears it, and TransactionManager.commit still needs it
		// afterwards.
		Long id = xid;
		endTran();
		synchronized (tranLock) {
			TransactionManager.commit(id);
		}
	}

	/**
	 * <p>回滚本对象开始的事务.</p>
	 */
	public void rollbackTran() throws CharismaException {
		tranReq = false;
		if (!ownTran) return;
		Long id = xid;
		// A failed rollback is held back so that endTran and TransactionManager.rollback still
		// run; the error is thrown afterwards.
		SQLException ex = null;
		try {
			conn.rollback();
		} catch (SQLException e) {
			ex = e;
		}
		endTran();
		synchronized (tranLock) {
			TransactionManager.rollback(id);
		}
		if (ex != null) throw sqlErr(ex, null);
	}

	/**
	 * 是否处于事务中
	 */
	public boolean isInTran() {
		return inTran;
	}

	/**
	 * 事务标识，不在事务中时为null
	 */
	public Long getXid() {
		return xid;
	}

	/**
	 * <p>当前的JDBC连接(connect之后).</p>
	 */
	public Connection getConnection() throws CharismaException {
		checkConn();
		return conn;
	}

	/**
	 * <p>设定是否不记录更新SQL日志.</p>
	 */
	public void setNoDealSQLLog(boolean noDealSQLLog) {
		this.noDealSQLLog = noDealSQLLog;
	}

	/**
	 * <p>设定是否对SQL语句本身按数据库写入编码(WRITEENC)进行编码.</p>
	 */
	public void setEncodeSQL(boolean encodeSQL) {
		this.encodeSQL = encodeSQL;
	}

	/**
	 * <p>设定是否输出所执行的SQL.</p>
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * <p>取子系统对应的数据库类型(ST_DBRES.DBTYPE).</p>
	 */
	public static int getDbType(String subSys) throws CharismaException {
		// Uses the same cache as connect, loading through the no-argument DBResManager on a miss.
		ST_DBRES res = getDBRes(subSys, null);
		if (res.DBTYPE == null)
			throw new CharismaException(7, "子系统" + subSys + "的数据库连接参数没有设定数据库类型!");
		return res.DBTYPE.intValue();
	}

	//-------------------------------------------------------------------------
	// SQLObj操作
	//-------------------------------------------------------------------------

	/**
	 * <p>查询，结果为SQLObj数据对象同类的对象列表.</p>
	 */
	public List select(SQLObj sqlObj) throws CharismaException {
		checkConn();
		List params = new ArrayList();
		// props fixes column order: the i-th selected column goes to the i-th prop's field, so
		// getSelectSQL has to list the columns in props order.
		List props = sqlObj.getSelectProps();
		String sql = sqlObj.getSelectSQL(props, params);
		Class beanClass = sqlObj.getBeanClass();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = prepare(sql, params);
			rs = ps.executeQuery();
			List result = new ArrayList();
			while (rs.next()) {
				// Each row needs a new instance, made through the bean class's no-argument
				// constructor.
				Object bean = beanClass.newInstance();
				for (int i = 0; i < props.size(); i++) {
					Field f = ((PropObj) props.get(i)).getField();
					// Values are read by field type; a SQL NULL for a primitive field leaves the
					// field at its default.
					setFieldValue(f, bean, readValue(rs, i + 1, f.getType()));
				}
				result.add(bean);
			}
			return result;
		} catch (SQLException e) {
			throw sqlErr(e, sql);
		} catch (InstantiationException e) {
			throw new CharismaException(1, "", e);
		} catch (IllegalAccessException e) {
			throw new CharismaException(1, "", e);
		} finally {
			close(rs, ps);
		}
	}

	public int insert(SQLObj sqlObj) throws CharismaException {
		List params = new ArrayList();
		String sql = sqlObj.getInsertSQL(params);
		return executeUpdate(sql, params);
	}

	/**
	 * @return int 插入的记录总数
	 */
	public int insert(SQLObj[] sqlObjs) throws CharismaException {
		int count = 0;
		// One statement per object, in order; an exception stops the loop, and earlier inserts are
		// not undone here.
		for (int i = 0; i < sqlObjs.length; i++)
			count += insert(sqlObjs[i]);
		return count;
	}

	public int update(SQLObj sqlObj) throws CharismaException {
		List params = new ArrayList();
		String sql = sqlObj.getUpdateSQL(params);
		// A null update statement means there is nothing to update, so 0 is returned without
		// touching the database.
		return sql == null ? 0 : executeUpdate(sql, params);
	}

	/**
	 * @return int[] 每个SQLObj更新的记录数
	 */
	public int[] update(SQLObj[] sqlObjs) throws CharismaException {
		int[] counts = new int[sqlObjs.length];
		for (int i = 0; i < sqlObjs.length; i++)
			counts[i] = update(sqlObjs[i]);
		return counts;
	}

	public int delete(SQLObj sqlObj) throws CharismaException {
		List params = new ArrayList();
		String sql = sqlObj.getDeleteSQL(params);
		return executeUpdate(sql, params);
	}

	/**
	 * @return int[] 每个SQLObj删除的记录数
	 */
	public int[] delete(SQLObj[] sqlObjs) throws CharismaException {
		int[] counts = new int[sqlObjs.length];
		for (int i = 0; i < sqlObjs.length; i++)
			counts[i] = delete(sqlObjs[i]);
		return counts;
	}

	public long getRowCount(SQLObj sqlObj) throws CharismaException {
		List params = new ArrayList();
		String sql = sqlObj.getComputeSQL("COUNT(*)", params);
		Object count = querySingle(sql, params);
		// COUNT(*) may come back as Integer, Long or BigDecimal depending on the driver; going
		// through Number covers all of them.
		return count == null ? 0 : ((Number) count).longValue();
	}

	/**
	 * @return Object 最大值，没有记录时为null
	 */
	public Object getMaxValue(SQLObj sqlObj, String column) throws CharismaException {
		List params = new ArrayList();
		return querySingle(sqlObj.getFuncSQL("MAX", column, params), params);
	}

	/**
	 * @return Object 最小值，没有记录时为null
	 */
	public Object getMinValue(SQLObj sqlObj, String column) throws CharismaException {
		List params = new ArrayList();
		return querySingle(sqlObj.getFuncSQL("MIN", column, params), params);
	}

	/**
	 * @return BigDecimal 合计值，没有记录时为null
	 */
	public BigDecimal getSumValue(SQLObj sqlObj, String column) throws CharismaException {
		List params = new ArrayList();
		Object sum = querySingle(sqlObj.getFuncSQL("SUM", column, params), params);
		if (sum == null || sum instanceof BigDecimal) return (BigDecimal) sum;
		// Converting through the value's text keeps its decimal form, so a Double 2.5 becomes
		// BigDecimal 2.5 rather than an exact binary expansion.
		return new BigDecimal(String.valueOf(sum));
	}

	/**
	 * <p>查询给定的表达式，取第一条记录的值，没有记录时为null.</p>
	 */
	public Object selectCompute(SQLObj sqlObj, String expression) throws CharismaException {
		List params = new ArrayList();
		return querySingle(sqlObj.getComputeSQL(expression, params), params);
	}

	//-------------------------------------------------------------------------
	// SQL语句操作
	//-------------------------------------------------------------------------

	/**
	 * <p>执行查询.</p>
	 * @return List[] 每一数据列构成一个List
	 */
	public List[] executeQuery(String sql, List params) throws CharismaException {
		checkConn();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = prepare(sql, params);
			rs = ps.executeQuery();
			int colCount = rs.getMetaData().getColumnCount();
			// There is one list per column even when no row matches, so an empty result is an
			// array of empty lists.
			List[] result = newLists(colCount);
			while (rs.next()) {
				for (int i = 0; i < colCount; i++)
					result[i].add(readValue(rs, i + 1));
			}
			return result;
		} catch (SQLException e) {
			throw sqlErr(e, sql);
		} finally {
			close(rs, ps);
		}
	}

	/**
	 * <p>执行查询，每条记录按列名设置到resultClass的同名公共属性中.</p>
	 * @return List resultClass对象的列表
	 */
	public List executeQuery(Class resultClass, String sql, List params) throws CharismaException {
		checkConn();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = prepare(sql, params);
			rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			int colCount = md.getColumnCount();
			// This instance is only used to ask a TableBean how column labels map to property
			// names.
			Object sample = resultClass.newInstance();
			Field[] fields = new Field[colCount];
			for (int i = 0; i < colCount; i++) {
				String name = md.getColumnLabel(i + 1);
				if (sample instanceof TableBean) name = ((TableBean) sample).getPropName(name);
				// Fields are resolved once per query, not once per row; a column with no matching
				// public field stays null and is skipped for every row.
				fields[i] = findField(resultClass, name);
			}
			List result = new ArrayList();
			while (rs.next()) {
				Object obj = resultClass.newInstance();
				for (int i = 0; i < colCount; i++) {
					if (fields[i] != null)
						setFieldValue(fields[i], obj, readValue(rs, i + 1, fields[i].getType()));
				}
				result.add(obj);
			}
			return result;
		} catch (SQLException e) {
			throw sqlErr(e, sql);
		} catch (InstantiationException e) {
			throw new CharismaException(1, "", e);
		} catch (IllegalAccessException e) {
			throw new CharismaException(1, "", e);
		} finally {
			close(rs, ps);
		}
	}

	/**
	 * <p>分页查询.</p>
	 * @return SQLRstData 自params.getStartRow()起的params.getPerRows()行(-1为全部)及总行数
	 */
	public SQLRstData executeQuery(String sql, List params, QueryParams queryParams) throws CharismaException {
		// Every row is still read so that the total can be counted; only the requested window is
		// kept.
		return (SQLRstData) queryPage(sql, params, queryParams.getStartRow(), queryParams.getPerRows(), false);
	}

	/**
	 * <p>执行更新SQL(INSERT,UPDATE,DELETE等).</p>
	 * @return int 影响行数
	 */
	public int executeUpdate(String sql, List params) throws CharismaException {
		checkConn();
		PreparedStatement ps = null;
		try {
			ps = prepare(sql, params);
			int count = ps.executeUpdate();
			// Logged only after executeUpdate succeeds, so a failed statement is never logged.
			logSQL(sql, params);
			return count;
		} catch (SQLException e) {
			throw sqlErr(e, sql);
		} finally {
			close(null, ps);
		}
	}

	/**
	 * <p>以多组参数执行同一更新SQL.</p>
	 * @return int[] 每组参数的影响行数
	 */
	public int[] executeUpdateBatch(String sql, List[] paramsArr) throws CharismaException {
		checkConn();
		int[] counts = new int[paramsArr.length];
		PreparedStatement ps = null;
		try {
			// Prepared with null parameters so that nothing is bound yet; each group binds its own
			// values below.
			ps = prepare(sql, null);
			// 逐组执行，以取得每组确切的影响行数
			for (int i = 0; i < paramsArr.length; i++) {
				// Drops the previous group's values before this group is bound.
				ps.clearParameters();
				bind(ps, paramsArr[i], 1);
				counts[i] = ps.executeUpdate();
				// Each group is logged as a separate statement with its own values filled in.
				logSQL(sql, paramsArr[i]);
			}
			return counts;
		} catch (SQLException e) {
			throw sqlErr(e, sql);
		} finally {
			close(null, ps);
		}
	}

	/**
	 * <p>执行存储过程，sql为JDBC调用语句如{call P(?,?)}.</p>
	 */
	public void executeProcedure(String sql, List params) throws CharismaException {
		checkConn();
		CallableStatement cs = null;
		try {
			cs = prepareCall(sql, params);
			cs.execute();
		} catch (SQLException e) {
			throw sqlErr(e, sql);
		} finally {
			close(null, cs);
		}
	}

	/**
	 * <p>执行返回结果集的存储过程，按queryParams取分页结果.</p>
	 * <p>存储过程没有返回结果集时getQueryResult()为null；所有参数均为输入参数，输出参数表为空。</p>
	 */
	public SPRstData executeQueryProcedure(String sql, List params, QueryParams queryParams) throws CharismaException {
		SPRstData data = (SPRstData) queryPage(sql, params, queryParams.getStartRow(), queryParams.getPerRows(), true);
		// No output parameters are registered, so the map is always new and empty.
		data.setOutParamValueMap(new HashMap());
		return data;
	}

	//-------------------------------------------------------------------------
	// 批量查询
	//-------------------------------------------------------------------------

	/**
	 * <p>初始化批量查询：执行查询(SQL或以{或CALL开头的存储过程调用)，
	 * 保留自第offset+1行起的limit行(limit&lt;=0为全部)及总行数.</p>
	 */
	public void initBatchQuery(String sql, List params, InitBatchQueryParams initParams) throws CharismaException {
		finishBatchQuery();
		// offset counts from 0 and startRow from 1: offset 20 with limit 10 keeps rows 21 to 30,
		// and limit 0 or less keeps everything from row 21.
		int offset = initParams == null ? 0 : Math.max(initParams.getOffset(), 0);
		int limit = initParams == null ? 0 : initParams.getLimit();
		// A statement starting with "{" or "CALL " is run as a stored procedure call.
		QueryRstData data = queryPage(sql, params, offset + 1, limit > 0 ? limit : -1, isCall(sql));
		if (data.getQueryResult() == null)
			throw new CharismaException(7, sql + "对应的存储过程无返回结果集。");
		batchSql = sql;
		// params is kept by reference; a cache miss later runs the query again with whatever the
		// list holds then.
		batchParams = params;
		batchData = data;
	}

	/**
	 * <p>取批量查询中自queryParams.getStartRow()起的queryParams.getPerRows()行，
	 * 不在initBatchQuery保留的范围内时重新查询.</p>
	 */
	public QueryRstData batchQuery(QueryParams queryParams) throws CharismaException {
		if (batchSql == null)
			throw new CharismaException(1, "请先调用initBatchQuery方法!");
		int startRow = queryParams.getStartRow();
		int perRows = queryParams.getPerRows();
		List[] cached = batchData.getQueryResult();
		int first = batchData.getStartRow();
		// The row count comes from the first column's list; a result with no columns counts as no
		// rows.
		int cachedRows = cached.length == 0 ? 0 : cached[0].size();
		int total = batchData.getTotalRows();
		// last is the final requested row, clipped to the total: startRow 25, perRows 10 and total
		// 28 give 28, and a negative perRows means up to the end.
		int last = perRows < 0 ? total : Math.min(startRow - 1 + perRows, total);
		// The cache serves only requests that fit inside it: with rows 21 to 30 cached, 25 to 28
		// is served from it, while 25 to 34 out of 40 runs the query again.
		if (startRow < first || last > first - 1 + cachedRows) {
			return queryPage(batchSql, batchParams, startRow, perRows, isCall(batchSql));
		}
		List[] result = newLists(cached.length);
		// When startRow lies past the total, last is below it and the lists stay empty while the
		// total is still reported.
		if (last >= startRow) {
			// subList turns 1-based rows into 0-based cache positions: rows 25 to 28 with first 21
			// become subList(4, 8); addAll copies them into new lists.
			for (int i = 0; i < cached.length; i++)
				result[i].addAll(cached[i].subList(startRow - first, last - first + 1));
		}
		// The result type follows the batch statement, as queryPage would choose it.
		QueryRstData data = isCall(batchSql) ? (QueryRstData) new SPRstData() : new SQLRstData();
		data.setStartRow(startRow);
		data.setTotalRows(total);
		data.setQueryResult(result);
		return data;
	}

	/**
	 * <p>结束批量查询.</p>
	 */
	public void finishBatchQuery() {
		batchSql = null;
		batchParams = null;
		batchData = null;
	}

	//-------------------------------------------------------------------------
	// CLOB/BLOB
	//-------------------------------------------------------------------------

	/**
	 * @return String CLOB内容，没有记录时为null
	 */
	public String selectClob(SQLObj sqlObj, String clobCol) throws CharismaException {
		List params = new ArrayList();
		return (String) readLob(sqlObj.getLobSelectSQL(clobCol, params), params, false, null);
	}

	/**
	 * <p>将CLOB内容按应用字符集输出到os.</p>
	 * @return long 输出的字节数
	 */
	public long selectClob(SQLObj sqlObj, String clobCol, OutputStream os) throws CharismaException {
		List params = new ArrayList();
		// With an output stream readLob always returns a Long, 0 when no row matches.
		return ((Long) readLob(sqlObj.getLobSelectSQL(clobCol, params), params, false, os)).longValue();
	}

	/**
	 * @param lockMode String 附加条件(以AND/OR开头或直接为条件)，或以FOR开头的加锁子句
	 */
	public String selectClob(String tableName, String clobCol, String[] cndColumns, List cndValues, String lockMode) throws CharismaException {
		List params = new ArrayList();
		// The condition values are appended to params in the same order as cndColumns.
		String sql = buildLobSelectSQL(tableName, clobCol, cndColumns, cndValues, lockMode, params);
		return (String) readLob(sql, params, false, null);
	}

	public long selectClob(String tableName, String clobCol, String[] cndColumns, List cndValues, String lockMode, OutputStream os) throws CharismaException {
		List params = new ArrayList();
		String sql = buildLobSelectSQL(tableName, clobCol, cndColumns, cndValues, lockMode, params);
		return ((Long) readLob(sql, params, false, os)).longValue();
	}

	/**
	 * @return byte[] BLOB内容，没有记录时为null
	 */
	public byte[] selectBlob(SQLObj sqlObj, String blobCol) throws CharismaException {
		List params = new ArrayList();
		return (byte[]) readLob(sqlObj.getLobSelectSQL(blobCol, params), params, true, null);
	}

	/**
	 * @return long 输出到os的字节数
	 */
	public long selectBlob(SQLObj sqlObj, String blobCol, OutputStream os) throws CharismaException {
		List params = new ArrayList();
		return ((Long) readLob(sqlObj.getLobSelectSQL(blobCol, params), params, true, os)).longValue();
	}

	public byte[] selectBlob(String tableName, String blobCol, String[] cndColumns, List cndValues, String lockMode) throws CharismaException {
		List params = new ArrayList();
		String sql = buildLobSelectSQL(tableName, blobCol, cndColumns, cndValues, lockMode, params);
		return (byte[]) readLob(sql, params, true, null);
	}

	public long selectBlob(String tableName, String blobCol, String[] cndColumns, List cndValues, String lockMode, OutputStream os) throws CharismaException {
		List params = new ArrayList();
		String sql = buildLobSelectSQL(tableName, blobCol, cndColumns, cndValues, lockMode, params);
		return ((Long) readLob(sql, params, true, os)).longValue();
	}

	/**
	 * @return int 更新的记录数
	 */
	public int updateClob(SQLObj sqlObj, String clobCol, String updInfo) throws CharismaException {
		List params = new ArrayList();
		return writeLob(sqlObj.getLobUpdateSQL(clobCol, params), params, updInfo);
	}

	/**
	 * <p>以应用字符集读入updInfo更新CLOB.</p>
	 */
	public int updateClob(SQLObj sqlObj, String clobCol, InputStream updInfo) throws CharismaException {
		List params = new ArrayList();
		// The stream is decoded with the application charset; a null stream ends as a NULL column
		// value in writeLob.
		return writeLob(sqlObj.getLobUpdateSQL(clobCol, params), params, toReader(updInfo));
	}

	public int updateClob(String tableName, String clobCol, String[] cndColumns, List cndValues, String lockMode, String updInfo) throws CharismaException {
		List params = new ArrayList();
		String sql = buildLobUpdateSQL(tableName, clobCol, cndColumns, cndValues, lockMode, params);
		return writeLob(sql, params, updInfo);
	}

	public int updateClob(String tableName, String clobCol, String[] cndColumns, List cndValues, String lockMode, InputStream updInfo) throws CharismaException {
		List params = new ArrayList();
		String sql = buildLobUpdateSQL(tableName, clobCol, cndColumns, cndValues, lockMode, params);
		return writeLob(sql, params, toReader(updInfo));
	}

	public int updateBlob(SQLObj sqlObj, String blobCol, byte[] updInfo) throws CharismaException {
		List params = new ArrayList();
		return writeLob(sqlObj.getLobUpdateSQL(blobCol, params), params, updInfo);
	}

	public int updateBlob(SQLObj sqlObj, String blobCol, InputStream updInfo) throws CharismaException {
		List params = new ArrayList();
		return writeLob(sqlObj.getLobUpdateSQL(blobCol, params), params, updInfo);
	}

	public int updateBlob(String tableName, String blobCol, String[] cndColumns, List cndValues, String lockMode, byte[] updInfo) throws CharismaException {
		List params = new ArrayList();
		String sql = buildLobUpdateSQL(tableName, blobCol, cndColumns, cndValues, lockMode, params);
		return writeLob(sql, params, updInfo);
	}

	public int updateBlob(String tableName, String blobCol, String[] cndColumns, List cndValues, String lockMode, InputStream updInfo) throws CharismaException {
		List params = new ArrayList();
		String sql = buildLobUpdateSQL(tableName, blobCol, cndColumns, cndValues, lockMode, params);
		return writeLob(sql, params, updInfo);
	}

	//-------------------------------------------------------------------------
	// 内部方法
	//-------------------------------------------------------------------------

	/**
	 * 子系统的连接参数，按子系统缓存。加载时不持锁：非sysmng子系统的参数需经系统库查询。
	 */
	private static ST_DBRES getDBRes(String subSys, AppSession session) throws CharismaException {
		ST_DBRES res;
		// The lock covers only the map access. Two threads missing at the same time both load, and
		// the later put replaces the earlier entry. Entries are never removed, so each subsystem's
		// parameters are read once.
		synchronized (dbResMap) {
			res = (ST_DBRES) dbResMap.get(subSys);
		}
		if (res != null) return res;
		DBResManager manager = (session == null) ? new DBResManager() : new DBResManager(session);
		res = manager.getDBRes(subSys);
		synchronized (dbResMap) {
			dbResMap.put(subSys, res);
		}
		return res;
	}

	private static DataSource getDataSource(ST_DBRES res) throws CharismaException {
		// Creation or lookup happens while the lock is held, so each DBRESID ends up with exactly
		// one DataSource.
		synchronized (dataSourceMap) {
			DataSource ds = (DataSource) dataSourceMap.get(res.DBRESID);
			if (ds != null) return ds;
			// CONNTYPE 1 builds a pool through DataSourceUtil; any other value looks one up in
			// JNDI.
			if (res.CONNTYPE.intValue() == 1) {
				ds = DataSourceUtil.createDataSource(res);
			} else {
				ds = lookupDataSource(res);
			}
			dataSourceMap.put(res.DBRESID, ds);
			return ds;
		}
	}

	/**
	 * CONNTYPE=2：在JNDI中查找DataSource，给定FACTORY及PROVIDER时以其建立上下文
	 */
	private static DataSource lookupDataSource(ST_DBRES res) throws CharismaException {
		Properties p = null;
		// A custom environment is built only when both FACTORY and PROVIDER are non-empty;
		// otherwise the default InitialContext is used.
		if (res.FACTORY != null && res.FACTORY.length() > 0 && res.PROVIDER != null && res.PROVIDER.length() > 0) {
			p = new Properties();
			p.setProperty(Context.INITIAL_CONTEXT_FACTORY, res.FACTORY);
			p.setProperty(Context.PROVIDER_URL, res.PROVIDER);
			if (res.URLPKGS != null && res.URLPKGS.trim().length() > 0)
				p.setProperty(Context.URL_PKG_PREFIXES, res.URLPKGS);
			// JNDIOPTIONS形如 a=1;;b=2
			if (res.JNDIOPTIONS != null && res.JNDIOPTIONS.trim().length() > 0) {
				// isDup drops empty items, so stray ";;" pairs do no harm.
				List attrs = StringHelper.splitStr(res.JNDIOPTIONS, ";;", true, true);
				for (int i = 0; i < attrs.size(); i++) {
					// Only items with exactly one "=" are applied: "a=b=c" gives three parts and
					// "a=" gives one, so both are skipped.
					List kv = StringHelper.splitStr((String) attrs.get(i), "=", true, true);
					if (kv.size() == 2) p.setProperty((String) kv.get(0), (String) kv.get(1));
				}
			}
		}
		try {
			InitialContext ctx = (p == null) ? new InitialContext() : new InitialContext(p);
			return (DataSource) ctx.lookup(res.DSJNDI);
		} catch (Exception e) {
			// Any failure, including a bound object that is not a DataSource, is wrapped with the
			// JNDI name.
			throw new CharismaException(1, "查找数据源" + res.DSJNDI + "出错!", e);
		}
	}

	private static Connection openConnection(ST_DBRES res) throws CharismaException, SQLException {
		DataSource ds = getDataSource(res);
		// Explicit credentials are passed only for pooled connections with a DBUSER; a null PASSWD
		// is sent as an empty string.
		if (res.CONNTYPE.intValue() == 1 && res.DBUSER != null && res.DBUSER.length() > 0)
			return ds.getConnection(res.DBUSER, res.PASSWD == null ? "" : res.PASSWD);
		return ds.getConnection();
	}

	private void startTran() throws CharismaException, SQLException {
		// Auto-commit goes off before the connection is registered, so every later statement
		// belongs to the transaction.
		conn.setAutoCommit(false);
		synchronized (tranLock) {
			// TransactionManager assigns the xid under which joined connections are registered.
			xid = TransactionManager.begin(dbRes.DBRESID, conn);
		}
		inTran = true;
		ownTran = true;
	}

	private void endTran() {
		inTran = false;
		ownTran = false;
		xid = null;
		try {
			// A failure to restore auto-commit is only printed, so commit and rollback still
			// finish their bookkeeping.
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			e.printStackTrace(System.err);
		}
	}

	private void checkConn() throws CharismaException {
		if (conn == null)
			throw new CharismaException(1, "没有连接数据库，请先调用connect!");
	}

	private PreparedStatement prepare(String sql, List params) throws SQLException, CharismaException {
		String s = encodeSQL ? writeStr(sql) : sql;
		// The debug output shows the SQL before it is encoded.
		if (debug) System.out.println("[" + subSys + "] " + sql + (params == null ? "" : " " + params));
		PreparedStatement ps = conn.prepareStatement(s);
		// Parameters are bound from index 1 in list order.
		if (params != null) bind(ps, params, 1);
		return ps;
	}

	private CallableStatement prepareCall(String sql, List params) throws SQLException, CharismaException {
		String s = encodeSQL ? writeStr(sql) : sql;
		if (debug) System.out.println("[" + subSys + "] " + sql + (params == null ? "" : " " + params));
		CallableStatement cs = conn.prepareCall(s);
		if (params != null) bind(cs, params, 1);
		return cs;
	}

	private void bind(PreparedStatement ps, List params, int start) throws SQLException, CharismaException {
		for (int i = 0; i < params.size(); i++) {
			int idx = start + i;
			Object v = params.get(i);
			if (v == null) {
				// null is bound as a VARCHAR NULL; String and Character values are recoded with
				// writeStr.
				ps.setNull(idx, Types.VARCHAR);
			} else if (v instanceof String) {
				ps.setString(idx, writeStr((String) v));
			} else if (v instanceof Character) {
				ps.setString(idx, writeStr(v.toString()));
			} else if (v instanceof byte[]) {
				ps.setBytes(idx, (byte[]) v);
			} else if (v instanceof java.util.Date && !(v instanceof java.sql.Date)
					&& !(v instanceof java.sql.Time) && !(v instanceof Timestamp)) {
				// A plain java.util.Date becomes a Timestamp so that the time of day is kept; the
				// java.sql subclasses go to setObject unchanged.
				ps.setTimestamp(idx, new Timestamp(((java.util.Date) v).getTime()));
			} else {
				ps.setObject(idx, v);
			}
		}
	}

	/**
	 * 是否存储过程调用语句
	 */
	private static boolean isCall(String sql) {
		String s = sql.trim();
		// Matches "{call P(?)}" or "call P(?)" in any case after trimming; "CALL" without a
		// following space does not count.
		return s.startsWith("{") || (s.length() > 5 && s.substring(0, 5).equalsIgnoreCase("CALL ")); 
	}

	/**
	 * 执行查询(或存储过程)，取自startRow(1起)起perRows行(-1为全部)，并计算总行数
	 */
	private QueryRstData queryPage(String sql, List params, int startRow, int perRows, boolean call) throws CharismaException {
		checkConn();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// startRow is set before the statement runs, so an early return still carries it.
		QueryRstData data = call ? (QueryRstData) new SPRstData() : new SQLRstData();
		data.setStartRow(startRow);
		try {
			if (call) {
				CallableStatement cs = prepareCall(sql, params);
				ps = cs;
				// When the call's first result is not a result set, data comes back with no result
				// lists and no total.
				if (!cs.execute()) return data;
				rs = cs.getResultSet();
			} else {
				ps = prepare(sql, params);
				rs = ps.executeQuery();
			}
			int colCount = rs.getMetaData().getColumnCount();
			List[] result = newLists(colCount);
			int row = 0;
			while (rs.next()) {
				row++;
				// Every row is walked to count the total, and only rows inside the window are
				// kept: startRow 3 and perRows 2 keep rows 3 and 4, while perRows 0 keeps none.
				if (row < startRow || (perRows >= 0 && row >= startRow + perRows)) continue;
				for (int i = 0; i < colCount; i++)
					result[i].add(readValue(rs, i + 1));
			}
			data.setTotalRows(row);
			data.setQueryResult(result);
			return data;
		} catch (SQLException e) {
			throw sqlErr(e, sql);
		} finally {
			close(rs, ps);
		}
	}

	/**
	 * 执行查询，取第一条记录第一列的值
	 */
	private Object querySingle(String sql, List params) throws CharismaException {
		checkConn();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = prepare(sql, params);
			rs = ps.executeQuery();
			// Only the first row's first column is read; null means either no row or a SQL NULL.
			return rs.next() ? readValue(rs, 1) : null;
		} catch (SQLException e) {
			throw sqlErr(e, sql);
		} finally {
			close(rs, ps);
		}
	}

	/**
	 * 按表名、条件列生成查询单一列的语句
	 */
	private String buildLobSelectSQL(String tableName, String col, String[] cndColumns, List cndValues, String lockMode, List params) throws CharismaException {
		return "SELECT " + col + " FROM " + tableName + buildLobWhere(tableName, cndColumns, cndValues, lockMode, params);
	}

	private String buildLobUpdateSQL(String tableName, String col, String[] cndColumns, List cndValues, String lockMode, List params) throws CharismaException {
		return "UPDATE " + tableName + " SET " + col + "=?" + buildLobWhere(tableName, cndColumns, cndValues, lockMode, params);
	}

	private String buildLobWhere(String tableName, String[] cndColumns, List cndValues, String lockMode, List params) throws CharismaException {
		if (cndColumns == null) cndColumns = new String[0];
		// A null cndValues counts as zero values, so any condition columns with it cause an error.
		if (cndColumns.length != (cndValues == null ? 0 : cndValues.size()))
			throw new CharismaException(5, "访问表" + tableName + "的大字段时，条件列与条件值数目不等！");
		StringBuffer cnd = new StringBuffer();
		for (int i = 0; i < cndColumns.length; i++) {
			Object v = cndValues.get(i);
			cnd.append(i == 0 ? "" : " AND ").append(cndColumns[i]);
			// A null value becomes IS NULL and adds no parameter, which keeps params in line with
			// the placeholders.
			if (v == null) {
				cnd.append(" IS NULL");
			} else {
				cnd.append("=?");
				params.add(v);
			}
		}
		String tail = "";
		if (lockMode != null && lockMode.trim().length() > 0) {
			// A clause starting with FOR goes after the WHERE part; anything else is joined into
			// the condition by SQLObj.joinAppendCnd.
			if (lockMode.trim().toUpperCase().startsWith("FOR ")) tail = " " + lockMode.trim();
			else SQLObj.joinAppendCnd(cnd, lockMode);
		}
		// Columns {ID, VER} with values {5, null} and lockMode "for update" give " WHERE ID=? AND
		// VER IS NULL for update" with params [5]; with no conditions there is no WHERE at all.
		return (cnd.length() > 0 ? " WHERE " + cnd : "") + tail;
	}

	/**
	 * 读取大字段：os为null时返回String/byte[](没有记录时为null)，否则输出到os并返回Long字节数
	 */
	private Object readLob(String sql, List params, boolean blob, OutputStream os) throws CharismaException {
		checkConn();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = prepare(sql, params);
			rs = ps.executeQuery();
			// With no row, the in-memory form gives null and the stream form gives Long 0.
			if (!rs.next()) return os == null ? null : new Long(0);
			// A CLOB is read with getString and passed through readStr, so READENC applies.
			if (os == null) return blob ? (Object) rs.getBytes(1) : readStr(rs.getString(1));
			long len = 0;
			if (blob) {
				InputStream in = rs.getBinaryStream(1);
				if (in != null) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						os.write(buf, 0, n);
						len += n;
					}
					in.close();
				}
			} else {
				String s = readStr(rs.getString(1));
				if (s != null) {
					// The CLOB text is written in the application charset, so the byte count
					// returned depends on that charset.
					byte[] bytes = s.getBytes(SysAppUtil.getCharset());
					os.write(bytes);
					len = bytes.length;
				}
			}
			return new Long(len);
		} catch (SQLException e) {
			throw sqlErr(e, sql);
		} catch (IOException e) {
			throw new CharismaException(6, "", e);
		} finally {
			close(rs, ps);
		}
	}

	/**
	 * 更新大字段，lob为String、java.io.Reader、byte[]或InputStream，绑定在第一个?
	 */
	private int writeLob(String sql, List params, Object lob) throws CharismaException {
		checkConn();
		PreparedStatement ps = null;
		try {
			// Prepared without parameters because the LOB takes index 1, matching "SET col=?"
			// before the WHERE, and the conditions are bound from index 2 below.
			ps = prepare(sql, null);
			// The type of lob picks the setter; anything that is not a String, Reader or byte[] is
			// cast to InputStream.
			if (lob == null) ps.setNull(1, Types.VARCHAR);
			else if (lob instanceof String) ps.setString(1, writeStr((String) lob));
			else if (lob instanceof java.io.Reader) ps.setCharacterStream(1, (java.io.Reader) lob);
			else if (lob instanceof byte[]) ps.setBytes(1, (byte[]) lob);
			else ps.setBinaryStream(1, (InputStream) lob);
			bind(ps, params, 2);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw sqlErr(e, sql);
		} finally {
			close(null, ps);
		}
	}

	private static java.io.Reader toReader(InputStream in) throws CharismaException {
		// A null stream stays null so that writeLob stores NULL.
		if (in == null) return null;
		try {
			return new InputStreamReader(in, SysAppUtil.getCharset());
		} catch (UnsupportedEncodingException e) {
			throw new CharismaException(6, "", e);
		}
	}

	/**
	 * 按驱动给出的类型取值，CLOB/BLOB转为String/byte[]
	 */
	private Object readValue(ResultSet rs, int idx) throws SQLException, CharismaException {
		Object v = rs.getObject(idx);
		// Strings from the driver go through readStr for READENC; CLOBs and BLOBs are read whole
		// into memory.
		if (v instanceof String) return readStr((String) v);
		if (v instanceof Clob) {
			Clob c = (Clob) v;
			return readStr(c.getSubString(1, (int) c.length()));
		}
		if (v instanceof Blob) {
			Blob b = (Blob) v;
			return b.getBytes(1, (int) b.length());
		}
		return v;
	}

	/**
	 * 按属性类型取值
	 */
	private Object readValue(ResultSet rs, int idx, Class type) throws SQLException, CharismaException {
		if (type == String.class) return readStr(rs.getString(idx));
		if (type == Integer.class || type == int.class) {
			// wasNull is needed because getInt returns 0 for a SQL NULL; returning null lets
			// setFieldValue leave primitive fields alone.
			int v = rs.getInt(idx);
			return rs.wasNull() ? null : new Integer(v);
		}
		if (type == Long.class || type == long.class) {
			long v = rs.getLong(idx);
			return rs.wasNull() ? null : new Long(v);
		}
		if (type == Double.class || type == double.class) {
			double v = rs.getDouble(idx);
			return rs.wasNull() ? null : new Double(v);
		}
		if (type == BigDecimal.class) return rs.getBigDecimal(idx);
		// A java.util.Date field receives a Timestamp, which is a subclass of it.
		if (type == Timestamp.class || type == java.util.Date.class) return rs.getTimestamp(idx);
		if (type == java.sql.Date.class) return rs.getDate(idx);
		if (type == byte[].class) return rs.getBytes(idx);
		// Any other field type falls back to the driver's own type.
		return readValue(rs, idx);
	}

	private static void setFieldValue(Field f, Object obj, Object value) throws CharismaException {
		// 基本类型的属性不能设为null
		if (value == null && f.getType().isPrimitive()) return;
		try {
			// Field.set unboxes for primitive fields; a type mismatch is wrapped with the field
			// name.
			f.set(obj, value);
		} catch (Exception e) {
			throw new CharismaException(1, "设置属性" + f.getName() + "的值时出错!", e);
		}
	}

	private static Field findField(Class cls, String name) {
		// Only public fields, inherited ones included; an exact name match wins over a
		// case-insensitive one, so the label "NAME" still finds a field "name".
		Field[] fields = cls.getFields();
		for (int i = 0; i < fields.length; i++)
			if (fields[i].getName().equals(name)) return fields[i];
		for (int i = 0; i < fields.length; i++)
			if (fields[i].getName().equalsIgnoreCase(name)) return fields[i];
		return null;
	}

	private static List[] newLists(int count) {
		List[] lists = new List[count];
		for (int i = 0; i < count; i++)
			lists[i] = new ArrayList();
		return lists;
	}

	/**
	 * 数据库读出的字符串：设定了READENC时，按ISO8859-1取回字节再以READENC解码
	 */
	private String readStr(String s) throws CharismaException {
		if (s == null || dbRes == null || dbRes.READENC == null || dbRes.READENC.length() == 0) return s;
		try {
			// ISO8859-1 maps every char from 0 to 255 to one byte, so this recovers the bytes the
			// driver decoded and decodes them again with READENC.
			return new String(s.getBytes("ISO8859-1"), dbRes.READENC);
		} catch (UnsupportedEncodingException e) {
			throw new CharismaException(1, "", e);
		}
	}

	/**
	 * 写入数据库的字符串：设定了WRITEENC时，以WRITEENC编码后按ISO8859-1构造
	 */
	private String writeStr(String s) throws CharismaException {
		if (s == null || dbRes == null || dbRes.WRITEENC == null || dbRes.WRITEENC.length() == 0) return s;
		try {
			// The reverse of readStr: encode with WRITEENC, then wrap each byte as one char so the
			// driver sends those bytes.
			return new String(s.getBytes(dbRes.WRITEENC), "ISO8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new CharismaException(1, "", e);
		}
	}

	/**
	 * 记录更新SQL日志(参数值代入SQL)
	 */
	private void logSQL(String sql, List params) throws CharismaException {
		if (noDealSQLLog) return;
		// A missing DBTYPE is passed as 0 when the parameter values are filled into the SQL.
		String logSql = SqlUtil.replacePlaceholders(sql, params, dbRes.DBTYPE == null ? 0 : dbRes.DBTYPE.intValue());
		LogUtil.dealSQLLog(subSys, logSql, appSession == null ? new AppSession() : appSession);
	}

	private static CharismaException sqlErr(SQLException e, String sql) {
		// The message carries the vendor error code and SQLState, plus the SQL when one is given.
		return new CharismaException(9, "errcode=" + e.getErrorCode() + ",sqlstate=" + e.getSQLState()
				+ (sql == null ? "" : ",SQL:" + sql), e);
	}

	private static void close(ResultSet rs, PreparedStatement ps) {
		try {
			// Each close has its own try, so a failing ResultSet close still lets the statement
			// close; errors are ignored.
			if (rs != null) rs.close();
		} catch (SQLException e) {
		}
		try {
			if (ps != null) ps.close();
		} catch (SQLException e) {
		}
	}

	private static void closeQuietly(Connection c) {
		try {
			// With auto-commit off, uncommitted work is rolled back before closing instead of
			// being left to the driver.
			if (!c.getAutoCommit()) c.rollback();
		} catch (SQLException e) {
		}
		try {
			c.close();
		} catch (SQLException e) {
		}
	}
}
